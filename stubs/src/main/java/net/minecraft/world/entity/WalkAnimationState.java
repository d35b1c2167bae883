// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    /** Follows the horizontal distance moved each tick. */
    public void update(float moved) { speed += (Math.min(moved * 4.0F, 1.0F) - speed) * 0.4F; }

    public float speed() { return speed; }
}
