// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.input;

public class MouseButtonEvent {
    public double x() { return 0d; }
    public double y() { return 0d; }
}
