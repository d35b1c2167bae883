// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;

public class ModelManager {
    public BlockStateModelSet getBlockStateModelSet() { return null; }
}
