package ken.chameleon.client.mixin;

import ken.chameleon.client.DeathClient;
import ken.chameleon.game.Roles;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftKeybindsMixin {

	/**
	 * Mit Rolle oder im Todesmodus werden Klicks auf {@code keyTogglePerspective}
	 * verschluckt, damit die Perspektive nicht gewechselt wird.
	 */
	@Inject(method = "handleKeybinds()V", at = @At("HEAD"))
	private void chameleon$blockPerspective(CallbackInfo ci) {
		Minecraft mc = (Minecraft) (Object) this;
		if (mc.player != null && (Roles.any(mc.player) || DeathClient.active)) {
			// Drains every queued click before vanilla handleKeybinds reads them. The empty body
			// is intended.
			while (mc.options.keyTogglePerspective.consumeClick()) {
			}
		}
	}
}
