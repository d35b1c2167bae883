// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.input;

/** Which mouse button (GLFW number, 0 = left) with which modifier bits. */
public record MouseButtonInfo(int button, int modifiers) {
}
