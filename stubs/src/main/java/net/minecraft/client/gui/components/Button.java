// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
    protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor a0, int a1, int a2, float a3) {}
    protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput a0) {}
}
