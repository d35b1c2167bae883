// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    protected BlockItem() {}
    public BlockItem(Block a0, Item.Properties a1) {}
}
