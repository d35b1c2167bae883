// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block.state;

public class BlockState extends BlockBehaviour.BlockStateBase {
}
