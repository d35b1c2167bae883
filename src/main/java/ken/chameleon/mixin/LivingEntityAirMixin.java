/*
 * Holds a role player's breath supply steady by cutting short the air decrease before vanilla code
 * runs; other entities lose air normally.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.Roles;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Role players never lose air. */
@Mixin(LivingEntity.class)
public class LivingEntityAirMixin {

	@Inject(method = "decreaseAirSupply(I)I", at = @At("HEAD"), cancellable = true)
	private void chameleon$noAirLoss(int air, CallbackInfoReturnable<Integer> cir) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (self instanceof Player && Roles.any(self)) {
			// Returning the incoming value means the caller stores the same air level, so air at
			// 120 stays at 120 underwater.
			cir.setReturnValue(air);
		}
	}
}
