// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.resources.Identifier;

public class PaintingVariant {
    public Identifier assetId() { return null; }
}
