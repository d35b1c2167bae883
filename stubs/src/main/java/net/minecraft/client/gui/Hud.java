// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    public void setOverlayMessage(Component a0, boolean a1) { }
}
