// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;
import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory; it owns the image and closes it. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) { this.pixels = pixels; }

    public NativeImage getPixels() { return pixels; }

    public void upload() { }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
