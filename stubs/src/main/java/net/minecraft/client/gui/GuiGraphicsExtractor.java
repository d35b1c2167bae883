// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.resources.Identifier;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public void blit(RenderPipeline a0, Identifier a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12) { }
    public void centeredText(Font a0, String a1, int a2, int a3, int a4) { }
    public void disableScissor() { }
    public void enableScissor(int a0, int a1, int a2, int a3) { }
    public void fill(int a0, int a1, int a2, int a3, int a4) { }
    public void fillGradient(int a0, int a1, int a2, int a3, int a4, int a5) { }
    public int guiHeight() { return 0; }
    public int guiWidth() { return 0; }
    public Matrix3x2fStack pose() { return null; }
    public void text(Font a0, String a1, int a2, int a3, int a4) { }
    public void text(Font a0, String a1, int a2, int a3, int a4, boolean a5) { }
}
