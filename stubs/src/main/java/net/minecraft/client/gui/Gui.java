// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Hud hud;
    public Screen screen() { return null; }
}
