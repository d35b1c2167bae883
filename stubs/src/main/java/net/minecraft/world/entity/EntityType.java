// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, "player", new EntityDimensions(0.6F, 1.8F, 1.62F), 32);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>(Display.BlockDisplay::new, "block_display", new EntityDimensions(1.0F, 1.0F, 0.5F), 10);
    public static final EntityType<net.minecraft.world.entity.decoration.painting.Painting> PAINTING = new EntityType<>(net.minecraft.world.entity.decoration.painting.Painting::new, "painting", new EntityDimensions(0.5F, 0.5F, 0.0F), 10);
    private final EntityFactory<T> factory;
    private final String description;
    private final EntityDimensions dimensions;
    private final int trackingRange;

    private EntityType(EntityFactory<T> factory, String description, EntityDimensions dimensions, int trackingRange) {
        this.factory = factory;
        this.description = description;
        this.dimensions = dimensions;
        this.trackingRange = trackingRange;
    }

    public T create(Level level) { return factory.create(this, level); }
    public EntityDimensions getDimensions() { return dimensions; }
    public int clientTrackingRange() { return trackingRange; }
    public String getDescription() { return description; }

    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) { return entity.getType() == this ? (T) entity : null; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is ignored in this stub, while Minecraft's type keeps it for spawning
         * rules.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            trackingRange = chunks;
            return this;
        }

        /**
         * The interval is dropped in this stub, while Minecraft keeps it as how often clients get
         * position updates.
         */
        public Builder<T> updateInterval(int ticks) { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, key.identifier().getPath(), dimensions, trackingRange);
        }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
