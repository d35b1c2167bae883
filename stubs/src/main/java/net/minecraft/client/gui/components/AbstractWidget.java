// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;

/** A widget: a rectangle with a message; the left button clicks and drags it. */
public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    public boolean active = true;
    public boolean visible = true;
    /**
     * Position and size are fixed at construction in this stub, while Minecraft's widgets can be
     * moved and resized through setters.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean isHovered() { return hovered; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        hovered = within(mouseX, mouseY);
        extractWidgetRenderState(g, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return active && visible && within(mouseX, mouseY); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        // No click sound is played here, unlike Minecraft, which plays one just before onClick.
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (event.button() != 0) return false;
        onDrag(event, dragX, dragY);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) { }

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) { }

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, message);
    }

    private boolean within(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
}
