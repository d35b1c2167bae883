// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import java.util.function.Consumer;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.pipeline.RenderTarget;

public class Screenshot {
    public static void takeScreenshot(RenderTarget a0, Consumer<NativeImage> a1) { }
}
