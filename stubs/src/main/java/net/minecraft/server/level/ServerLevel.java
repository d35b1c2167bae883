// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.core.particles.ParticleOptions;

public class ServerLevel extends Level {
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> a0, Predicate<? super T> a1) { return null; }
    public LevelData.RespawnData getRespawnData() { return null; }
    public <T extends ParticleOptions> int sendParticles(T a0, double a1, double a2, double a3, int a4, double a5, double a6, double a7, double a8) { return 0; }
}
