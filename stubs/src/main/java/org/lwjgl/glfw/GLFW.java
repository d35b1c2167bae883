// Stand-in for LWJGL's GLFW (not the real code): the game window and keyboard are a device, so the keys and
// mouse buttons are answered from the stand-in's input state, which the start program and tests set.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_KEY_SPACE = 32, GLFW_KEY_0 = 48, GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_A = 65, GLFW_KEY_B = 66, GLFW_KEY_C = 67, GLFW_KEY_D = 68, GLFW_KEY_E = 69,
            GLFW_KEY_F = 70, GLFW_KEY_G = 71, GLFW_KEY_H = 72, GLFW_KEY_L = 76, GLFW_KEY_M = 77, GLFW_KEY_P = 80,
            GLFW_KEY_Q = 81, GLFW_KEY_R = 82, GLFW_KEY_S = 83, GLFW_KEY_W = 87, GLFW_KEY_X = 88;
    public static final int GLFW_KEY_BACKSLASH = 92, GLFW_KEY_BACKSPACE = 259, GLFW_KEY_F5 = 294;
    public static final int GLFW_KEY_LEFT_SHIFT = 340, GLFW_KEY_LEFT_CONTROL = 341, GLFW_KEY_LEFT_ALT = 342,
            GLFW_KEY_RIGHT_SHIFT = 344, GLFW_KEY_RIGHT_CONTROL = 345, GLFW_KEY_RIGHT_ALT = 346;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_RIGHT = 1, GLFW_MOUSE_BUTTON_MIDDLE = 2;

    private static final Set<Integer> KEYS = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> BUTTONS = ConcurrentHashMap.newKeySet();

    public static int glfwGetKey(long window, int key) { return KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE; }
    public static int glfwGetMouseButton(long window, int button) { return BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE; }

    /** Stand-in input: holds or releases a key. */
    public static void setKey(int key, boolean down) { if (down) KEYS.add(key); else KEYS.remove(key); }
    /** Stand-in input: holds or releases a mouse button. */
    public static void setMouseButton(int button, boolean down) { if (down) BUTTONS.add(button); else BUTTONS.remove(button); }
}
