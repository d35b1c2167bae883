// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {

    public static class Builder<T extends Entity> {
        public EntityType<T> build(ResourceKey<EntityType<?>> a0) { return null; }
        public EntityType.Builder<T> clientTrackingRange(int a0) { return null; }
        public static <T extends Entity> EntityType.Builder<T> of(EntityType.EntityFactory<T> a0, MobCategory a1) { return null; }
        public EntityType.Builder<T> sized(float a0, float a1) { return null; }
        public EntityType.Builder<T> updateInterval(int a0) { return null; }
    }

    public interface EntityFactory<T extends Entity> {
    T create(EntityType<T> a0, Level a1);
    }
}
