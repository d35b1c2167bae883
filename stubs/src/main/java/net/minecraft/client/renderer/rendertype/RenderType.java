// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

public abstract class RenderType {
}
