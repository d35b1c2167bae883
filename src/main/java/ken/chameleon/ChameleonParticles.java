package ken.chameleon;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Paint particles that carry their colour as a {@link ColorParticleOption}. As in
 * {@link ChameleonSounds}, each field registers its type when the class first loads.
 */
public final class ChameleonParticles {
	public static final ParticleType<ColorParticleOption> PAINT_DROP = register("paint_drop");
	public static final ParticleType<ColorParticleOption> PAINT_PUFF = register("paint_puff");

	private ChameleonParticles() {
	}

	private static ParticleType<ColorParticleOption> register(final String name) {
		return Registry.register(
				BuiltInRegistries.PARTICLE_TYPE,
				KenChameleon.id(name),
				FabricParticleTypes.complex(ColorParticleOption::codec, ColorParticleOption::streamCodec)
		);
	}

	public static void init() {
		// Calling this loads the class, which registers the particle types above.
	}
}
