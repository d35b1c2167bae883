// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/** The player list on the tab key; the stand-in draws nothing (the mod's mixin replaces it). */
public class PlayerTabOverlay {
    public void extractRenderState(GuiGraphicsExtractor g, int width, Scoreboard scoreboard, Objective objective) { }
}
