/*
 * Forces flag.xRot back to 0 after every setupAnim so banner flags render still, and writes one
 * info log line on the first call.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.KenChameleon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.banner.BannerFlagModel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Schaltet das Flattern der Banner-Flagge ab.
 */
@Mixin(BannerFlagModel.class)
public class BannerFlagModelMixin {
    @Shadow @Final private ModelPart flag;
    /**
     * Static, so the log line is written only once across all banner models.
     */
    private static boolean chameleon$logged;

    @Inject(method = "setupAnim(Ljava/lang/Float;)V", at = @At("TAIL"))
    private void chameleon$freeze(Float phase, CallbackInfo ci) {
        // setupAnim setzt xRot jedes Mal neu — hier auf 0 zuruecksetzen
        this.flag.xRot = 0.0F;
        if (!chameleon$logged) {
            chameleon$logged = true;
            KenChameleon.LOGGER.info("[Chameleon] Banner-Animation abgeschaltet");
        }
    }
}
