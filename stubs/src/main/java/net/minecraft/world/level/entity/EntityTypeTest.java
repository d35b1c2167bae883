// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);
}
