// Stand-in for Minecraft (not the real code): finds each entity's renderer and has it submit the entity for a frame.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private AvatarRenderer<Avatar> playerRenderer;

    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        if (entity instanceof Avatar) {
            // One renderer serves every avatar here; Minecraft keeps one per player model type.
            if (playerRenderer == null) playerRenderer = new AvatarRenderer<>(context);
            return playerRenderer;
        }
        return renderers.computeIfAbsent(entity.getType(), t -> {
            EntityRendererProvider<?> provider = EntityRendererRegistry.provider(t);
            return provider == null ? null : provider.create(context);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submit(Entity entity, Camera camera, CameraRenderState cameraState, float partialTick, SubmitNodeCollector collector) {
        EntityRenderer renderer = getRenderer(entity);
        // An entity type with no registered provider gets null and is skipped; Minecraft builds
        // every renderer on resource reload.
        if (renderer == null) return;
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) (state.x - camera.position().x), (float) (state.y - camera.position().y), (float) (state.z - camera.position().z));
        renderer.submit(state, poseStack, collector, cameraState);
    }
}
