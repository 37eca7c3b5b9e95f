/*
 * Lets the player pick a delay in minutes and a once-or-repeat mode, then sends both to the server
 * as a RuletaRandomEventPayload. Layout comes from the wrapped description: labelY, statusY and
 * panelHeight add fixed offsets to the description's line count. Both init and extractBackground
 * recompute positions from those helpers each time they run. Toggling the mode changes the
 * description text, so it calls rebuildWidgets to re-run init with the new layout. Each visible
 * string is passed in Spanish and English to RuletaText.choose.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import me.obrino.ruletavelkrissafio.RuletaRandomEventPayload;
import me.obrino.ruletavelkrissafio.RuletaVelkrissafio;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class RuletaProgramarScreen extends Screen {
   private static final int DESCRIPTION_LINE_HEIGHT = 12;
   private static final int MAX_PANEL_WIDTH = 520;
   private final Screen parent;
   private EditBox delayInput;
   private boolean repeat;
   /**
    * Kept outside the edit box so the typed text survives rebuildWidgets: the responder writes
    * every edit here and init puts it back.
    */
   private String delayValue = "1";
   private String statusMessage = "";

   public RuletaProgramarScreen(Screen parent) {
      super(Component.literal(RuletaText.choose("Programar evento aleatorio", "Schedule random event")));
      this.parent = parent;
   }

   protected void init() {
      int panelWidth = this.panelWidth();
      int panelTop = this.panelTop();
      int labelY = panelTop + this.labelY();
      // These step sizes (14, 25, 24, 17) must match the ones summed in statusY and panelHeight,
      // or the painted panel and the widgets drift apart.
      int inputY = labelY + 14;
      int repeatButtonY = inputY + 25;
      int statusY = repeatButtonY + 24;
      int buttonsY = statusY + 17;
      int buttonGap = 8;
      // Two buttons share the panel width minus 36 px of margin and the gap, capped at 160. On a
      // 400 px wide screen the panel is 376, (376-36-8)/2 = 166, so each button is 160 and
      // buttonsLeft is (400-320-8)/2 = 36.
      int buttonWidth = Math.max(1, Math.min(160, (panelWidth - 36 - buttonGap) / 2));
      int buttonsLeft = (this.width - buttonWidth * 2 - buttonGap) / 2;
      int inputWidth = Math.max(1, Math.min(160, panelWidth - 32));
      this.delayInput = new EditBox(this.font, this.width / 2 - inputWidth / 2, inputY, inputWidth, 20, Component.literal(RuletaText.choose("Minutos", "Minutes")));
      // Five characters admit values up to 99999, so the range is enforced only in scheduleEvent.
      this.delayInput.setMaxLength(5);
      this.delayInput.setValue(this.delayValue);
      this.delayInput.setHint(Component.literal("1-10080"));
      this.delayInput.setResponder(value -> this.delayValue = value);
      this.addRenderableWidget(this.delayInput);
      this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(this.repeatButtonLabel()), (button) -> {
         this.repeat = !this.repeat;
         this.statusMessage = "";
         // The rebuild is needed because the label and the description both depend on repeat, and
         // a different description line count moves every widget below it.
         this.rebuildWidgets();
      }).bounds(this.width / 2 - inputWidth / 2, repeatButtonY, inputWidth, 20).build());
      // BACK returns to the parent screen, while a successful schedule closes every screen.
      this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(RuletaText.choose("VOLVER", "BACK")), (button) -> this.minecraft.setScreen(this.parent)).bounds(buttonsLeft, buttonsY, buttonWidth, 20).build());
      this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.literal(RuletaText.choose("PROGRAMAR", "SCHEDULE")), (button) -> this.scheduleEvent()).bounds(buttonsLeft + buttonWidth + buttonGap, buttonsY, buttonWidth, 20).build());
   }

   @Override
   public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
      int panelWidth = this.panelWidth();
      int panelLeft = (this.width - panelWidth) / 2;
      int panelTop = this.panelTop();
      int descriptionY = panelTop + 38;
      int labelY = panelTop + this.labelY();
      int statusY = panelTop + this.statusY();
      int panelHeight = this.panelHeight();
      graphics.fill(0, 0, this.width, this.height, -401929967);
      graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, -267251431);
      graphics.fill(panelLeft + 1, panelTop + 4, panelLeft + 2, panelTop + panelHeight - 4, -5736146);
      graphics.fill(panelLeft + panelWidth - 2, panelTop + 4, panelLeft + panelWidth - 1, panelTop + panelHeight - 4, -5736146);
      graphics.fill(panelLeft + 4, panelTop, panelLeft + panelWidth - 4, panelTop + 3, -11174);
      graphics.fill(panelLeft + 16, panelTop + 28, panelLeft + panelWidth - 16, panelTop + 29, -2140060904);
      // Recomputes the same input geometry as init so the frame drawn here surrounds the edit box.
      int inputWidth = Math.max(1, Math.min(160, panelWidth - 32));
      int inputLeft = this.width / 2 - inputWidth / 2;
      int inputTop = panelTop + this.labelY() + 14;
      graphics.fill(inputLeft - 2, inputTop - 2, inputLeft + inputWidth + 2, inputTop + 22, -16185333);
      graphics.fill(inputLeft - 1, inputTop - 1, inputLeft + inputWidth + 1, inputTop + 21, -6655691);
      graphics.centeredText(this.font, Component.literal(RuletaText.choose("PROGRAMAR EVENTO ALEATORIO", "SCHEDULE RANDOM EVENT")).withStyle((style) -> style.withBold(true)), this.width / 2, panelTop + 16, -11174);
      int line = 0;
      for (FormattedCharSequence descriptionLine : this.descriptionLines()) {
         graphics.centeredText(this.font, descriptionLine, this.width / 2, descriptionY + line++ * DESCRIPTION_LINE_HEIGHT, -1515050);
      }

      graphics.centeredText(this.font, RuletaText.choose("Tiempo en minutos (1-10080)", "Delay in minutes (1-10080)"), this.width / 2, labelY, -4278840);
      if (!this.statusMessage.isEmpty()) {
         graphics.centeredText(this.font, Component.literal(this.statusMessage), this.width / 2, statusY, -34953);
      }

   }

   private int panelWidth() {
      return Math.max(1, Math.min(MAX_PANEL_WIDTH, this.width - 24));
   }

   private int labelY() {
      // 38 px down to the description, 12 px per wrapped line, then an 8 px gap; two lines give
      // 38+24+8 = 70.
      return 38 + this.descriptionLines().size() * DESCRIPTION_LINE_HEIGHT + 8;
   }

   private int statusY() {
      // Label to input is 14, input to repeat button is 25, and repeat button to status text is
      // 24; with labelY 70 the status line sits at 133.
      return this.labelY() + 14 + 25 + 24;
   }

   private int panelHeight() {
      int buttonsY = this.statusY() + 17;
      // Buttons sit 17 below the status line and are 20 tall, with 12 px of padding after them;
      // with statusY 133 this gives a height of 182.
      return buttonsY + 20 + 12;
   }

   private int panelTop() {
      // Centres the panel vertically but never closer than 8 px to the top, so on short windows it
      // overflows at the bottom instead.
      return Math.max(8, (this.height - this.panelHeight()) / 2);
   }

   private List<FormattedCharSequence> descriptionLines() {
      String description = this.repeat ? RuletaText.choose("La ruleta elegirá otro reto automáticamente cada vez que pase el intervalo.", "The roulette will automatically choose another challenge after each interval.") : RuletaText.choose("La ruleta elegirá un reto una sola vez cuando pase el tiempo indicado.", "The roulette will choose a challenge once after the selected delay.");
      // Wraps to the panel width less 32 px of padding, with at least 1 px so a tiny window never
      // yields a zero wrap width.
      return this.font.split(Component.literal(description), Math.max(1, this.panelWidth() - 32));
   }

   private String repeatButtonLabel() {
      return this.repeat ? RuletaText.choose("MODO: REPETIR", "MODE: REPEAT") : RuletaText.choose("MODO: UNA VEZ", "MODE: ONCE");
   }

   private void scheduleEvent() {
      int delayMinutes;
      try {
         // An empty or non-numeric field throws here and shows a message instead of sending.
         delayMinutes = Integer.parseInt(this.delayInput.getValue());
      } catch (NumberFormatException exception) {
         this.statusMessage = RuletaText.choose("Escribe un número válido de minutos.", "Enter a valid number of minutes.");
         return;
      }

      // The upper bound comes from RuletaVelkrissafio.MAX_EVENT_DELAY_MINUTES, while the hint and
      // the error text spell out 1 and 10080 on their own, so changing the limit means editing
      // those strings too.
      if (delayMinutes >= 1 && delayMinutes <= RuletaVelkrissafio.MAX_EVENT_DELAY_MINUTES) {
         // Without a connection there is no server to receive the payload, so the player gets a
         // message and the screen stays open.
         if (this.minecraft.getConnection() == null) {
            this.statusMessage = RuletaText.choose("No hay conexión con un servidor.", "Not connected to a server.");
            return;
         }

         ClientPlayNetworking.send(new RuletaRandomEventPayload(delayMinutes, this.repeat));
         this.minecraft.setScreen(null);
      } else {
         this.statusMessage = RuletaText.choose("El tiempo debe estar entre 1 y 10080 minutos.", "Delay must be between 1 and 10080 minutes.");
      }

   }

   public void onClose() {
      // Escape goes back to the parent screen instead of closing to the game.
      this.minecraft.setScreen(this.parent);
   }

   public boolean isPauseScreen() {
      // Returning false keeps the game running while the screen is open.
      return false;
   }
}
