// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public boolean addFreshEntity(Entity a0) { return false; }
    public void addParticle(ParticleOptions a0, double a1, double a2, double a3, double a4, double a5, double a6) { }
    public void addParticle(ParticleOptions a0, boolean a1, boolean a2, double a3, double a4, double a5, double a6, double a7, double a8) { }
    public BlockHitResult clip(ClipContext a0) { return null; }
    public ResourceKey<Level> dimension() { return null; }
    public BlockState getBlockState(BlockPos a0) { return null; }
    public List<Entity> getEntities(Entity a0, AABB a1, Predicate<? super Entity> a2) { return null; }
    public List<VoxelShape> getEntityCollisions(Entity a0, AABB a1) { return null; }
    public LevelLightEngine getLightEngine() { return null; }
    public Scoreboard getScoreboard() { return null; }
    public MinecraftServer getServer() { return null; }
    public boolean isClientSide() { return false; }
    public boolean noCollision(Entity a0, AABB a1) { return false; }
    public boolean noCollision(AABB a0) { return false; }
    public void playSound(Entity a0, double a1, double a2, double a3, SoundEvent a4, SoundSource a5, float a6, float a7) { }
    public List<? extends Player> players() { return null; }
}
