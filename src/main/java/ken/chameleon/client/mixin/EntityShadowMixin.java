/*
 * Sets the shadow radius to 0 for avatar render states flagged as hider or lobby mode 1, reading
 * those flags through HiderRenderStateAccess. Every other state keeps vanilla's radius.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.render.HiderRenderStateAccess;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public class EntityShadowMixin {

    // Hiders and lobby mode 1: no shadow under the player.
    @Inject(method = "getShadowRadius(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)F",
            at = @At("HEAD"), cancellable = true)
    private void chameleon$noHiderShadow(EntityRenderState state, CallbackInfoReturnable<Float> cir) {
        // Non-avatar states return before the cast, which is only made on avatar states.
        if (!(state instanceof AvatarRenderState)) return;
        HiderRenderStateAccess acc = (HiderRenderStateAccess) state;
        if (acc.kenchameleon$isVerstecker() || acc.kenchameleon$lobbyMode() == 1) cir.setReturnValue(0f);
    }
}
