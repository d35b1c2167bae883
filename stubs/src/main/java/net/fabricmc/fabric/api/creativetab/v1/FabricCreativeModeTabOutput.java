// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    public final List<ItemLike> items = new ArrayList<>();

    public void accept(ItemLike item) { items.add(item); }
}
