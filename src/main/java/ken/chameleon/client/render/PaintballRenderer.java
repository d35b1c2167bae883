/*
 * Draws each paintball as a small textured cube with a tint fixed per ball. extractRenderState
 * turns the entity's client seed into a fully saturated hue. submit then emits six quads around
 * the entity position using that color and the entity's light.
 */
package ken.chameleon.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import ken.chameleon.KenChameleon;
import ken.chameleon.game.PaintballEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A small colored cube with the paintball texture, tinted by a hue derived
 * from the ball's seed.
 */
public class PaintballRenderer extends EntityRenderer<PaintballEntity, PaintballRenderer.State> {

	public static class State extends EntityRenderState {
		public int color = 0xFFFFFFFF;

	}

	private static final Identifier TEX =
			KenChameleon.id("textures/entity/paintball.png");
	/**
	 * Half the cube's edge, so each side is 0.22 blocks long.
	 */
	private static final float R = 0.11f;

    public PaintballRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(PaintballEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // A Random built from the same clientSeed always returns the same first float, so a ball
        // keeps one hue across frames. That float is the hue, with saturation and value at 1, and
        // alpha is forced to 0xFF.
        state.color = 0xFF000000 | Mth.hsvToRgb(new Random(entity.clientSeed()).nextFloat(),
                1f, 1f);
    }

    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam) {
        final int color = state.color;
        final int light = state.lightCoords;
        collector.submitCustomGeometry(ps, RenderTypes.entityCutout(TEX), (pose, vc) -> {
            Matrix4f m = pose.pose();
            Vector3f p = new Vector3f(), n = new Vector3f();
            // 6 quads: normal, then four corners
            float cy = R; // box sits above the entity position
            // Each row holds 15 floats: the face normal at 0 to 2 and four corner positions at 3
            // to 14. With cy equal to R the cube spans y 0 to 0.22 and x and z -0.11 to 0.11.
            float[][] faces = {
                {0, 1, 0, -R, cy+R, -R, -R, cy+R, R, R, cy+R, R, R, cy+R, -R}, // +Y
                {0, -1, 0, -R, cy-R, R, -R, cy-R, -R, R, cy-R, -R, R, cy-R, R}, // -Y
                {0, 0, -1, R, cy+R, -R, R, cy-R, -R, -R, cy-R, -R, -R, cy+R, -R}, // -Z
                {0, 0, 1, -R, cy+R, R, -R, cy-R, R, R, cy-R, R, R, cy+R, R}, // +Z
                {-1, 0, 0, -R, cy+R, -R, -R, cy-R, -R, -R, cy-R, R, -R, cy+R, R}, // -X
                {1, 0, 0, R, cy+R, R, R, cy-R, R, R, cy-R, -R, R, cy+R, -R}, // +X
            };
            // Corner i gets texture coordinate (us[i], vs[i]), so the whole texture is stretched
            // over every face.
            float[] us = {0, 0, 1, 1}, vs = {0, 1, 1, 0};
            for (float[] f : faces) {
                // Normals go through the pose's normal transform and corners through its position
                // matrix, so the cube follows whatever transform the pose stack carries.
                pose.transformNormal(f[0], f[1], f[2], n);
                for (int i = 0; i < 4; i++) {
                    m.transformPosition(f[3 + i * 3], f[4 + i * 3], f[5 + i * 3], p);
                    vc.addVertex(p.x, p.y, p.z, color, us[i], vs[i],
                            OverlayTexture.NO_OVERLAY, light, n.x, n.y, n.z);
                }
            }
        });
    }
}
