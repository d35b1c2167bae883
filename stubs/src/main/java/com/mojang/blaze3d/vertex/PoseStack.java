// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.world.entity.Pose;
import org.joml.Matrix4f;
import org.joml.Matrix3f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    public PoseStack() {}
    public PoseStack.Pose last() { return null; }
    public void mulPose(Quaternionfc a0) { }
    public void popPose() { }
    public void pushPose() { }
    public void scale(float a0, float a1, float a2) { }
    public void translate(float a0, float a1, float a2) { }

    public static class Pose {
        public PoseStack.Pose copy() { return null; }
        public Matrix3f normal() { return null; }
        public Matrix4f pose() { return null; }
        public Vector3f transformNormal(float a0, float a1, float a2, Vector3f a3) { return null; }
    }
}
