// Stand-in for Minecraft (not the real code): the client end of the connection; handles what the server sent
// and mirrors the server's level (entities the player may see) into the client level.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final Set<Integer> mirrored = new HashSet<>(), droppedByClient = new HashSet<>();

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public Connection getConnection() { return serverPlayer.connection.connection; }

    /** Stand-in: the server's object of the client's own player (singleplayer). */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    public PlayerInfo getPlayerInfo(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        return p == null ? null : new PlayerInfo(p);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p == null ? null : new PlayerInfo(p);
    }

    /** Each client tick: the packets the server sent, then the server's level as the player may see it. */
    public void tick() {
        Packet<?> packet;
        while ((packet = getConnection().toClient.poll()) != null) handle(packet);
        mirror();
    }

    private void handle(Packet<?> packet) {
        LocalPlayer player = minecraft.player;
        if (packet instanceof ClientboundCustomPayloadPacket p) {
            ClientPlayNetworking.handle(p.payload(), minecraft);
        } else if (packet instanceof ClientboundPlayerPositionPacket p && player != null) {
            player.setPos(p.position());
            player.setYRot(p.yRot());
            player.setXRot(p.xRot());
            player.setDeltaMovement(0, 0, 0);
            player.setOldPosAndRot();
        } else if (packet instanceof ClientboundSetActionBarTextPacket p) {
            minecraft.gui.hud.setOverlayMessage(p.text(), false);
        }
    }

    private void mirror() {
        LocalPlayer self = minecraft.player;
        if (self == null) return;
        ServerLevel serverLevel = serverPlayer.level();
        if (minecraft.level.mirrorOf() != serverLevel) {
            mirrored.clear();
            droppedByClient.clear();
            minecraft.level = new ClientLevel(serverLevel);
            minecraft.level.addEntity(self);
        }
        ClientLevel level = minecraft.level;
        Set<Integer> seen = new HashSet<>();
        for (Entity e : serverLevel.getEntities(serverPlayer, new AABB(serverPlayer.position(), serverPlayer.position()).inflate(512), e -> true)) {
            double range = e.getType().clientTrackingRange() * 16.0;
            if (e.distanceToSqr(serverPlayer) > range * range || !e.broadcastToPlayer(serverPlayer)) continue;
            int id = e.getId();
            seen.add(id);
            Entity copy = level.getEntity(id);
            if (copy == null || copy.isRemoved()) {
                if (copy != null) droppedByClient.add(id);
                if (droppedByClient.contains(id) || (copy = copyOf(e, level)) == null) continue;
                level.addEntity(copy);
                mirrored.add(id);
            }
            copy.syncFrom(e, true);
            copy.refreshDimensions();
        }
        for (int id : Set.copyOf(mirrored)) {
            if (!seen.contains(id)) {
                level.removeEntity(id);
                mirrored.remove(id);
            }
        }
        droppedByClient.retainAll(seen);
        self.syncFrom(serverPlayer, false);
    }

    private static Entity copyOf(Entity e, ClientLevel level) {
        Entity copy = e instanceof Player p ? new RemotePlayer(level, p.getGameProfile()) : e.getType().create(level);
        if (copy == null) return null;
        copy.setId(e.getId());
        copy.setUUID(e.getUUID());
        return copy;
    }
}
