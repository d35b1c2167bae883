// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
    public int height() { return 0; }
    public int width() { return 0; }
}
