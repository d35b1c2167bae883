package ken.chameleon.mixin;

import ken.chameleon.game.DeathMode;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Roles;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Tutorial;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decides player-vs-player collision once either player takes part in the game.
 */
@Mixin(Entity.class)
public class PlayerCollisionMixin {

	/**
	 * Both collision directions share one check, so the answer is the same from either player.
	 */
	@Inject(method = "canCollideWith", at = @At("HEAD"), cancellable = true)
	private void chameleon$collide(Entity other, CallbackInfoReturnable<Boolean> cir) {
		chameleon$check((Entity) (Object) this, other, cir);
	}

	@Inject(method = "canBeCollidedWith", at = @At("HEAD"), cancellable = true)
	private void chameleon$collidedWith(Entity other, CallbackInfoReturnable<Boolean> cir) {
		chameleon$check((Entity) (Object) this, other, cir);
	}

	private static void chameleon$check(Entity self, Entity other, CallbackInfoReturnable<Boolean> cir) {
		// Pairs that are not two players keep the vanilla result.
		if (!(self instanceof Player selfPlayer) || !(other instanceof Player otherPlayer)) return;
		// vanilla behaviour when neither player takes part in the game
		if (!chameleon$inGame(selfPlayer) && !chameleon$inGame(otherPlayer)) return;
		// only two active seekers collide with each other
		cir.setReturnValue(chameleon$activeSeeker(selfPlayer) && chameleon$activeSeeker(otherPlayer));
	}

	/** a seeker outside the lobby that is neither dead nor in the tutorial */
	private static boolean chameleon$activeSeeker(Player p) {
		return Sucher.is(p)
				&& !Lobby.is(p)
				&& !chameleon$dead(p)
				&& !chameleon$tutorial(p);
	}

	/** the tutorial state is only checked for server players */
	private static boolean chameleon$tutorial(Player p) {
		// On clients this is always false.
		return p instanceof ServerPlayer serverPlayer && Tutorial.is(serverPlayer);
	}

	private static boolean chameleon$inGame(Player p) {
		// A dead player or one in the lobby counts as taking part even without a role.
		return Roles.any(p) || chameleon$dead(p) || Lobby.is(p);
	}

	/** server: death mode; client: invisible without a role */
	private static boolean chameleon$dead(Player p) {
		// On the client, invisibility without a role is used as the death signal.
		return p instanceof ServerPlayer serverPlayer
				? DeathMode.is(serverPlayer)
				: p.hasEffect(MobEffects.INVISIBILITY) && !Roles.any(p);
	}
}
