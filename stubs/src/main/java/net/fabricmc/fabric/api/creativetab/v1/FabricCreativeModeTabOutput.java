// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    public void accept(ItemLike a0) { }
}
