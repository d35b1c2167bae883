// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public Vec3 getLocation() { return null; }
    public abstract HitResult.Type getType();

    public enum Type {
        BLOCK, MISS;
    }
}
