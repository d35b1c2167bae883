// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

public class Vec2 {
    public float x;
    public float y;
}
