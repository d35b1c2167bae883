/*
 * Adds the mod's HUD overlays after vanilla's HUD render-state extraction. Each overlay gets the
 * same GuiGraphicsExtractor, and they are called one after another in a fixed order: heartbeat,
 * game HUD, pose wheel, paint toolbar, controls box, sidebar, tutorial, spawn return, block
 * warnings, hit indicator, camera frame and photo feed.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.Heartbeat;
import ken.chameleon.client.PhotoCapture;
import ken.chameleon.client.gui.BlockWarnings;
import ken.chameleon.client.gui.CameraFrame;
import ken.chameleon.client.gui.ControlsHud;
import ken.chameleon.client.gui.GameHud;
import ken.chameleon.client.gui.HitIndicator;
import ken.chameleon.client.gui.PaintUi;
import ken.chameleon.client.gui.PoseWheel;
import ken.chameleon.client.gui.Sidebar;
import ken.chameleon.client.gui.SpawnReturn;
import ken.chameleon.client.gui.TutorialHud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class HudMixin {

    /**
     * TAIL runs these after vanilla has extracted its own HUD elements for the frame.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
            at = @At("TAIL"))
    private void chameleon$renderOverlays(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
        // No check is made here, so every overlay's render call runs each time the HUD is
        // extracted.
        Heartbeat.render(g);
        GameHud.render(g);
        PoseWheel.render(g);
        // Hider paint toolbar.
        PaintUi.render(g);
        ControlsHud.render(g);   // quick-reference key box
        Sidebar.render(g);       // role-relevant info
        TutorialHud.render(g, Minecraft.getInstance());            // tutorial tip
        SpawnReturn.render(g);   // return button on the spawn overlay
        BlockWarnings.render(g);  // block warnings
        HitIndicator.render(g);  // hit indicator
        CameraFrame.render(g);   // camera framing overlay
        // Photo feed.
        PhotoCapture.render(g);
    }
}
