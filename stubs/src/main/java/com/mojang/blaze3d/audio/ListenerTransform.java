// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.audio;

import net.minecraft.world.phys.Vec3;

public class ListenerTransform {
    protected ListenerTransform() {}
    public ListenerTransform(Vec3 a0, Vec3 a1, Vec3 a2) {}
    public Vec3 forward() { return null; }
    public Vec3 up() { return null; }
}
