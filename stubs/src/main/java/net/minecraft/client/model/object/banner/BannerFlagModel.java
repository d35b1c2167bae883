// Stand-in for Minecraft (not the real code): the waving cloth of a banner.
package net.minecraft.client.model.object.banner;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;

public class BannerFlagModel extends Model<Float> {
    private final ModelPart flag = new ModelPart();

    /** {@code phase} runs 0..1 over one wave. */
    public void setupAnim(Float phase) { flag.xRot = (-0.0125F + 0.01F * (float) Math.cos(2 * Math.PI * phase)) * (float) Math.PI; }
}
