/*
 * Forces isPushable to false at its start for invisible players and for server players in death
 * mode. Other living entities, and visible players who are not dead, fall through to the vanilla
 * result.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.DeathMode;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Invisible or dead players cannot be pushed. */
@Mixin(LivingEntity.class)
public class PlayerNoPushMixin {

	@Inject(method = "isPushable()Z", at = @At("HEAD"), cancellable = true)
	private void chameleon$deathNotPushable(CallbackInfoReturnable<Boolean> cir) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (self instanceof Player p
				&& (p.isInvisible() || p instanceof ServerPlayer sp && DeathMode.is(sp))) {
			cir.setReturnValue(false);
		}
	}
}
