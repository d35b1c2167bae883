// Stand-in for Minecraft (not the real code): the view point, placed at the entity's eyes or behind it; nothing is drawn.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private static final float NEAR = 0.05f;
    private Level level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    private boolean detached;
    private boolean mirror;

    public void setup(Level level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.mirror = mirror;
        alignWithEntity(partialTick);
    }

    private void alignWithEntity(float partialTick) {
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ())));
        if (detached) {
            if (mirror) setRotation(yRot + 180.0F, -xRot);
            move(-getMaxZoom(4.0F), 0.0F, 0.0F);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        double y = Math.toRadians(yRot), x = Math.toRadians(xRot);
        forwards.set(-Math.sin(y) * Math.cos(x), -Math.sin(x), Math.cos(y) * Math.cos(x));
        left.set(Math.cos(y), 0, Math.sin(y));
        forwards.cross(left, up);
    }

    protected void setPosition(Vec3 pos) { this.position = pos; }

    /** Moves along the view: {@code dist} forwards, {@code dy} up, {@code right} to the right. */
    protected void move(float dist, float dy, float right) {
        position = position.add(forwards.x * dist + up.x * dy - left.x * right,
                forwards.y * dist + up.y * dy - left.y * right, forwards.z * dist + up.z * dy - left.z * right);
    }

    private float getMaxZoom(float max) {
        for (int i = 0; i < 8; i++) {
            Vec3 from = position.add(((i & 1) * 2 - 1) * 0.1F, ((i >> 1 & 1) * 2 - 1) * 0.1F, ((i >> 2 & 1) * 2 - 1) * 0.1F);
            Vec3 to = from.add(forwards.x * -max, forwards.y * -max, forwards.z * -max);
            BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
            if (hit.getType() != HitResult.Type.MISS) max = Math.min(max, (float) hit.getLocation().distanceTo(position));
        }
        return max;
    }

    public Entity entity() { return entity; }
    public boolean isDetached() { return detached; }
    public Vec3 position() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Vector3fc forwardVector() { return forwards; }
    public Vector3fc upVector() { return up; }
    public Vector3fc leftVector() { return left; }
    public float getFov() { return 70.0F; }

    public Camera.NearPlane getNearPlane(float fov) {
        // The width uses a fixed 16:9 aspect ratio, whereas Minecraft takes the ratio from the
        // window size.
        float h = (float) Math.tan(Math.toRadians(fov) / 2) * NEAR, w = h * 16f / 9f;
        return new NearPlane(vec(forwards, NEAR), vec(left, w), vec(up, h));
    }

    private static Vec3 vec(Vector3f v, float scale) { return new Vec3(v.x * scale, v.y * scale, v.z * scale); }

    /** Projection times view rotation, without the camera's translation. */
    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        // The 16:9 aspect ratio and 1024 far plane are fixed here, whereas Minecraft derives them
        // from the window and the render distance.
        return dest.setPerspective((float) Math.toRadians(getFov()), 16f / 9f, NEAR, 1024f).lookAlong(forwards, up);
    }

    public static class NearPlane {
        private final Vec3 forward, left, up;

        NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
            this.forward = forward;
            this.left = left;
            this.up = up;
        }

        public Vec3 getPointOnPlane(float leftScale, float upScale) { return forward.add(up.scale(upScale)).subtract(left.scale(leftScale)); }
    }
}
