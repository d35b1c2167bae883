// Stand-in for Minecraft (not the real code): takes an entity's state for a frame and submits what it would draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        state.shadowRadius = getShadowRadius(state);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // Light is fixed at full here; Minecraft reads block and sky light at the entity.
        state.lightCoords = LightCoordsUtil.pack(15, 15);
        state.outlineColor = Minecraft.getInstance().shouldEntityAppearGlowing(entity) ? entity.getTeamColor() : 0;
        state.nameTag = null;
    }

    protected float getShadowRadius(S state) { return shadowRadius; }

    /**
     * Empty body: Minecraft submits the name tag here.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) { }
}
