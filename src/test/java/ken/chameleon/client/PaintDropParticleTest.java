package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.ChameleonParticles;
import ken.chameleon.GameFixture;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ColorParticleOption;
import org.junit.jupiter.api.Test;

/** The paint particles the client registers: a drop that falls and fades once it lands, a puff that hangs and fades at once. */
class PaintDropParticleTest extends GameFixture {
    @Test
    void aDropFallsAndFadesOnTheGroundAPuffFadesWhereItIs() {
        host.join("Admin", true);
        host.tick();
        var level = host.client.level;
        level.addParticle(ColorParticleOption.create(ChameleonParticles.PAINT_DROP, 0xFFFF0000), 3.5, 66, 3.5, 0, -0.03, 0);
        level.addParticle(ColorParticleOption.create(ChameleonParticles.PAINT_PUFF, 0xFFFFFFFF), 3.5, 66, 5.5, 0.01, 0, 0);
        Particle drop = host.client.particleEngine.particles().get(0), puff = host.client.particleEngine.particles().get(1);
        assertTrue(drop instanceof PaintDropParticle && puff instanceof PaintDropParticle);

        host.tick(4);
        assertEquals(66, puff.position().y, 1e-9);
        assertTrue(drop.position().y < 66);
        host.tick(2);
        assertFalse(puff.isAlive());
        // the drop lands on the stone at y 64 and is gone about nine ticks later, long before its 40
        for (int i = 0; i < 30 && drop.position().y > 64; i++) host.tick();
        assertEquals(64, drop.position().y, 1e-6);
        assertTrue(drop.isAlive());
        host.tick(10);
        assertFalse(drop.isAlive());
        assertTrue(host.client.particleEngine.particles().isEmpty());
    }
}
