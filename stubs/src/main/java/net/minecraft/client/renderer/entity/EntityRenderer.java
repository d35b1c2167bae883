// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer() {}
    protected EntityRenderer(EntityRendererProvider.Context a0) {}
    public abstract S createRenderState();
    public void extractRenderState(T a0, S a1, float a2) { }
    public void submit(S a0, PoseStack a1, SubmitNodeCollector a2, CameraRenderState a3) { }
}
