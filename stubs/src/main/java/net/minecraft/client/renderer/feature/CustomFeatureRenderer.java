// Stand-in for Minecraft (not the real code): custom geometry submits; drawing runs each callback into a sink that keeps nothing.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public class CustomFeatureRenderer {
    private static final VertexConsumer SINK = new VertexConsumer() {
        @Override public VertexConsumer setColor(int color) { return this; }
    };

    public static class Storage {
        private final List<Submit> submits = new ArrayList<>();

        public void submit(CustomFeatureRenderer.Submit submit) { submits.add(submit); }

        /** Stand-in: draws (runs) the submits and notes their render types. */
        public void render(List<RenderType> drawn) {
            for (Submit s : List.copyOf(submits)) {
                s.renderer().render(s.pose(), SINK);
                drawn.add(s.renderType());
            }
            submits.clear();
        }
    }

    public record Submit(PoseStack.Pose pose, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
    }
}
