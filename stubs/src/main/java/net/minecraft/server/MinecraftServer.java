// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** The integrated server: one overworld, its players, the commands; ticked by the host. */
public class MinecraftServer {
    private final Path worldDir;
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels;
    private final Commands commands;
    /** What the console was sent. */
    public final List<Component> consoleMessages = new CopyOnWriteArrayList<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            java.nio.file.Files.createDirectories(worldDir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Only the overworld exists in this stub, so getLevel gives null for the nether or end,
        // which Minecraft's server loads as well.
        this.levels = Map.of(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        this.commands = new Commands();
    }

    /** The world is loaded: SERVER_STARTED fires. */
    public void start() { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this); }

    /** One tick: what the players sent, the level, then END_SERVER_TICK. */
    public void tickServer() {
        // Only END_SERVER_TICK fires here; a Fabric server also fires START_SERVER_TICK and the
        // per-world tick events.
        for (ServerPlayer p : playerList.getPlayers()) {
            Packet<?> packet;
            while ((packet = p.connection.connection.toServer.poll()) != null)
                if (packet instanceof ServerboundCustomPayloadPacket c && !p.isRemoved()) ServerPlayNetworking.handle(p, c.payload());
        }
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, PermissionSet.ALL); }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        System.out.println("[Server] " + message.getString());
    }
}
