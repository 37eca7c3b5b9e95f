/*
 * Draws the roulette's main menu, an animated wheel whose colored sectors open other screens, plus
 * a row of action buttons and a row of preference toggles. Layout is computed in init and stored
 * in fields, which extractBackground and the hit test in colorAt then read every frame. Opening
 * fades and slides in over the entrance time; leaving goes through beginClosing, which saves the
 * follow-up action, and tick runs it once the exit fade has finished. Every button is also kept in
 * menuButtons so the frame code can fade it and lock it while fading.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.ArrayList;
import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.RuletaRandomEventPayload;
import me.obrino.ruletavelkrissafio.RuletaSounds;
import me.obrino.ruletavelkrissafio.RuletaStopAutoSchedulePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class RuletaMenuScreen extends Screen {
  /**
   * Entrance and exit durations are in nanoseconds, so 520 ms in and 220 ms out.
   */
  private static final long ENTRANCE_DURATION_NANOS = 520_000_000L;
  private static final long EXIT_DURATION_NANOS = 220_000_000L;
  private static final Identifier WHEEL_TEXTURE =
      Identifier.fromNamespaceAndPath("ruleta_velkrissafio", "textures/gui/ruleta.png");

  /**
   * Set at construction rather than in init, so a resize or rebuildWidgets does not replay the
   * entrance.
   */
  private final long openedAt = System.nanoTime();
  private final List<Button> menuButtons = new ArrayList<>();
  /**
   * -1 means not closing; any other value is the System.nanoTime() reading when the exit fade
   * began.
   */
  private long closingAt = -1L;
  private Runnable closeAction;
  private int centerX;
  private int centerY;
  private int radius;
  private int actionButtonsY;
  private int settingsButtonsY;
  private int hoverBadgeY;
  /**
   * Remembered so that tick can tell when the automatic schedule toggles and rebuild to add or
   * drop the fifth button.
   */
  private boolean automaticScheduleWasActive;
  private RuletaColor previousHoveredColor;
  /**
   * One glow level per color, indexed by ordinal, eased toward 1 for the hovered sector and toward
   * 0 for the rest.
   */
  private final double[] sectorGlow = new double[RuletaColor.values().length];
  /**
   * Zero means no frame has been drawn yet, so the first frame gets a time step of zero.
   */
  private long lastFrameNanos;

  public RuletaMenuScreen() {
    super(
        Component.literal(RuletaText.choose("Ruleta Velkrissafio", "Velkrissafio Roulette")));
  }

  @Override
  protected void init() {
    // rebuildWidgets reruns init, so the list must be emptied or it would keep faded references to
    // discarded buttons.
    this.menuButtons.clear();
    this.automaticScheduleWasActive = RuletaVelkrissafioClient.automaticScheduleActive();
    this.centerX = this.width / 2;
    // Example at 400x240: panelWidth 380, contentLeft 28, contentWidth 344, settingsWidth min(190,
    // 320/4) = 80, settingsLeft 28, so the four toggles exactly fill the content width.
    int panelWidth = Math.min(560, this.width - 20);
    int panelLeft = (this.width - panelWidth) / 2;
    int contentLeft = panelLeft + 18;
    int contentWidth = panelWidth - 36;
    int settingsGap = 8;
    int settingsWidth = Math.max(1, Math.min(190, (contentWidth - settingsGap * 3) / 4));
    int settingsLeft =
        contentLeft + (contentWidth - settingsWidth * 4 - settingsGap * 3) / 2;

    // Rows stack upward from the bottom edge; at height 240 this gives settings 192, actions 150
    // and badge 104.
    this.settingsButtonsY = Math.max(0, this.height - 48);
    this.actionButtonsY = Math.max(0, this.settingsButtonsY - 42);
    this.hoverBadgeY = Math.max(50, this.actionButtonsY - 46);
    int wheelTop = 58;
    int wheelBottom = this.hoverBadgeY - 10;
    // At height 240 the wheel space is only 36 px, so the 48 floor applies, radius becomes max(24,
    // min(170, 176, 24)) = 24 and centerY is 82.
    int availableWheelHeight = Math.max(48, wheelBottom - wheelTop);
    this.radius = Math.max(24, Math.min(170, Math.min((this.width - 48) / 2, availableWheelHeight / 2)));
    this.centerY = wheelTop + availableWheelHeight / 2;

    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(animationButtonLabel(settingsWidth)),
        button -> {
          RuletaClientSettings.toggleReducedAnimations();
          // Rebuilding rereads every setting, so the button's label shows the new value right
          // away.
          this.rebuildWidgets();
        })
        .bounds(settingsLeft, this.settingsButtonsY, settingsWidth, 20)
        .build());
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(soundButtonLabel(settingsWidth)),
        button -> {
          RuletaClientSettings.toggleInterfaceSounds();
          this.rebuildWidgets();
        })
        .bounds(settingsLeft + settingsWidth + settingsGap, this.settingsButtonsY, settingsWidth, 20)
        .build());
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(styleButtonLabel(settingsWidth)),
        button -> {
          RuletaClientSettings.toggleSoundStyle();
          this.rebuildWidgets();
        })
        .bounds(settingsLeft + (settingsWidth + settingsGap) * 2, this.settingsButtonsY, settingsWidth, 20)
        .build());
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(languageButtonLabel(settingsWidth)),
        button -> {
          RuletaClientSettings.toggleLanguage();
          this.rebuildWidgets();
        })
        .bounds(settingsLeft + (settingsWidth + settingsGap) * 3, this.settingsButtonsY, settingsWidth, 20)
        .build());

    // Only while the automatic schedule is active does the row get a fifth STOP AUTO button; width
    // is shared evenly, e.g. (344 - 24) / 4 = 80 with four.
    int actionButtonCount = this.automaticScheduleWasActive ? 5 : 4;
    int actionGap = 8;
    int actionWidth =
        Math.max(1, Math.min(220, (contentWidth - actionGap * (actionButtonCount - 1)) / actionButtonCount));
    int actionLeft = contentLeft
        + (contentWidth - actionWidth * actionButtonCount - actionGap * (actionButtonCount - 1)) / 2;
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(RuletaText.choose("EVENTO ALEATORIO", "RANDOM EVENT")),
        button -> this.requestRandomEvent(0))
        .bounds(actionLeft, this.actionButtonsY, actionWidth, 20)
        .build());
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(RuletaText.choose("PROGRAMAR", "SCHEDULE")),
        button -> this.beginClosing(() -> this.minecraft.setScreen(new RuletaProgramarScreen(this))))
        .bounds(actionLeft + actionWidth + actionGap, this.actionButtonsY, actionWidth, 20)
        .build());
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(RuletaText.choose("ESPECTADOR", "SPECTATOR")),
        button -> this.beginClosing(() -> this.minecraft.setScreen(
            new RuletaDeathSpectatorDurationScreen(this))))
        .bounds(actionLeft + (actionWidth + actionGap) * 2, this.actionButtonsY, actionWidth, 20)
        .build());
    // The count is read once here, so the tooltip shows the number as of the last init, not a live
    // value.
    int activeEventCount = RuletaVelkrissafioClient.activeTimedEvents().size();
    this.addMenuButton(RuletaStyledButton.styledBuilder(
        Component.literal(RuletaText.choose("ACTIVOS", "ACTIVE")),
        button -> this.beginClosing(() -> this.minecraft.setScreen(new RuletaEventosScreen(this))))
        .bounds(actionLeft + (actionWidth + actionGap) * 3, this.actionButtonsY, actionWidth, 20)
        .tooltip(Tooltip.create(Component.literal(
            RuletaText.choose(
                "Ver o desactivar eventos activos (" + activeEventCount + ")",
                "View or stop active events (" + activeEventCount + ")"))))
        .build());
    if (this.automaticScheduleWasActive) {
      this.addMenuButton(RuletaStyledButton.styledBuilder(
          Component.literal(RuletaText.choose("DETENER AUTO", "STOP AUTO")),
          button -> this.stopAutomaticSchedule())
          .bounds(actionLeft + (actionWidth + actionGap) * 4, this.actionButtonsY, actionWidth, 20)
          .build());
    }
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // With reduced animations the entrance counts as finished at once, so the screen appears fully
    // opaque.
    double entrance =
        RuletaClientSettings.reducedAnimations() ? 1.0D : this.entranceProgress();
    // Cubic ease-out; halfway through the entrance gives 1 - 0.5³ = 0.875.
    double eased = 1.0D - Math.pow(1.0D - entrance, 3.0D);
    double rawExit = this.closingAt < 0L ? 0.0D
        : Math.max(0.0D, Math.min(1.0D, (System.nanoTime() - this.closingAt) / (double) EXIT_DURATION_NANOS));
    double exit = 1.0D - Math.pow(1.0D - rawExit, 3.0D);
    // Opacity rises with the entrance and falls with the exit, and every drawn alpha below is
    // scaled by it.
    double opacity = eased * (1.0D - exit);
    for (Button button : this.menuButtons) {
      button.setAlpha((float) opacity);
      // Buttons accept clicks only once nearly opaque, which is reached about 63% into the
      // entrance (roughly 330 ms), and never while closing.
      button.active = opacity >= 0.95D && this.closingAt < 0L;
    }

    int backgroundAlpha = (int) (232.0D * opacity);
    // Colors are packed ARGB: the alpha goes into the top byte, the RGB sits in the low 24 bits.
    graphics.fill(0, 0, this.width, this.height, (backgroundAlpha << 24) | 0x0B0911);
    int panelWidth = Math.min(560, this.width - 20);
    int left = (this.width - panelWidth) / 2;
    // The panel starts 12 px low and rises into place, then during exit sinks up to 12 px again.
    int verticalOffset = (int) Math.round((1.0D - eased) * 12.0D + exit * 12.0D);
    graphics.fill(left, 10 + verticalOffset, left + panelWidth, this.height - 8 + verticalOffset,
        ((int) (230.0D * opacity) << 24) | 0x121119);
    graphics.fill(left + 1, 10 + verticalOffset, left + 2, this.height - 9 + verticalOffset,
        ((int) (150.0D * opacity) << 24) | 0xA8792E);
    graphics.fill(left + panelWidth - 2, 10 + verticalOffset, left + panelWidth - 1,
        this.height - 9 + verticalOffset, ((int) (150.0D * opacity) << 24) | 0xA8792E);
    graphics.fill(left + 4, 10 + verticalOffset, left + panelWidth - 4, 13 + verticalOffset,
        ((int) (255.0D * opacity) << 24) | 0xFFD45A);
    graphics.fill(left + 18, 51 + verticalOffset, left + panelWidth - 18, 52 + verticalOffset,
        ((int) (120.0D * opacity) << 24) | 0xA8792E);
    graphics.fill(left + 18, this.actionButtonsY - 5 + verticalOffset,
        left + panelWidth - 18, this.settingsButtonsY - 7 + verticalOffset,
        ((int) (90.0D * opacity) << 24) | 0x07060A);
    graphics.fill(left + 18, this.actionButtonsY - 5 + verticalOffset,
        left + panelWidth - 18, this.actionButtonsY - 4 + verticalOffset,
        ((int) (160.0D * opacity) << 24) | 0xA8792E);
    graphics.fill(left + 18, this.settingsButtonsY - 5 + verticalOffset,
        left + panelWidth - 18, this.settingsButtonsY - 4 + verticalOffset,
        ((int) (160.0D * opacity) << 24) | 0xA8792E);
    graphics.centeredText(this.font,
        Component.literal(RuletaText.choose("RULETA VELKRISSAFIO", "VELKRISSAFIO ROULETTE"))
            .withStyle(style -> style.withBold(true)),
        this.width / 2, 24 + verticalOffset, ((int) (255.0D * opacity) << 24) | 0xFFD45A);
    graphics.centeredText(this.font,
        RuletaText.choose("ELIGE UN COLOR EN LA RULETA", "CHOOSE A COLOR ON THE WHEEL"),
        this.width / 2, 42 + verticalOffset, ((int) (232.0D * opacity) << 24) | 0xE8E1D6);
    graphics.centeredText(this.font,
        RuletaText.choose("ACCIONES", "ACTIONS"),
        this.width / 2, this.actionButtonsY - 13 + verticalOffset,
        ((int) (180.0D * opacity) << 24) | 0xD8B96F);
    graphics.centeredText(this.font,
        RuletaText.choose("PREFERENCIAS", "PREFERENCES"),
        this.width / 2, this.settingsButtonsY - 13 + verticalOffset,
        ((int) (180.0D * opacity) << 24) | 0xD8B96F);
    if (!RuletaClientSettings.reducedAnimations()) {
      RuletaFx.embers(graphics, this.width, this.height, System.nanoTime(), opacity);
    }

    // No hover is reported while closing, so the badge, glow and sound stop as soon as the exit
    // begins.
    RuletaColor hovered = this.closingAt < 0L ? this.colorAt(mouseX, mouseY) : null;
    // The sound plays only when the pointer enters a new sector, not every frame, and its pitch
    // rises 0.08 per color ordinal.
    if (hovered != this.previousHoveredColor && hovered != null && RuletaClientSettings.interfaceSounds()) {
      RuletaClientAudio.play(RuletaSounds.UI_HOVER, 0.7F, 0.90F + hovered.ordinal() * 0.08F);
    }
    this.previousHoveredColor = hovered;
    // The wheel grows from 82% to full size on entrance and shrinks by up to 12% on exit; the
    // floor of 1 keeps the blit from getting a zero size.
    int animatedRadius =
        Math.max(1, (int) Math.round(this.radius * (0.82D + 0.18D * eased) * (1.0D - exit * 0.12D)));
    int animatedCenterY = this.centerY + verticalOffset;
    graphics.blit(WHEEL_TEXTURE,
        this.centerX - animatedRadius, animatedCenterY - animatedRadius,
        this.centerX + animatedRadius, animatedCenterY + animatedRadius,
        0.0F, 1.0F, 0.0F, 1.0F);

    long frameNow = System.nanoTime();
    // Capped at 0.1 s so a stalled frame cannot make the glow jump straight to its target.
    double frameSeconds =
        this.lastFrameNanos == 0L ? 0.0D : Math.min(0.1D, (frameNow - this.lastFrameNanos) / 1_000_000_000.0D);
    this.lastFrameNanos = frameNow;
    int sectorCount = RuletaColor.values().length;
    for (int index = 0; index < sectorCount; index++) {
      double targetGlow = hovered != null && hovered.ordinal() == index ? 1.0D : 0.0D;
      this.sectorGlow[index] = RuletaClientSettings.reducedAnimations()
          ? targetGlow
          : this.sectorGlow[index] + (targetGlow - this.sectorGlow[index]) * Math.min(1.0D, frameSeconds * 14.0D);
      // Sectors with almost no glow are skipped rather than drawn with a near-zero alpha.
      if (this.sectorGlow[index] > 0.01D) {
        // The wedge is centered at the middle of its sector, (index + 0.5) × 2π / N, with
        // half-width π / N, so it covers exactly one sector.
        RuletaFx.sectorWedge(graphics, this.centerX, animatedCenterY, animatedRadius,
            (index + 0.5D) * Math.PI * 2.0D / sectorCount,
            Math.PI / sectorCount,
            RuletaFx.withAlpha(RuletaColor.values()[index].notificationArgb(),
                78.0D * this.sectorGlow[index] * opacity));
      }
    }
    if (!RuletaClientSettings.reducedAnimations()) {
      RuletaFx.orbitLights(graphics, this.centerX, animatedCenterY,
          animatedRadius + 7, frameNow, 0xFFD45A, opacity);
    }

    if (hovered != null) {
      this.drawSectorMarker(graphics, hovered, animatedCenterY, animatedRadius);
      int badgeWidth = Math.min(400, this.width - 32);
      int badgeLeft = (this.width - badgeWidth) / 2;
      graphics.fill(badgeLeft, this.hoverBadgeY, badgeLeft + badgeWidth, this.hoverBadgeY + 26, 0xD915121C);
      graphics.fill(badgeLeft, this.hoverBadgeY, badgeLeft + 3, this.hoverBadgeY + 26, hovered.notificationArgb());
      graphics.centeredText(this.font,
          Component.literal(RuletaText.colorLabel(hovered).toUpperCase() + "  •  "
              + RuletaText.colorTitle(hovered)).withStyle(style -> style.withBold(true)),
          this.width / 2, this.hoverBadgeY + 8, hovered.notificationArgb());
      // The MORADA color opens a player and penalty picker rather than a challenge list, so its
      // hint text differs.
      graphics.centeredText(this.font,
          hovered == RuletaColor.MORADA
              ? RuletaText.choose("HAZ CLIC PARA ELEGIR JUGADOR Y PENALIZACIÓN", "CLICK TO CHOOSE A PLAYER AND PENALTY")
              : RuletaText.choose("HAZ CLIC EN ESTE SECTOR PARA VER SUS RETOS", "CLICK THIS SECTOR TO VIEW ITS CHALLENGES"),
          this.width / 2,
          this.height - 24, 0xFFE8E1D6);
    } else {
      graphics.centeredText(this.font,
          RuletaText.choose("MUEVE EL CURSOR SOBRE UN SECTOR Y HAZ CLIC", "HOVER OVER A SECTOR AND CLICK"),
          this.width / 2,
          this.height - 24, 0xFFBEB5C8);
    }

    // A black layer whose alpha grows as opacity falls darkens the whole screen during the
    // entrance and exit.
    int fadeOverlayAlpha = (int) Math.round((1.0D - opacity) * 255.0D);
    if (fadeOverlayAlpha > 0) {
      graphics.fill(0, 0, this.width, this.height, fadeOverlayAlpha << 24);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // Only the left button picks a sector; left clicks while closing are swallowed so no second
    // action is queued.
    if (event.button() == 0) {
      if (this.closingAt >= 0L) {
        return true;
      }
      RuletaColor color = this.colorAt(event.x(), event.y());
      if (color != null) {
        if (RuletaClientSettings.interfaceSounds()) {
          RuletaClientAudio.play(RuletaSounds.UI_CLICK, 0.9F, 0.90F + color.ordinal() * 0.08F);
        }
        this.openCategory(color);
        return true;
      }
    }
    // Other buttons and clicks outside the wheel go to the standard Screen handling, which reaches
    // the widgets.
    return super.mouseClicked(event, doubleClick);
  }

  private RuletaColor colorAt(double mouseX, double mouseY) {
    if (this.closingAt >= 0L) {
      return null;
    }
    // Hit testing repeats the entrance offset and scale from the drawing code so clicks match what
    // is on screen; the exit terms are left out because closing already returned null above.
    double progress =
        RuletaClientSettings.reducedAnimations() ? 1.0D : this.entranceProgress();
    double deltaX = mouseX - this.centerX;
    // This is the vertical slide offset. It is 12 pixels just after opening and eases to 0, so the
    // wheel drops into place.
    int verticalOffset = (int) Math.round((1.0D - (1.0D - Math.pow(1.0D - progress, 3.0D))) * 12.0D);
    double deltaY = mouseY - (this.centerY + verticalOffset);
    double animatedRadius = this.radius * (0.82D + 0.18D * (1.0D - Math.pow(1.0D - progress, 3.0D)));
    if (deltaX * deltaX + deltaY * deltaY > animatedRadius * animatedRadius) {
      return null;
    }
    // Angle measured clockwise from the top of the wheel, in [0, 2π)
    double angleFromTop = (Math.atan2(deltaY, deltaX) + Math.PI / 2.0D + Math.PI * 2.0D) % (Math.PI * 2.0D);
    // A point straight to the right of center gives π/2, a quarter turn, so it lands a quarter of
    // the way through the colors.
    int sector = (int) (angleFromTop / (Math.PI * 2.0D / RuletaColor.values().length));
    // The clamp catches a quotient that floating-point rounding pushes up to the color count.
    return RuletaColor.values()[Math.min(sector, RuletaColor.values().length - 1)];
  }

  private void drawSectorMarker(
      GuiGraphicsExtractor graphics,
      RuletaColor color,
      int wheelCenterY,
      int wheelRadius) {
    // Uses the same top-based, clockwise-on-screen angle as colorAt, so the marker sits
    // mid-sector, 8 px inside the rim.
    double angle = -Math.PI / 2.0D + (color.ordinal() + 0.5D) * (Math.PI * 2.0D / RuletaColor.values().length);
    int markerX = this.centerX + (int) Math.round(Math.cos(angle) * (wheelRadius - 8));
    int markerY = wheelCenterY + (int) Math.round(Math.sin(angle) * (wheelRadius - 8));
    // The pulse swings between 0.8 and 1.0, giving a marker half-size of 5 to 6 px and a period of
    // about 1.13 s.
    double pulse =
        RuletaClientSettings.reducedAnimations() ? 1.0D : 0.80D + 0.20D * Math.sin(System.nanoTime() / 180_000_000.0D);
    int radius = (int) Math.round(6.0D * pulse);
    // Three nested squares are drawn: a white border 2 px wider, the color fill, then a small
    // light center.
    graphics.fill(markerX - radius - 2, markerY - radius - 2,
        markerX + radius + 3, markerY + radius + 3, 0xDFFFFFFF);
    graphics.fill(markerX - radius, markerY - radius,
        markerX + radius + 1, markerY + radius + 1, color.notificationArgb());
    graphics.fill(markerX - 2, markerY - 2, markerX + 3, markerY + 3, 0xFFFFF8E8);
  }

  private static String animationButtonLabel(int buttonWidth) {
    // Buttons narrower than 92 px, such as the 80 px ones on a 400-wide screen, get the short
    // label.
    if (buttonWidth < 92) {
      return RuletaText.choose("ANIM.: ", "ANIM: ")
          + (RuletaClientSettings.reducedAnimations() ? "OFF" : "ON");
    }
    return RuletaText.choose("ANIMACIONES: ", "ANIMATIONS: ")
        + (RuletaClientSettings.reducedAnimations()
        ? RuletaText.choose("NO", "NO")
        : RuletaText.choose("SÍ", "YES"));
  }

  private static String soundButtonLabel(int buttonWidth) {
    if (buttonWidth < 92) {
      return RuletaText.choose("SON.: ", "SOUND: ")
          + (RuletaClientSettings.interfaceSounds() ? "ON" : "OFF");
    }
    return RuletaText.choose("SONIDO UI: ", "UI SOUND: ")
        + (RuletaClientSettings.interfaceSounds()
        ? RuletaText.choose("SÍ", "YES")
        : RuletaText.choose("NO", "NO"));
  }

  private static String styleButtonLabel(int buttonWidth) {
    boolean contest = RuletaClientSettings.contestSoundStyle();
    if (buttonWidth < 92) {
      return contest
          ? RuletaText.choose("CONCURSO", "SHOW")
          : RuletaText.choose("CLÁSICO", "CLASSIC");
    }
    return RuletaText.choose("SONIDO: ", "SOUND: ")
        + (contest
        ? RuletaText.choose("CONCURSO", "GAME SHOW")
        : RuletaText.choose("CLÁSICO", "CLASSIC"));
  }

  private static String languageButtonLabel(int buttonWidth) {
    return buttonWidth < 92 ? RuletaText.choose("ES", "EN") : RuletaText.languageButtonLabel();
  }

  private double entranceProgress() {
    // Clamped to [0, 1], so after 520 ms the entrance stays complete.
    return Math.max(0.0D, Math.min(1.0D, (System.nanoTime() - this.openedAt) / (double) ENTRANCE_DURATION_NANOS));
  }

  private void addMenuButton(Button button) {
    this.menuButtons.add(button);
    // Added both to the screen's widgets, for drawing and input, and to menuButtons, for fading
    // and locking.
    this.addRenderableWidget(button);
  }

  private void openCategory(RuletaColor color) {
    this.beginClosing(() -> this.minecraft.setScreen(
        color == RuletaColor.MORADA
            ? new RuletaPenaltyTargetsScreen(this)
            : new RuletaRetosScreen(color, this)));
  }

  /**
   * Without a server connection the click does nothing; otherwise the packet is sent and the
   * screen is closed only after the exit fade.
   */
  private void requestRandomEvent(int delayMinutes) {
    if (this.minecraft.getConnection() == null) {
      return;
    }
    this.beginClosing(() -> {
      ClientPlayNetworking.send(new RuletaRandomEventPayload(delayMinutes, false));
      this.minecraft.setScreen(null);
    });
  }

  private void stopAutomaticSchedule() {
    if (this.minecraft.getConnection() == null) {
      return;
    }
    // The screen stays open; once the client reports the schedule as stopped, tick rebuilds and
    // the STOP AUTO button disappears.
    ClientPlayNetworking.send(new RuletaStopAutoSchedulePayload());
  }

  private void beginClosing(Runnable action) {
    // Only the first request counts; later ones while fading are ignored so one exit runs only one
    // action.
    if (this.closingAt >= 0L) {
      return;
    }
    // With reduced animations there is no fade, so the action runs at once and closingAt stays -1.
    if (RuletaClientSettings.reducedAnimations()) {
      action.run();
      return;
    }
    this.closingAt = System.nanoTime();
    this.closeAction = action;
  }

  @Override
  public void tick() {
    super.tick();
    boolean automaticScheduleActive = RuletaVelkrissafioClient.automaticScheduleActive();
    // No rebuild during the exit, since new buttons would reappear over a fading screen.
    if (this.closingAt < 0L && automaticScheduleActive != this.automaticScheduleWasActive) {
      this.rebuildWidgets();
    }
    if (this.closingAt >= 0L && System.nanoTime() - this.closingAt >= EXIT_DURATION_NANOS) {
      Runnable action = this.closeAction;
      // State is reset before the action runs, so a child screen that returns here gets a screen
      // that is not stuck closing.
      this.closingAt = -1L;
      this.closeAction = null;
      if (action != null) {
        action.run();
      }
    }
  }

  @Override
  public void onClose() {
    // Escape and other close requests also play the exit fade before leaving the screen.
    this.beginClosing(() -> this.minecraft.setScreen(null));
  }

  @Override
  public boolean isPauseScreen() {
    // Returning false keeps the game running behind this menu in single-player.
    return false;
  }
}
