/*
 * Plays one seek round in which hiders disconnect and come back. It checks the ghost CloneEntity
 * left at a leaver's spot in his pose, the 60-second grace in which shots leave it standing, and
 * the rejoin that removes the ghost and restores the player. It also checks the glow after the
 * grace and that a hit on a ghost counts as finding its owner, up to ending the round. Each step
 * builds on the ticks before it on the shared host.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.entities;
import static ken.chameleon.TestGame.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ShootPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A hider who leaves a running round (GameLoop.onDisconnect/onJoin): the ghost, its grace and glow, its hit, the rejoin. */
class OfflineGhostTest extends GameFixture {
    /**
     * Filtering on isAlive drops a ghost that a hit has killed, so an empty list means no ghost is
     * left.
     */
    private static List<CloneEntity> ghosts() {
        return entities(host, CloneEntity.class, c -> c.isGhost() && c.isAlive());
    }

    /**
     * The Sucher stands 5 blocks short on z, with yaw 0 facing +z and pitched 11.5° down. Since 5
     * × tan 11.5° ≈ 1.02, the line of sight meets the target spot about a block below eye height.
     * Ten ticks give the balls time to fly and hit.
     */
    private static void shootAt(ServerPlayer sucher, double x, double z) {
        sucher.moveFromClient(x, 64, z - 5, 0, 11.5f, true);
        host.send(sucher, new ShootPayload(0, 1));
        host.tick(10);
    }

    @Test
    void aLeavingHiderLeavesAGhostHeTakesOverOnRejoinOrThatGlowsAfterTheGraceAndCanBeFound() {
        ServerPlayer[] all = TestRound.seek(host, "dorf", "Sucher", "Hider", "Other");
        ServerPlayer sucher = all[1], hider = all[2], other = all[3];
        // Other waits far off at x -30.5, outside every shot aimed at the hider's spot.
        other.moveFromClient(-30.5, 64, 0.5, 0, 0, true);
        hider.moveFromClient(3.5, 64, 7.5, 90, 10, true);
        host.send(hider, new PosePayload(0, "hocken"));
        host.tick();

        // Counted before the leave so that exactly one new sound packet can be asserted.
        int sounds = (int) host.packets(sucher).stream().filter(p -> p instanceof ClientboundSoundPacket).count();
        host.leave(hider);
        CloneEntity ghost = ghosts().getFirst();
        assertEquals(3.5, ghost.getX());
        assertEquals("hocken", ghost.poseName());
        assertTrue(said(sucher, "Hider §7ist weg — sein Versteck bleibt stehen §8(60 s)"));
        assertEquals(sounds + 1, host.packets(sucher).stream().filter(p -> p instanceof ClientboundSoundPacket).count(), "one whistle");
        host.tick(20);
        // In the HUD's name:sucher:alive:points:offline lines, 0 and 1 mean not Sucher and still
        // alive. After 20 ticks (one second), the last field reads 59 of the announced 60 s.
        assertTrue(host.received(other, GameHudPayload.class).getLast().players().contains("Hider:0:1:"), "still alive in the HUD");
        assertTrue(host.received(other, GameHudPayload.class).getLast().players().matches("(?s).*Hider:0:1:\\d+:59.*"));
        shootAt(sucher, 3.5, 7.5);
        assertTrue(ghost.isAlive(), "not hittable in its grace");

        // Rejoining while the ghost stands removes it and gives him back his spot, his yaw of 90
        // and his hider role.
        hider = host.join("Hider", false);
        assertEquals(List.of(), ghosts());
        assertEquals(3.5, hider.getX());
        assertEquals(90f, hider.getYRot());
        assertTrue(Verstecker.is(hider));
        assertTrue(said(sucher, "Hider §7ist zurück im Spiel!"));

        host.leave(hider);
        ghost = ghosts().getFirst();
        // 1200 ticks are 60 s at 20 ticks per second, so the grace has run out.
        host.tick(1200);
        assertTrue(ghost.hasGlowingTag());
        assertTrue(said(sucher, "Hider §7ist nicht zurückgekommen — sein Versteck leuchtet jetzt auf!"));
        shootAt(sucher, 3.5, 7.5);
        assertFalse(ghost.isAlive());
        assertTrue(said(other, "Hider §7wurde gefunden §8(abwesend)"));
        assertEquals(GameLoop.Phase.SEEK, GameLoop.phase(), "Other still hides");

        // His ghost was found while he was away, so he comes back in death mode, not as a hider.
        hider = host.join("Hider", false);
        assertTrue(DeathMode.is(hider));
        assertFalse(Verstecker.is(hider));

        // the Sucher leaves and comes back as Sucher
        host.leave(sucher);
        sucher = host.join("Sucher", false);
        assertTrue(Sucher.is(sucher));
        assertFalse(DeathMode.is(sucher));

        // the last hider leaves: his ghost still hides, and its hit wins the round
        host.leave(other);
        // Other's grace runs out as well. The round stays in SEEK until a shot at his spot,
        // -30.5/0.5, finds his ghost and ends the round.
        host.tick(1200);
        assertEquals(GameLoop.Phase.SEEK, GameLoop.phase());
        shootAt(sucher, -30.5, 0.5);
        assertEquals(GameLoop.Phase.END, GameLoop.phase());
        assertTrue(said(sucher, "Sucher §7hat alle gefunden!"));
    }
}
