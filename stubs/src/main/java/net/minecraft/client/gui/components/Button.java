// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    /**
     * This button has no press action, so clicking it does nothing, unlike Minecraft's Button.
     */
    public Button(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { }

    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
