/*
 * Cancels both experience methods at their start for any player holding a role, so neither points
 * nor levels are added.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.Roles;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Players with a role gain no experience. */
@Mixin(Player.class)
public class PlayerXpMixin {

	/**
	 * One handler serves both targets because each takes a single int and returns void.
	 */
	@Inject(method = {"giveExperiencePoints(I)V", "giveExperienceLevels(I)V"},
			at = @At("HEAD"), cancellable = true)
	private void chameleon$noXp(int amount, CallbackInfo ci) {
		if (Roles.any((Player) (Object) this)) {
			ci.cancel();
		}
	}
}
