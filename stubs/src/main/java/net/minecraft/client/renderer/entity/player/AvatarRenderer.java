// Stand-in for Minecraft (not the real code): renders players (the player model with the player's skin).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<AvatarlikeEntity extends Avatar> extends LivingEntityRenderer<AvatarlikeEntity, AvatarRenderState, EntityModel<AvatarRenderState>> {
    public AvatarRenderer(EntityRendererProvider.Context context) {
        // The model here is an empty anonymous one; Minecraft uses the player model, slim or wide
        // per skin.
        super(context, new EntityModel<>() {}, 0.5F);
    }

    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public void extractRenderState(AvatarlikeEntity entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.skin = entity instanceof AbstractClientPlayer p ? p.getSkin() : DefaultPlayerSkin.get(entity.getUUID());
    }

    public Identifier getTextureLocation(AvatarRenderState state) { return state.skin.body().texturePath(); }

    @Override
    protected void scale(AvatarRenderState state, PoseStack poseStack) { poseStack.scale(0.9375F, 0.9375F, 0.9375F); }
}
