package me.obrino.ruletavelkrissafio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * A button drawn in the roulette screens' style: a dark panel with a gold rim and top bar, gold text
 * when hovered and dimmed when inactive. Every colour follows the button's alpha, so the screens can
 * fade it in and out.
 */
public class RuletaStyledButton extends Button {
    /**
     * The colours are ARGB. Their top byte is the base alpha that fade scales.
     */
    private static final int GOLD = 0xFFFFD45A;
    private static final int BRONZE = 0xFFA8792E;
    private static final int PANEL = 0xF0121119;
    private static final int PANEL_HOVER = 0xF02B2632;
    private static final int PANEL_INACTIVE = 0xC9252424;
    private static final int TEXT = 0xFFF4EBDD;
    private static final int TEXT_INACTIVE = 0xFF8A8290;

    protected RuletaStyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    /**
     * Returns a builder used like Button.builder: bounds and tooltip in any order, then build() makes a
     * styled button.
     */
    public static Builder styledBuilder(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = getX();
        int top = getY();
        int right = left + width;
        int bottom = top + height;
        // Focus highlights like hover, so keyboard navigation shows which button is selected.
        // Inactive buttons never highlight.
        boolean highlighted = active && (isHovered() || isFocused());
        int rim = active ? (highlighted ? GOLD : BRONZE) : 0xFF4A4450;

        // The rim is a full fill and the panel is drawn 1 pixel inside it, so the order leaves a
        // 1-pixel border.
        graphics.fill(left, top, right, bottom, fade(rim));
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1,
                fade(active ? (highlighted ? PANEL_HOVER : PANEL) : PANEL_INACTIVE));
        if (active) {
            // The gold top bar matches the panels' header bars.
            graphics.fill(left + 2, top + 1, right - 2, top + 2, fade(highlighted ? GOLD : 0x80FFD45A));
        }
        // The 8 is the text height used for centring: on a 20-pixel button the text starts 6
        // pixels down.
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), left + width / 2, top + (height - 8) / 2,
                fade(active ? (highlighted ? GOLD : TEXT) : TEXT_INACTIVE));
    }

    /** Scales the colour's own alpha by the button's alpha. */
    private int fade(int color) {
        int colorAlpha = color >>> 24;
        // Alpha is clamped to 0..1. For example, PANEL's 0xF0 (240) at button alpha 0.5 gives 120.
        int scaled = Math.round(colorAlpha * Math.max(0.0F, Math.min(1.0F, alpha)));
        // The >>> above keeps the alpha unsigned. Here it goes back into the top byte with RGB
        // untouched.
        return (scaled << 24) | (color & 0x00FFFFFF);
    }

    /** Keeps the bounds and tooltip so build() can make a styled button with them. */
    public static final class Builder extends Button.Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        /**
         * Used when bounds() is never called; the position then stays 0,0.
         */
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            // The values are kept here as well because build() constructs the button only from
            // this builder's fields.
            super(message, onPress);
            this.message = message;
            this.onPress = onPress;
        }

        @Override
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        @Override
        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        @Override
        public Button build() {
            RuletaStyledButton button = new RuletaStyledButton(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
