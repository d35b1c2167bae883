// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    Item item;

    public Block(Properties properties) { super(properties); }

    public final BlockState defaultBlockState() { return defaultState; }

    public Item asItem() { return item; }

    /** Stand-in: a block item registers itself as the block's item. */
    public void setItem(Item item) { this.item = item; }

}
