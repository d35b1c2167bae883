/*
 * Finds the hider player that the seeker's aim ray hits first. The view ray is cast up to RANGE
 * blocks against block colliders, ignoring fluids, and the first block hit shortens it. Each
 * living hider other than the shooter that is not in DeathMode is then tested against its slightly
 * enlarged bounding box along that shortened segment. The hider whose entry point lies nearest the
 * eye is returned, or null if no hider is crossed.
 */
package ken.chameleon.game;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Wo der Sucherstrahl einen Verstecker trifft.
 */
public final class ShotRay {
    private static final double RANGE = 60.0;

    /** kleine Toleranz, damit ein knapper Treffer an der Figurenkante zaehlt */
    private static final double INFLATE = 0.25;

    private ShotRay() {}

    /**
     * Auf wen zielt der Sucher? Die Wand stoppt den Strahl, getroffen wird der
     * naechste Verstecker davor.
     */
    public static ServerPlayer hitVerstecker(ServerPlayer shooter) {
        Vec3 eye = shooter.getEyePosition();
        // The view vector has unit length, so end lies exactly RANGE blocks away: looking along +X
        // from (0, 64, 0) gives (60, 64, 0).
        Vec3 end = eye.add(shooter.getViewVector(1.0F).scale(RANGE));
        BlockHitResult block = shooter.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        // On a miss the full segment is used. Otherwise the ray stops at the block hit, so hiders
        // behind a wall are never reached.
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();

        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Player candidate : shooter.level().players()) {
            if (!(candidate instanceof ServerPlayer target)) continue;
            if (target == shooter || !target.isAlive() || !Verstecker.is(target) || DeathMode.is(target)) continue;
            // The box clip yields the point where the segment enters the box, and is empty when
            // the segment misses it.
            Optional<Vec3> hit = target.getBoundingBox().inflate(INFLATE).clip(eye, stop);
            if (hit.isEmpty()) continue;
            // Squared distance is enough for ordering. The strict comparison below keeps the
            // earlier player when two distances are equal.
            double distance = hit.get().distanceToSqr(eye);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }

}
