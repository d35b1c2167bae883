// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.world.entity.Entity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

public class EntityRendererRegistry {
    public static <E extends Entity> void register(EntityType<? extends E> a0, EntityRendererProvider<E> a1) { }
}
