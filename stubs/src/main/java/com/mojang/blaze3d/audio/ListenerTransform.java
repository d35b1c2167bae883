// Stand-in for Minecraft (not the real code): where the sound listener is and where it faces.
package com.mojang.blaze3d.audio;

import net.minecraft.world.phys.Vec3;

public record ListenerTransform(Vec3 position, Vec3 forward, Vec3 up) {
    public static final ListenerTransform INITIAL = new ListenerTransform(Vec3.ZERO, new Vec3(0, 0, -1), new Vec3(0, 1, 0));
}
