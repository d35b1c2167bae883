// Stand-in for Minecraft (not the real code): the submits of one order of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SubmitNodeCollection implements OrderedSubmitNodeCollector {
    public final CustomFeatureRenderer.Storage alwaysOnTop = new CustomFeatureRenderer.Storage();
    private final CustomFeatureRenderer.Storage customGeometry = new CustomFeatureRenderer.Storage();
    private final List<RenderType> models = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        customGeometry.submit(new CustomFeatureRenderer.Submit(poseStack.last().copy(), type, renderer));
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int color,
            TextureAtlasSprite sprite, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // Keeps only the render type and drops model, pose, light and colours; Minecraft's
        // collection stores the whole submit for drawing.
        models.add(type);
    }

    /** Stand-in: draws this order (models, custom geometry, then always-on-top) and notes the render types. */
    public void render(List<RenderType> drawn) {
        drawn.addAll(models);
        models.clear();
        customGeometry.render(drawn);
        alwaysOnTop.render(drawn);
    }
}
