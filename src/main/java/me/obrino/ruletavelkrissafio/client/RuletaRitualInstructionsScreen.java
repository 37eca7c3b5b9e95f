/*
 * Shows a modal panel with three numbered ritual instructions for the named target, plus a toggle
 * for hiding them in future. The toggle only flips a local flag. The setting is saved to
 * RuletaClientSettings when the confirm button runs, and that button then calls
 * RuletaRitualOverlay.confirmInstructions. Escape is ignored and onClose does nothing, so leaving
 * the screen depends on that confirm action. init stores the panel bounds in fields, and
 * extractBackground reads them.
 */
package me.obrino.ruletavelkrissafio.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class RuletaRitualInstructionsScreen extends Screen {
   private static final int GOLD = -11174;
   private static final int PANEL = -267251431;
   private static final int CARD = -920905440;
   private final String targetName;
   private int panelLeft;
   private int panelTop;
   private int panelWidth;
   private int panelHeight;
   private boolean hideInstructions;
   private Button hideButton;

   public RuletaRitualInstructionsScreen(String targetName) {
      super(Component.translatable("screen.ruleta_velkrissafio.ritual.instructions_title"));
      // Starts from the saved preference so the toggle shows it, but changes are not written back
      // until confirm.
      this.hideInstructions = RuletaClientSettings.hideRitualInstructions();
      this.targetName = targetName;
   }

   protected void init() {
      // The panel is at most 440 by 310, keeping 12 px side margins and 10 px vertical margins; a
      // 300 by 200 window gives a 276 by 180 panel.
      this.panelWidth = Math.min(440, Math.max(1, this.width - 24));
      this.panelHeight = Math.min(310, Math.max(1, this.height - 20));
      this.panelLeft = (this.width - this.panelWidth) / 2;
      this.panelTop = (this.height - this.panelHeight) / 2;
      int buttonWidth = Math.min(320, this.panelWidth - 36);
      int buttonX = (this.width - buttonWidth) / 2;
      // The button is kept in a field so its own handler can relabel it in place without
      // rebuilding the screen.
      this.hideButton = this.addRenderableWidget(RuletaStyledButton.styledBuilder(this.hideButtonLabel(), (button) -> {
         this.hideInstructions = !this.hideInstructions;
         this.hideButton.setMessage(this.hideButtonLabel());
      }).bounds(buttonX, this.panelTop + this.panelHeight - 74, buttonWidth, 20).build());
      this.addRenderableWidget(RuletaStyledButton.styledBuilder(Component.translatable("screen.ruleta_velkrissafio.ritual.instructions_confirm"), (button) -> {
         RuletaClientSettings.setHideRitualInstructions(this.hideInstructions);
         RuletaRitualOverlay.confirmInstructions();
      }).bounds(buttonX, this.panelTop + this.panelHeight - 42, buttonWidth, 22).build());
   }

   private Component hideButtonLabel() {
      return Component.translatable(this.hideInstructions ? "screen.ruleta_velkrissafio.ritual.instructions_hide_checked" : "screen.ruleta_velkrissafio.ritual.instructions_hide_unchecked");
   }

   @Override
   public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
      // Draws the default background first, then darkens the whole screen before painting the
      // panel.
      super.extractBackground(graphics, mouseX, mouseY, delta);
      graphics.fill(0, 0, this.width, this.height, -1207959552);
      // Drop shadow offset 4 px right and 5 px down from the panel.
      graphics.fill(this.panelLeft + 4, this.panelTop + 5, this.panelLeft + this.panelWidth + 4, this.panelTop + this.panelHeight + 5, -1879048192);
      graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, PANEL);
      graphics.fill(this.panelLeft + 4, this.panelTop, this.panelLeft + this.panelWidth - 4, this.panelTop + 3, GOLD);
      graphics.fill(this.panelLeft + 1, this.panelTop + 4, this.panelLeft + 3, this.panelTop + this.panelHeight - 4, -7509979);
      graphics.fill(this.panelLeft + this.panelWidth - 3, this.panelTop + 4, this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 4, -7509979);
      graphics.centeredText(this.font, Component.translatable("screen.ruleta_velkrissafio.ritual.instructions_title").withStyle((style) -> {
         return style.withBold(true);
      }), this.width / 2, this.panelTop + 12, GOLD);
      graphics.centeredText(this.font, Component.translatable("screen.ruleta_velkrissafio.ritual.target", new Object[]{this.targetName}), this.width / 2, this.panelTop + 30, -726051);
      graphics.fill(this.panelLeft + 16, this.panelTop + 40, this.panelLeft + this.panelWidth - 16, this.panelTop + 41, -2140317393);
      int cardLeft = this.panelLeft + 18;
      int cardRight = this.panelLeft + this.panelWidth - 18;
      int cardTop = this.panelTop + 56;
      // The card is 116 px tall. Rows start 20 px in and are 30 px apart, so the third row's
      // second line starts at 90 px and stays inside the card.
      graphics.fill(cardLeft, cardTop, cardRight, cardTop + 116, CARD);
      graphics.fill(cardLeft, cardTop, cardLeft + 3, cardTop + 116, GOLD);
      String[] instructionKeys = new String[]{"screen.ruleta_velkrissafio.ritual.instructions_line1", "screen.ruleta_velkrissafio.ritual.instructions_line2", "screen.ruleta_velkrissafio.ritual.instructions_line3"};

      for(int index = 0; index < instructionKeys.length; ++index) {
         int lineY = cardTop + 20 + index * 30;
         // Small square badge behind the step number, which is centred on it at cardLeft + 19.
         graphics.fill(cardLeft + 14, lineY + 2, cardLeft + 25, lineY + 13, -10400986);
         graphics.centeredText(this.font, Component.literal(Integer.toString(index + 1)).withStyle((style) -> {
            return style.withBold(true);
         }), cardLeft + 19, lineY + 3, GOLD);
         // The wrap width leaves 36 px on the left for the badge and 16 px on the right, with at
         // least 1 px kept.
         List<FormattedCharSequence> lines = this.font.split(Component.translatable(instructionKeys[index]), Math.max(1, cardRight - cardLeft - 52));

         // At most two wrapped lines fit per instruction
         for(int line = 0; line < Math.min(2, lines.size()); ++line) {
            graphics.text(this.font, lines.get(line), cardLeft + 36, lineY + line * 10, -1515050);
         }
      }

      // Footer line sits 12 px below the card's bottom edge.
      graphics.centeredText(this.font, Component.translatable("screen.ruleta_velkrissafio.ritual.instructions_target"), this.width / 2, cardTop + 128, -4344664);
   }

   public boolean shouldCloseOnEsc() {
      // Escape does not close this screen.
      return false;
   }

   /**
    * Close requests do nothing, so the screen stays until something else replaces it.
    */
   public void onClose() {
   }

   public boolean isPauseScreen() {
      // The game keeps running while the instructions are shown.
      return false;
   }
}
