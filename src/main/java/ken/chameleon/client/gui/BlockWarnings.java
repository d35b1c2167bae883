package ken.chameleon.client.gui;

import java.util.List;

import ken.chameleon.client.model.HiderHitbox;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The anti-buggging feedback, client side:
 *
 * 1. {@link #render} flashes a red "do not bug in blocks" vignette while the local player's body
 *    overlaps collision blocks too much. "Body" means the morph skeleton's boxes for Verstecker
 *    and the plain bounding box for Sucher.
 * 2. Pushing into a barrier while the movement is stopped plays a villager "no" sound locally and
 *    shows the barrier warning, at most once per cooldown.
 */
public final class BlockWarnings {

    private BlockWarnings() {}

    /** Fraction of the body sunk into blocks that triggers the warning. */
    private static final double STUCK_RATIO = 0.5;
    private static final int BARRIER_HOLD = 40;      // ticks on screen
    private static final int BARRIER_COOLDOWN = 60;  // ticks between two sounds

    private static int barrierShow;
    private static int barrierCd;
    private static float stuck;     // eased 0..1, drives the vignette fade
    private static float pulse;

    public static void tick(Minecraft mc, LocalPlayer player) {
        // The counters run down every tick, even when the early return below is taken, so they
        // always expire.
        if (barrierShow > 0) barrierShow--;
        if (barrierCd > 0) barrierCd--;

        if (!Verstecker.hasHiderBody(player) && !Sucher.is(player)) {
            // Outside the two roles the vignette is cut at once instead of easing out.
            stuck = 0f;
            return;
        }

        // 1. How much of the body sits inside collision blocks, per part (morph bones for
        //    Verstecker, the bounding box otherwise), relative to the body's volume.
        List<AABB> boxes = bodyBoxes(player);
        Level level = player.level();
        double total = 0.0;
        double inside = 0.0;
        for (AABB b : boxes) {
            total += volume(b);
            inside += overlap(level, b);
        }
        // The guard keeps a zero-volume body from dividing by zero.
        double ratio = total <= 0 ? 0 : inside / total;
        float target = ratio > STUCK_RATIO ? 1f : 0f;
        // Moves 20% of the way each tick. One tick from 0 gives 0.2, already past the 0.02 render
        // threshold, and after 10 ticks it reaches about 0.89.
        stuck += (target - stuck) * 0.2f;

        // 2. Barrier: move keys held but the body essentially not moving.
        Input in = player.input.keyPresses;
        boolean pushing = in.forward() || in.backward() || in.left() || in.right();
        // 0.0016 is 0.04 squared: horizontal speed below 0.04 blocks per tick.
        boolean blocked = player.getDeltaMovement().horizontalDistanceSqr() < 0.0016;
        // The cheap checks run first and the barrier scan last. The cooldown (60) outlasts the
        // hold (40), so the sound plays at most every 3 s.
        if (pushing && blocked && barrierCd == 0 && touchesBarrier(level, boxes)) {
            barrierShow = BARRIER_HOLD;
            barrierCd = BARRIER_COOLDOWN;
            player.playSound(SoundEvents.VILLAGER_NO, 0.6f, 1.0f);
        }
    }

    /** Where the body collides, as world boxes: the morph skeleton's boxes for Verstecker, the
     *  bounding box otherwise or when the skeleton has none. */
    private static List<AABB> bodyBoxes(LocalPlayer player) {
        List<AABB> parts = Verstecker.hasHiderBody(player)
                ? HiderHitbox.worldBoxes(player.getX(), player.getY(), player.getZ(), player.getYRot())
                : List.of();
        return parts.isEmpty() ? List.of(player.getBoundingBox()) : parts;
    }

    private static double volume(AABB b) {
        return (b.maxX - b.minX) * (b.maxY - b.minY) * (b.maxZ - b.minZ);
    }

    /** Summed overlap of all non-barrier collision-shape boxes in range with the body box, in m³. */
    private static double overlap(Level level, AABB body) {
        double sum = 0.0;
        BlockPos min = BlockPos.containing(body.minX, body.minY, body.minZ);
        BlockPos max = BlockPos.containing(body.maxX, body.maxY, body.maxZ);
        // betweenClosed includes both ends. A body face lying on a block boundary adds that block,
        // but touching faces add 0 volume.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState st = level.getBlockState(pos);
            // Barriers are left out so that leaning on them counts only toward the barrier
            // warning, not the stuck ratio.
            if (st.isAir() || st.getBlock() == Blocks.BARRIER) continue;
            VoxelShape shape = st.getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            for (AABB part : shape.toAabbs()) {
                // Collision-shape boxes are block-local and have to be moved to the block's world
                // position.
                sum += intersection(body, part.move(pos));
            }
        }
        return sum;
    }

    private static double intersection(AABB a, AABB b) {
        double ix = Math.min(a.maxX, b.maxX) - Math.max(a.minX, b.minX);
        double iy = Math.min(a.maxY, b.maxY) - Math.max(a.minY, b.minY);
        double iz = Math.min(a.maxZ, b.maxZ) - Math.max(a.minZ, b.minZ);
        if (ix <= 0 || iy <= 0 || iz <= 0) return 0.0;
        return ix * iy * iz;
    }

    /** Any barrier block within a little horizontal distance of any body part. */
    private static boolean touchesBarrier(Level level, List<AABB> boxes) {
        for (AABB b : boxes) {
            // Only horizontal inflation: the scan reaches barriers beside the body, not above or
            // below it.
            AABB scan = b.inflate(0.12, 0, 0.12);
            BlockPos min = BlockPos.containing(scan.minX, scan.minY, scan.minZ);
            BlockPos max = BlockPos.containing(scan.maxX, scan.maxY, scan.maxZ);
            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                if (level.getBlockState(pos).getBlock() == Blocks.BARRIER) return true;
            }
        }
        return false;
    }

    /** Edge vignette + the inline barrier warning. */
    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();

        // 1. Edge vignette, slowly pulsing so it reads as warning rather than static HUD.
        if (stuck > 0.02f) {
            // pulse wraps at 2π so the float keeps its precision.
            pulse = (pulse + 0.06f) % 6.2831855f;
            float beat = 0.65f + 0.35f * (float) Math.sin(pulse);
            // beat swings 0.3..1.0, so peak alpha is about 0.55 * 255 ≈ 140.
            int a = (int) (Mth.clamp(stuck * beat * 0.55f, 0f, 1f) * 255);
            // Example: h = 270 gives a 30 px band; small screens still get 12 px.
            int band = Math.max(12, h / 9);
            for (int i = 0; i < band; i++) {
                // Alpha falls off linearly from a at the edge to near 0 at the inner end of the
                // band.
                int col = (a * (band - i) / band) << 24 | 0xC01414;
                g.fill(0, i, w, i + 1, col);             // top
                g.fill(0, h - i - 1, w, h - i, col);     // bottom
                g.fill(i, 0, i + 1, h, col);             // left
                g.fill(w - i - 1, 0, w - i, h, col);     // right
            }
            String warn = "NICHT IN BLÖCKE BUGGEN";
            int tw = font.width(warn);
            int ty = (int) (h * 0.72f);
            // The text follows stuck directly, without the pulse.
            int ta = Math.min(255, (int) (stuck * 255));
            g.text(font, warn, (w - tw) / 2, ty, (ta << 24) | 0xFF5555, true);
        }

        // 2. Barrier warning, fading out over its last ticks.
        if (barrierShow > 0) {
            // Full opacity until the last 8 ticks, then linear; 4 ticks left gives 0.5.
            float f = Math.min(1f, barrierShow / 8f);
            String barrier = "Hier befindet sich eine Barriere";
            int tw = font.width(barrier);
            int ty = (int) (h * 0.66f);
            g.text(font, barrier, (w - tw) / 2, ty, ((int) (f * 255) << 24) | 0xE8D9B8, true);
        }
    }
}
