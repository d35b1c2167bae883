// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.util;

public final class LightCoordsUtil {
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
}
