// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.world.entity.Avatar;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class AvatarRenderer<AvatarlikeEntity extends Avatar> extends LivingEntityRenderer<AvatarlikeEntity, AvatarRenderState, EntityModel<AvatarRenderState>> {
    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }
}
