package ken.chameleon.client.mixin;

import ken.chameleon.client.Freecam;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.gui.PoseWheel;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mouse input for the local player goes to Freecam, the pose wheel or the orbit camera
 * instead of rotating the player body.
 */
@Mixin(Entity.class)
public class EntityTurnMixin {

    @Inject(method = "turn(DD)V", at = @At("HEAD"), cancellable = true)
    private void chameleon$orbitTurn(double dx, double dy, CallbackInfo ci) {
        // Other entities keep vanilla turning.
        if ((Object) this != Minecraft.getInstance().player) return;
        // Priority order: Freecam, then pose wheel, then orbit camera; the first active one takes
        // the mouse delta.
        if (Freecam.active()) {
            // Own camera entity: player body stays untouched.
            Freecam.addRotation(dx, dy);
            ci.cancel();
        } else if (PoseWheel.isOpen()) {
            PoseWheel.addMouse(dx, dy);
            ci.cancel();
        } else if (OrbitCamera.isActive()) {
            OrbitCamera.addRotation(dx, dy);
            ci.cancel();
        }
    }
}
