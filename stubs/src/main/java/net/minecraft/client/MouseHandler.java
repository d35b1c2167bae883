// Stand-in for Minecraft (not the real code): the mouse; the stand-in device calls press, scroll and move as the window would.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private boolean mouseGrabbed;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        center();
    }

    /** Stand-in device: presses or releases a mouse button (GLFW 0 left, 1 right, 2 middle). */
    public void press(int button, boolean down) {
        GLFW.setMouseButton(button, down);
        onButton(minecraft.getWindow().handle(), new MouseButtonInfo(button, 0), down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
    }

    /** Stand-in device: turns the wheel by {@code amount} notches (positive = away from the user). */
    public void scroll(double amount) { onScroll(minecraft.getWindow().handle(), 0, amount); }

    /** Stand-in device: moves the cursor to a window pixel; while grabbed the move turns the player. */
    public void moveTo(double x, double y) { onMove(minecraft.getWindow().handle(), x, y); }

    private void onButton(long window, MouseButtonInfo info, int action) {
        boolean press = action == GLFW.GLFW_PRESS;
        heldButton = press ? info.button() : -1;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), info);
            if (press) screen.mouseClicked(event, false);
            else screen.mouseReleased(event);
            return;
        }
        if (press && !mouseGrabbed) grabMouse();
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    private void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        // With no screen open, the wheel does nothing here, unlike Minecraft, where it changes the
        // selected hotbar slot.
        if (screen != null) screen.mouseScrolled(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), xOffset, yOffset);
    }

    private void onMove(long window, double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        Window w = minecraft.getWindow();
        if (screen != null) {
            if (heldButton >= 0) {
                double sx = (double) w.getGuiScaledWidth() / w.getWidth(), sy = (double) w.getGuiScaledHeight() / w.getHeight();
                screen.mouseDragged(new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), new MouseButtonInfo(heldButton, 0)), dx * sx, dy * sy);
            }
        } else if (mouseGrabbed && minecraft.player != null) {
            // The raw pixel movement goes straight to the player here, with none of the mouse
            // sensitivity scaling or smoothing that Minecraft applies.
            minecraft.player.turn(dx, dy);
        }
    }

    public void grabMouse() {
        if (mouseGrabbed) return;
        mouseGrabbed = true;
        center();
    }

    public void releaseMouse() {
        if (!mouseGrabbed) return;
        mouseGrabbed = false;
        center();
    }

    private void center() {
        xpos = minecraft.getWindow().getWidth() / 2.0;
        ypos = minecraft.getWindow().getHeight() / 2.0;
    }

    public boolean isMouseGrabbed() { return mouseGrabbed; }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public double getScaledXPos(Window window) { return xpos * window.getGuiScaledWidth() / window.getWidth(); }
    public double getScaledYPos(Window window) { return ypos * window.getGuiScaledHeight() / window.getHeight(); }
}
