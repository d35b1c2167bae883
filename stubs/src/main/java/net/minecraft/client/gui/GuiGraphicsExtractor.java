// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2fStack;

/** One frame of GUI drawing. Draws nothing; keeps the text drawn, the textures blitted and the rectangles filled, in order. */
public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();
    public final List<Identifier> blits = new ArrayList<>();
    /** Each fill as {x0, y0, x1, y1, argb}. */
    public final List<int[]> fills = new ArrayList<>();
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    public void text(Font font, String text, int x, int y, int color) { texts.add(text); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); }

    public void centeredText(Font font, String text, int x, int y, int color) { texts.add(text); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int srcW, int srcH, int texW, int texH, int color) {
        blits.add(texture);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(new int[] {x0, y0, x1, y1, color}); }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) { }

    public void enableScissor(int x0, int y0, int x1, int y1) { }

    public void disableScissor() { }
}
