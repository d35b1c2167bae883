package ken.chameleon.client.mixin;

import ken.chameleon.client.ChameleonKeys;
import ken.chameleon.client.TutorialProgress;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.gui.ControlsHud;
import ken.chameleon.client.gui.PoseWheel;
import ken.chameleon.client.paint.Paint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Input;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerScrollMixin {

	@Shadow @Final
	private Minecraft minecraft;

	/**
	 * The order of checks sets priority: pose wheel, tool size, open screen, zoom. notifyScroll
	 * sees every scroll, including swallowed ones.
	 */
	@Inject(method = "onScroll(JDD)V", at = @At("HEAD"), cancellable = true)
	private void chameleon$onScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
		ControlsHud.notifyScroll(yOffset);
		// Pose-Wheel offen: Scrollen blättert die Posenseiten.
		if (PoseWheel.isOpen()) {
			PoseWheel.scrollPage(yOffset);
			ci.cancel();
			return;
		}
		// Pinsel/Radierer: Größen-Taste oder Shift im Stand + Scrollen ändert die Werkzeuggröße.
		if (Paint.mode
				&& (Paint.tool == Paint.Tool.BRUSH || Paint.tool == Paint.Tool.ERASER)
				&& (ChameleonKeys.BRUSH_SIZE.isDown() || chameleon$sizeShift())) {
			// Only the sign of yOffset counts, so each scroll event changes the size by at most one
			// step; a zero offset changes nothing.
			Paint.adjustToolSize((int) Math.signum(yOffset));
			ci.cancel();
			return;
		}
		// Offener Screen scrollt normal.
		if (minecraft.gui.screen() != null) return;
		if (OrbitCamera.isActive()) {
			// Zoom erst nach dem entsprechenden Tutorial-Schritt.
			if (!TutorialProgress.unlocked(1, 1)) {
				ci.cancel();
				return;
			}
			TutorialProgress.onScroll(yOffset);
			OrbitCamera.addZoom(yOffset);
			ci.cancel();
		}
	}

	/**
	 * Malmodus: Mausklicks ohne offenen Screen werden nicht an das Spiel weitergegeben.
	 */
	@Inject(method = "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
			at = @At("HEAD"), cancellable = true)
	private void chameleon$paintClicks(long window, MouseButtonInfo event, int action, CallbackInfo ci) {
		// Only without a screen, so GUI buttons stay clickable in paint mode.
		if (Paint.mode && minecraft.gui.screen() == null) {
			ci.cancel();
		}
	}

	// Shift zählt nur, wenn der Spieler steht und keine Bewegungstasten drückt.
	@Unique
	private boolean chameleon$sizeShift() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || !chameleon$rawShift(mc)) {
			return false;
		}
		Input input = mc.player.input.keyPresses;
		boolean walking = input.forward() || input.backward() || input.left() || input.right();
		// 1.0E-4 is a squared speed, about 0.01 blocks per tick horizontally.
		return !walking && mc.player.getDeltaMovement().horizontalDistanceSqr() < 1.0E-4;
	}

	// Linke oder rechte Shift-Taste, direkt am Fenster abgefragt.
	@Unique
	private boolean chameleon$rawShift(Minecraft mc) {
		long handle = mc.getWindow().handle();
		// This reads the physical keys regardless of the sneak key binding.
		return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
				|| GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
	}

	/**
	 * Im Malmodus wird die Maus nicht gefangen, außer das Greifen ist erlaubt.
	 */
	@Inject(method = "grabMouse", at = @At("HEAD"), cancellable = true)
	private void chameleon$blockGrab(CallbackInfo ci) {
		if (Paint.mode && !Paint.allowGrab) {
			ci.cancel();
		}
	}
}
