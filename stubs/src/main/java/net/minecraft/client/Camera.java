// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3fc;

public class Camera {
    public Vector3fc forwardVector() { return null; }
    public float getFov() { return 0f; }
    public Camera.NearPlane getNearPlane(float a0) { return null; }
    public Matrix4f getViewRotationProjectionMatrix(Matrix4f a0) { return null; }
    public Vector3fc leftVector() { return null; }
    public Vec3 position() { return null; }
    public Vector3fc upVector() { return null; }

    public static class NearPlane {
        public Vec3 getPointOnPlane(float a0, float a1) { return null; }
    }
}
