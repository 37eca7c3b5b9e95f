// Stand-in for Minecraft's GuiGraphicsExtractor: records the text, images (blits) and items a frame asks
// for, so the console can print them, and counts the fills of each colour; gradients draw nothing. Fully
// transparent text and fills are skipped, as the game skips them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3x2fStack;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    /**
     * Nothing recorded here is moved by this stack; in Minecraft every draw goes through the
     * current pose.
     */
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private final Map<Integer, Integer> fills = new LinkedHashMap<>();
    private AbstractWidget widget;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if ((color >>> 24) != 0 && x0 != x1 && y0 != y1) {
            fills.merge(color, 1, Integer::sum);
        }
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        drawn.add(new Drawn(Kind.IMAGE, texture + " at " + x0 + "," + y0 + " to " + x1 + "," + y1, x0, y0, widget));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            drawn.add(new Drawn(Kind.ITEM, String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())), x, y, widget));
        }
    }

    public void text(Font font, String text, int x, int y, int color) {
        if ((color >>> 24) != 0 && !text.isEmpty()) {
            drawn.add(new Drawn(Kind.TEXT, text, x, y, widget));
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    /** Stand-in: what is drawn from now on belongs to this widget (null: to the screen or HUD itself). */
    public void setWidget(AbstractWidget widget) {
        this.widget = widget;
    }

    /** Stand-in: everything recorded, in drawing order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** Stand-in: how many fills of each ARGB colour were drawn, in the order each colour first came. */
    public Map<Integer, Integer> fills() {
        return fills;
    }

    public enum Kind {
        TEXT,
        IMAGE,
        ITEM
    }

    /** Stand-in: one recorded draw: its text (the texture or item id for images and items) and the widget drawing it. */
    public record Drawn(Kind kind, String text, int x, int y, AbstractWidget widget) {
    }
}
