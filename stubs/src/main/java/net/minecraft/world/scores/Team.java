// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String getName();
}
