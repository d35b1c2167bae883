package ken.chameleon.game;

import host.Start;
import java.util.function.BooleanSupplier;
import ken.chameleon.network.GameActionPayload;
import net.minecraft.server.level.ServerPlayer;

/** Starts a round as the game is started: the admin's panel (settings, start), then each player's ready. */
final class TestRound {
    private TestRound() {}

    /** Ticks until the condition holds (at most max ticks). */
    static void until(Start host, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick();
        if (!done.getAsBoolean()) throw new AssertionError("not reached in " + max + " ticks");
    }

    /**
     * The players skip the tutorial, the admin makes the map with its spawn where he stands, sets the forced roles
     * ("name=1" Sucher, "name=2" Verstecker lines) and starts; all get ready. Returns once SEEK has begun.
     */
    static void seek(Start host, ServerPlayer admin, String map, String forced, ServerPlayer... players) {
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(8));
        host.tick();
        host.command(admin, "/chameleon map create " + map);
        host.command(admin, "/chameleon map spawnpoint " + map);
        host.send(admin, new GameActionPayload(1, 1, 10, 300, 0, 0, 0, map, forced));
        host.send(admin, GameActionPayload.simple(2));
        host.tick(2);
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(3));
        until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK, 400);
        host.tick(100); // the Sucher's transition
    }
}
