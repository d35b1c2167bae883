// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;
import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    protected DynamicTexture() {}
    public DynamicTexture(Supplier<String> a0, NativeImage a1) {}
    public NativeImage getPixels() { return null; }
    public void upload() { }
}
