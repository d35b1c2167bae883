package ken.chameleon.client.mixin;

import ken.chameleon.client.DeathClient;
import ken.chameleon.game.Roles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class GuiKeybindsMixin {

    // Advancements, debug profiling and inventory keys are swallowed during play by
    // consuming their pending click events.
    @Inject(method = "handleKeybinds()V", at = @At("HEAD"))
    private void chameleon$blockAdvancements(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // No player, nothing to block.
        if (mc.player == null) return;
        // Only while the player has a role or death mode is active.
        if (!Roles.any(mc.player) && !DeathClient.active) return;
        // consumeClick is true while queued presses remain; draining them all leaves none for
        // vanilla handleKeybinds, which runs after HEAD.
        while (mc.options.keyAdvancements.consumeClick()) {}
        while (mc.options.keyDebugProfiling.consumeClick()) {}
        while (mc.options.keyInventory.consumeClick()) {}
    }
}
