// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    /**
     * These registries never freeze in this stub, whereas Minecraft's reject new entries after
     * startup.
     */
    public static final Registry<Block> BLOCK = Registry.create();
    public static final Registry<EntityType<?>> ENTITY_TYPE = Registry.create();
    public static final Registry<Item> ITEM = Registry.create();
    public static final Registry<SoundEvent> SOUND_EVENT = Registry.create();
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = Registry.create();
}
