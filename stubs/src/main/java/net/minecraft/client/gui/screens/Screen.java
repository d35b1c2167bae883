// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.components.Renderable;

/** A screen: keeps its widgets and hands mouse and key events to them. */
public abstract class Screen implements GuiEventListener, Renderable {
    private static final int KEY_ESCAPE = 256;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Host side: the screen is shown at this GUI-scaled size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() { }

    protected void rebuildWidgets() {
        children.clear();
        focused = null;
        init();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() { return children; }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener c : List.copyOf(children)) ((Renderable) c).extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(event, doubleClick)) {
                focused = c;
                dragging = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && focused.mouseDragged(event, dragX, dragY);
    }

    /** Host side: the button is let go, a drag ends. */
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener c : List.copyOf(children))
            if (c.isMouseOver(mouseX, mouseY)) return c.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreenAndShow(null); }
}
