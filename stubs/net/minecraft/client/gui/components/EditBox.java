// Stand-in for Minecraft's EditBox: a one-line text field; while focused it takes typed characters (up to
// its maximum length) and BACKSPACE, telling its responder of each change. The cursor stays at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(EditBox::isAllowedChatCharacter).forEach(allowed::appendCodePoint);
        String inserted = allowed.toString();
        int room = maxLength - value.length();
        if (room <= 0 || inserted.isEmpty()) {
            return;
        }
        // Text always goes on the end; the game's EditBox inserts at its cursor, replacing any
        // selection.
        value = value + (inserted.length() > room ? inserted.substring(0, room) : inserted);
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChatCharacter(event.codepoint())) {
            insertText(event.codepointAsString());
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only BACKSPACE is handled; the game's EditBox also takes DELETE, the arrow keys, HOME,
        // END and clipboard shortcuts.
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
                onValueChange();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int color = (Math.round(alpha * 255.0F) << 24) | (editable ? 0xE0E0E0 : 0x707070);
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, getX() + 4, getY() + (height - 8) / 2, color);
        } else {
            // A steady underscore stands for the cursor and no box is drawn; the game draws a
            // bordered box and a blinking cursor.
            graphics.text(font, value + (isFocused() ? "_" : ""), getX() + 4, getY() + (height - 8) / 2, color);
        }
    }

    /** Stand-in: the hint shown while the box is empty, or null. */
    public Component getHint() {
        return hint;
    }

    private static boolean isAllowedChatCharacter(int codepoint) {
        return codepoint != 167 && codepoint >= 32 && codepoint != 127;
    }
}
