package ken.chameleon.client.mixin;

import ken.chameleon.client.DeathClient;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class GlowMixin {

    /**
     * Compared squared, so 3 blocks becomes 9.
     */
    private static final double GLOW_MIN_DIST = 3.0;

    // Seekers always glow; hiders glow only if glowVerstecker is set and they are not too
    // close to the camera.
    @Inject(method = "shouldEntityAppearGlowing(Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void chameleon$deathGlow(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Non-living entities and disallowed glow fall through to vanilla.
        if (!DeathClient.glowAllowed() || !(entity instanceof LivingEntity le)) return;
        if (Sucher.is(le)) { cir.setReturnValue(true); return; }            // blue — read in getTeamColor
        if (!DeathClient.glowVerstecker || !Verstecker.isRenderedAsVerstecker(le)) return;
        // Closer than GLOW_MIN_DIST to the camera: no outline.
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        // Within range nothing is forced; vanilla decides.
        if (entity.position().distanceToSqr(camera.position()) < GLOW_MIN_DIST * GLOW_MIN_DIST) return;
        cir.setReturnValue(true);                                          // red — read in getTeamColor
    }
}
