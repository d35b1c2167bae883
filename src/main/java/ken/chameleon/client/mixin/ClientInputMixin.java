/*
 * Cancels hasForwardImpulse at HEAD with true while the orbit camera is active and any movement
 * input exists; otherwise vanilla's own check runs.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.camera.OrbitCamera;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bei aktiver Orbit-Kamera zaehlt jede Bewegungsrichtung als Vorwaerts-Impuls,
 * sodass in jede Richtung gesprintet werden kann.
 */
@Mixin(ClientInput.class)
public class ClientInputMixin {
    @Shadow protected Vec2 moveVector;

    @Inject(method = "hasForwardImpulse", at = @At("HEAD"), cancellable = true)
    private void chameleon$anyDirectionSprint(CallbackInfoReturnable<Boolean> cir) {
        // Input on either axis beyond 1e-5 counts, e.g. a pure strafe with x = 1 and y = 0 returns
        // true; a null or zero vector falls through to vanilla.
        if (OrbitCamera.isActive() && moveVector != null
                && (Math.abs(moveVector.x) > 1.0E-5F || Math.abs(moveVector.y) > 1.0E-5F)) {
            cir.setReturnValue(true);
        }
    }
}
