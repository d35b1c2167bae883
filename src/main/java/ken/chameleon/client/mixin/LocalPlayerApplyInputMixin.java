/*
 * After vanilla applyInput, and only while the orbit camera is active, turns the player's strafe
 * and forward input into movement relative to the camera. While the paint lock or a snap is
 * active, all input is cleared instead. Otherwise the input is rotated by the orbit yaw and the
 * body and head are turned to face the walking direction, leaving only forward input. For a hider
 * body that would collide after turning but not before, the player is first nudged sideways in
 * small steps. If no free spot is found, they keep their current yaw and walk forward.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.SnapManager;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.model.HiderHitbox;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerApplyInputMixin {

	@Inject(method = "applyInput", at = @At("TAIL"))
	private void chameleon$cameraRelativeMovement(CallbackInfo ci) {
		if (!OrbitCamera.isActive()) {
			return;
		}
		LivingEntity self = (LivingEntity) (Object) this;
		// Malmodus: keine Bewegung.
		if (Paint.movementLocked) {
			self.xxa = 0f;
			self.zza = 0f;
			return;
		}
		if (SnapManager.active()) {
			self.xxa = 0f;
			self.zza = 0f;
			return;
		}

		float orbitYaw = OrbitCamera.yaw();
		float xxa = self.xxa;
		float zza = self.zza;
		if (xxa == 0f && zza == 0f) {
			return;
		}

		// Eingabe in Kamerarichtung drehen und daraus die Laufrichtung bestimmen.
		double r = Math.toRadians(orbitYaw);
		double x = xxa * Math.cos(r) - zza * Math.sin(r);
		double z = zza * Math.cos(r) + xxa * Math.sin(r);
		float yaw = (float) Math.toDegrees(Math.atan2(-x, z));
		// Eingabestärke auf 1 begrenzen.
		float strength = Math.min(1f, (float) Math.sqrt(xxa * xxa + zza * zza));

		// Hüllenkörper in der neuen Richtung blockiert, in der alten frei:
		// in kleinen Schritten seitlich freischieben.
		if (Verstecker.hasHiderBody(self) && chameleon$blocked(self, yaw, self.getX(), self.getZ())
				&& !chameleon$blocked(self, self.getYRot(), self.getX(), self.getZ())) {
			// Up to eight distances from 1/16 to 1/2 block are tried. At each distance the axis
			// directions come before the diagonals, and the first free spot wins.
			double[][] slide = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
			boolean freed = false;
			for (int step = 1; step <= 8 && !freed; step++) {
				double d = step / 16.0;
				for (double[] s : slide) {
					double nx = self.getX() + s[0] * d;
					double nz = self.getZ() + s[1] * d;
					if (!chameleon$blocked(self, yaw, nx, nz)) {
						self.setPos(nx, self.getY(), nz);
						freed = true;
						break;
					}
				}
			}
			if (!freed) {
				// Kein freier Platz: ohne Drehung weiterlaufen.
				self.xxa = 0f;
				self.zza = strength;
				return;
			}
		}
		// Körper in Laufrichtung drehen und nur vorwärts laufen.
		self.setYRot(yaw);
		self.setYBodyRot(yaw);
		self.setYHeadRot(yaw);
		self.xxa = 0f;
		self.zza = strength;
	}

	/**
	 * Each world box is shrunk by 0.02 before the collision test, so merely touching a surface
	 * does not count as blocked.
	 */
	@Unique
	private static boolean chameleon$blocked(LivingEntity player, float yaw, double x, double z) {
		for (AABB box : HiderHitbox.worldBoxes(x, player.getY(), z, yaw)) {
			if (!player.level().noCollision(player, box.deflate(0.02))) {
				return true;
			}
		}
		return false;
	}
}
