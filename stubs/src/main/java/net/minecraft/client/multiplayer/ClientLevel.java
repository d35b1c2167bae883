// Stand-in for Minecraft (not the real code): the client's copy of a level; shares the server level's blocks, keeps its own entities.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel mirrorOf;

    public ClientLevel(ServerLevel mirrorOf) {
        super(mirrorOf, true);
        this.mirrorOf = mirrorOf;
    }

    /** Stand-in: the server level this client level shows. */
    public ServerLevel mirrorOf() { return mirrorOf; }

    @Override public long getDayTime() { return mirrorOf.getDayTime(); }
    @Override public boolean isRaining() { return mirrorOf.isRaining(); }
    @Override public boolean isThundering() { return mirrorOf.isThundering(); }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        Entity e = entities.remove(id);
        if (e != null) e.discard();
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    public void tickEntities() {
        for (Entity e : getAllEntities()) {
            if (e.isRemoved()) entities.remove(e.getId(), e);
            else e.tick();
        }
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return entities.values().stream().filter(e -> e instanceof AbstractClientPlayer).map(e -> (AbstractClientPlayer) e).toList();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
}
