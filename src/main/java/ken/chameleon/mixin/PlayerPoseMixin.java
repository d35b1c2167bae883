/*
 * Takes over the per-tick pose update for game players. A hider body is pinned to standing, and a
 * sneaking seeker on the ground is laid into the swimming pose. Every other case runs the vanilla
 * pose logic.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Players with a hider body always stand. A seeker sneaking on the ground is put into the
 * swimming pose.
 */
@Mixin(Player.class)
public class PlayerPoseMixin {

	@Inject(method = "updatePlayerPose()V", at = @At("HEAD"), cancellable = true)
	private void chameleon$keepStanding(CallbackInfo ci) {
		Player self = (Player) (Object) this;
		if (Verstecker.hasHiderBody(self)) {
			self.setPose(Pose.STANDING);
			// Cancelling skips the vanilla choice, which would otherwise switch a sneaking hider
			// to crouching.
			ci.cancel();
			return;
		}
		// Lobby seeker mode counts like the seeker role; a player already swimming falls through
		// to vanilla handling.
		if ((Sucher.is(self) || Lobby.isSucherMode(self))
				&& self.isShiftKeyDown() && self.onGround() && !self.isSwimming()) {
			self.setPose(Pose.SWIMMING);
			ci.cancel();
		}
	}
}
