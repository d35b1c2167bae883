// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

public enum TeamColor {
    AQUA, BLUE, DARK_AQUA, DARK_BLUE, DARK_GRAY, DARK_GREEN, DARK_PURPLE, GOLD, GRAY, GREEN, LIGHT_PURPLE, WHITE, YELLOW;
}
