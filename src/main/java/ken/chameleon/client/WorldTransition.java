package ken.chameleon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * A timed world transition: the world fades to black, the camera blends to a
 * fixed side angle, the body walks forward along a straight line, and a stream
 * of letter glyphs drifts past it through the black before the world fades
 * back in.
 *
 * <p>One clock drives everything: world fade, camera blend, player yaw and the
 * input lock; {@link #start} resets it, {@link #active} gates it.
 */
public final class WorldTransition {

    /**
     * Phase lengths in seconds; every timing below is measured from start, and TOTAL comes to 4.8
     * s.
     */
    private static final float FADE_IN = 0.7f;   // world → black
    private static final float VOID = 3.2f;      // held black
    private static final float FADE_OUT = 0.9f;  // black → world
    private static final float TOTAL = FADE_IN + VOID + FADE_OUT;

    /**
     * The rig is fixed in place of the player's own orbit, so these are read back through the
     * accessors below.
     */
    private static final float CAM_YAW_OFFSET = 52f;   // degrees off behind-the-player
    private static final float CAM_PITCH = 22f;
    private static final float CAM_DISTANCE = 3.2f;
    /**
     * The camera ramps in over 1.1 s, longer than the 0.7 s fade to black, and ramps out over 0.9
     * s ending exactly when the black begins to lift.
     */
    private static final float CAM_IN = 1.1f;    // blend ramp up to the rigged shot
    private static final float CAM_OUT = 0.9f;

    private static final double WALK_SPEED = 0.19; // blocks/tick
    /**
     * Higher orders are submitted later: glyphs draw over the actor, and the actor draws over the
     * black.
     */
    private static final int ORDER_BLACK = 1000;
    private static final int ORDER_ACTOR = 2000;
    private static final int ORDER_GLYPHS = 2500;

    private static final Identifier[] GLYPHS = new Identifier[26];
    static {
        for (int i = 0; i < GLYPHS.length; i++) {
            GLYPHS[i] = Identifier.parse("minecraft:textures/particle/sga_" + (char) ('a' + i) + ".png");
        }
    }

    private record Glyph(Vec3 start, Vec3 end, long spawnNanos, float life, float size, int tex) {}
    private static final List<Glyph> GLYPH_LIST = new ArrayList<>();

    /**
     * Negative means never started, which every accessor treats as inactive.
     */
    private static long startNanos = -1L;
    private static int role;
    private static boolean wasLocked;
    /**
     * Negative marks "not yet sampled"; start and any inactive call put it back.
     */
    private static int frozenLight = -1;
    private static float frozenYaw;
    private static boolean yawFrozen;
    /**
     * Null until the first locked tick, so the jump check below skips that tick.
     */
    private static Vec3 lastPos;

    private WorldTransition() {}

    /**
     * Restarting mid-transition rewinds the clock and drops every glyph still in flight.
     */
    public static void start(int newRole) {
        role = newRole;
        startNanos = System.nanoTime();
        frozenLight = -1; // re-sample the light on the next call
        yawFrozen = false;
        lastPos = null;
        GLYPH_LIST.clear();
    }

    public static boolean active() {
        return startNanos >= 0 && age() <= TOTAL;
    }

    /** Seconds since the start. */
    private static float age() {
        return (System.nanoTime() - startNanos) / 1e9f;
    }

    /** How much of the world is covered, 0 (visible) … 1 (black). */
    public static float worldAlpha() {
        if (startNanos < 0) return 0f;
        float t = age();
        if (t < 0 || t > TOTAL) return 0f;
        if (t < FADE_IN) return ease(t / FADE_IN);
        if (t < FADE_IN + VOID) return 1f;
        return 1f - ease((t - FADE_IN - VOID) / FADE_OUT);
    }

    /** True while the black fully covers the world. */
    public static boolean fullyBlack() {
        return worldAlpha() >= 0.995f;
    }

    // ── the camera rig ───────────────────────────────────────────────────────

    /** Yaw offset from the look-at direction (0 = behind the player). */
    public static float camYawOffset() {
        return CAM_YAW_OFFSET;
    }

    /**
     * The body's yaw: frozen at the transition's start so the walker always
     * strides away on a straight line.
     */
    public static float actorYaw(float fallback) {
        return yawFrozen ? frozenYaw : fallback;
    }

    public static float camPitch() {
        return CAM_PITCH;
    }

    public static float camDistance() {
        return CAM_DISTANCE;
    }

    /** 0 = the game's own camera, 1 = the rigged shot. */
    public static float camBlend() {
        if (startNanos < 0) return 0f;
        float t = age();
        if (t < 0 || t > TOTAL) return 0f;
        if (t < CAM_IN) return ease(t / CAM_IN);
        // This is 3.0 s, so the camera is fully back at 3.9 s, just as the world starts to show
        // again.
        float outStart = FADE_IN + VOID - CAM_OUT;
        if (t < outStart) return 1f;
        // The min keeps the ramp at 1 through the black-lifting phase; the age check above ends it
        // at 4.8 s.
        return 1f - ease(Math.min(1f, (t - outStart) / CAM_OUT));
    }

    // ── transition state ─────────────────────────────────────────────────────

    /** True until the black starts lifting. */
    public static boolean locked() {
        return active() && age() < FADE_IN + VOID;
    }

    public static int role() {
        return role;
    }

    /**
     * The first light sample taken while the transition is active, held for
     * the whole transition; outside it the actual value passes through.
     */
    public static int light(int actual) {
        if (!active()) { frozenLight = -1; return actual; }
        if (frozenLight < 0) frozenLight = actual;
        return frozenLight;
    }

    /**
     * Per-tick: pin the body's yaw, then walk it forward along a straight
     * line. Returns true exactly once, on the first tick after the hold ends.
     */
    public static boolean tick(Minecraft mc, LocalPlayer p) {
        // While unlocked nothing is forced; wasLocked turns the locked-to-unlocked edge into a
        // single true.
        if (!locked()) {
            boolean unlocked = wasLocked;
            wasLocked = false;
            return unlocked; // true once, on the tick the hold ends
        }
        wasLocked = true;

        // Body frozen at the yaw it had when the transition started.
        if (!yawFrozen) { frozenYaw = p.getYRot(); yawFrozen = true; }
        p.setYRot(frozenYaw);
        // Old rotations are set too, so the frame interpolates between equal yaws instead of
        // swinging back.
        p.yRotO = frozenYaw;
        p.setYHeadRot(frozenYaw);
        p.setYBodyRot(frozenYaw);

        // If the body jumps by more than 5 blocks, carry the glyph stream along.
        Vec3 pos = p.position();
        if (lastPos != null) {
            Vec3 shift = pos.subtract(lastPos);
            // A squared distance of 25 is 5 blocks; smaller moves count as walking and leave the
            // glyphs in world space.
            if (lastPos.distanceToSqr(pos) > 25.0) {
                GLYPH_LIST.replaceAll(g -> new Glyph(g.start().add(shift), g.end().add(shift), g.spawnNanos(), g.life(), g.size(), g.tex()));
                // Pull the interpolation origin along too, so the body does not
                // interpolate across the jump.
                p.xOld = pos.x; p.yOld = pos.y; p.zOld = pos.z;
                p.xo = pos.x; p.yo = pos.y; p.zo = pos.z;
                p.setOldPosAndRot();
            }
        }
        lastPos = pos;

        // Forward along the frozen heading, ramped in and out.
        double yaw = Math.toRadians(frozenYaw);
        // Minecraft's forward vector for a yaw in degrees; at yaw 0 it points along +Z.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The ramp factor is the smaller of the time since start and the time until the hold ends,
        // each over FADE_IN. At 0.35 s, ease(0.5) = 0.5, so the speed is 0.095 blocks/tick. From
        // 3.2 s on, it falls to 0 by 3.9 s.
        double speed = WALK_SPEED * ease(Math.min(age() / FADE_IN, Math.max(0f, (FADE_IN + VOID - age()) / FADE_IN)));
        p.setDeltaMovement(fx * speed, p.getDeltaMovement().y, fz * speed);
        p.resetFallDistance();

        // The glyph stream: letters spawn ahead of the body and drift back
        // past it, fading in and out on the way.
        if (worldAlpha() > 0.3f) {
            RandomSource rnd = p.getRandom();
            long now = System.nanoTime();
            for (int i = 0; i < 3; i++) {
                double side = (rnd.nextDouble() - 0.5) * 8.0;      // left/right spread
                double up = -1.5 + rnd.nextDouble() * 5;           // low → above the head
                // Start well ahead so a letter does not appear right in front of the camera.
                double ahead = 6 + rnd.nextDouble() * 6;
                // End well behind the walker.
                double back = 2.5 + rnd.nextDouble() * 2;
                Vec3 s = new Vec3(p.getX() + fx * ahead - fz * side, p.getY() + up,
                        p.getZ() + fz * ahead + fx * side);
                // The end point keeps 70% of the sideways and vertical offset, so letters close in
                // toward the walker's path as they pass.
                Vec3 e = new Vec3(p.getX() - fx * back - fz * side * 0.7, p.getY() + up * 0.7,
                        p.getZ() - fz * back + fx * side * 0.7);
                // Life runs 2.2–3.6 s. Size is a half-width, so quads are 0.32–0.56 blocks across.
                GLYPH_LIST.add(new Glyph(s, e, now, 2.2f + rnd.nextFloat() * 1.4f, 0.16f + rnd.nextFloat() * 0.12f, rnd.nextInt(GLYPHS.length)));
            }
        }
        return false;
    }

    // ── rendering ────────────────────────────────────────────────────────────

    public static void render(LevelRenderContext ctx) {
        if (!active()) {
            // Clearing here ensures leftover letters never reappear when the next transition
            // starts.
            GLYPH_LIST.clear();
            return;
        }
        SubmitNodeCollector collector = ctx.submitNodeCollector();
        float black = worldAlpha();
        // Below 0.004 the alpha byte rounds to about 1, so the quad is skipped.
        if (black > 0.004f) submitBlack(collector, black);
        submitGlyphs(collector);
    }

    /**
     * Black as one quad in front of the camera, built from the near plane,
     * submitted with both windings so it is visible from either side.
     */
    private static void submitBlack(SubmitNodeCollector collector, float alpha) {
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Camera.NearPlane near = cam.getNearPlane(cam.getFov());
        float r = 3f;
        // Corners at three times the near-plane extent, pushed out four times as far, so the quad
        // covers the whole view with margin. The points are camera-relative, matching the un-posed
        // PoseStack.
        Vec3 tl = near.getPointOnPlane(-r, r).scale(4);
        Vec3 tr = near.getPointOnPlane(r, r).scale(4);
        Vec3 br = near.getPointOnPlane(r, -r).scale(4);
        Vec3 bl = near.getPointOnPlane(-r, -r).scale(4);
        // Only the alpha byte is set; RGB stays 0.
        int color = Math.round(Mth.clamp(alpha, 0f, 1f) * 255) << 24; // pure #000000
        submitOnTop(collector, ORDER_BLACK, new PoseStack(), RenderTypes.textBackgroundSeeThrough(), (pose, vc) -> {
            Vec3[][] faces = {{tl, tr, br, bl}, {bl, br, tr, tl}};
            for (Vec3[] f : faces)
                for (Vec3 v : f)
                    vc.addVertex(pose, (float) v.x, (float) v.y, (float) v.z).setColor(color);
        });
    }

    /** The glyph stream — one camera-facing quad per drifting letter, fading in and out. */
    private static void submitGlyphs(SubmitNodeCollector collector) {
        long now = System.nanoTime();
        // Expired letters are dropped here, at render time, so the list is bounded by spawn rate
        // times lifetime.
        GLYPH_LIST.removeIf(g -> (now - g.spawnNanos()) / 1e9f >= g.life());
        if (GLYPH_LIST.isEmpty()) return;

        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 camPos = cam.position();
        Vector3fc up = cam.upVector();
        Vector3fc left = cam.leftVector();

        // One submit per texture, since each render type binds a single glyph texture.
        for (int tex = 0; tex < GLYPHS.length; tex++) {
            final int which = tex;
            List<Glyph> batch = GLYPH_LIST.stream().filter(g -> g.tex() == which).toList();
            if (batch.isEmpty()) continue;
            submitOnTop(collector, ORDER_GLYPHS, new PoseStack(), RenderTypes.entityTranslucentEmissive(GLYPHS[which]), (pose, vc) -> {
                float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
                float[][] off = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
                for (Glyph g : batch) {
                    float p = Mth.clamp((now - g.spawnNanos()) / 1e9f / g.life(), 0f, 1f);
                    // Opacity is full from p = 0.2 to p = 0.75: the fade-in takes the first fifth
                    // of the life and the fade-out the last quarter.
                    float alpha = Math.min(1f, Math.min(p * 5f, (1f - p) * 4f)); // in fast, out slower
                    int color = (Math.round(alpha * 255) << 24) | 0xFFFFFF;
                    // Positions are made camera-relative to match the identity pose.
                    float x = (float) (Mth.lerp(p, g.start().x, g.end().x) - camPos.x);
                    float y = (float) (Mth.lerp(p, g.start().y, g.end().y) - camPos.y);
                    float z = (float) (Mth.lerp(p, g.start().z, g.end().z) - camPos.z);
                    float s = g.size();
                    for (int i = 0; i < 4; i++) {
                        float dx = (left.x() * off[i][0] + up.x() * off[i][1]) * s;
                        float dy = (left.y() * off[i][0] + up.y() * off[i][1]) * s;
                        float dz = (left.z() * off[i][0] + up.z() * off[i][1]) * s;
                        vc.addVertex(x + dx, y + dy, z + dz, color, uv[i][0], uv[i][1],
                                OverlayTexture.NO_OVERLAY, 0xF000F0, 0f, 1f, 0f);
                    }
                }
            });
        }
    }

    /** The actor rides above the black. */
    public static void submitActor(SubmitNodeCollector collector, PoseStack pose, RenderType type,
                                   SubmitNodeCollector.CustomGeometryRenderer renderer) {
        submitOnTop(collector, ORDER_ACTOR, pose, type, renderer);
    }

    private static void submitOnTop(SubmitNodeCollector collector, int order, PoseStack pose,
                                    RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        OrderedSubmitNodeCollector ordered = collector.order(order);
        // When the collector is the concrete collection, geometry goes to its always-on-top list
        // so depth does not hide it. The pose is copied because the caller's stack can change
        // after submission.
        if (ordered instanceof SubmitNodeCollection col)
            col.alwaysOnTop.submit(new CustomFeatureRenderer.Submit(pose.last().copy(), type, renderer));
        else
            ordered.submitCustomGeometry(pose, type, renderer);
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smootherstep: 6t^5 − 15t^4 + 10t^3 on a clamped t, flat at both ends so ramps start and
        // stop without a jolt.
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }
}
