// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** A standing banner: a pole a block high. */
public class BannerBlock extends AbstractBannerBlock {
    public BannerBlock(Properties properties) { super(properties.shape(Shapes.box(0.25, 0, 0.25, 0.75, 1, 0.75))); }
}
