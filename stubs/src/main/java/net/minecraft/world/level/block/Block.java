// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.ItemLike;

public class Block extends BlockBehaviour implements ItemLike {
    public final BlockState defaultBlockState() { return null; }
}
