/*
 * Client screen that lists the roulette challenges of one colour a page at a time, lets the player
 * pick one and send it to the server as an activation request, and stops active timed events. The
 * constructor fixes the challenge list. `init` lays out the panel, the current page's row buttons
 * and the controls. `extractBackground` runs every frame: it rebuilds the widgets when the
 * server's active-event list changes, refreshes which buttons are enabled, and draws the panel and
 * rows with a sliding entrance animation. Button clicks and scrolling change `page`,
 * `selectedChallenge` or `statusMessage` and then call `rebuildWidgets`, which runs `init` again.
 * The typed duration is kept in `durationValue`, because each rebuild creates a new `EditBox`.
 * `isLockedChallenge` holds the shared rule for which challenges cannot be chosen.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.obrino.ruletavelkrissafio.RuletaActivationPayload;
import me.obrino.ruletavelkrissafio.RuletaActiveEventsPayload;
import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.RuletaDesafio;
import me.obrino.ruletavelkrissafio.RuletaMisionDiariaPayload;
import me.obrino.ruletavelkrissafio.RuletaSounds;
import me.obrino.ruletavelkrissafio.RuletaStopChallengePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Non-pausing screen; closing it returns to `parent` instead of to the game.
 */
public final class RuletaRetosScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 600;
    private static final int MAX_PANEL_HEIGHT = 480;
    private static final int ROW_HEIGHT = 56;
    private static final int PAGE_SIZE = 5;
    /**
     * Entrance animation length, 650 ms.
     */
    private static final long ENTRANCE_DURATION_NANOS = 650_000_000L;

    private final RuletaColor color;
    private final Screen parent;
    private final List<RuletaDesafio> challenges;
    private final String targetUuid;
    private final String targetName;
    /**
     * Set once at construction and never reset, so rebuilding on a page change or resize does not
     * replay the entrance animation once 650 ms have passed.
     */
    private final long openedAt = System.nanoTime();
    /**
     * Each widget added this frame-set, with its unanimated Y and start delay; cleared at the top
     * of `init` so rebuilt widgets don't pile up.
     */
    private final List<AnimatedWidget> entranceWidgets = new ArrayList<>();
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Zero-based page index, clamped into `[0, pageCount - 1]` by `init` and by every handler that
     * changes it.
     */
    private int page;
    private int pageCount;
    private int pageSize;
    /**
     * Not reset by `init`, so the selection survives page changes and rebuilds.
     */
    private RuletaDesafio selectedChallenge;
    /**
     * Hover target of the previous frame, used to play the hover sound only when the pointer
     * enters a different row.
     */
    private RuletaDesafio previousHoveredChallenge;
    private EditBox durationInput;
    private Button activateButton;
    private final List<ChallengeButton> challengeButtons = new ArrayList<>();
    /**
     * Sorted challenge ids of active timed events as last drawn; compared with the live list each
     * frame to detect server changes.
     */
    private final List<String> displayedActiveEventIds = new ArrayList<>();
    /**
     * Duration text that outlives the recreated `EditBox`; it starts from the server's default
     * duration.
     */
    private String durationValue = Integer.toString(RuletaVelkrissafioClient.serverDefaultDurationSeconds());
    private String statusMessage = "";

    public RuletaRetosScreen(RuletaColor color, Screen parent) {
        // Blank target name makes `penaltySubtitle` fall back to a generic "selected player"
        // wording.
        this(color, parent, "", "");
    }

    public RuletaRetosScreen(RuletaColor color, Screen parent, String targetUuid, String targetName) {
        // The ternary picks either the bare penalty title for MORADA or "Challenges: " plus the
        // colour label; the concatenation belongs only to the second branch.
        super(Component.literal(color == RuletaColor.MORADA ? RuletaText.choose("Penalización", "Penalty") : RuletaText.choose("Retos ", "Challenges: ") + RuletaText.colorLabel(color)));
        this.color = color;
        this.parent = parent;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        // Keeps only available challenges of this screen's colour, in enum declaration order.
        List<RuletaDesafio> availableChallenges = Arrays.stream(RuletaDesafio.values())
                .filter(RuletaDesafio::isAvailable)
                .filter(challenge -> challenge.color() == color)
                .toList();
        // CIAN screens list only daily missions, so other CIAN challenges never appear here.
        if (color == RuletaColor.CIAN) {
            challenges = availableChallenges.stream().filter(RuletaDesafio::isDailyMission).toList();
        } else {
            challenges = availableChallenges;
        }
    }

    @Override
    protected void init() {
        // `init` runs on first display and on every `rebuildWidgets`, so all widget bookkeeping is
        // cleared before rebuilding.
        this.entranceWidgets.clear();
        this.challengeButtons.clear();
        this.displayedActiveEventIds.clear();
        // Snapshot taken here so the first frame's comparison in `extractBackground` does not
        // trigger another rebuild straight away.
        this.displayedActiveEventIds.addAll(activeEventIds());
        statusMessage = "";
        // Panel is capped at 600x480 with a margin around it and never below 1 px; for example a
        // 400x300 window gives a 380x284 panel.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, width - 20));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;
        int rowsTop = panelTop + 70;
        int controlsTop = panelTop + panelHeight - 91;
        // Rows that fit between the rows area (70 px below the top) and the controls (91 px above
        // the bottom), 1 to 5. A 480-high panel gives (480-91-70-8)/56 = 5; a 284-high panel gives
        // (284-161-8)/56 = 2.
        pageSize = Math.max(1, Math.min(PAGE_SIZE, (controlsTop - rowsTop - 8) / ROW_HEIGHT));
        // Ceiling division: 12 challenges at 5 per page give (12+4)/5 = 3 pages; an empty list
        // still gives 1 page.
        pageCount = Math.max(1, (challenges.size() + pageSize - 1) / pageSize);
        // Clamps the page when a resize makes pages larger and the page count smaller.
        page = Math.min(page, pageCount - 1);
        int buttonWidth = rowButtonWidth();
        int randomMobButtonWidth = Math.min(150, panelWidth / 3);
        boolean hasSpecialRandomButton = color == RuletaColor.CIAN || color == RuletaColor.AMARILLA;
        // CIAN and AMARILLA use the wider special random button width; other colours use a quarter
        // of the panel, kept between 80 and 140.
        int randomButtonWidth = hasSpecialRandomButton ? randomMobButtonWidth : Math.min(140, Math.max(80, panelWidth / 4));

        // Slice of `challenges` shown on this page; the last page may hold fewer than `pageSize`
        // rows.
        int firstIndex = page * pageSize;
        int lastIndex = Math.min(challenges.size(), firstIndex + pageSize);
        for (int index = firstIndex; index < lastIndex; index++) {
            RuletaDesafio challenge = challenges.get(index);
            int row = index - firstIndex;
            // Locked challenges get a disabled button; `extractBackground` keeps re-evaluating
            // this each frame.
            boolean alreadyActive = isLockedChallenge(challenge);
            Button challengeButton = RuletaStyledButton.styledBuilder(
                                    Component.literal(RuletaText.challengeName(challenge)),
                                    button -> {
                                        // The input is saved only while active, because a hidden
                                        // input holds an empty value that would wipe the
                                        // remembered duration.
                                        if (durationInput.active) {
                                            durationValue = durationInput.getValue();
                                        }
                                        statusMessage = "";
                                        selectedChallenge = challenge;
                                        // Rebuild so the duration field's visibility and the
                                        // activate button reflect the new selection.
                                        rebuildWidgets();
                                    })
                    .bounds(panelLeft + 38, rowsTop + row * ROW_HEIGHT, buttonWidth, 20)
                    .build();
            challengeButton.active = !alreadyActive;
            // Rows appear one after another, 0.16 of the entrance apart.
            addAnimatedWidget(challengeButton, row * 0.16);
            challengeButtons.add(new ChallengeButton(challenge, challengeButton));
            // Timed events already running get a STOP button at the right of their row, 16 px
            // below the row top, where the ACTIVE badge would otherwise go.
            if (isTimedChallengeActive(challenge)) {
                Button stopButton = RuletaStyledButton.styledBuilder(
                                Component.literal(RuletaText.choose("DETENER", "STOP")),
                                button -> stopTimedChallenge(challenge)
                        )
                        .bounds(panelLeft + panelWidth - 88, rowsTop + row * ROW_HEIGHT + 16, 76, 20)
                        .tooltip(Tooltip.create(Component.literal(RuletaText.choose("Detener este evento", "Stop this event"))))
                        .build();
                addAnimatedWidget(stopButton, row * 0.16);
            }
        }

        int footerY = panelTop + panelHeight - 28;
        // The back button is 72 px wide when page arrows share the footer and 112 px otherwise,
        // never wider than the panel allows.
        int footerWidth = Math.max(1, Math.min(pageCount > 1 ? 72 : 112, panelWidth - 24));
        addAnimatedWidget(RuletaStyledButton.styledBuilder(
                        Component.literal(RuletaText.choose("VOLVER", "BACK")),
                        button -> minecraft.setScreen(parent)
                )
                .bounds(panelLeft + 12, footerY, footerWidth, 20)
                .build(), 0.25);

        int controlsY = controlsTop;
        int durationWidth = Math.min(90, Math.max(40, panelWidth / 3));
        durationInput = new EditBox(font, panelLeft + 14, controlsY + 24, durationWidth, 20, Component.literal(RuletaText.choose("Duración", "Duration")));
        // Up to four digits, so at most 9999 can be typed.
        durationInput.setMaxLength(4);
        // Duration is only editable for colours with timed effects and when the selected challenge
        // (if any) is not a mob unlock, one-shot reward, height challenge or death-ended
        // challenge.
        boolean durationAllowed = color != RuletaColor.NARANJA
                && color != RuletaColor.CIAN
                && color != RuletaColor.AMARILLA
                && (selectedChallenge == null
                        || (!selectedChallenge.isPermanentMobUnlock()
                        && !selectedChallenge.isOneShotReward()
                        && !selectedChallenge.isHeightChallenge()
                        && !selectedChallenge.endsOnFirstDeath()));
        // A disallowed field is hidden and blank; `durationValue` itself keeps its text for later
        // selections.
        durationInput.setValue(durationAllowed ? durationValue : "");
        // Keeps `durationValue` in step with every keystroke.
        durationInput.setResponder(value -> durationValue = value);
        durationInput.active = durationAllowed;
        durationInput.visible = durationAllowed;
        durationInput.setHint(Component.literal(RuletaText.choose("segundos", "seconds")));
        addAnimatedWidget(durationInput, 0.20);

        // Depends only on colour, not on the selection, so the random and activate buttons keep
        // the same x position whatever is selected.
        boolean hasDurationSlot = color != RuletaColor.NARANJA && color != RuletaColor.CIAN && color != RuletaColor.AMARILLA;
        int randomButtonX = panelLeft + 14 + (hasDurationSlot ? durationWidth + 10 : 0);
        int activateX = randomButtonX + randomButtonWidth + 10;
        // The activate button fills the space left up to the panel's right margin, capped at 170
        // px.
        int activateWidth = Math.max(1, Math.min(170, panelLeft + panelWidth - 12 - activateX));
        activateButton = RuletaStyledButton.styledBuilder(
                        Component.literal(color == RuletaColor.CIAN
                                ? RuletaText.choose("CAMBIAR MISIÓN", "CHANGE MISSION")
                                : color == RuletaColor.NARANJA
                                ? RuletaText.choose("AÑADIR CAMBIO", "ADD CHANGE")
                                : color == RuletaColor.AMARILLA
                                ? RuletaText.choose("AÑADIR MOB", "ADD MOB")
                                : RuletaText.choose("ACTIVAR RETO", "ACTIVATE CHALLENGE")),
                        button -> activateSelectedChallenge())
                .bounds(activateX, controlsY + 24, activateWidth, 20)
                .build();
        // Enabled only with a selection that is not locked.
        activateButton.active = selectedChallenge != null && !isLockedChallenge(selectedChallenge);
        addAnimatedWidget(activateButton, 0.30);

        // AMARILLA has no duration slot, so this button sits in the first control slot where the
        // random button would go.
        if (color == RuletaColor.AMARILLA) {
            Button randomMobButton = RuletaStyledButton.styledBuilder(
                            Component.literal(RuletaText.choose("MOB ALEATORIO", "RANDOM MOB")),
                            button -> activateRandomMob())
                    .bounds(panelLeft + 14, controlsY + 24, randomMobButtonWidth, 20)
                    .build();
            // Enabled while at least one mob unlock has not yet been introduced.
            randomMobButton.active = challenges.stream()
                    .anyMatch(challenge -> challenge.isPermanentMobUnlock() && !isLockedChallenge(challenge));
            addAnimatedWidget(randomMobButton, 0.30);
        }

        if (color == RuletaColor.CIAN) {
            Button randomMissionButton = RuletaStyledButton.styledBuilder(
                            Component.literal(RuletaText.choose("ELEGIR ALEATORIA", "RANDOM MISSION")),
                            button -> activateRandomDailyMission())
                    .bounds(panelLeft + 14, controlsY + 24, Math.min(150, panelWidth / 3), 20)
                    .build();
            // Enabled while any mission is not locked; `isLockedChallenge` locks the current
            // mission, and locks all missions when mission status is unknown.
            randomMissionButton.active = challenges.stream().anyMatch(challenge -> !isLockedChallenge(challenge));
            addAnimatedWidget(randomMissionButton, 0.30);
        }

        if (!hasSpecialRandomButton) {
            Button randomChallengeButton = RuletaStyledButton.styledBuilder(
                            Component.literal(RuletaText.choose("ALEATORIO", "RANDOM")),
                            button -> activateRandomChallenge())
                    .bounds(randomButtonX, controlsY + 24, randomButtonWidth, 20)
                    .build();
            randomChallengeButton.active = challenges.stream().anyMatch(challenge -> !isLockedChallenge(challenge));
            addAnimatedWidget(randomChallengeButton, 0.30);
        }

        // Page arrows need more than one page and at least 180 px of panel width; mouse-wheel
        // paging still works without them.
        if (pageCount > 1 && panelWidth >= 180) {
            addAnimatedWidget(RuletaStyledButton.styledBuilder(Component.literal("<"), button -> {
                        if (durationInput.active) {
                            durationValue = durationInput.getValue();
                        }
                        page = Math.max(0, page - 1);
                        rebuildWidgets();
                    })
                    .bounds(panelLeft + panelWidth - 62, panelTop + panelHeight - 30, 22, 20)
                    .build(), 0.25);
            addAnimatedWidget(RuletaStyledButton.styledBuilder(Component.literal(">"), button -> {
                        if (durationInput.active) {
                            durationValue = durationInput.getValue();
                        }
                        page = Math.min(pageCount - 1, page + 1);
                        rebuildWidgets();
                    })
                    .bounds(panelLeft + panelWidth - 34, panelTop + panelHeight - 30, 22, 20)
                    .build(), 0.25);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Rebuilds when the server's set of active timed events changes, so STOP buttons appear or
        // disappear; both lists are sorted, so only membership matters.
        List<String> currentActiveEventIds = activeEventIds();
        if (!displayedActiveEventIds.equals(currentActiveEventIds)) {
            displayedActiveEventIds.clear();
            displayedActiveEventIds.addAll(currentActiveEventIds);
            rebuildWidgets();
        }
        // Locks that do not change the timed-event list (daily mission, permanent changes,
        // introduced mobs) are picked up by re-checking every button each frame.
        for (ChallengeButton challengeButton : challengeButtons) {
            challengeButton.button().active = !isLockedChallenge(challengeButton.challenge());
        }
        if (activateButton != null) {
            activateButton.active = selectedChallenge != null && !isLockedChallenge(selectedChallenge);
        }
        double progress = RuletaClientSettings.reducedAnimations() ? 1.0 : entranceProgress();
        // Cubic ease-out: progress 0.5 gives 1 - 0.125 = 0.875, so `slide` is round(0.125 * 16) =
        // 2 px.
        double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
        int slide = (int) Math.round((1.0 - eased) * 16.0);
        int displayTop = panelTop + slide;
        // Full-screen dim whose alpha rises to 232 with the animation, packed into the top byte of
        // an ARGB value.
        graphics.fill(0, 0, width, height, ((int) (232 * eased) << 24) | 0x0B0911);
        // Drop shadow offset 3 px right and 4 px down behind the panel.
        graphics.fill(
                panelLeft + 3,
                displayTop + 4,
                panelLeft + panelWidth + 3,
                displayTop + panelHeight + 4,
                ((int) (144 * eased) << 24)
        );
        graphics.fill(
                panelLeft,
                displayTop,
                panelLeft + panelWidth,
                displayTop + panelHeight,
                ((int) (240 * eased) << 24) | 0x121119
        );
        // Colour accent stripe along the top edge, then a second one down the left edge.
        graphics.fill(
                panelLeft + 4,
                displayTop,
                panelLeft + panelWidth - 4,
                displayTop + 3,
                withAlpha(color.notificationArgb(), eased)
        );
        graphics.fill(
                panelLeft + 2,
                displayTop + 4,
                panelLeft + 4,
                displayTop + panelHeight - 4,
                withAlpha(color.notificationArgb(), eased)
        );

        graphics.centeredText(
                font,
                Component.literal(RuletaText.colorLabel(color).toUpperCase() + " - " + RuletaText.colorTitle(color))
                        .withStyle(style -> style.withBold(true)),
                width / 2,
                displayTop + 16,
                withAlpha(color.notificationArgb(), eased)
        );
        String subtitle = color == RuletaColor.MORADA
                ? penaltySubtitle()
                : RuletaText.choose(
                color == RuletaColor.CIAN
                        ? "Cambia la misión activa o elige aleatoriamente; el vencimiento diario no cambia."
                        : "Elige un reto; los comandos y descripciones aparecen juntos",
                color == RuletaColor.CIAN
                        ? "Replace the active mission or choose randomly; the daily deadline stays the same."
                        : "Choose a challenge; its name and description are shown together");
        List<FormattedCharSequence> subtitleLines = font.split(Component.literal(subtitle), Math.max(1, panelWidth - 32));
        for (int line = 0; line < subtitleLines.size(); line++) {
            graphics.centeredText(
                    font,
                    subtitleLines.get(line),
                    width / 2,
                    displayTop + 29 + line * 10,
                    withAlpha(0xFFE8E1D6, eased)
            );
        }
        // Placeholder text when the constructor found no challenges for this colour.
        if (challenges.isEmpty()) {
            graphics.centeredText(
                    font,
                    color == RuletaColor.MORADA
                            ? RuletaText.choose("No hay penalizaciones disponibles.", "No penalties are available.")
                            : RuletaText.choose("No hay retos disponibles.", "No challenges are available."),
                    width / 2,
                    displayTop + panelHeight / 2,
                    withAlpha(0xFFE8E1D6, eased)
            );
        }

        // Must match the row origin and button width used by `init`, so the drawn rows line up
        // with the row buttons.
        int rowsTop = panelTop + 70;
        int buttonWidth = rowButtonWidth();
        int descriptionX = panelLeft + 48 + buttonWidth;
        RuletaDesafio hoveredChallenge = null;
        // Same page slice as `init`.
        for (int index = page * pageSize; index < Math.min(challenges.size(), (page + 1) * pageSize); index++) {
            RuletaDesafio challenge = challenges.get(index);
            int row = index - page * pageSize;
            int rowTop = rowsTop + row * ROW_HEIGHT;
            boolean alreadyActive = isLockedChallenge(challenge);
            // Hit area spans the full row width except 10 px margins, and excludes the 4 px gap at
            // the bottom of each row.
            if (mouseX >= panelLeft + 10
                    && mouseX <= panelLeft + panelWidth - 10
                    && mouseY >= rowTop
                    && mouseY < rowTop + ROW_HEIGHT - 4) {
                hoveredChallenge = challenge;
            }
            double rowProgress = RuletaClientSettings.reducedAnimations()
                    ? 1.0
                    : Math.max(0.0, Math.min(1.0, (progress - row * 0.11) / 0.68));
            double rowEased = 1.0 - Math.pow(1.0 - rowProgress, 3.0);
            int rowSlide = (int) Math.round((1.0 - rowEased) * 12.0);
            int top = rowTop + slide + rowSlide;
            // Grey background for locked rows, lighter for the hovered row, darker for the rest.
            graphics.fill(
                    panelLeft + 10,
                    top - 2,
                    panelLeft + panelWidth - 10,
                    top + ROW_HEIGHT - 4,
                    withAlpha(
                            alreadyActive
                                    ? 0xC9252424
                                    : hoveredChallenge == challenge ? 0xE92B2632 : 0xC91C1920,
                            rowEased
                    )
            );
            // Thin accent line at the row top, strong (0.85) when hovered and faint (0.22)
            // otherwise.
            graphics.fill(
                    panelLeft + 10,
                    top - 2,
                    panelLeft + panelWidth - 10,
                    top,
                    withAlpha(color.notificationArgb(), rowEased * (hoveredChallenge == challenge ? 0.85 : 0.22))
            );
            graphics.item(new ItemStack(iconFor(challenge)), panelLeft + 17, top + 15);
            if (challenge == selectedChallenge) {
                double pulse = RuletaClientSettings.reducedAnimations()
                        ? 1.0
                        : 0.7 + 0.3 * Math.sin(System.nanoTime() / 200_000_000.0);
                graphics.fill(
                        panelLeft + 10,
                        top - 2,
                        panelLeft + 13,
                        top + ROW_HEIGHT - 4,
                        withAlpha(color.notificationArgb(), rowEased * pulse)
                );
            }
            // Timed events already show a STOP button in that spot, so the ACTIVE badge is drawn
            // only for other locks.
            if (alreadyActive && !isTimedChallengeActive(challenge)) {
                graphics.fill(panelLeft + panelWidth - 84, top + 5, panelLeft + panelWidth - 17, top + 18, withAlpha(0xCC754B12, rowEased));
                graphics.centeredText(font, RuletaText.choose("ACTIVO", "ACTIVE"), panelLeft + panelWidth - 50, top + 7, withAlpha(0xFFFFD58A, rowEased));
            }
            // Reserves 76 px for the badge or 80 px for the STOP button on the right, and never
            // leaves less than 30 px for text.
            int availableWidth = Math.max(
                    30,
                    panelLeft + panelWidth - 22 - descriptionX - (alreadyActive ? (isTimedChallengeActive(challenge) ? 80 : 76) : 0)
            );
            List<FormattedCharSequence> descriptionLines = font.split(Component.literal(RuletaText.challengeSubtitle(challenge)), availableWidth);
            // Description and lore are each cut to two lines, at y+3 and y+27, to fit the 56 px
            // row.
            for (int line = 0; line < Math.min(2, descriptionLines.size()); line++) {
                graphics.text(font, descriptionLines.get(line), descriptionX, top + 3 + line * 11, withAlpha(0xFFE8E1D6, rowEased));
            }
            List<FormattedCharSequence> loreLines = font.split(Component.literal(RuletaText.challengeLore(challenge)), availableWidth);
            for (int line = 0; line < Math.min(2, loreLines.size()); line++) {
                graphics.text(font, loreLines.get(line), descriptionX, top + 27 + line * 11, withAlpha(color.notificationArgb(), rowEased));
            }
        }
        // Sound plays only on entering a new row, not while hovering the same one or leaving the
        // list.
        if (hoveredChallenge != previousHoveredChallenge
                && hoveredChallenge != null
                && RuletaClientSettings.interfaceSounds()) {
            RuletaClientAudio.play(RuletaSounds.UI_HOVER, 0.6F, 1.15F);
        }
        previousHoveredChallenge = hoveredChallenge;

        // Same controls origin as `init`.
        int controlsY = panelTop + panelHeight - 91;
        // Label priority: CIAN note, then permanent colours, then the selected challenge's special
        // timing, then the numeric range from the server's maximum.
        graphics.text(
                font,
                color == RuletaColor.CIAN
                        ? RuletaText.choose("La misión activa se bloquea. Cambiarla conserva el vencimiento diario.",
                        "The active mission is locked. Replacing it keeps the daily deadline.")
                        : color == RuletaColor.NARANJA || color == RuletaColor.AMARILLA
                        ? RuletaText.choose("Duración: permanente", "Duration: permanent")
                        : selectedChallenge != null && selectedChallenge.isOneShotReward()
                        ? RuletaText.choose("Sin temporizador: entrega única", "No timer: one-time reward")
                        : selectedChallenge != null && selectedChallenge.isHeightChallenge()
                        ? RuletaText.choose("Duración fija: reto de altura", "Fixed duration: height challenge")
                        : selectedChallenge != null && selectedChallenge.endsOnFirstDeath()
                        ? RuletaText.choose("Hasta la primera muerte", "Until the first death")
                        : RuletaText.choose("Duración en segundos (1-", "Duration in seconds (1-") + RuletaVelkrissafioClient.serverMaxDurationSeconds() + ")",
                panelLeft + 14,
                controlsY + 8 + slide,
                withAlpha(0xFFE8E1D6, eased)
        );

        if (!statusMessage.isEmpty()) {
            // Errors are drawn in red below the controls row.
            graphics.centeredText(font, statusMessage, panelLeft + panelWidth / 2, controlsY + 49 + slide, withAlpha(0xFFFF7777, eased));
        }
        if (pageCount > 1) {
            graphics.centeredText(
                    font,
                    (page + 1) + " / " + pageCount,
                    panelLeft + panelWidth - 48,
                    displayTop + panelHeight - 45,
                    withAlpha(0xFFE8E1D6, eased)
            );
        }

        // Each widget eases from its own delay to full progress: delay 0.25 at progress 0.5 gives
        // (0.5 - 0.25) / 0.75 ≈ 0.33.
        for (AnimatedWidget animated : entranceWidgets) {
            double widgetProgress = RuletaClientSettings.reducedAnimations()
                    ? 1.0
                    : Math.max(0.0, Math.min(1.0, (progress - animated.delay()) / (1.0 - animated.delay())));
            double widgetEased = 1.0 - Math.pow(1.0 - widgetProgress, 3.0);
            // Offsets are applied from the stored initial Y, so drawing many frames does not add
            // offsets up.
            animated.widget().setY(animated.initialY() + slide + (int) Math.round((1.0 - widgetEased) * 12.0));
            animated.widget().setAlpha((float) widgetEased);
        }
    }

    /**
     * Records the widget's Y before any animation offset is applied, which `extractBackground`
     * uses as the base position.
     */
    private <T extends AbstractWidget> T addAnimatedWidget(T widget, double delay) {
        T added = addRenderableWidget(widget);
        entranceWidgets.add(new AnimatedWidget(added, widget.getY(), delay));
        return added;
    }

    private double entranceProgress() {
        // Fraction of the entrance elapsed since opening, clamped to 0..1.
        return Math.max(0.0, Math.min(1.0, (System.nanoTime() - openedAt) / (double) ENTRANCE_DURATION_NANOS));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int rowsTop = panelTop + 70;
        int controlsTop = panelTop + panelHeight - 91;
        // The wheel changes pages only over the rows area and only when there is more than one
        // page.
        if (pageCount > 1
                && mouseX >= panelLeft
                && mouseX <= panelLeft + panelWidth
                && mouseY >= rowsTop
                && mouseY < controlsTop) {
            // Scrolling down (negative amount) goes to the next page, up to the previous; the
            // result is clamped to the valid range.
            int nextPage = Math.max(0, Math.min(pageCount - 1, page + (verticalAmount < 0 ? 1 : -1)));
            if (nextPage != page) {
                // Saves typed duration before the rebuild replaces the input, as the click
                // handlers do.
                if (durationInput.active) {
                    durationValue = durationInput.getValue();
                }
                page = nextPage;
                rebuildWidgets();
            }
            // The event is consumed even at the first or last page, so it is not passed to the
            // parent class.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private int rowButtonWidth() {
        // Half the panel minus 32 px, between 60 and 210: a 600 px panel gives 268, clamped to
        // 210; a 150 px panel gives 43, raised to 60.
        return Math.max(60, Math.min(210, panelWidth / 2 - 32));
    }

    /**
     * Icon drawn beside each row; the switch expression has no default, so the enum's constants
     * are mapped here.
     */
    static Item iconFor(RuletaDesafio challenge) {
        return switch (challenge) {
            case LLUVIA_METEOROS -> Items.MAGMA_BLOCK;
            case ZOMBIES_ROJOS -> Items.ZOMBIE_HEAD;
            case SAQUEADORES_GLOBALES -> Items.CROSSBOW;
            case ESQUELETOS_ROJOS -> Items.BOW;
            case ARAÑAS_ROJAS -> Items.SPIDER_EYE;
            case CREEPER_A_QUEMARROPA -> Items.CREEPER_HEAD;
            case POCION_RUSA -> Items.POTION;
            case AGUA_PELIGROSA -> Items.REDSTONE;
            case VIENTO_GLOBAL -> Items.FEATHER;
            case TORMENTA -> Items.BOW;
            case ARANA_TRAMPA -> Items.FLINT_AND_STEEL;
            case CREEPER_TINTA -> Items.INK_SAC;
            case BRUJAS_GLOBALES -> Items.BREWING_STAND;
            case BOMBA_VOLADORA -> Items.TNT;
            case SANGRADO, RADIACION -> Items.REDSTONE;
            case ASCENSO_MORTAL -> Items.FEATHER;
            case DESCENSO_MORTAL, HERRAMIENTAS_FRAGILES -> Items.IRON_PICKAXE;
            case DESGASTE_MORADO -> Items.REDSTONE;
            case BLAZES_MORADOS -> Items.BLAZE_ROD;
            case PHANTOMS_GLOBALES -> Items.PHANTOM_MEMBRANE;
            case OSCURIDAD_MORADA -> Items.BLACK_DYE;
            case LUNA_TRAICIONERA -> Items.CLOCK;
            case SIN_SPRINT -> Items.ROTTEN_FLESH;
            case VENENO_GLOBAL -> Items.POTION;
            case PUERTA_MORTAL -> Items.OAK_DOOR;
            case BOTON_MORTAL -> Items.STONE_BUTTON;
            case PUERTAS_MORTALES -> Items.OAK_DOOR;
            case PLACAS_MORTALES -> Items.STONE_PRESSURE_PLATE;
            case MAGMA_MORTAL, POZO_MORTAL -> Items.MAGMA_BLOCK;
            case SALTO_PROHIBIDO -> Items.FEATHER;
            case FATIGA_MORADA -> Items.FERMENTED_SPIDER_EYE;
            case GRAVEDAD, GRAVEDAD_GLOBAL -> Items.FEATHER;
            case SIN_COMER -> Items.ROTTEN_FLESH;
            case SIN_COLOCAR_BLOQUES -> Items.MAGMA_BLOCK;
            case MALDICION_DEL_BOSQUE -> Items.CREEPER_HEAD;
            case SIN_COFRES -> Items.CHEST;
            case PURGA_INVENTARIO -> Items.CHEST;
            case CAMINATA_LENTA -> Items.IRON_PICKAXE;
            case PORTAL_MORTAL, TELETRANSPORTE -> Items.ENDER_PEARL;
            case INTERCAMBIO_POSICIONES -> Items.COMPASS;
            case MINERIA_LENTA -> Items.IRON_PICKAXE;
            case VIDA_DESCONOCIDA -> Items.GRAY_DYE;
            case UHC -> Items.GOLDEN_APPLE;
            case SIN_DORMIR -> Items.RED_BED;
            case SIN_CRAFTEAR -> Items.CRAFTING_TABLE;
            case INVENTARIO_PESADO -> Items.ANVIL;
            case MOCHILA_CAOTICA -> Items.SHULKER_BOX;
            case EXPERIENCIA_DRENADA, LLUVIA_EXPERIENCIA -> Items.EXPERIENCE_BOTTLE;
            case MALDICION_DEBILITANTE -> Items.RABBIT_FOOT;
            case DROP_NUTRIA, REGENERACION, ESCUDO_VERDE -> Items.GOLDEN_APPLE;
            case REGALO_TOTEMS -> Items.TOTEM_OF_UNDYING;
            case VELOCIDAD_VERDE -> Items.SUGAR;
            case CARRERA_AGOTADORA -> Items.SUGAR;
            case SALTO_ALTO -> Items.RABBIT_FOOT;
            case VISION_NOCTURNA, BRILLO -> Items.GLOWSTONE_DUST;
            case LLUVIA_PAN -> Items.BREAD;
            case HAMBRE_VORAZ -> Items.ROTTEN_FLESH;
            case PESADILLA -> Items.BLACK_DYE;
            case FUERZA_VERDE -> Items.BLAZE_POWDER;
            case RESISTENCIA_VERDE -> Items.IRON_CHESTPLATE;
            case MANOS_DE_ORO -> Items.GOLDEN_PICKAXE;
            case BENDICION_MAR -> Items.PRISMARINE_SHARD;
            case LLUVIA_FLORES -> Items.EMERALD;
            case LENTITUD_GLOBAL -> Items.COBWEB;
            case CAZA_MORADA -> Items.PHANTOM_MEMBRANE;
            case MISION_CAZA -> Items.IRON_SWORD;
            case MISION_MINERIA -> Items.DIAMOND_PICKAXE;
            case MISION_MADERA -> Items.DIAMOND_AXE;
            case MISION_CULTIVO -> Items.DIAMOND_HOE;
            case MISION_ANIMALES -> Items.COOKED_BEEF;
            case VINDICADOR -> Items.IRON_AXE;
            case CREEPER_CARGADO -> Items.TNT;
            case EXPLOSIONES_MORADAS -> Items.ENDER_EYE;
            case YUNQUE -> Items.ANVIL;
            case CARCEL_BEDROCK -> Items.BEDROCK;
            case SIN_SALTAR -> Items.RABBIT_FOOT;
            case SIN_CORRER -> Items.LEATHER_BOOTS;
            case SIN_USAR_OBJETOS -> Items.BARRIER;
        };
    }

    private static int withAlpha(int color, double alpha) {
        // Unsigned shift reads the original alpha byte without sign extension.
        int originalAlpha = color >>> 24;
        // Scales the existing alpha instead of replacing it: 0xFFE8E1D6 at 0.5 gives round(127.5)
        // = 128, so 0x80E8E1D6.
        int adjustedAlpha = (int) Math.round(originalAlpha * Math.max(0.0, Math.min(1.0, alpha)));
        return (adjustedAlpha << 24) | (color & 0x00FFFFFF);
    }

    private void activateSelectedChallenge() {
        if (selectedChallenge == null) {
            return;
        }
        // A mission can only be replaced by a different one, and only once the current mission
        // status has arrived.
        if (selectedChallenge.isDailyMission()) {
            RuletaMisionDiariaPayload mission = RuletaVelkrissafioClient.dailyMissionStatus();
            if (mission == null || selectedChallenge.id().equals(mission.missionId())) {
                statusMessage = RuletaText.choose(
                        "Elige una misión distinta de la que está activa.",
                        "Choose a mission other than the active one."
                );
                return;
            }
        }
        // Only NARANJA changes can be permanently active; the rebuild refreshes the disabled
        // buttons.
        if (isPermanentChallengeActive(selectedChallenge)) {
            statusMessage = RuletaText.choose(
                    "Este cambio de dificultad ya está activo en el servidor.",
                    "This difficulty change is already active on the server."
            );
            rebuildWidgets();
            return;
        }
        // Captures the latest text so it is not lost if the screen stays open with an error.
        if (durationInput.active) {
            durationValue = durationInput.getValue();
        }
        // Without a connection nothing is sent and the screen stays open with a message.
        if (minecraft.getConnection() == null) {
            statusMessage = RuletaText.choose("No hay conexión con un servidor.", "Not connected to a server.");
            return;
        }
        // Untimed kinds send 0; the input is parsed only for kinds that take a duration.
        int durationSeconds = 0;
        if (color != RuletaColor.NARANJA
                && color != RuletaColor.CIAN
                && !selectedChallenge.isPermanentMobUnlock()
                && !selectedChallenge.isOneShotReward()
                && !selectedChallenge.isHeightChallenge()
                && !selectedChallenge.endsOnFirstDeath()) {
            try {
                durationSeconds = Integer.parseInt(durationInput.getValue());
            } catch (NumberFormatException exception) {
                statusMessage = RuletaText.choose(
                        "Escribe una duración entre 1 y ",
                        "Enter a duration between 1 and "
                ) + RuletaVelkrissafioClient.serverMaxDurationSeconds()
                        + RuletaText.choose(" segundos.", " seconds.");
                return;
            }
            // Range is 1 to the maximum the server reported.
            if (durationSeconds < 1 || durationSeconds > RuletaVelkrissafioClient.serverMaxDurationSeconds()) {
                statusMessage = RuletaText.choose(
                        "La duración debe estar entre 1 y ",
                        "Duration must be between 1 and "
                ) + RuletaVelkrissafioClient.serverMaxDurationSeconds()
                        + RuletaText.choose(" segundos.", " seconds.");
                return;
            }
        }
        // Sends colour label, challenge id, duration and target (empty when none) in one payload,
        // then closes every screen.
        ClientPlayNetworking.send(new RuletaActivationPayload(color.label(), selectedChallenge.id(), durationSeconds, targetUuid));
        minecraft.setScreen(null);
    }

    private void stopTimedChallenge(RuletaDesafio challenge) {
        // Checks that the server has registered the stop channel before sending.
        if (!ClientPlayNetworking.canSend(RuletaStopChallengePayload.TYPE)) {
            statusMessage = RuletaText.choose(
                    "No se puede detener el evento en este servidor.",
                    "Cannot stop this event on this server."
            );
            return;
        }
        ClientPlayNetworking.send(new RuletaStopChallengePayload(challenge.id()));
        // The screen stays open; the STOP button disappears when the next active-event update
        // triggers a rebuild.
        statusMessage = RuletaText.choose("Deteniendo evento...", "Stopping event...");
    }

    private void activateRandomDailyMission() {
        RuletaMisionDiariaPayload currentMission = RuletaVelkrissafioClient.dailyMissionStatus();
        if (currentMission == null) {
            statusMessage = RuletaText.choose("No se recibieron los datos de la misión.", "Mission data has not arrived.");
            return;
        }
        // Candidates are every listed mission except the current one, so the choice always differs
        // from it.
        List<RuletaDesafio> replacements = challenges.stream()
                .filter(challenge -> !challenge.id().equals(currentMission.missionId()))
                .toList();
        if (replacements.isEmpty()) {
            statusMessage = RuletaText.choose("No hay otra misión disponible.", "No other mission is available.");
            return;
        }
        // Uniform random pick, then the normal activation path with its checks.
        selectedChallenge = replacements.get(ThreadLocalRandom.current().nextInt(replacements.size()));
        activateSelectedChallenge();
    }

    private void activateRandomChallenge() {
        // Candidates are the challenges that are not locked.
        List<RuletaDesafio> availableChallenges = challenges.stream()
                .filter(challenge -> !isLockedChallenge(challenge))
                .toList();
        if (availableChallenges.isEmpty()) {
            statusMessage = RuletaText.choose("No hay retos disponibles para elegir.", "No challenges are available to choose.");
            return;
        }
        selectedChallenge = availableChallenges.get(ThreadLocalRandom.current().nextInt(availableChallenges.size()));
        activateSelectedChallenge();
    }

    private void activateRandomMob() {
        // Candidates are mob unlocks not yet introduced.
        List<RuletaDesafio> availableMobs = challenges.stream()
                .filter(RuletaDesafio::isPermanentMobUnlock)
                .filter(challenge -> !isLockedChallenge(challenge))
                .toList();
        if (availableMobs.isEmpty()) {
            statusMessage = RuletaText.choose("Todos los mobs nuevos ya fueron añadidos.", "All introduced mobs have already been added.");
            return;
        }
        selectedChallenge = availableMobs.get(ThreadLocalRandom.current().nextInt(availableMobs.size()));
        activateSelectedChallenge();
    }
    private String penaltySubtitle() {
        // Falls back to a generic phrase when the screen was opened without a target name.
        String player = targetName.isBlank() ? RuletaText.choose("el jugador seleccionado", "the selected player") : targetName;
        if (selectedChallenge == null) {
            return RuletaText.choose(
                    "El jugador " + player + " tendrá una penalización. Elige el reto.",
                    "Player " + player + " will receive a penalty. Choose the challenge."
            );
        }
        String penalty = RuletaText.challengeName(selectedChallenge);
        return RuletaText.choose(
                "El jugador " + player + " tendrá la penalización: " + penalty,
                "Player " + player + " will receive the penalty: " + penalty
        );
    }
    @Override
    public void onClose() {
        // Back or Escape returns to the parent screen rather than leaving the menus.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Widget with its unanimated Y and its entrance delay as a fraction of the animation.
     */
    private record AnimatedWidget(AbstractWidget widget, int initialY, double delay) {
    }

    /**
     * Links a row button to its challenge so its enabled state can be refreshed each frame.
     */
    private record ChallengeButton(RuletaDesafio challenge, Button button) {
    }


    /**
     * Only NARANJA challenges are checked against the server's permanent list.
     */
    private static boolean isPermanentChallengeActive(RuletaDesafio challenge) {
        return challenge.color() == RuletaColor.NARANJA
                && RuletaVelkrissafioClient.isPermanentChallengeActive(challenge.id());
    }

    /**
     * True when the server's active timed events include this challenge's id.
     */
    private static boolean isTimedChallengeActive(RuletaDesafio challenge) {
        return RuletaVelkrissafioClient.activeTimedEvents().stream()
                .anyMatch(event -> event.challengeId().equals(challenge.id()));
    }

    /**
     * Sorted so that comparing two snapshots ignores order.
     */
    private static List<String> activeEventIds() {
        return RuletaVelkrissafioClient.activeTimedEvents().stream()
                .map(RuletaActiveEventsPayload.ActiveEvent::challengeId)
                .sorted()
                .toList();
    }

    /**
     * Lock rules are checked in order. A mob unlock is locked only once introduced, whatever else
     * holds. Any challenge is locked while a timed event or permanent change for it is active. A
     * daily mission is also locked when it is the current mission or the status has not arrived;
     * anything else is free.
     */
    private static boolean isLockedChallenge(RuletaDesafio challenge) {
        if (challenge.isPermanentMobUnlock()) {
            return RuletaVelkrissafioClient.isIntroducedMob(challenge);
        }
        if (isTimedChallengeActive(challenge)) {
            return true;
        }
        if (isPermanentChallengeActive(challenge)) {
            return true;
        }
        if (!challenge.isDailyMission()) {
            return false;
        }
        RuletaMisionDiariaPayload mission = RuletaVelkrissafioClient.dailyMissionStatus();
        return mission == null || challenge.id().equals(mission.missionId());
    }
}
