/*
 * Checks the lobby side switch on the shared host. Each LobbySwitchPayload flips a lobby player
 * between hider and Sucher. The side sets the player's scale, jump strength and team, and decides
 * whether ClonePayload places a clone and whether ShootPayload spawns paintballs. Switching to
 * Sucher removes the player's clones. The second test covers a player outside the lobby and a side
 * that is kept across removal and re-adding.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.inLobby;
import static ken.chameleon.TestGame.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.ClonePayload;
import ken.chameleon.network.CloneStatePayload;
import ken.chameleon.network.LobbySwitchPayload;
import ken.chameleon.network.ShootPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lobby mode: the side switch and what each side can do, as the client asks for it. */
class LobbyTest extends GameFixture {
    /**
     * Joined once for all tests; it runs the player commands in the second test.
     */
    static ServerPlayer admin;

    @BeforeAll
    static void boot() {
        admin = host.join("Admin", true);
    }

    private static List<? extends CloneEntity> clonesOf(ServerPlayer p) {
        // Clones are matched by their owner's entity id, so other players' clones are not counted.
        return host.server.overworld().getEntities(ChameleonEntities.CLONE, c -> c.ownerId() == p.getId());
    }

    private static int paintballs() {
        return host.server.overworld().getEntities(ChameleonEntities.PAINTBALL, b -> true).size();
    }

    @Test
    void theSwitchChangesSideAHiderPlacesClonesAndASeekerShootsRealPaintballs() {
        ServerPlayer p = inLobby(host, "Wechsler", false);
        assertTrue(Lobby.is(p));
        // A player may start on either side, so a Sucher is switched once and every run begins as
        // a hider.
        if (Lobby.isSucherMode(p)) send(host, p, new LobbySwitchPayload());
        assertFalse(Lobby.isSucherMode(p));
        assertEquals(Lobby.TEAM_VERSTECKER, p.getTeam().getName());
        assertEquals(Verstecker.SCALE, p.getAttribute(Attributes.SCALE).getBaseValue(), 1e-9);
        assertEquals(0.44, p.getAttribute(Attributes.JUMP_STRENGTH).getBaseValue(), 1e-9);

        // The pose name is stored as sent, upper case included.
        send(host, p, new ClonePayload(false, "SITZEN"));
        assertEquals(1, clonesOf(p).size());
        assertEquals("SITZEN", clonesOf(p).get(0).poseName());
        assertEquals(new CloneStatePayload(1, 2, 0, 0), host.received(p, CloneStatePayload.class).getLast());
        // As a hider this shot spawns no paintball, while the same payload from a Sucher below
        // spawns five.
        send(host, p, new ShootPayload(0, 5));
        assertEquals(0, paintballs());

        send(host, p, new LobbySwitchPayload());
        assertTrue(Lobby.isSucherMode(p));
        assertEquals(1.0, p.getAttribute(Attributes.SCALE).getBaseValue(), 1e-9);
        assertEquals(0.42, p.getAttribute(Attributes.JUMP_STRENGTH).getBaseValue(), 1e-9);
        assertTrue(clonesOf(p).isEmpty());
        send(host, p, new ClonePayload(false, ""));
        assertTrue(clonesOf(p).isEmpty());

        p.moveFromClient(10.5, 64, 10.5, 0, 0, true);
        send(host, p, new ShootPayload(0, 5));
        assertEquals(5, paintballs());
        // After 41 ticks all five paintballs are gone from the world.
        host.tick(41);
        assertEquals(0, paintballs());
    }

    @Test
    void onlyLobbyPlayersSwitchAndALobbyReturnKeepsTheLastSide() {
        ServerPlayer neu = host.join("Neuling", false);
        send(host, neu, new LobbySwitchPayload());
        assertFalse(Lobby.is(neu));

        ServerPlayer p = inLobby(host, "Stammgast", false);
        // The side before the switch is read so the side after re-adding can be checked against
        // its opposite, whichever it was.
        boolean seeker = Lobby.isSucherMode(p);
        send(host, p, new LobbySwitchPayload());
        host.command(admin, "/chameleon player remove Stammgast");
        assertFalse(Lobby.is(p));
        assertEquals(1.0, p.getAttribute(Attributes.SCALE).getBaseValue(), 1e-9);
        host.command(admin, "/chameleon player add Stammgast lobby");
        assertEquals(!seeker, Lobby.isSucherMode(p));
    }
}
