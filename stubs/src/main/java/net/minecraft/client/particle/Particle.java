// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.particle;

public abstract class Particle {
    protected float gravity;
    protected boolean hasPhysics;
    protected int lifetime;
    protected boolean onGround;
    protected double xd;
    protected double yd;
    protected double zd;
    public void remove() { }
    public void tick() { }
}
