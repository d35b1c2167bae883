// Stand-in for Minecraft (not the real code): the block the crosshair outlines.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos) {
}
