package ken.chameleon.client;

import java.util.List;

import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.model.HiderHitbox;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.client.paint.Paint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.lwjgl.glfw.GLFW;

/**
 * Grid-snap movement mode.
 *
 * <p>While active the player is rooted to the <b>pixel grid</b>
 * (1/16 = {@code PIXEL}) and driven by discrete snapped steps instead of free movement. Held
 * movement, jump and sneak keys step one pixel per cooldown; holding the rotate key turns by
 * 45 degrees. The <i>logical</i> target position/yaw snap; the player's <i>rendered</i>
 * position/yaw ease toward it so movement and rotation are animated rather than warping.</p>
 *
 * <p>Rotation checks the turned hitbox against the world; if it would collide, the nearest
 * free position within {@code MAX_PUSH} pixels is used instead, and if there is none the turn
 * is skipped.</p>
 */
public final class SnapManager {

    private SnapManager() {}

    /** One voxel in blocks - the snap grid the player's position is rooted to. */
    private static final double PIXEL = 1.0 / 16.0;

    /** Ticks between horizontal steps. */
    private static final int MOVE_COOLDOWN = 2;
    /** Ticks between vertical steps. */
    private static final int VERT_COOLDOWN = 2;
    /** Minimum ticks between rotations so one snapped turn is a discrete click, not a spin. */
    private static final int ROT_COOLDOWN = 5;
    /** Per-client-tick blend toward the logical position. */
    private static final double MOVE_EASE = 0.4;
    /** Per-client-tick blend toward the logical yaw. */
    private static final double ROT_EASE = 0.3;

    private static final float STEP_DEG = 45.0F;

    /** Reach (one block) for the near-solid checks. */
    private static final double REACH = 1.0;
    /** How far pushback will radiate before giving up (in {@code PIXEL} rings). */
    private static final int MAX_PUSH = 16;

    private static boolean active;
    /** Logical grid-snapped target - what collision / pushback reasons against. */
    private static double targetX;
    private static double targetY;
    private static double targetZ;
    /** Eased rendered position that slides toward {@code target}. */
    private static double dispX;
    private static double dispY;
    private static double dispZ;
    private static float targetYaw;
    private static float dispYaw;
    private static int moveCd;
    private static int vertCd;
    private static int rotCd;

    /** How many discrete rotations the player has done (survives toggling off). */
    private static int rotations;
    /** Rotations by direction: positive ({@code dir > 0}) vs negative (shift held). */
    private static int rotationsPlus;
    private static int rotationsMinus;

    /** Shrink applied to hulls in the collision test so flush contact isn't an overlap. */
    private static final double TOUCH_EPS = 1e-06;

    public static boolean active() {
        return active;
    }

    /**
     * Enabling is refused unless the hull, at the snapped position and yaw, has solid geometry
     * within REACH. This is the same rule tryStep uses for non-upward moves.
     */
    public static boolean canEnable(LocalPlayer p) {
        double x = snap(p.getX());
        double y = snap(p.getY());
        double z = snap(p.getZ());
        // A yaw of 100 gives 100/45 = 2.22, which rounds to 2, so 90 degrees.
        float yaw = Math.round(p.getYRot() / STEP_DEG) * STEP_DEG;
        return near(p.level(), boxesLocal(p, yaw), x, y, z);
    }

    public static void enable(LocalPlayer p) {
        if (!canEnable(p)) {
            return;
        }
        active = true;
        // Grid mode needs a pose. If reactivate leaves none active, next() picks one.
        if (PoseManager.active() == null) {          // no pose active -> reactivate one
            PoseManager.reactivate();
            if (PoseManager.active() == null) {
                PoseManager.next();
            }
        }
        // Seed logical + rendered at the same grid-snapped pose so there is no first-frame jump.
        targetX = dispX = snap(p.getX());
        targetY = dispY = snap(p.getY());
        targetZ = dispZ = snap(p.getZ());
        targetYaw = dispYaw = Math.round(p.getYRot() / STEP_DEG) * STEP_DEG;
        rotCd = 0;
        vertCd = 0;
        moveCd = 0;
        // Velocity is cleared before physics is turned off so no leftover motion carries into grid
        // mode.
        p.setDeltaMovement(0, 0, 0);
        // Phase through blocks: vanilla physics is off, so only our own grid checks decide
        // where the player may go.
        p.noPhysics = true;
        apply(p);
    }

    public static void disable(LocalPlayer p) {
        active = false;
        if (p != null) {
            p.noPhysics = false;
        }
    }

    public static void tick(Minecraft mc, LocalPlayer p) {
        if (!active) {
            return;
        }

        if (p.isSprinting()) {
            p.setSprinting(false);
        }
        // Also reset every tick while active. disable() is what clears it on exit.
        p.noPhysics = true;   // re-assert in case something else cleared it

        Options o = mc.options;
        Level level = p.level();

        if (Paint.movementLocked) {
            // Frozen while painting: no steps and no rotation - just let the eased position
            // settle on the logical target and snap the yaw to it.
            dispX = ease(dispX, targetX);
            dispY = ease(dispY, targetY);
            dispZ = ease(dispZ, targetZ);
            dispYaw = targetYaw;
            p.setDeltaMovement(0, 0, 0);
            p.resetFallDistance();
            apply(p);
            return;
        }

        // Shift (either side) reverses the rotation direction; read straight from the window.
        long window = mc.getWindow().handle();
        boolean reverse = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        float strafe = down(o.keyLeft.isDown()) - down(o.keyRight.isDown());
        float forward = down(o.keyUp.isDown()) - down(o.keyDown.isDown());

        // Discrete horizontal step: held direction + move-cooldown, relative to camera yaw.
        if (moveCd > 0) {
            moveCd--;
        }
        if ((strafe != 0 || forward != 0) && moveCd == 0) {
            // Camera yaw snapped to 90 degrees so steps run along world axes. Forward=(-sin,cos)
            // and right=(cos,sin) in (X,Z); each axis then steps by one pixel in its sign.
            double rad = Math.toRadians(Math.round(OrbitCamera.yaw() / 90.0) * 90.0);
            double sin = Math.sin(rad);
            double cos = Math.cos(rad);
            int sx = sign(-sin * forward + cos * strafe);
            int sz = sign(cos * forward + sin * strafe);
            // Diagonal input becomes two separate one-axis steps. Each is checked on its own, so
            // one may pass while the other is refused, and the Z step is tested from the
            // already-moved X.
            tryStep(p, level, 0, sx * PIXEL);
            tryStep(p, level, 2, sz * PIXEL);
            // The cooldown restarts even when both steps were refused.
            moveCd = MOVE_COOLDOWN;
        }

        // Snapped rotation by 45 deg while the rotate key is held, rate-limited so each turn is
        // a discrete click. Turning is gated behind tutorial progress.
        boolean rotate = ChameleonKeys.SNAP_ROTATE.isDown()
                && TutorialProgress.unlocked(2, 4);
        if (rotCd > 0) {
            rotCd--;
        }
        if (rotate && rotCd == 0) {
            tryRotate(p, level, reverse ? -1f : 1f);
            // The cooldown restarts even if tryRotate found no room and skipped the turn.
            rotCd = ROT_COOLDOWN;
        }

        // Vertical: held jump / sneak, one pixel at a time.
        int vy = (o.keyJump.isDown() ? 1 : 0) - (o.keyShift.isDown() ? 1 : 0);
        if (vertCd > 0) {
            vertCd--;
        }
        if (vy != 0 && vertCd == 0) {
            tryStep(p, level, 1, vy * PIXEL);
            vertCd = VERT_COOLDOWN;
        }

        // Ease the rendered position and yaw toward the logical target so moves and turns
        // animate rather than warp. A tiny dead-band snaps the last sliver to rest.
        dispX = ease(dispX, targetX);
        dispY = ease(dispY, targetY);
        dispZ = ease(dispZ, targetZ);
        // targetYaw is never wrapped, so this is a plain numeric blend. After a 45 degree turn,
        // 31.5 degrees remain after one tick and 22.05 after two.
        dispYaw = (float) (dispYaw + (targetYaw - dispYaw) * ROT_EASE);
        if (Math.abs(targetYaw - dispYaw) < 0.01f) {
            dispYaw = targetYaw;
        }

        // Physics is off; keep velocity and fall distance clean.
        p.setDeltaMovement(0, 0, 0);
        p.resetFallDistance();

        apply(p);
    }

    // ------------------------------------------------------------ movement

    /**
     * Move the logical target one axis by {@code delta}. The step is refused if it would embed
     * the hull in terrain (unless it is already embedded), or if the new position is not near
     * a solid surface; stepping up instead requires a climbable surface nearby.
     */
    private static void tryStep(LocalPlayer p, Level level, int axis, double delta) {
        if (delta == 0) {
            return;
        }
        List<double[]> local = boxesLocal(p, targetYaw);
        double nx = targetX + (axis == 0 ? delta : 0);
        double ny = targetY + (axis == 1 ? delta : 0);
        double nz = targetZ + (axis == 2 ? delta : 0);

        // A hull that is already embedded may step into more collision, so it can work its way out
        // instead of being frozen.
        boolean stuck = collides(level, local, targetX, targetY, targetZ);
        if (!stuck && collides(level, local, nx, ny, nz)) {
            return;                                                       // would embed - hard block
        }
        // Climbing up needs a climbable surface nearby; other moves just need to stay near solid.
        boolean climbingUp = axis == 1 && delta > 0;
        // Climbing up needs a climbable block, so barriers and wet sponges don't count. Sideways
        // and downward moves accept any solid within REACH.
        boolean ok = climbingUp ? nearClimbable(level, local, nx, ny, nz) : near(level, local, nx, ny, nz);
        if (!ok) {
            return;
        }
        targetX = nx;
        targetY = ny;
        targetZ = nz;
    }

    // ----------------------------------------------------------- rotation

    /** Discrete rotations done (survives toggling off). */
    public static int rotations() {
        return rotations;
    }

    /** Rotations in one direction: {@code dir > 0} positive, else negative. */
    public static int rotations(float dir) {
        return dir > 0 ? rotationsPlus : rotationsMinus;
    }

    /**
     * Only called after a turn is accepted, so skipped turns never count.
     */
    private static void count(float dir) {
        rotations++;
        if (dir > 0) {
            rotationsPlus++;
        } else {
            rotationsMinus++;
        }
    }

    /** Rotate one 45 deg step in the direction of {@code dir} (negative while shift is held).
     *  If the turned hitbox would collide with terrain, move to the nearest free position
     *  within {@code MAX_PUSH} pixels; if there is none, do nothing. */
    private static void tryRotate(LocalPlayer p, Level level, float dir) {
        // newYaw is not normalised. Eight turns the same way reach 360, not 0.
        float newYaw = targetYaw + dir * STEP_DEG;
        List<double[]> local = boxesLocal(p, newYaw);
        if (!collides(level, local, targetX, targetY, targetZ)) {
            targetYaw = newYaw;
            count(dir);
            return;         // rotates in place - no position change
        }
        // The turned hull is embedded. Search ring by ring, cardinals before diagonals at equal
        // distance, one pixel at a time; accept the first that fits. If nothing fits within
        // MAX_PUSH, the turn is skipped.
        int[][] dirs = { {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1} };
        for (int r = 1; r <= MAX_PUSH; r++) {
            for (int[] d : dirs) {
                double nx = targetX + d[0] * r * PIXEL;
                double nz = targetZ + d[1] * r * PIXEL;
                if (!collides(level, local, nx, targetY, nz)) {
                    targetX = nx;
                    targetZ = nz;
                    targetYaw = newYaw;
                    count(dir);
                    return;
                }
            }
        }
    }

    /**
     * If the posed hitbox is embedded in terrain, push the player out to the nearest
     * collision-free position via increasing-ring search (cardinals before diagonals), and
     * keep that free position as the new target.
     */
    public static void resolvePoseCollision(LocalPlayer p) {
        Level level = p.level();
        // When inactive, this reasons from the player's actual, unsnapped position and yaw.
        float yaw = active ? targetYaw : p.getYRot();
        double px = active ? targetX : p.getX();
        double py = active ? targetY : p.getY();
        double pz = active ? targetZ : p.getZ();
        // Unlike boxesLocal, there is no vanilla fallback here: with no posed hitbox, nothing is
        // resolved.
        List<double[]> local = HiderHitbox.localBoxes(yaw);
        if (local.isEmpty() || !collides(level, local, px, py, pz)) {
            return;
        }
        int[][] dirs = { {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1} };
        // For each rise of 0..8 pixels, first try straight up, then the horizontal rings at
        // that height; the lowest rise that frees the hull wins.
        for (int up = 0; up <= 8; up++) {
            double ny = py + up * PIXEL;
            if (up > 0 && !collides(level, local, px, ny, pz)) {
                moveTo(p, px, ny, pz);
                return;
            }
            for (int r = 1; r <= MAX_PUSH; r++) {
                for (int[] d : dirs) {
                    double nx = px + d[0] * r * PIXEL;
                    double nz = pz + d[1] * r * PIXEL;
                    if (!collides(level, local, nx, ny, nz)) {
                        moveTo(p, nx, ny, nz);
                        return;
                    }
                }
            }
        }
        // no free spot within reach - leave the position alone
    }

    /**
     * While active, only the target moves, so the rendered position eases over. Otherwise the
     * player is placed at once.
     */
    private static void moveTo(LocalPlayer p, double x, double y, double z) {
        if (active) {
            targetX = x;
            targetY = y;
            targetZ = z;
        } else {
            p.setPos(x, y, z);
        }
    }

    // ------------------------------------------------------- collision math

    private static List<double[]> boxesLocal(LocalPlayer p, float yaw) {
        // Each box is {minX, minY, minZ, maxX, maxY, maxZ} relative to the feet position.
        List<double[]> local = HiderHitbox.localBoxes(yaw);
        if (!local.isEmpty()) {
            return local;
        }
        AABB v = p.getDimensions(p.getPose()).makeBoundingBox(0, 0, 0);     // vanilla fallback
        return List.of(new double[] { v.minX, v.minY, v.minZ, v.maxX, v.maxY, v.maxZ });
    }

    /** True iff any hull, translated by (x,y,z), overlaps solid geometry (shrunk by epsilon). */
    private static boolean collides(Level level, List<double[]> local, double x, double y, double z) {
        // Example: a hull resting exactly on a block top at y = 64 is tested from 64.000001, so it
        // does not count as overlapping.
        final double e = TOUCH_EPS;
        for (double[] b : local) {
            AABB box = new AABB(x + b[0] + e, y + b[1] + e, z + b[2] + e,
                    x + b[3] - e, y + b[4] - e, z + b[5] - e);
            // A hull thinner than 2 * TOUCH_EPS on any axis inverts after shrinking and is
            // ignored.
            if (box.minX >= box.maxX || box.minY >= box.maxY || box.minZ >= box.maxZ) {
                continue;      // collapsed on an axis -> can't collide
            }
            if (!level.noCollision(box)) {
                return true;
            }
        }
        return false;
    }

    /** True iff any hull, translated by (x,y,z) and inflated by {@code REACH}, touches solid. */
    private static boolean near(Level level, List<double[]> local, double x, double y, double z) {
        for (double[] b : local) {
            // The box grows on every side, including downward, so a floor below counts as near.
            AABB box = new AABB(x + b[0], y + b[1], z + b[2], x + b[3], y + b[4], z + b[5]).inflate(REACH);
            if (!level.noCollision(box)) {
                return true;
            }
        }
        return false;
    }

    /** True iff any hull, translated by (x,y,z), is within reach of a climbable block
     *  (see {@link #nearWallOrCeiling}) - the signal to allow stepping up. */
    private static boolean nearClimbable(Level level, List<double[]> local, double x, double y, double z) {
        for (double[] b : local) {
            AABB box = new AABB(x + b[0], y + b[1], z + b[2], x + b[3], y + b[4], z + b[5]);
            if (nearWallOrCeiling(level, box, true)) {
                return true;
            }
        }
        return false;
    }

    /** Same as {@code nearWallOrCeiling(level, box, true)}. */
    public static boolean nearWallOrCeiling(Level level, AABB box) {
        return nearWallOrCeiling(level, box, true);
    }

    /**
     * True iff a non-air block with a collision shape (barriers and wet sponges excluded)
     * intersects {@code box} grown by {@code REACH}. With {@code includeFloor=true} the box grows
     * on every side; with {@code false} it grows sideways and upward but not downward.
     */
    public static boolean nearWallOrCeiling(Level level, AABB box, boolean includeFloor) {
        AABB scan = includeFloor
                ? box.inflate(REACH)
                : new AABB(box.minX - REACH, box.minY, box.minZ - REACH,
                        box.maxX + REACH, box.maxY + REACH, box.maxZ + REACH);
        // BlockPos.containing floors each coordinate, so partly covered edge blocks are scanned
        // too.
        BlockPos min = BlockPos.containing(scan.minX, scan.minY, scan.minZ);
        BlockPos max = BlockPos.containing(scan.maxX, scan.maxY, scan.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || noClimb(state)) {
                continue;
            }
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                continue;
            }
            // Only the shape's overall bounds are tested. A stair or slab counts as its full
            // bounding box.
            if (shape.bounds().move(pos).intersects(scan)) {
                return true;
            }
        }
        return false;
    }

    private static boolean noClimb(BlockState state) {
        return state.is(Blocks.BARRIER) || state.is(Blocks.WET_SPONGE);
    }

    private static void apply(LocalPlayer p) {
        // The player is placed at the eased position, never at the target. Collision logic reads
        // only the target.
        p.setPos(dispX, dispY, dispZ);
        p.setYRot(dispYaw);
        p.setYBodyRot(dispYaw);
        p.setYHeadRot(dispYaw);
    }

    /** Move {@code disp} a fraction of the way toward {@code target} each tick, snapping the
     *  last sliver once it is within a hair so it always settles exactly home. */
    private static double ease(double disp, double target) {
        double next = disp + (target - disp) * MOVE_EASE;
        // The 1e-4 dead-band stops the geometric approach from creeping forever. Each tick closes
        // 40% of the gap.
        return Math.abs(target - next) < 1.0E-4 ? target : next;
    }

    private static double snap(double v) {
        // Example: 10.53 * 16 = 168.48, which rounds to 168, giving 10.5.
        return Math.round(v * 16) / 16.0;
    }

    private static float down(boolean b) {
        return b ? 1 : 0;
    }

    private static int sign(double v) {
        // Components within 0.001 of zero count as zero, absorbing trig residue from axis-aligned
        // angles.
        return v > 0.001 ? 1 : (v < -0.001 ? -1 : 0);
    }
}
