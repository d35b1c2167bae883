// Stand-in for Minecraft (not the real code): a stack of model transforms (position and normal matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public PoseStack.Pose last() { return stack.peek(); }

    public void pushPose() { stack.push(last().copy()); }

    public void popPose() { stack.pop(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1f);
        } else {
            // The game's class also rescales the normal matrix here by the inverse cube root of
            // its determinant; this stub only divides by each factor.
            p.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        private Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public PoseStack.Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
        public Matrix3f normal() { return normal; }
        public Matrix4f pose() { return pose; }
        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) { return normal.transform(x, y, z, dest).normalize(); }
    }
}
