// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A sprite's own image (read by the mod through an accessor mixin). */
public class SpriteContents {
    private NativeImage originalImage;

    public SpriteContents(NativeImage originalImage) { this.originalImage = originalImage; }

    public int width() { return originalImage.getWidth(); }

    public int height() { return originalImage.getHeight(); }
}
