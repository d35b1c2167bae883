package ken.chameleon.game;

import host.Start;
import java.util.List;
import ken.chameleon.TestGame;
import ken.chameleon.network.GameActionPayload;
import net.minecraft.server.level.ServerPlayer;

/** Starts a round as the game is started: the admin's panel (settings, start), then each player's ready. */
final class TestRound {
    private TestRound() {}

    /**
     * Admin (op) and the named players join and skip the tutorial; the admin makes the map with its spawn where he stands,
     * forces the first named player to seek and the others to hide, and starts; all get ready. Returns the admin and the
     * named players, in that order, once SEEK has begun.
     */
    static ServerPlayer[] seek(Start host, String map, String... names) {
        ServerPlayer[] all = new ServerPlayer[names.length + 1];
        all[0] = host.join("Admin", true);
        String forced = "";
        for (int i = 0; i < names.length; i++) {
            all[i + 1] = host.join(names[i], false);
            forced += (i == 0 ? "" : "\n") + names[i] + (i == 0 ? "=1" : "=2");
        }
        List<ServerPlayer> players = List.of(all).subList(1, all.length);
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(8));
        host.tick();
        TestGame.ready(host, all[0], map, 300, forced);
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(3));
        TestGame.until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK, 400);
        host.tick(100); // the Sucher's transition
        return all;
    }

    /** The admin (the first) stops the round on his panel, then all leave. */
    static void end(Start host, ServerPlayer... all) {
        host.send(all[0], GameActionPayload.simple(6));
        host.tick();
        List.of(all).forEach(host::leave);
    }
}
