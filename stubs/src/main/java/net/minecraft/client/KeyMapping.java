// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import net.minecraft.resources.Identifier;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;

public class KeyMapping implements Comparable<KeyMapping> {
    public int compareTo(KeyMapping o) { return 0; }
    protected KeyMapping() {}
    public KeyMapping(String a0, int a1, KeyMapping.Category a2) {}
    public KeyMapping(String a0, InputConstants.Type a1, int a2, KeyMapping.Category a3) {}
    public boolean consumeClick() { return false; }
    public KeyMapping.Category getCategory() { return null; }
    public boolean isDown() { return false; }
    public boolean matches(InputConstants.Key a0) { return false; }
    public boolean matches(KeyEvent a0) { return false; }
    public static void resetMapping() { }
    public void setKey(InputConstants.Key a0) { }

    public static class Category {
        public static final KeyMapping.Category DEBUG = null;
        public static KeyMapping.Category register(Identifier a0) { return null; }
    }
}
