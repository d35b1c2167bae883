// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.world.entity.Pose;

public interface VertexConsumer {
    default void addVertex(float a0, float a1, float a2, int a3, float a4, float a5, int a6, int a7, float a8, float a9, float a10) { }
    default VertexConsumer addVertex(PoseStack.Pose a0, float a1, float a2, float a3) { return null; }
    VertexConsumer setColor(int a0);
}
