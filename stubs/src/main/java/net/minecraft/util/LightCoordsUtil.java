// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.util;

public class LightCoordsUtil {
    public static int pack(int a0, int a1) { return 0; }
}
