// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.input;

/** A mouse button event at a GUI-scaled position. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
