/*
 * Returning false from broadcastToPlayer keeps this entity off that viewer's client, so each
 * viewer's list of visible players is filtered here.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Tutorial;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tutorial players see no other players, and players in photo mode are hidden from everyone else. */
@Mixin(Entity.class)
public class TutorialVisibilityMixin {

	@Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
	private void chameleon$tutorialAlone(ServerPlayer viewer, CallbackInfoReturnable<Boolean> cir) {
		Entity self = (Entity) (Object) this;
		// A player always still sees itself, and non-player entities are never affected.
		if (self == viewer || !(self instanceof ServerPlayer other)) return;
		// Either condition is enough: a viewer in the tutorial is sent no other players, and a
		// player in photo mode is sent to nobody but themselves.
		if (Tutorial.is(viewer) || GameLoop.inPhotoMode(other)) {
			cir.setReturnValue(false);
		}
	}
}
