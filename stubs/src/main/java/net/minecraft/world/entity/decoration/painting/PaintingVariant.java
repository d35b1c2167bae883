// Stand-in for Minecraft (not the real code): a painting's picture: its size in blocks and its texture id.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.resources.Identifier;

public record PaintingVariant(int width, int height, Identifier assetId) {
}
