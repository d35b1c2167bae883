// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

public class Vec3i {
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getZ() { return 0; }
}
