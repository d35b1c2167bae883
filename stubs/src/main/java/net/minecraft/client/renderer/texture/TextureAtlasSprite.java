// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public SpriteContents contents() { return null; }
    public float getU0() { return 0f; }
    public float getU1() { return 0f; }
    public float getV0() { return 0f; }
    public float getV1() { return 0f; }
}
