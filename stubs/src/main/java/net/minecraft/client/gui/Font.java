// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

public class Font {
    public String plainSubstrByWidth(String a0, int a1) { return null; }
    public int width(String a0) { return 0; }
}
