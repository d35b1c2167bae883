// Stand-in for Fabric API (not the real code): keeps the renderer providers of entity types.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) { PROVIDERS.put(type, provider); }

    /** Stand-in: the provider registered for the type, or null. */
    public static EntityRendererProvider<?> provider(EntityType<?> type) { return PROVIDERS.get(type); }
}
