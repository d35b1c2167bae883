// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

/** A sprite; in the stand-in each sprite fills its own atlas, so its UV run 0..1. */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) { this.contents = contents; }

    public SpriteContents contents() { return contents; }

    public float getU0() { return 0f; }

    public float getU1() { return 1f; }

    public float getV0() { return 0f; }

    public float getV1() { return 1f; }
}
