// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    public float speed() { return 0f; }
}
