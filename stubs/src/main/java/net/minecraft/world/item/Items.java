// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

public class Items {
    public static final Item SNOWBALL = null;
    public static final Item STICK = null;
}
