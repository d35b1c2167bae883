// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public class DataComponents {
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>() {};
}
