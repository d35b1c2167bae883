// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;

/** The in-game HUD: the overlay (action bar) message for 60 frames, and the player list. */
public class Hud {
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private Component overlayMessage;
    private int overlayTime;

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayTime = 60;
    }

    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (overlayTime > 0) {
            overlayTime--;
            g.centeredText(mc.font, overlayMessage.getString(), g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
        }
        tabList.extractRenderState(g, g.guiWidth(), mc.level == null ? null : mc.level.getScoreboard(), null);
    }
}
