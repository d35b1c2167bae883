// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The GUI layer: the HUD, the open screen, and the last frame drawn (with its text). */
public class Gui {
    public Hud hud = new Hud();
    private Screen screen;
    private GuiGraphicsExtractor lastFrame;

    public Screen screen() { return screen; }

    /** Host side (Minecraft.setScreenAndShow): opens a screen at the window's GUI size, or closes it with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        Minecraft mc = Minecraft.getInstance();
        screen.init(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /** Called by the client tick each frame; vanilla's own GUI keys have nothing to open here. */
    public void handleKeybinds() { }

    /** Host side, each frame: the HUD, then the open screen, into a fresh frame that is kept as the last one. */
    public GuiGraphicsExtractor extractFrame() {
        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        hud.extractRenderState(g, mc.getDeltaTracker());
        if (screen != null) {
            int mx = (int) mc.mouseHandler.getScaledXPos(window), my = (int) mc.mouseHandler.getScaledYPos(window);
            float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            screen.extractBackground(g, mx, my, pt);
            screen.extractRenderState(g, mx, my, pt);
        }
        return lastFrame = g;
    }

    /** The frame extracted last, or null before the first. */
    public GuiGraphicsExtractor lastFrame() { return lastFrame; }
}
