// Stand-in for Minecraft (not the real code): keys and mouse buttons by GLFW code.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final InputConstants.Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /** Stand-in: whether the key or button is held in the stand-in's input state. */
        public boolean isHeld(long window) {
            if (value < 0) return false;
            return (type == Type.MOUSE ? GLFW.glfwGetMouseButton(window, value) : GLFW.glfwGetKey(window, value)) == GLFW.GLFW_PRESS;
        }

        @Override public String toString() { return (type == Type.MOUSE ? "key.mouse." : "key.keyboard.") + value; }
    }

    public enum Type {
        KEYSYM, MOUSE;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public InputConstants.Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }
}
