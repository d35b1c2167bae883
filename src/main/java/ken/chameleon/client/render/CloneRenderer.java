/*
 * Draws clone entities with the shared Verstecker geo model. Each frame extractRenderState copies
 * the pose name, yaw, a skin texture and a light value from the entity into State, and submit
 * reads only State to queue a cutout pass, plus an outline pass when an outline color is set. The
 * skin comes from snapshot, which copies the owner's current skin pixels into a new texture on a
 * clone's first render. It then keeps that id in SNAPSHOTS, keyed by entity id, until clear()
 * releases it.
 */
package ken.chameleon.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.RemoteSync;
import ken.chameleon.client.model.GeoModel;
import ken.chameleon.client.model.RoleAnimations;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.CloneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.joml.Quaternionf;

/** Renders a Clone with the Verstecker geo model from a skin snapshot. */
public class CloneRenderer extends EntityRenderer<CloneEntity, CloneRenderer.State> {

    /**
     * Per-frame values carried from extractRenderState to submit, so submit never touches the
     * entity itself.
     */
    public static class State extends EntityRenderState {
        public String pose; // current animation pose
        public float yaw;
        public Identifier texture;

    }

    /** Fallback when a clone has no snapshot. */
    private static final Identifier BASE = KenChameleon.id("textures/entity/verstecker.png");

    /** One snapshot per clone, taken at the first render so it never changes. */
    private static final Map<Integer, Identifier> SNAPSHOTS = new HashMap<>();

    public CloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(CloneEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.pose = entity.poseName();
        state.yaw = entity.getYRot();
        state.texture = snapshot(entity);
        // brightest light of the clone's block and its six neighbours
        state.lightCoords = brightest(entity);
    }

    /**
     * Block light and sky light are maximised separately over the seven positions, so the two may
     * come from different blocks. For example, block light 12 from a neighbour beside a torch and
     * sky light 15 from the block above pack as (12, 15). The 0.5 added to Y means a clone at Y
     * 63.99 still samples block 64 rather than the block below.
     */
    private static int brightest(CloneEntity entity) {
        Level level = entity.level();
        LevelLightEngine light = level.getLightEngine();
        BlockPos base = BlockPos.containing(entity.getX(), entity.getY() + 0.5, entity.getZ());
        int block = 0;
        int sky = 0;
        for (int[] o : new int[][]{{0, 0, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
            BlockPos pos = base.offset(o[0], o[1], o[2]);
            block = Math.max(block, light.getLayerListener(LightLayer.BLOCK).getLightValue(pos));
            sky = Math.max(sky, light.getLayerListener(LightLayer.SKY).getLightValue(pos));
        }
        return LightCoordsUtil.pack(block, sky);
    }

    /**
     * Dummy clones are resolved on every call and never cached, so their skin follows RemoteSync.
     * Other clones are resolved once, and that result, BASE included, stays in SNAPSHOTS until
     * clear().
     */
    private static Identifier snapshot(CloneEntity entity) {
        // dummy clones use their own synced skin, not a snapshot
        String dummy = entity.dummyName();
        if (!dummy.isEmpty()) {
            Identifier tex = RemoteSync.dummySkin(dummy);
            return tex == null ? BASE : tex;
        }
        Identifier cached = SNAPSHOTS.get(entity.getId());
        if (cached != null) return cached;

        // own clones come from the live paint; foreign clones from the
        // owner's synced skin
        Minecraft mc = Minecraft.getInstance();
        // The live paint is used only when the local player owns the clone, a paint texture exists
        // and the paint is not in the Sucher context. Otherwise the owner's synced skin is used,
        // which may be null.
        Identifier source = mc.player != null && mc.player.getId() == entity.ownerId()
                && Paint.hasTexture() && !Paint.isSucherContext()
                ? Paint.TEXTURE : RemoteSync.skin(entity.ownerId());
        Identifier id = BASE;
        // Only a DynamicTexture with CPU-side pixels can be copied. A null or other source leaves
        // id at BASE, and that result is cached, so the clone keeps the fallback even if the skin
        // arrives later.
        if (source != null) {
            AbstractTexture tex = mc.getTextureManager().getTexture(source);
            if (tex instanceof DynamicTexture dyn && dyn.getPixels() != null) {
                NativeImage src = dyn.getPixels();
                // A pixel-by-pixel copy into a new image, so later painting or skin updates on the
                // source do not change this clone.
                NativeImage copy = new NativeImage(src.getWidth(), src.getHeight(), true);
                for (int y = 0; y < src.getHeight(); y++) {
                    for (int x = 0; x < src.getWidth(); x++) {
                        copy.setPixel(x, y, src.getPixel(x, y));
                    }
                }
                // per-clone id so each clone owns its own texture
                id = KenChameleon.id("clone_skin_" + entity.getId());
                mc.getTextureManager().register(id,
                        new DynamicTexture(() -> "chameleon_clone_" + entity.getId(), copy));
            }
        }
        SNAPSHOTS.put(entity.getId(), id);
        return id;
    }

    /** Drop all snapshots. */
    public static void clear() {
        // After this, each clone snapshots again on its next render, under the same per-clone id.
        // The copied textures are released; BASE stays.
        for (Identifier id : SNAPSHOTS.values())
            if (id != BASE) Minecraft.getInstance().getTextureManager().release(id);
        SNAPSHOTS.clear();
    }

    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam) {
        ps.pushPose();
        // Rotates about Y by 180 - yaw degrees, so at yaw 0 the model gets a half turn.
        ps.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0 - state.yaw)));
        float s = 0.5f;
        // half scale, flipping X and Y into model space
        ps.scale(-s, -s, s);
        // Because it comes after the negative Y scale, this shifts the model about 0.75 blocks
        // upward in entity space (-0.5 × -1.501).
        ps.translate(0.0F, -1.501F, 0.0F);
        // The pose is sampled at time 0, so each pose shows as one still frame; a null pose gives
        // an empty map and leaves the model unposed.
        Map<String, float[]> animPose = state.pose == null
                ? Map.of()
                : RoleAnimations.VERSTECKER.sample(state.pose, 0f);
        int light = state.lightCoords;
        int overlay = OverlayTexture.NO_OVERLAY;
        Identifier tex = state.texture == null ? BASE : state.texture;
        // The model instance is shared by every clone, so the pose is applied inside the callback
        // right before drawing rather than when submitting.
        collector.submitCustomGeometry(ps, RenderTypes.entityCutout(tex),
                (pose, vc) -> {
                    GeoModel.VERSTECKER.applyPose(animPose);
                    GeoModel.VERSTECKER.render(pose, vc, light, overlay);
                });
        // outline pass when an outline color is set
        int outline = state.outlineColor;
        if (outline != 0) {
            // Forces full alpha onto the outline color, for example 0x00FF00 becomes 0xFF00FF00.
            int oc = 0xFF000000 | outline;
            collector.submitCustomGeometry(ps, RenderTypes.outline(tex),
                    (pose, vc) -> {
                        GeoModel.VERSTECKER.applyPose(animPose);
                        GeoModel.VERSTECKER.render(pose, vc, light, overlay, GeoModel.PASS_ALL, oc);
                    });
        }
        // Restores the matrix pushed at the start, so the rotation, scale and shift do not leak to
        // whatever is drawn next.
        ps.popPose();
    }
}
