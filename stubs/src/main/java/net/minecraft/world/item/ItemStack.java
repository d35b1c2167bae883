// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public class ItemStack {
    protected ItemStack() {}
    public ItemStack(ItemLike a0) {}
    public <T> T set(DataComponentType<T> a0, T a1) { return null; }
}
