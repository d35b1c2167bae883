// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

public enum TeamColor {
    DARK_BLUE(0x0000AA), DARK_GREEN(0x00AA00), DARK_AQUA(0x00AAAA), DARK_PURPLE(0xAA00AA), GOLD(0xFFAA00), GRAY(0xAAAAAA),
    DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55), AQUA(0x55FFFF), LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int color;

    TeamColor(int color) { this.color = color; }

    public int getColor() { return color; }
}
