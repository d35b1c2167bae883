/*
 * Replaces the vanilla player tab list with TabList's own drawing whenever TabList.active() is
 * true, passing the same graphics and width and cancelling vanilla extraction. When it is false,
 * vanilla rendering runs unchanged.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.gui.TabList;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {

	@Inject(
		method = "extractRenderState",
		at = @At("HEAD"),
		cancellable = true
	)
	private void chameleon$customTab(GuiGraphicsExtractor graphics, int width,
			Scoreboard scoreboard, Objective objective, CallbackInfo ci) {
		if (!TabList.active()) return;
		TabList.render(graphics, width);
		ci.cancel();
	}
}
