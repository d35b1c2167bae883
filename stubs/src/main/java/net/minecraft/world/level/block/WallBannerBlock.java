// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** A banner hanging on a wall (facing north): a thin cloth at the south edge of its block. */
public class WallBannerBlock extends AbstractBannerBlock {
    public WallBannerBlock(Properties properties) { super(properties.shape(Shapes.box(0, 0, 0.875, 1, 0.78125, 1))); }
}
