// Stand-in for LWJGL's GLFW (the real one needs a window and a keyboard): the key constants, and
// glfwGetKey answering from the keys the console holds down.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the GLFW key codes and answers glfwGetKey from a set of held keys that the console fills
 * through setKeyHeld, while keyCode and keyName map console key names to codes and back.
 */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_0 = 48;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_E = 69;
    public static final int GLFW_KEY_O = 79;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_TAB = 258;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_DELETE = 261;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    private static final Set<Integer> HELD = new HashSet<>();
    private static final Map<String, Integer> NAMES = new LinkedHashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) {
            NAMES.put(String.valueOf(c), GLFW_KEY_A + (c - 'A'));
        }
        for (char c = '0'; c <= '9'; c++) {
            NAMES.put(String.valueOf(c), GLFW_KEY_0 + (c - '0'));
        }
        NAMES.put("SPACE", GLFW_KEY_SPACE);
        NAMES.put("ESCAPE", GLFW_KEY_ESCAPE);
        NAMES.put("ENTER", GLFW_KEY_ENTER);
        NAMES.put("TAB", GLFW_KEY_TAB);
        NAMES.put("BACKSPACE", GLFW_KEY_BACKSPACE);
        NAMES.put("DELETE", GLFW_KEY_DELETE);
        NAMES.put("RIGHT", GLFW_KEY_RIGHT);
        NAMES.put("LEFT", GLFW_KEY_LEFT);
        NAMES.put("DOWN", GLFW_KEY_DOWN);
        NAMES.put("UP", GLFW_KEY_UP);
        NAMES.put("SHIFT", GLFW_KEY_LEFT_SHIFT);
        NAMES.put("CONTROL", GLFW_KEY_LEFT_CONTROL);
    }

    private GLFW() {
    }

    /**
     * The window argument is ignored here, unlike GLFW, which reports the key state of the given
     * window.
     */
    public static int glfwGetKey(long window, int key) {
        return HELD.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** Stand-in: the console holds a key down or lets it go. */
    public static void setKeyHeld(int key, boolean held) {
        if (held) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    /** Stand-in: the key code for a console name (A..Z, 0..9, SPACE, ESCAPE, ENTER, ...), or -1. */
    public static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return NAMES.getOrDefault(upper.equals("ESC") ? "ESCAPE" : upper, -1);
    }

    /** Stand-in: the console name of a key code (the key's label). */
    public static String keyName(int key) {
        for (Map.Entry<String, Integer> entry : NAMES.entrySet()) {
            if (entry.getValue() == key) {
                return entry.getKey();
            }
        }
        return "KEY " + key;
    }
}
