// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public Item(Properties properties) {}

    public Item asItem() { return this; }

    public static class Properties {
        public Properties setId(ResourceKey<Item> id) { return this; }

        public Properties useBlockDescriptionPrefix() { return this; }
    }
}
