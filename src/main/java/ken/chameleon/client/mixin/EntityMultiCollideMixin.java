/*
 * Gives the local player a body made of several hider boxes while it has a hider body, and stops
 * or un-sticks it around each move. At the start of move, the whole move is cancelled while a snap
 * is active or painting locks movement. In collide, every box from HiderHitbox.worldBoxes is
 * resolved against the world, each axis keeps the smallest allowed movement, and a step-up is
 * tried. At the end of move, the boxes are checked for overlap. The player's position is either
 * saved as the last free spot or set back or nudged to a free one.
 */
package ken.chameleon.client.mixin;

import java.util.ArrayList;
import java.util.List;

import ken.chameleon.client.SnapManager;
import ken.chameleon.client.model.HiderHitbox;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class EntityMultiCollideMixin {

    // Anti-stuck: remembers the last position where no hider box collides. Boxes are deflated
    // by STUCK_EPS so exactly-touching walls don't count as "stuck".
    @Unique private static final double STUCK_EPS = 0.02;
    /**
     * These are static, so one copy is shared by all entities, but only the local player writes
     * them. They are meaningful only once chameleon$hasFree is true.
     */
    @Unique private static double chameleon$lastFreeX, chameleon$lastFreeY, chameleon$lastFreeZ;
    /**
     * Becomes true at the first free position after a move, and nothing here sets it back to
     * false.
     */
    @Unique private static boolean chameleon$hasFree;

    // While snapping or while painting locks movement, the local player's move() is cancelled.
    @Inject(method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"), cancellable = true)
    private void chameleon$freezeWhileSnapping(MoverType type, Vec3 movement, CallbackInfo ci) {
        LocalPlayer self = Minecraft.getInstance().player;
        // The hook runs for every Entity, so this identity check leaves all other entities on
        // vanilla movement.
        if (self == null || self != (Object) this) return;
        // Cancelling at HEAD returns before the original code ends, so the TAIL push-out hook
        // below does not run for this move either.
        if (SnapManager.active() || Paint.movementLocked) ci.cancel();
    }

    /**
     * Replaces vanilla collide for the local hider. Zero movement or an empty box list returns
     * early and leaves the vanilla single-box result in place.
     */
    @Inject(method = "collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"), cancellable = true)
    private void chameleon$multiBoxCollide(Vec3 vec, CallbackInfoReturnable<Vec3> cir) {
        LocalPlayer self = Minecraft.getInstance().player;
        if (self == null || self != (Object) this) return;
        if (!Verstecker.hasHiderBody(self)) return;
        if (vec.lengthSqr() == 0.0) return;
        // The boxes are placed from the current position and yaw, so turning changes which blocks
        // the body touches.
        List<AABB> parts = HiderHitbox.worldBoxes(self.getX(), self.getY(), self.getZ(), self.getYRot());
        if (parts.isEmpty()) return;

        Entity entity = (Entity) (Object) this;
        Level level = entity.level();
        // Entity colliders are gathered once, around the vanilla bounding box stretched along vec,
        // and then reused by every resolve call below, the step-up included.
        List<VoxelShape> entityColliders = level.getEntityCollisions(entity, entity.getBoundingBox().expandTowards(vec));
        Vec3 result = chameleon$resolve(entity, level, entityColliders, parts, vec);

        // Step-up for the multi-box body: when blocked horizontally on the ground, try
        // lifting, moving sideways and dropping back down; keep it if it gets further.
        boolean blocked = result.x != vec.x || result.z != vec.z;
        // The step is capped at 0.5. For example, maxUpStep 0.6 gives 0.5, and maxUpStep 0 turns
        // the step-up off.
        float step = Math.min(0.5F, entity.maxUpStep());
        // The step-up is only tried when a horizontal axis was cut short while standing on the
        // ground and not moving upward.
        if (blocked && step > 0F && self.onGround() && vec.y <= 0.0) {
            // Finds how far every box together can rise. For example, a ceiling 0.3 above the body
            // gives up.y = 0.3.
            Vec3 up = chameleon$resolve(entity, level, entityColliders, parts, new Vec3(0.0, step, 0.0));
            // Lifts of 0.0001 or less are ignored.
            if (up.y > 0.0001) {
                List<AABB> lifted = new ArrayList<>(parts.size());
                // Copies of the boxes, raised by the lift, are used as the start for the sideways
                // test.
                for (AABB p : parts) lifted.add(p.move(0.0, up.y, 0.0));
                Vec3 side = chameleon$resolve(entity, level, entityColliders, lifted, new Vec3(vec.x, 0.0, vec.z));
                // The stepped path is kept only if it gets further horizontally. For example, a
                // plain result of 0 against a stepped side of 0.2 takes the step.
                if (side.horizontalDistanceSqr() > result.horizontalDistanceSqr()) {
                    List<AABB> moved = new ArrayList<>(parts.size());
                    for (AABB p : lifted) moved.add(p.move(side.x, 0.0, side.z));
                    // Drops the moved boxes by up to the lift amount, so they land on the top of
                    // the step.
                    Vec3 down = chameleon$resolve(entity, level, entityColliders, moved, new Vec3(0.0, -up.y, 0.0));
                    // The original vec.y is discarded here. The net rise is up.y + down.y; for
                    // example, a lift of 0.5 over a 0.5-high block gives down.y = 0 and a result
                    // of 0.5.
                    cir.setReturnValue(new Vec3(side.x, up.y + down.y, side.z));
                    return;
                }
            }
        }
        // This is set even when it equals vec, so the vanilla collide never runs for the local
        // hider past the early returns.
        cir.setReturnValue(result);
    }

    /**
     * Runs vanilla collideBoundingBox for each box with the same vec and colliders. On each axis
     * it keeps the value nearest zero, so the most blocked box wins per axis. For example, x
     * limits of 0.3 and 0.1 give 0.1. The axes are picked independently, and an empty list returns
     * vec unchanged.
     */
    @Unique
    private static Vec3 chameleon$resolve(Entity entity, Level level, List<VoxelShape> colliders, List<AABB> parts, Vec3 vec) {
        // Starts from the full requested movement, which a box's result can only replace when its
        // magnitude is smaller.
        double rx = vec.x, ry = vec.y, rz = vec.z;
        for (AABB part : parts) {
            // Per axis the SMALLEST blocked movement = first hit (multi-box collide, abs-min).
            Vec3 c = Entity.collideBoundingBox(entity, vec, part, level, colliders);
            rx = closer(rx, c.x);
            ry = closer(ry, c.y);
            rz = closer(rz, c.z);
        }
        return new Vec3(rx, ry, rz);
    }

    private static double closer(double a, double b) {
        // Ties keep a. For example, closer(0.3, -0.1) returns -0.1.
        return Math.abs(b) < Math.abs(a) ? b : a;
    }

    // AFTER the move: if the hider boxes ended up inside a wall, set back to the last free position.
    @Inject(method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("TAIL"))
    private void chameleon$pushOutAfterMove(MoverType type, Vec3 movement, CallbackInfo ci) {
        LocalPlayer self = Minecraft.getInstance().player;
        if (self == null || self != (Object) this) return;
        // Skipped while snapping or when there was no movement, so standing still never saves a
        // position or corrects one.
        if (!Verstecker.hasHiderBody(self) || SnapManager.active() || movement.lengthSqr() == 0.0) return;

        Level level = self.level();
        double x = self.getX(), y = self.getY(), z = self.getZ();
        // Stuck is tested at the current yaw.
        if (!chameleon$stuck(level, self, x, y, z)) {
            chameleon$lastFreeX = x; chameleon$lastFreeY = y; chameleon$lastFreeZ = z;
            chameleon$hasFree = true;
            return;
        }
        // Stuck: back to the last free position, otherwise search small horizontal offsets around it.
        if (chameleon$hasFree && !chameleon$stuck(level, self, chameleon$lastFreeX, chameleon$lastFreeY, chameleon$lastFreeZ)) {
            self.setPos(chameleon$lastFreeX, chameleon$lastFreeY, chameleon$lastFreeZ);
            // Clears velocity so the next tick's motion does not carry the player straight back
            // in.
            self.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Eight horizontal directions with y always zero. The diagonals reach √2 times the
        // distance d.
        double[][] dirs = {{1,0,0},{-1,0,0},{0,0,1},{0,0,-1},{1,0,1},{1,0,-1},{-1,0,1},{-1,0,-1}};
        // Radii run 1/16, 2/16, 3/16, 4/16 (0.0625 to 0.25) around the current position. The
        // nearest free offset wins, and if none is free the player stays put.
        for (int s = 1; s <= 4; s++) {
            double d = s / 16.0;
            for (double[] dir : dirs) {
                double nx = x + dir[0] * d, ny = y + dir[1] * d, nz = z + dir[2] * d;
                if (!chameleon$stuck(level, self, nx, ny, nz)) {
                    self.setPos(nx, ny, nz);
                    self.setDeltaMovement(Vec3.ZERO);
                    return;
                }
            }
        }
    }

    @Unique
    private static boolean chameleon$stuck(Level level, LocalPlayer player, double x, double y, double z) {
        // Uses the player's current yaw. Deflating each box by 0.02 means a box only touching a
        // wall, or one up to 0.02 inside it, is not counted.
        for (AABB box : HiderHitbox.worldBoxes(x, y, z, player.getYRot())) {
            // A single colliding box is enough to count as stuck.
            if (!level.noCollision(player, box.deflate(STUCK_EPS))) return true;
        }
        return false;
    }
}
