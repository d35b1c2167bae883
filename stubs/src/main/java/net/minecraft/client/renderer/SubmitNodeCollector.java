// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.world.entity.Pose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int a0);

    public interface CustomGeometryRenderer {
    void render(PoseStack.Pose a0, VertexConsumer a1);
    }
}
