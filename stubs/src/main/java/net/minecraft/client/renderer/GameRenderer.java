// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    public Camera mainCamera() { return null; }
    public RenderTarget mainRenderTarget() { return null; }
}
