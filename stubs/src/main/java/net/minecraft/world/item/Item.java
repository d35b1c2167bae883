// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraft.resources.ResourceKey;

public class Item implements ItemLike {

    public static class Properties {
        public Properties() {}
        public Item.Properties setId(ResourceKey<Item> a0) { return null; }
        public Item.Properties useBlockDescriptionPrefix() { return null; }
    }
}
