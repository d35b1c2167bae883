// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block BARRIER = null;
    public static final Block COAL_BLOCK = null;
    public static final Block STRIPPED_PALE_OAK_WOOD = null;
    public static final Block WET_SPONGE = null;
}
