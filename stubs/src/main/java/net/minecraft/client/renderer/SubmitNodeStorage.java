// Stand-in for Minecraft (not the real code): collects a frame's submits by order, then "draws" them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final Map<Integer, SubmitNodeCollection> orders = new TreeMap<>();

    public SubmitNodeCollection order(int order) { return orders.computeIfAbsent(order, o -> new SubmitNodeCollection()); }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, type, renderer);
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int color,
            TextureAtlasSprite sprite, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        order(0).submitModel(model, state, poseStack, type, light, overlay, color, sprite, outlineColor, crumbling);
    }

    /** Draws everything in order and returns the render types drawn. */
    public List<RenderType> render() {
        // Minecraft's storage has no such method and leaves drawing to a separate dispatcher; here
        // orders run ascending, each emptied once drawn.
        List<RenderType> drawn = new ArrayList<>();
        for (SubmitNodeCollection c : List.copyOf(orders.values())) c.render(drawn);
        orders.clear();
        return drawn;
    }
}
