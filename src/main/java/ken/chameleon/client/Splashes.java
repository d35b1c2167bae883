package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ken.chameleon.KenChameleon;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side "color splash" decals.
 *
 * <p>A splash is a sphere centered on the impact point: every face of a block shape the sphere
 * reaches gets a quad covering the sphere's cross-section on that face plane, clipped to the
 * face and lifted slightly off it. Faces hidden by a solid neighbouring block are skipped.</p>
 *
 * <p>Splashes render translucent at full brightness, stay opaque for {@code HOLD_SEC}, fade
 * out over {@code FADE_SEC} and are then dropped. State is static.</p>
 */
public final class Splashes {

    private Splashes() {}

    private static final Identifier TEX =
            KenChameleon.id("textures/entity/colorsplash.png");

    /** Fully opaque for {@code HOLD_SEC}, then fades to invisible over {@code FADE_SEC}. */
    private static final float HOLD_SEC = 4.0f;
    private static final float FADE_SEC = 2.0f;
    /** Base lift along each quad's normal (a visible margin over solid faces). */
    private static final float SURFACE_OFFSET = 0.004f;
    /** Each new splash lifts a bit further, cycling every {@code OFFSET_CYCLE} splashes, so
     *  overlapping splashes don't z-fight. */
    private static final float OFFSET_STEP = 0.0009f;
    private static final int OFFSET_CYCLE = 16;

    private static int offsetCounter;

    /**
     * Each quad is 20 floats: four vertices of x, y, z, u, v, in world coordinates.
     */
    private record Splash(List<float[]> quads, int rgb, int light, long spawnNanos) {}

    private static final List<Splash> SPLASHES = new ArrayList<>();

    /** Color registered per shooter entity id. */
    private static final Map<Integer, Integer> FIRE_COLORS = new HashMap<>();

    private static Identifier paddedId;

    /**
     * A twice-size copy of the splash texture with the image centered and transparent
     * padding around it, so UVs reaching past the image sample transparent texels instead of
     * the image's edge. Built once; falls back to the raw texture if building fails.
     */
    private static Identifier paddedTex() {
        if (paddedId != null) {
            return paddedId;
        }
        try (InputStream in = Splashes.class.getResourceAsStream(
                "/assets/ken-chameleon/textures/entity/colorsplash.png")) {
            NativeImage src = NativeImage.read(in);
            int w = src.getWidth();
            int h = src.getHeight();
            // Example: a 64x64 source lands at 32..95 inside a 128x128 transparent image, so it
            // fills the middle half of UV space.
            NativeImage dst = new NativeImage(w * 2, h * 2, false);
            dst.fillRect(0, 0, w * 2, h * 2, 0);   // alpha 0, every channel
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    dst.setPixel(w / 2 + x, h / 2 + y, src.getPixel(x, y));
                }
            }
            src.close();
            paddedId = KenChameleon.id("colorsplash_padded");
            Minecraft.getInstance().getTextureManager().register(paddedId,
                    new DynamicTexture(() -> "chameleon_colorsplash_padded", dst));
        } catch (Exception e) {
            // Setting the fallback id here also stops the build from being retried every frame.
            paddedId = TEX;   // fall back to the raw texture rather than crash
        }
        return paddedId;
    }

    /**
     * The splash color for an entity: the color registered by {@link #onShoot} if any,
     * otherwise a full-alpha hue derived from the entity id.
     */
    public static int fireColor(int entityId) {
        Integer c = FIRE_COLORS.get(entityId);
        if (c != null) {
            return c;
        }
        // Example: id 3 gives 1.854102 % 1 = 0.854. Negative ids give a negative remainder, which
        // is lifted into 0..1 below.
        float hue = entityId * 0.618034f % 1.0f;   // golden-ratio step spreads neighbouring ids across the hues
        return 0xff000000 | Mth.hsvToRgb(hue < 0 ? hue + 1.0f : hue, 1.0f, 1.0f);
    }

    /** Register the shooter's color, a seeded random hue at full saturation and brightness. */
    public static void onShoot(Minecraft mc, Entity shooter, int seed) {
        Random rnd = new Random(seed);
        FIRE_COLORS.put(shooter.getId(), 0xff000000
                | Mth.hsvToRgb(rnd.nextFloat(), 1.0f, 1.0f));
    }

    /** Spawn a splash at {@code pos}; color comes from the seed, rotation and radius jitter
     *  from the seed and position. */
    public static void splashAt(Minecraft mc, Vec3 pos, int seed, float size) {
        if (mc.level == null) {
            return;
        }
        Random rnd = new Random(seed);
        int color = 0xff000000 | Mth.hsvToRgb(rnd.nextFloat(), 1.0f, 1.0f);
        // The color depends only on the seed. Rotation and radius also mix in the position, so
        // equal seeds at different spots still vary.
        Random jitterRnd = new Random(
                seed ^ Double.doubleToLongBits(pos.x * 3.0 + pos.y * 5.0 + pos.z * 7.0));
        float rotation = jitterRnd.nextFloat() * (float) (Math.PI * 2.0);
        // With size 1, radius ranges from 0.34 to 0.46 blocks.
        double radius = RADIUS * size * (0.85 + 0.3 * jitterRnd.nextFloat());
        build(mc.level, pos, color, rotation, radius);
    }

    /** Base splash radius in blocks, scaled by the requested size. */
    private static final double RADIUS = 0.4;

    /** Maps face offsets from the center into texture space so the rotated UVs stay within
     *  the padded texture. */
    private static final double UV_SCALE = Math.sqrt(2) / 2.0;

    /**
     * Collect a quad for every block-shape face the sphere around {@code hit} reaches and
     * store them as one splash.
     */
    private static void build(Level level, Vec3 hit, int color, float rotation, double radius) {
        List<float[]> quads = new ArrayList<>();
        float offset = SURFACE_OFFSET + (offsetCounter++ % OFFSET_CYCLE) * OFFSET_STEP;

        BlockPos min = BlockPos.containing(hit.x - radius, hit.y - radius, hit.z - radius);
        BlockPos max = BlockPos.containing(hit.x + radius, hit.y + radius, hit.z + radius);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // The outline shape is used, not the collision shape, so non-colliding blocks with a
            // shape still receive splashes.
            VoxelShape shape = state.getShape(level, pos);
            if (shape.isEmpty()) {
                continue;
            }
            for (AABB box : shape.toAabbs()) {
                AABB world = box.move(pos);
                for (Direction d : Direction.values()) {
                    addFaceQuad(level, pos, world, d, hit, rotation, radius, offset, quads);
                }
            }
        }
        if (!quads.isEmpty()) {
            // Packed full block and sky light, so splashes ignore world lighting.
            int light = LightCoordsUtil.pack(15, 15);
            SPLASHES.add(new Splash(quads, color, light, System.nanoTime()));
        }
    }

    /**
     * One splash quad for a box face: the square around the sphere's cross-section on the face
     * plane, clipped to the face. Faces out of the sphere's reach, or on a block boundary
     * covered by a solid-rendering neighbour, get none.
     */
    private static void addFaceQuad(Level level, BlockPos pos, AABB box, Direction d,
            Vec3 hit, float rotation, double radius, float offset, List<float[]> out) {
        Direction.Axis axis = d.getAxis();
        boolean positive = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;

        double plane = positive ? max(box, axis) : min(box, axis);
        double dist = plane - pick(hit, axis);
        if (Math.abs(dist) > radius) {
            return;
        }
        // A face lying on the block boundary and covered by a solid neighbour is hidden.
        double cell = positive ? pos.get(axis) + 1 : pos.get(axis);
        // Only a face on the cell boundary can be hidden. Inner faces of a multi-box shape never
        // are, and the tolerance absorbs floating error in box bounds.
        if (Math.abs(plane - cell) < 0.0001
                && level.getBlockState(pos.relative(d)).isSolidRender()) {
            return;
        }

        // Radius of the sphere's cross-section on the face plane, clipped to the face.
        double rr = Math.sqrt(radius * radius - dist * dist);
        // Face axes: an X face spans (Z, Y), a Y face spans (X, Z), and a Z face spans (X, Y).
        Direction.Axis ua = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        Direction.Axis wa = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
        double cu = pick(hit, ua);
        double cw = pick(hit, wa);
        double u0 = Math.max(min(box, ua), cu - rr);
        double u1 = Math.min(max(box, ua), cu + rr);
        double w0 = Math.max(min(box, wa), cw - rr);
        double w1 = Math.min(max(box, wa), cw + rr);
        // The cross-section misses this face, or only touches an edge.
        if (u0 >= u1 || w0 >= w1) {
            return;
        }

        // One quad lifted off the face plane.
        double p = plane + (positive ? offset : -offset);
        double[][] corners = {{u0, w0}, {u1, w0}, {u1, w1}, {u0, w1}};

        float[] quad = new float[20];
        float cos = Mth.cos(rotation);
        float sin = Mth.sin(rotation);
        for (int i = 0; i < 4; i++) {
            double u = corners[i][0];
            double w = corners[i][1];
            // The in-plane pair (u, w) is mapped back to x, y, z, and p fills the face-normal
            // axis.
            quad[i * 5] = (float) (ua == Direction.Axis.X ? u : (axis == Direction.Axis.X ? p : w));
            quad[i * 5 + 1] = (float) (axis == Direction.Axis.Y ? p : (wa == Direction.Axis.Y ? w : u));
            quad[i * 5 + 2] = (float) (axis == Direction.Axis.Z ? p : (ua == Direction.Axis.Z ? u : w));
            // UVs are centered on the impact point, not on the face, so the texture lines up
            // across neighbouring faces; rotated by the splash rotation.
            float du = (float) ((u - cu) * UV_SCALE / (2 * rr));
            float dw = (float) ((w - cw) * UV_SCALE / (2 * rr));
            quad[i * 5 + 3] = du * cos - dw * sin + 0.5f;
            quad[i * 5 + 4] = du * sin + dw * cos + 0.5f;
        }

        // Make the quad wind outward along the face direction: if its normal points the
        // other way, swap vertices 1 and 3.
        float ax = quad[5] - quad[0];
        float ay = quad[6] - quad[1];
        float az = quad[7] - quad[2];
        float bx = quad[10] - quad[5];
        float by = quad[11] - quad[6];
        float bz = quad[12] - quad[7];
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        Vec3i step = d.getUnitVec3i();
        if (nx * step.getX() + ny * step.getY() + nz * step.getZ() < 0) {
            for (int k = 0; k < 5; k++) {
                float tmp = quad[5 + k];
                quad[5 + k] = quad[15 + k];
                quad[15 + k] = tmp;
            }
        }
        out.add(quad);
    }

    private static double pick(Vec3 v, Direction.Axis a) {
        return a == Direction.Axis.X ? v.x : (a == Direction.Axis.Y ? v.y : v.z);
    }

    private static double min(AABB b, Direction.Axis a) {
        return a == Direction.Axis.X ? b.minX : (a == Direction.Axis.Y ? b.minY : b.minZ);
    }

    private static double max(AABB b, Direction.Axis a) {
        return a == Direction.Axis.X ? b.maxX : (a == Direction.Axis.Y ? b.maxY : b.maxZ);
    }

    /** Render every live splash; prune the ones past their full hold+fade life. */
    public static void render(LevelRenderContext ctx) {
        long now = System.nanoTime();
        // Age is compared in float seconds, so a splash lives 6 seconds in total.
        SPLASHES.removeIf(s -> (now - s.spawnNanos) / 1_000_000_000f >= HOLD_SEC + FADE_SEC);
        if (SPLASHES.isEmpty()) {
            return;
        }
        // The geometry callback runs later, so hand it a snapshot of the list.
        List<Splash> snapshot = List.copyOf(SPLASHES);
        // Vertices are emitted relative to the camera, so world coordinates are subtracted here.
        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        ctx.submitNodeCollector().submitCustomGeometry(
                new PoseStack(), RenderTypes.entityTranslucentEmissive(paddedTex()),
                (pose, vc) -> {
                    for (Splash s : snapshot) {
                        float age = (now - s.spawnNanos) / 1_000_000_000f;
                        float alpha;
                        if (age < HOLD_SEC) {
                            alpha = 1.0f;   // hold, fully opaque
                        } else {
                            // linear fade to invisible over FADE_SEC
                            alpha = Math.max(0, 1 - (age - HOLD_SEC) / FADE_SEC);
                        }
                        // Alpha goes in the top byte. The stored ARGB alpha is replaced by the
                        // fade value.
                        int color = ((int) (alpha * 255) << 24) | (s.rgb() & 0x00ffffff);
                        for (float[] q : s.quads()) {
                            for (int i = 0; i < 4; i++) {
                                vc.addVertex(
                                        (float) (q[i * 5] - cam.x),
                                        (float) (q[i * 5 + 1] - cam.y),
                                        (float) (q[i * 5 + 2] - cam.z),
                                        color, q[i * 5 + 3], q[i * 5 + 4],
                                        OverlayTexture.NO_OVERLAY, s.light, 0, 1, 0);
                            }
                        }
                    }
                });
    }
}
