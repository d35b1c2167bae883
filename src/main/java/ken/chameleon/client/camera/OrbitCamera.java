package ken.chameleon.client.camera;

import ken.chameleon.client.DeathClient;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Free orbit camera in third person: drag to rotate, scroll to zoom. */
public final class OrbitCamera {
    public static final float MIN_DISTANCE = 1.5f;
    public static final float MAX_DISTANCE = 8.0f;
    public static final float PIVOT_RADIUS = 0.5f;
    private static final float MIN_PITCH = -85f;
    private static final float MAX_PITCH = 85f;
    /**
     * A 100-unit drag turns the orbit 15 degrees.
     */
    private static final double MOUSE_FACTOR = 0.15;
    private static final double ZOOM_STEP = 0.5;

    private static float yaw;
    /**
     * Starting pitch and distance; reset leaves both, so they carry over between activations.
     */
    private static float pitch = 25f;
    private static float distance = 4.0f;
    private static boolean initialized;
    private static float smoothedZoom = -1f;
    private static float smoothedRing = -1f;
    /** Editor height offset; eases back to 0 outside the paint editor. */
    private static float heightOffset;
    private static long heightNanos;

    public static Entity spectateTarget;
    /**
     * Blend and target start equal at 1, so no easing runs until a new target is set.
     */
    private static float blend = 1f;
    private static float blendTarget = 1f;
    private static long blendNanos;
    private static final float BLEND_TIME = 0.35f;

    private OrbitCamera() {
    }

    /** Ease the blend toward the given target. */
    public static void setBlendTarget(float t) {
        blendTarget = t;
    }

    /** Jump the blend instantly to the given value. */
    public static void snapBlend(float t) {
        blend = t;
        blendTarget = t;
    }

    /** Current blend factor. */
    public static float blend() {
        return blend;
    }

    /** Advance the blend toward its target, a full step taking BLEND_TIME seconds. */
    public static float tickBlend() {
        long now = System.nanoTime();
        // The first call assumes one 60 fps frame. Gaps are capped at 0.1 s so a stall cannot jump
        // the blend in one step.
        float dt = blendNanos == 0 ? 0.016f : Math.min(0.1f, (now - blendNanos) / 1e9f);
        blendNanos = now;
        // Each step moves dt / 0.35, so a full 0 → 1 change takes 0.35 s; the min/max keep it from
        // overshooting the target.
        if (blend < blendTarget) blend = Math.min(blendTarget, blend + dt / BLEND_TIME);
        else if (blend > blendTarget) blend = Math.max(blendTarget, blend - dt / BLEND_TIME);
        return blend;
    }

    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && !mc.options.getCameraType().isFirstPerson()
                && (Verstecker.isRenderedAsVerstecker(mc.player)
                || Sucher.is(mc.player)
                || Lobby.is(mc.player)
                // Stays on while the death sequence runs.
                || DeathClient.active);
    }

    public static float yaw() {
        return yaw;
    }

    public static float pitch() {
        return pitch;
    }

    public static float distance() {
        return distance;
    }

    public static void addRotation(double yawDelta, double pitchDelta) {
        // Yaw is left unbounded; only pitch is clamped, short of straight up or down.
        yaw += (float) (yawDelta * MOUSE_FACTOR);
        pitch = Mth.clamp((float) (pitch + pitchDelta * MOUSE_FACTOR), MIN_PITCH, MAX_PITCH);
    }

    public static void addZoom(double scrollY) {
        // The paint editor allows zooming in closer than the normal minimum.
        float min = Paint.mode ? 0.7f : MIN_DISTANCE;
        // One scroll notch moves the camera 0.5 blocks.
        distance = Mth.clamp((float) (distance - scrollY * ZOOM_STEP), min, MAX_DISTANCE);
    }

    /** Nudges the height offset, clamped to ±1.25. */
    public static void addHeightOffset(float delta) {
        heightOffset = Mth.clamp(heightOffset + delta, -1.25f, 1.25f);
    }

    public static float heightOffset() {
        long now = System.nanoTime();
        float dt = heightNanos == 0 ? 0.016f : Math.min(0.1f, (now - heightNanos) / 1e9f);
        heightNanos = now;
        // Outside the editor the offset eases back to 0 instead of snapping.
        if (!Paint.mode && heightOffset != 0f) {
            // Exponential decay independent of frame rate; at dt = 0.016 about 13% of the
            // remaining offset goes per call, with a half-life near 0.077 s.
            float k = 1f - (float) Math.exp(-dt * 9f);
            heightOffset += (0f - heightOffset) * k;
            // This snap ends the decay instead of creeping toward 0 forever.
            if (Math.abs(heightOffset) < 0.001f) heightOffset = 0f;
        }
        return heightOffset;
    }

    /** Seeds the orbit yaw once per orbit activation, keeping manual drags stable afterwards. */
    public static void ensureInit(float playerYaw) {
        if (!initialized) {
            yaw = playerYaw;
            initialized = true;
        }
    }

    public static void reset() {
        // The next ensureInit then reseeds yaw from the player.
        initialized = false;
        smoothedZoom = -1f;
        smoothedRing = -1f;
    }

    /**
     * Eases the ring value toward {@code target} when it grows. Jumps (no easing)
     * on the first call or when the target is below the current value.
     */
    public static float smoothRing(float target) {
        // A negative value marks "no sample yet", so the first target is taken as is.
        if (smoothedRing < 0 || target < smoothedRing) {
            smoothedRing = target;
        } else {
            // This moves 20% of the remaining gap per call, so the easing speed follows the call
            // rate.
            smoothedRing += (target - smoothedRing) * 0.20f;
        }
        return smoothedRing;
    }

    /**
     * Eases the rendered zoom toward {@code target} when it grows. {@code distance}
     * stays the truth; this is only a lerped output. Jumps (no easing) on the first
     * call or when the target is below the current value.
     */
    public static float smoothZoom(float target) {
        if (smoothedZoom < 0 || target < smoothedZoom) {
            smoothedZoom = target;
        } else {
            // This moves 35% of the remaining gap per call; zooming in still snaps at once via the
            // branch above.
            smoothedZoom += (target - smoothedZoom) * 0.35f;
        }
        return smoothedZoom;
    }

}
