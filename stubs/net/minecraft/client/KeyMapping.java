// Stand-in for Minecraft's KeyMapping: a named action bound to a key, held down or clicked (clicks queue
// until consumed).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    /** A key went down: every mapping bound to it counts a click (stand-in form of click(Key)). */
    public static void click(InputConstants.Type type, int key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.type == type && mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** A key went down or up: every mapping bound to it follows (stand-in form of set(Key, boolean)). */
    public static void set(InputConstants.Type type, int key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.type == type && mapping.key == key) {
                mapping.setDown(down);
            }
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.release();
        }
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public Component getTranslatedKeyMessage() {
        if (type == InputConstants.Type.MOUSE) {
            return Component.literal(key == GLFW.GLFW_MOUSE_BUTTON_LEFT ? "Left Button" : key == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? "Right Button" : "Button " + (key + 1));
        }
        String label = GLFW.keyName(key);
        return Component.literal(label.length() == 1 ? label : label.charAt(0) + label.substring(1).toLowerCase());
    }

    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            if (CATEGORIES.contains(category)) {
                throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            CATEGORIES.add(category);
            return category;
        }
    }
}
