// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final InputConstants.Key UNKNOWN = null;

    public static class Key {
    }

    public enum Type {
        KEYSYM, MOUSE;
        public InputConstants.Key getOrCreate(int a0) { return null; }
    }
}
