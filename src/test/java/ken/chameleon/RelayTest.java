/*
 * Checks that what one client sends is passed on by the server to the other players under the
 * sender's entity id, is not echoed back to the sender, is held back from a player still in the
 * tutorial, and is sent again to a player who joins later. All tests share one game, so each test
 * uses its own player names. The admin made in @BeforeAll is reused to make maps and start a
 * round.
 */
package ken.chameleon;

import static ken.chameleon.TestGame.inLobby;
import static ken.chameleon.TestGame.send;
import static ken.chameleon.TestGame.sounds;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import ken.chameleon.game.CloneEntity;
import ken.chameleon.game.ChameleonEntities;
import ken.chameleon.game.DeathMode;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.HitboxPayload;
import ken.chameleon.network.PaintingPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ReloadPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.WhistlePayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What one player's client sends and the server hands on to the others, and what a newcomer is sent on joining. */
class RelayTest extends GameFixture {
    static ServerPlayer admin;
    /**
     * Four pixels of value 7, deflated as a client would send them; the very same bytes are
     * compared with what arrives.
     */
    static final byte[] SKIN = TestGame.skin(2, 2, (byte) 7);

    @BeforeAll
    static void boot() {
        // The admin joins as op and leaves the tutorial through panel action 8, like every player
        // whose payloads are relayed here.
        admin = inLobby(host, "Admin", true);
    }

    /**
     * Sends a panel action with the other five numbers left at zero, then ticks once so the server
     * has handled it before the next step.
     */
    private static void action(ServerPlayer p, int action, int a, String s, String s2) {
        host.send(p, new GameActionPayload(action, a, 0, 0, 0, 0, 0, s, s2));
        host.tick();
    }

    /**
     * Counts whistles sent to the listener whose x and z equal the player's exact position, so a
     * whistle is matched by where it was made; players in one test therefore stand at different
     * spots.
     */
    private static long whistlesAt(ServerPlayer listener, ServerPlayer at) {
        return sounds(host, listener, ChameleonSounds.WHISTLE).stream().filter(c -> c.x() == at.getX() && c.z() == at.getZ()).count();
    }

    @Test
    void poseSkinPaintingReloadAndWhistleReachTheOtherPlayers() {
        ServerPlayer ada = inLobby(host, "Ada", false), bea = inLobby(host, "Bea", false);
        // Neu joins without panel action 8 and so stays in the tutorial.
        ServerPlayer neu = host.join("Neu", false);
        // Ada stands at 3.5, 64, 3.5 so that her whistle can be matched by position.
        ada.teleportTo(3.5, 64, 3.5);
        // Every payload carries entity id 0, yet the copies checked below carry Ada's id, so the
        // server puts in the sender's id.
        send(host, ada, new PosePayload(0, "SITZEN"), new SkinPayload(0, 2, 2, SKIN), new PaintingPayload(0, true),
                new ReloadPayload(0), new WhistlePayload());

        assertEquals(new PosePayload(ada.getId(), "SITZEN"), host.received(bea, PosePayload.class).getLast());
        // A record compares an array component by reference, so the skin's id and bytes are
        // checked one by one instead of with assertEquals on the whole payload.
        SkinPayload skin = host.received(bea, SkinPayload.class).getLast();
        assertEquals(ada.getId(), skin.entityId());
        assertArrayEquals(SKIN, skin.data());
        assertEquals(new PaintingPayload(ada.getId(), true), host.received(bea, PaintingPayload.class).getLast());
        assertEquals(new ReloadPayload(ada.getId()), host.received(bea, ReloadPayload.class).getLast());
        assertEquals(1, whistlesAt(bea, ada));
        assertTrue(host.received(ada, PosePayload.class).stream().noneMatch(p -> p.entityId() == ada.getId()));
        assertTrue(host.received(ada, SkinPayload.class).stream().noneMatch(s -> s.entityId() == ada.getId()));
        // the player in the tutorial does not see Ada, so no reload; his own whistle only he hears
        assertTrue(host.received(neu, ReloadPayload.class).isEmpty());
        // Moved off Ada's spot so that his own whistle is counted only at his position.
        neu.teleportTo(-3.5, 64, -3.5);
        send(host, neu, new WhistlePayload());
        // He hears his own whistle once, while Bea, who is out of the tutorial, hears none of it.
        assertEquals(1, whistlesAt(neu, neu));
        assertEquals(0, whistlesAt(bea, neu));
    }

    @Test
    void aNewcomerIsSentTheOthersPosesSkinsAndPaintingAndARejoinerKeepsHisSkin() {
        ServerPlayer maler = inLobby(host, "Maler", false);
        // Pose, skin and painting flag are all set before Gast exists, so Gast can only get them
        // from what the server sends on joining.
        send(host, maler, new PosePayload(0, "LIEGEN"), new SkinPayload(0, 2, 2, SKIN), new PaintingPayload(0, true));
        ServerPlayer gast = host.join("Gast", false);
        assertTrue(host.received(gast, PosePayload.class).contains(new PosePayload(maler.getId(), "LIEGEN")));
        assertTrue(host.received(gast, SkinPayload.class).stream().anyMatch(s -> s.entityId() == maler.getId()));
        assertTrue(host.received(gast, PaintingPayload.class).contains(new PaintingPayload(maler.getId(), true)));

        // An empty pose name goes out before Maler leaves; the check on Spaet below then finds no
        // pose kept for the rejoined Maler.
        send(host, maler, new PosePayload(0, ""));
        host.leave(maler);
        // The rejoined player is a new entity: the skin Gast receives last is keyed by the new id
        // yet has the old bytes, while the painting flag is not sent again as true.
        ServerPlayer back = host.join("Maler", false);
        SkinPayload again = host.received(gast, SkinPayload.class).getLast();
        assertEquals(back.getId(), again.entityId());
        assertArrayEquals(SKIN, again.data());
        assertFalse(host.received(gast, PaintingPayload.class).contains(new PaintingPayload(back.getId(), true)));
        ServerPlayer spaet = host.join("Spaet", false);
        assertTrue(host.received(spaet, PosePayload.class).stream().noneMatch(p -> p.entityId() == back.getId()));
    }

    @Test
    void aNewcomerIsSentTheSkinOfAnOfflineHidersGhost() {
        ServerPlayer vera = inLobby(host, "Vera", false), sam = inLobby(host, "Sam", false);
        TestGame.map(host, admin, "geisterhaus");
        // As in TestGame.ready, "=2" makes Vera a Verstecker and "=1" makes Sam and the admin
        // Sucher; action 2 then starts the round.
        action(admin, 1, 1, "geisterhaus", "Vera=2\nSam=1\nAdmin=1");
        action(admin, 2, 0, "", "");
        // Every player online sends panel action 3, and the one tick after the loop handles them
        // all.
        for (ServerPlayer p : host.server.getPlayerList().getPlayers()) host.send(p, GameActionPayload.simple(3));
        host.tick();
        // Vera's skin is sent while she is still online; after she leaves, get(0) fails the test
        // unless a ghost clone is in the overworld.
        send(host, vera, new SkinPayload(0, 2, 2, SKIN));
        host.leave(vera);
        CloneEntity ghost = host.server.overworld().getEntities(ChameleonEntities.CLONE, CloneEntity::isGhost).get(0);

        ServerPlayer neu = host.join("Zuschauer", false);
        // keyed by the ghost's owner id, under which the client draws the ghost
        assertEquals(vera.getId(), ghost.ownerId());
        // The newcomer must get the skin under Vera's id with unchanged bytes, although Vera is no
        // longer online.
        assertTrue(host.received(neu, SkinPayload.class).stream().anyMatch(s -> s.entityId() == vera.getId() && Arrays.equals(SKIN, s.data())));
        // Panel action 6 is sent last; nothing after it is checked.
        action(admin, 6, 0, "", "");
    }

    @Test
    void aShotHitsTheHiderWhereHisPoseHitboxIsAndMissesWhenTheBoxIsCleared() {
        ServerPlayer ziel = inLobby(host, "Ziel", false), jaeger = inLobby(host, "Jaeger", false);
        host.command(admin, "/chameleon player add Ziel verstecker");
        host.command(admin, "/chameleon player add Jaeger sucher");
        // Ziel at x 43.5 and Jaeger at x 40.5 facing yaw 0, which in Minecraft looks along +z
        // toward Ziel's z of 8, so the shot passes 3 blocks from him.
        ziel.moveFromClient(43.5, 64, 8.0, 180, 0, true);
        jaeger.moveFromClient(40.5, 64, 0.5, 0, 0, true);
        // one box 3 blocks to the hider's right, across the shot's line
        send(host, ziel, new HitboxPayload(List.of(-3.5f, 0f, -0.5f, -2.5f, 3f, 0.5f)));
        // The empty list clears the box, so the shot after it misses.
        send(host, ziel, new HitboxPayload(List.of()));
        send(host, jaeger, new ShootPayload(0, 1));
        // Five ticks let the shot be handled before Ziel's death state is read.
        host.tick(5);
        assertFalse(DeathMode.is(ziel));

        // The same box with a seventh value is sent and not cleared; this time Ziel is sent
        // DeathPayload(true).
        send(host, ziel, new HitboxPayload(List.of(-3.5f, 0f, -0.5f, -2.5f, 3f, 0.5f, 1f)));
        send(host, jaeger, new ShootPayload(0, 1));
        host.tick(5);
        assertTrue(host.received(ziel, DeathPayload.class).contains(new DeathPayload(true)));
    }
}
