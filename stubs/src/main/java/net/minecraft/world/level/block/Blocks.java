// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block AIR = new Block(Properties.of().air());
    public static final Block STONE = new Block(Properties.of());
    /**
     * A plain block with no collision, not a fluid as in Minecraft.
     */
    public static final Block WATER = new Block(Properties.of().noCollision().noOcclusion());
    public static final Block BARRIER = new Block(Properties.of().noOcclusion());
    public static final Block COAL_BLOCK = new Block(Properties.of());
    public static final Block STRIPPED_PALE_OAK_WOOD = new Block(Properties.of());
    public static final Block WET_SPONGE = new Block(Properties.of());
    public static final Block WHITE_BANNER = new BannerBlock(Properties.of());
    public static final Block WHITE_WALL_BANNER = new WallBannerBlock(Properties.of());
}
