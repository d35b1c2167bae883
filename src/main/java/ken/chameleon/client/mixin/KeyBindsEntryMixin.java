/*
 * After each Controls-list key entry is built, its change button is disabled when the mapping's
 * category is DEBUG, so those keys cannot be rebound from that screen.
 */
package ken.chameleon.client.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Options → Controls: debug keys are not assignable. */
@Mixin(KeyBindsList.KeyEntry.class)
public class KeyBindsEntryMixin {

    @Shadow @Final private KeyMapping key;
    @Shadow @Final private Button changeButton;

    /**
     * TAIL ensures the constructor has already assigned the shadowed final fields before they are
     * read.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void chameleon$lockDebugKeys(CallbackInfo ci) {
        if (key.getCategory() == KeyMapping.Category.DEBUG) {
            changeButton.active = false;
        }
    }
}
