// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

public class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
