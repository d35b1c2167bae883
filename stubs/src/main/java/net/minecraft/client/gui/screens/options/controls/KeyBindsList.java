// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.screens.options.controls;

public class KeyBindsList {

    public static class KeyEntry {
    }
}
