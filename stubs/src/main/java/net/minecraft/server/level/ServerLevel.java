// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final RandomSource random = RandomSource.create();
    private BlockPos spawn = new BlockPos(0, GROUND_Y, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.getScoreboard());
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    /** One tick: every entity, players included; removed ones leave the level. */
    public void tick() {
        dayTime++;
        for (Entity e : getAllEntities()) if (!e.isRemoved()) e.tick();
        entities.values().removeIf(Entity::isRemoved);
    }

    public void addPlayer(ServerPlayer player) { entities.put(player.getId(), player); }

    public void removePlayer(ServerPlayer player) { entities.remove(player.getId()); }

    @Override public List<ServerPlayer> players() {
        return entities.values().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = type.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }

    public LevelData.RespawnData getRespawnData() { return new LevelData.RespawnData(spawn, 0, 0); }

    public void setDayTime(long time) { dayTime = time; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime and weatherTime are ignored here; Minecraft uses them as the durations of
        // clear and rainy weather.
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Particles are only seen: nothing is simulated. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends nothing and returns count here, while Minecraft sends a particle packet to each
        // player in range and returns how many got it.
        return count;
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(volume, 1.0F);
        for (ServerPlayer p : players())
            if (p != except && p.distanceToSqr(x, y, z) < range * range)
                p.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, x, y, z, volume, pitch, random.nextLong()));
    }
}
