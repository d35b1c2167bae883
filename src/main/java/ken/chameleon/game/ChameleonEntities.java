/*
 * Registers the paintball and clone entity types as static fields, so both registrations run once
 * when the class is first loaded; calling the empty init method is enough to trigger that load.
 */
package ken.chameleon.game;

import ken.chameleon.KenChameleon;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Registers the custom mod entities. */
public final class ChameleonEntities {

	/**
	 * A 0.25-block projectile whose position is resent every 2 ticks, while the clone, which never
	 * moves, is resent only every 20.
	 */
	public static final EntityType<PaintballEntity> PAINTBALL = Registry.register(
			BuiltInRegistries.ENTITY_TYPE,
			KenChameleon.id("paintball"),
			EntityType.Builder.<PaintballEntity>of(PaintballEntity::new, MobCategory.MISC)
					.sized(0.25f, 0.25f)
					.clientTrackingRange(8)
					.updateInterval(2)
					.build(ResourceKey.create(Registries.ENTITY_TYPE, KenChameleon.id("paintball"))));

	/** A Verstecker's clone body. */
	public static final EntityType<CloneEntity> CLONE = Registry.register(
			BuiltInRegistries.ENTITY_TYPE,
			KenChameleon.id("clone"),
			EntityType.Builder.<CloneEntity>of(CloneEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.0f)
					.clientTrackingRange(10)
					.updateInterval(20)
					.build(ResourceKey.create(Registries.ENTITY_TYPE, KenChameleon.id("clone"))));

	/**
	 * Not instantiable; only holds the registered types.
	 */
	private ChameleonEntities() {
	}

	/**
	 * Empty on purpose: the call loads the class and runs both registrations.
	 */
	public static void init() {
	}
}
