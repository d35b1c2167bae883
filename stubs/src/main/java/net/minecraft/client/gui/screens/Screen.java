// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.components.Renderable;

public abstract class Screen implements GuiEventListener, Renderable {
    protected Screen() {}
    protected Font font;
    public int height;
    protected Minecraft minecraft;
    public int width;
    protected Screen(Component a0) {}
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T a0) { return null; }
    public void extractBackground(GuiGraphicsExtractor a0, int a1, int a2, float a3) { }
    public void extractRenderState(GuiGraphicsExtractor a0, int a1, int a2, float a3) { }
    protected void init() { }
    public boolean isPauseScreen() { return false; }
    public boolean keyPressed(KeyEvent a0) { return false; }
    public boolean mouseClicked(MouseButtonEvent a0, boolean a1) { return false; }
    public boolean mouseScrolled(double a0, double a1, double a2, double a3) { return false; }
    public void onClose() { }
    protected void rebuildWidgets() { }
    public boolean shouldCloseOnEsc() { return false; }
}
