/*
 * Moves the sound listener to the eye position of the orbit camera's spectate target while that
 * target is alive, otherwise to the local player's eyes. The vanilla forward and up vectors are
 * kept. Without a player or level, or while Freecam is active, the transform passes through
 * unchanged.
 */
package ken.chameleon.client.mixin;

import com.mojang.blaze3d.audio.Listener;
import com.mojang.blaze3d.audio.ListenerTransform;

import ken.chameleon.client.Freecam;
import ken.chameleon.client.camera.OrbitCamera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Listener.class)
public class SoundListenerMixin {

	/** Hörposition an die Augen des Spielers bzw. des beobachteten Ziels legen, außer in der Freecam. */
	@ModifyVariable(method = "setTransform", at = @At("HEAD"), argsOnly = true)
	private ListenerTransform chameleon$earAtBody(ListenerTransform t) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || Freecam.active()) return t;

		Entity focus = (OrbitCamera.spectateTarget != null && OrbitCamera.spectateTarget.isAlive())
				? OrbitCamera.spectateTarget : mc.player;
		// The partial tick interpolates the eye position between ticks, matching the rendered
		// frame.
		float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
		Vec3 ear = focus.getEyePosition(partial);
		return new ListenerTransform(ear, t.forward(), t.up());
	}
}
