// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerLookup {
    public static Collection<ServerPlayer> all(MinecraftServer server) { return List.copyOf(server.getPlayerList().getPlayers()); }

    /** The players that are sent this entity: same level, within its tracking range, and not the entity itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalArgumentException("Only supported on server worlds!");
        double range = entity.getType().clientTrackingRange() * 16.0;
        return level.players().stream()
                .filter(p -> p != entity && p.distanceTo(entity) <= range && entity.broadcastToPlayer(p))
                .toList();
    }
}
