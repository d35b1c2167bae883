// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.feature;

import net.minecraft.world.entity.Pose;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class CustomFeatureRenderer {

    public static class Storage {
        public void submit(CustomFeatureRenderer.Submit a0) { }
    }

    public static class Submit {
        protected Submit() {}
        public Submit(PoseStack.Pose a0, RenderType a1, SubmitNodeCollector.CustomGeometryRenderer a2) {}
    }
}
