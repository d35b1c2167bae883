// Stand-in for Minecraft (not the real code): where vertices go; the stand-in draws nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        setColor(color);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }

    VertexConsumer setColor(int color);
}
