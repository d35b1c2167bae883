// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import java.util.function.Consumer;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

public class Screenshot {
    /** Nothing is drawn, so the shot is a blank opaque (black) image of the window's size, handed over at once. */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        Window w = Minecraft.getInstance().getWindow();
        NativeImage img = new NativeImage(w.getWidth(), w.getHeight(), false);
        img.fillRect(0, 0, img.getWidth(), img.getHeight(), 0xFF000000);
        callback.accept(img);
    }
}
