/*
 * Overrides the outline color from getTeamColor for living entities while DeathClient allows glow:
 * 0x3060FF for seekers and 0xFF3030 for entities rendered as hiders. Everything else keeps the
 * vanilla team color.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.DeathClient;
import ken.chameleon.client.gui.GameHud;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Outline colors client-side: Seeker = blue, Hider = red.
 */
@Mixin(Entity.class)
public class GlowColorMixin {

    @Inject(method = "getTeamColor()I", at = @At("HEAD"), cancellable = true)
    private void chameleon$glowColor(CallbackInfoReturnable<Integer> cir) {
        // Non-living entities, or glow not allowed, fall through to vanilla.
        if (!DeathClient.glowAllowed() || !((Object) this instanceof LivingEntity le)) return;
        // The seeker check comes first, so seekers stay blue even in phase 3.
        if (Sucher.is(le)) { cir.setReturnValue(0x3060FF); return; }          // blue
        // Phase 3: no color for hiders.
        if (GameHud.phase == 3) return;
        // Hider (rendered as hider): red outline.
        if (DeathClient.glowVerstecker && Verstecker.isRenderedAsVerstecker(le)) cir.setReturnValue(0xFF3030);
    }
}
