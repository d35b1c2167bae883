// The start (host stand-in, not the real game): does the host's part and no more. It reads fabric.mod.json through the
// Fabric Loader stand-in, creates the main and client entrypoints, starts the integrated server on a world folder, joins
// the client's own player as an op, ticks server and client 20 times a second and runs each line typed on standard input
// as that player's command, printing what the player is shown. Tests use the same class.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

public final class Start {
    private static boolean initialized;
    public final MinecraftServer server;
    public final Minecraft client;
    /** The client's own player (the first to join), or null. */
    public ServerPlayer self;
    private final Map<ServerPlayer, List<Packet<?>>> received = new ConcurrentHashMap<>();
    private final Map<ServerPlayer, Integer> printed = new ConcurrentHashMap<>();
    private Screen shownScreen;
    public boolean print;

    private Start(Path gameDir) {
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir);
        if (!initialized) {
            initialized = true;
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            new Minecraft(gameDir.toFile());
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
        client = Minecraft.getInstance();
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
    }

    /** Loads the mod (once per JVM) and starts a server on the world folder under gameDir. */
    public static Start start(Path gameDir) { return new Start(gameDir); }

    /** A player logs in; the first one is the client's own. */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(PlayerList.offlineId(name), name);
        if (op) server.getPlayerList().op(new NameAndId(profile.id(), name));
        ServerPlayer player = server.getPlayerList().placeNewPlayer(new Connection(), profile);
        received.put(player, new ArrayList<>());
        if (self == null) {
            self = player;
            client.connect(server, player);
        }
        return player;
    }

    public void leave(ServerPlayer player) {
        if (player == self) {
            client.disconnect();
            self = null;
        }
        server.getPlayerList().remove(player);
    }

    /** The player types a command (with or without the slash). */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** What a player's client sends: through the codec to the server, handled at its next tick. */
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.connection.toServer.add(new ServerboundCustomPayloadPacket(PayloadTypeRegistry.Impl.toServer(payload)));
    }

    /** Every packet a player without a client was sent so far (the client's own player's go to the client). */
    public List<Packet<?>> packets(ServerPlayer player) {
        List<Packet<?>> list = received.computeIfAbsent(player, p -> new ArrayList<>());
        if (player != self) for (Packet<?> p; (p = player.connection.connection.toClient.poll()) != null; ) list.add(p);
        return list;
    }

    /** The payloads of one type such a player was sent so far. */
    public <T extends CustomPacketPayload> List<T> received(ServerPlayer player, Class<T> type) {
        return packets(player).stream().filter(p -> p instanceof ClientboundCustomPayloadPacket c && type.isInstance(c.payload()))
                .map(p -> type.cast(((ClientboundCustomPayloadPacket) p).payload())).toList();
    }

    /** One game tick: the server, then the client. */
    public void tick() {
        server.tickServer();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p != self) packets(p);
        if (self != null) client.tick();
        if (print) show();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private void show() {
        if (self != null) {
            int from = printed.getOrDefault(self, 0);
            for (int i = from; i < self.messages.size(); i++) System.out.println("[Chat] " + self.messages.get(i).getString());
            printed.put(self, self.messages.size());
        }
        Screen screen = client.gui.screen();
        if (screen != shownScreen) {
            shownScreen = screen;
            System.out.println("[Screen] " + (screen == null ? "closed" : screen.getClass().getSimpleName() + " " + screen.getTitle().getString()));
        }
    }

    public static void main(String[] args) throws Exception {
        Start host = start(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        host.print = true;
        host.join(args.length > 1 ? args[1] : "Player", true);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
            lines.add("\u0000");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("[Host] " + host.self.getScoreboardName() + " joined; type commands such as /chameleon game status");
        while (true) {
            long start = System.nanoTime();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("\u0000")) {
                    host.tick(20);
                    System.exit(0);
                }
                if (!line.isBlank()) host.command(host.self, line.trim());
            }
            host.tick();
            long left = 50 - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) Thread.sleep(left);
        }
    }
}
