// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Only two submit methods here; Minecraft's interface declares many more kinds.
 */
public interface OrderedSubmitNodeCollector {
    void submitCustomGeometry(PoseStack a0, RenderType a1, SubmitNodeCollector.CustomGeometryRenderer a2);
    <S> void submitModel(Model<? super S> a0, S a1, PoseStack a2, RenderType a3, int a4, int a5, int a6, TextureAtlasSprite a7, int a8, ModelFeatureRenderer.CrumblingOverlay a9);
}
