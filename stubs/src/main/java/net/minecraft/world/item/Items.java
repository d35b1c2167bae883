// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item SNOWBALL = new Item(new Item.Properties());
    public static final Item STICK = new Item(new Item.Properties());
}
