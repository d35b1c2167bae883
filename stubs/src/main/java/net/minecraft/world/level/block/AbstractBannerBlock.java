// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

public abstract class AbstractBannerBlock extends Block {
    protected AbstractBannerBlock(Properties properties) { super(properties.noCollision().noOcclusion()); }
}
