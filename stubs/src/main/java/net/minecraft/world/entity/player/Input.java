// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.player;

public class Input {
    public boolean backward() { return false; }
    public boolean forward() { return false; }
    public boolean left() { return false; }
    public boolean right() { return false; }
}
