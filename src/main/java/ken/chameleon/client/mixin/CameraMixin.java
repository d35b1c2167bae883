/*
 * Places the camera on an orbit around the player or a spectate target, unless Freecam is active,
 * in which case Freecam sets position and rotation directly. After vanilla alignWithEntity, the
 * orbit finds a pivot near the focus's vertical center and pushes the camera out along the view
 * direction. It then backs off by a zoom distance that getMaxZoom shortens at obstacles. Every ray
 * here, including the one in getMaxZoom via the redirect, passes through barrier blocks. World
 * transitions blend the angles and distance toward WorldTransition's targets, and the orbit
 * blend-in mixes in the first-person eye view.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.Freecam;
import ken.chameleon.client.WorldTransition;
import ken.chameleon.client.camera.OrbitCamera;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private Entity entity;

    @Shadow protected abstract void setRotation(float yRot, float xRot);
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void move(float dist, float up, float right);
    /**
     * The body never runs: as a shadow, calls go to Camera's own getMaxZoom, whose clip is
     * redirected below.
     */
    @Shadow private float getMaxZoom(float maxZoom) { throw new AssertionError(); }

    // Raycast, der Barrier-Bloecke ignoriert: trifft er eine Barrier, wird dahinter
    // neu angesetzt (hoechstens 4 Mal)
    @Unique private static BlockHitResult chameleon$clipPastBarriers(Level level, ClipContext ctx,
                                                                     ClipContext.Block mode, Entity source) {
        BlockHitResult hit = level.clip(ctx);
        Vec3 to = ctx.getTo();
        int guard = 0;
        // Allows at most four re-casts, each starting 0.001 past the barrier hit toward the same
        // end. It stops early when less than 0.0001 blocks remain. After four barriers the last
        // hit, possibly a barrier, is returned.
        while (guard++ < 4 && hit.getType() != HitResult.Type.MISS
                && level.getBlockState(hit.getBlockPos()).is(Blocks.BARRIER)) {
            Vec3 dir = to.subtract(hit.getLocation());
            if (dir.lengthSqr() < 1.0E-8) break;
            Vec3 from = hit.getLocation().add(dir.normalize().scale(0.001));
            hit = level.clip(new ClipContext(from, to, mode, ClipContext.Fluid.NONE, source));
        }
        return hit;
    }

    @Redirect(method = "getMaxZoom(F)F",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"))
    private BlockHitResult chameleon$zoomClip(Level level, ClipContext ctx) {
        // Zoom rays re-cast with VISUAL shapes and skip barriers.
        return chameleon$clipPastBarriers(level, ctx, ClipContext.Block.VISUAL, this.entity);
    }

    // Hoehe des Drehpunkts ueber den Fuessen: halbe Hitbox-Hoehe, nach oben durch die Decke
    // und nach unten durch den Boden begrenzt
    private static double chameleon$centerOffset(Entity focus, double bx, double by, double bz) {
        // If the box center already reaches half the height, half the height is used. Otherwise
        // the pivot rises toward half height as far as the headroom minus the margin allows, but
        // never lower than the margin above any floor found below. Example with natural 0.3,
        // wanted 0.9 and a ceiling 0.5 above: up = min(0.9, 0.3 + 0.5 - 0.2) = 0.6, the 0.2
        // downward probe misses, and 0.6 is returned.
        double natural = focus.getBoundingBox().getCenter().y - focus.getY();
        double wanted = focus.getBbHeight() * 0.5;
        if (wanted <= natural) return wanted;
        Vec3 pivot = new Vec3(bx, by + natural, bz);
        double headRoom = chameleon$freeY(focus, pivot, wanted - natural + CENTER_MARGIN, 1.0);
        double up = Math.min(wanted, natural + headRoom - CENTER_MARGIN);
        double floor = chameleon$freeY(focus, pivot, Math.max(0.0, natural - up) + CENTER_MARGIN, -1.0);
        return Math.max(up, natural - floor + CENTER_MARGIN);
    }

    // Sicherheitsabstand zu Decke und Boden
    private static final double CENTER_MARGIN = 0.2;

    // freier vertikaler Abstand ab pivot in Richtung dir (Barriers durchlaessig)
    private static double chameleon$freeY(Entity focus, Vec3 pivot, double wanted, double dir) {
        // Non-positive distances return 0 without casting a ray.
        if (wanted <= 0.0) return 0.0;
        Vec3 end = pivot.add(0.0, dir * wanted, 0.0);
        BlockHitResult h = chameleon$clipPastBarriers(focus.level(),
                new ClipContext(pivot, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, focus),
                ClipContext.Block.COLLIDER, focus);
        // A miss means the whole requested distance is free; a hit gives the vertical gap to it.
        return h.getType() == HitResult.Type.MISS ? wanted : Math.abs(h.getLocation().y - pivot.y);
    }

    // Orbit-Kamera um den Spieler bzw. das Spectate-Ziel; Freecam hat Vorrang
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void chameleon$orbit(float partialTick, CallbackInfo ci) {
        if (Freecam.active()) {
            this.setRotation(Freecam.yaw(), Freecam.pitch());
            this.setPosition(Freecam.renderPos(partialTick));
            return;
        }
        if (this.entity == null || !OrbitCamera.isActive()) return;

        // A dead or missing spectate target falls back to the camera's own entity.
        Entity focus = (OrbitCamera.spectateTarget != null && OrbitCamera.spectateTarget.isAlive())
                ? OrbitCamera.spectateTarget : this.entity;

        double bx = Mth.lerp(partialTick, focus.xOld, focus.getX());
        double by = Mth.lerp(partialTick, focus.yOld, focus.getY());
        double bz = Mth.lerp(partialTick, focus.zOld, focus.getZ());

        // Weltwechsel: Kamera zu den Vorgaben von WorldTransition blenden
        float blend = WorldTransition.camBlend();
        double yaw = OrbitCamera.yaw(), pitch = OrbitCamera.pitch(), dist = OrbitCamera.distance();
        // Blending is skipped below 0.001. At 1, yaw, pitch and distance equal the transition
        // targets, and the yaw takes the shorter way round.
        if (blend > 0.001f) {
            float to = WorldTransition.actorYaw(focus.getYRot()) + WorldTransition.camYawOffset();
            yaw = Mth.rotLerp(blend, (float) yaw, to);
            pitch = Mth.lerp(blend, (float) pitch, WorldTransition.camPitch());
            dist = Mth.lerp(blend, (float) dist, WorldTransition.camDistance());
        }

        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        Vec3 pivot = new Vec3(bx, by + chameleon$centerOffset(focus, bx, by, bz)
                + OrbitCamera.heightOffset(), bz);
        // Unit direction from the pivot: yaw 0 and pitch 0 give (0, 0, -1), yaw 90 gives (1, 0,
        // 0), and a positive pitch raises it.
        Vec3 dir = new Vec3(Math.sin(yawRad) * Math.cos(pitchRad), Math.sin(pitchRad),
                -Math.cos(yawRad) * Math.cos(pitchRad));
        Vec3 desired = pivot.add(dir.scale(OrbitCamera.PIVOT_RADIUS));

        // Drehpunkt bis zu 0.5 Bloecke nach aussen versetzen, soweit frei
        BlockHitResult hit = chameleon$clipPastBarriers(this.entity.level(),
                new ClipContext(pivot, desired, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.entity),
                ClipContext.Block.COLLIDER, this.entity);
        double eye = OrbitCamera.PIVOT_RADIUS;
        // On a hit the camera stops 0.1 short of the obstacle but never behind the pivot; on a
        // miss it gets the full PIVOT_RADIUS.
        if (hit.getType() != HitResult.Type.MISS) eye = Math.max(0.0, hit.getLocation().distanceTo(pivot) - 0.1);

        double entry = OrbitCamera.smoothRing((float) eye);
        Vec3 camPos = pivot.add(dir.scale(entry));
        this.setRotation((float) yaw, (float) pitch);
        this.setPosition(camPos);
        // The remaining distance, at least 0.1, is clamped by getMaxZoom and smoothed, then
        // applied as a backward move along the view.
        float spring = (float) Math.max(0.1, dist - entry);
        this.move(-OrbitCamera.smoothZoom(getMaxZoom(spring)), 0.0F, 0.0F);

        // Uebergang aus der Ich-Perspektive in die Orbit-Kamera
        float blendIn = OrbitCamera.tickBlend();
        // Near 1 the blend is skipped and the pure orbit pose stays.
        if (blendIn < 0.999f) {
            // Smoothstep: blendIn 0.25 gives 0.15625 and blendIn 0.5 gives 0.5, so the start and
            // end ease in.
            float e = blendIn * blendIn * (3.0f - 2.0f * blendIn);
            // Read after setPosition, so this is the finished orbit position that the eye position
            // blends toward.
            Vec3 orbitPos = ((Camera) (Object) this).position();
            Vec3 eyePos = new Vec3(bx, by + this.entity.getEyeHeight(), bz);
            float pyaw = this.entity.getViewYRot(partialTick);
            float ppitch = this.entity.getViewXRot(partialTick);
            this.setRotation(Mth.rotLerp(e, pyaw, OrbitCamera.yaw()),
                             Mth.lerp(e, ppitch, OrbitCamera.pitch()));
            this.setPosition(new Vec3(Mth.lerp(e, eyePos.x, orbitPos.x),
                                      Mth.lerp(e, eyePos.y, orbitPos.y),
                                      Mth.lerp(e, eyePos.z, orbitPos.z)));
        }
    }
}
