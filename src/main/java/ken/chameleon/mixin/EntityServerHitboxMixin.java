/*
 * Replaces the server-side bounding box of any player whose body counts as a hider's under
 * Verstecker.hasHiderBody. That covers hiders outside the lobby, players at the hider scale, and
 * lobby players not in seeker mode. The client keeps its own vanilla box.
 */
package ken.chameleon.mixin;

import ken.chameleon.game.Verstecker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the server, players with a hider body get a tiny bounding box.
 */
@Mixin(Entity.class)
public class EntityServerHitboxMixin {

	@Inject(method = "makeBoundingBox(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/AABB;",
			at = @At("HEAD"), cancellable = true)
	private void chameleon$serverMiniBox(Vec3 pos, CallbackInfoReturnable<AABB> cir) {
		Entity self = (Entity) (Object) this;
		// Returns early for non-players, for an entity with no level yet, and on the client, so
		// only the server's box ever changes.
		if (!(self instanceof Player player) || self.level() == null || self.level().isClientSide()) return;

		if (!Verstecker.hasHiderBody(player)) return;

		// 0.1 wide, 0.3 tall
		double r = 0.05;
		// The box is centred on pos horizontally and starts at its y; for example, pos (10, 64,
		// 10) gives x and z from 9.95 to 10.05 and y from 64 to 64.3.
		cir.setReturnValue(new AABB(pos.x - r, pos.y, pos.z - r, pos.x + r, pos.y + 0.3, pos.z + r));
	}
}
