// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    public double getScaledXPos(Window a0) { return 0d; }
    public double getScaledYPos(Window a0) { return 0d; }
    public void grabMouse() { }
    public boolean isMouseGrabbed() { return false; }
    public void releaseMouse() { }
    public double xpos() { return 0d; }
    public double ypos() { return 0d; }
}
