// Stand-in for Minecraft's KeyboardHandler: key presses and typed characters from the window go to the
// open screen, or to the key mappings when no screen is open.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        Screen screen = minecraft.screen;
        // Releases skip the open screen here; the game passes them to its keyReleased.
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(InputConstants.Type.KEYSYM, event.key(), false);
            return;
        }
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        KeyMapping.set(InputConstants.Type.KEYSYM, event.key(), true);
        KeyMapping.click(InputConstants.Type.KEYSYM, event.key());
    }

    public void charTyped(long window, CharacterEvent event) {
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.charTyped(event);
        }
    }
}
