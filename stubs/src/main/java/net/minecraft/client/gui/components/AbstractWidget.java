// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;

public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    protected AbstractWidget() {}
    public boolean active;
    public boolean visible;
    public AbstractWidget(int a0, int a1, int a2, int a3, Component a4) {}
    protected void defaultButtonNarrationText(NarrationElementOutput a0) { }
    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor a0, int a1, int a2, float a3);
    public int getHeight() { return 0; }
    public Component getMessage() { return null; }
    public int getWidth() { return 0; }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public boolean isHovered() { return false; }
    public void onClick(MouseButtonEvent a0, boolean a1) { }
    protected void onDrag(MouseButtonEvent a0, double a1, double a2) { }
    public void setMessage(Component a0) { }
    protected abstract void updateWidgetNarration(NarrationElementOutput a0);
}
