// Stand-in for Minecraft (not the real code): one frame: camera, entities, the mod's level submits, the hand and the GUI; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private List<RenderType> lastFrame = List.of();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera mainCamera() { return mainCamera; }
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }

    /** Stand-in: the render types (and textures) drawn in the last frame, in order. */
    public List<RenderType> lastFrame() { return lastFrame; }

    public void tick() {
        if (minecraft.player != null) itemInHandRenderer.tick();
    }

    public void setupCamera(float partialTick) {
        if (minecraft.level == null || minecraft.player == null) return;
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, minecraft.player, !type.isFirstPerson(), type.isMirrored(), partialTick);
    }

    public void render(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        lastFrame = List.of();
        if (minecraft.level != null && minecraft.player != null) {
            setupCamera(partialTick);
            CameraRenderState cameraState = new CameraRenderState();
            SubmitNodeStorage storage = new SubmitNodeStorage();
            LevelRenderContext context = () -> storage;
            for (Entity e : minecraft.level.entitiesForRendering()) {
                // Submits every entity except the first-person player, with no culling, whereas
                // Minecraft skips entities outside the view frustum or beyond render distance.
                if (e != minecraft.player || mainCamera.isDetached()) entityRenderDispatcher.submit(e, mainCamera, cameraState, partialTick, storage);
            }
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
            Vec3 eye = minecraft.player.getEyePosition(partialTick);
            // Uses a fixed reach of 4.5 blocks, whereas Minecraft takes the reach from the
            // player's block interaction range.
            BlockHitResult hit = minecraft.level.clip(new ClipContext(eye, eye.add(minecraft.player.getViewVector(partialTick).scale(4.5)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, minecraft.player));
            if (hit.getType() == HitResult.Type.BLOCK) {
                LevelRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, new BlockOutlineRenderState(hit.getBlockPos()));
            }
            // Only a detached camera hides the hands here, whereas Minecraft also skips them when
            // the GUI is hidden, in spectator mode or while sleeping.
            if (!mainCamera.isDetached()) {
                itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), storage, minecraft.player, LightCoordsUtil.pack(15, 15));
            }
            lastFrame = storage.render();
        }
        minecraft.gui.extractFrame();
    }
}
