// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return of(null); }

    static CollisionContext of(Entity entity) { return () -> entity; }

    Entity entity();
}
