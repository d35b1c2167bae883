/*
 * Sends a hider's ClonePayload requests to the host, ticks so the server handles them, and reads
 * the result back from the living CloneEntity list and the hider's newest CloneStatePayload. The
 * first test follows one hider through the cap of two clones, removal of the oldest, the removed
 * slot's recharge and a find through a shot clone. The second test checks that a Sucher and a dead
 * player get no clone, lose none and receive no state.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.entities;
import static ken.chameleon.TestGame.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.CloneStatePayload;
import ken.chameleon.network.ClonePayload;
import ken.chameleon.network.ShootPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A hider's clones (ClonePayload) in a round started through the panel. */
class ClonesTest extends GameFixture {
    /**
     * Counts only living clones, so a removed clone drops out of the result.
     */
    private static List<CloneEntity> clones() {
        return entities(host, CloneEntity.class, CloneEntity::isAlive);
    }

    private static CloneStatePayload state(ServerPlayer p) {
        // Only the newest state counts, and getLast fails if the player has never received one.
        return host.received(p, CloneStatePayload.class).getLast();
    }

    @Test
    void aHiderSetsTwoClonesRemovesTheOldestWaitsForTheRechargeAndIsFoundThroughAHitClone() {
        ServerPlayer[] all = TestRound.seek(host, "wald", "Sucher", "Hider", "Other");
        ServerPlayer sucher = all[1], hider = all[2], other = all[3];
        // Other stands far from every clone spot and from the shot, and is used only to read the
        // broadcast find message.
        other.moveFromClient(-30.5, 64, 0.5, 0, 0, true);

        // Three requests at x 2.5, 4.5 and 6.5 with yaw 0, 90 and 180. The asserts below show the
        // third is refused rather than swapped for the oldest, since the first clone stays at 2.5
        // and the last keeps yaw 90.
        for (int i = 0; i < 3; i++) {
            hider.moveFromClient(2.5 + 2 * i, 64, 5.5, 90 * i, 0, true);
            host.send(hider, new ClonePayload(false, "sitzen"));
            host.tick();
        }
        assertEquals(2, clones().size(), "at most two");
        assertEquals(new CloneStatePayload(2, 2, 0, 0), state(hider));
        CloneEntity first = clones().getFirst();
        assertEquals(hider.getId(), first.ownerId());
        assertEquals("sitzen", first.poseName());
        assertEquals(2.5, first.getX());
        assertEquals(90f, clones().getLast().getYRot());

        host.send(hider, new ClonePayload(true, ""));
        host.tick();
        // Removal takes the oldest clone, the one at 2.5, and leaves the one at 4.5.
        assertEquals(List.of(4.5), clones().stream().map(CloneEntity::getX).toList());
        assertEquals(new CloneStatePayload(1, 2, 1, 15), state(hider));
        host.send(hider, new ClonePayload(false, "liegen"));
        host.tick();
        assertEquals(1, clones().size(), "the removed clone's slot recharges");
        // The state's last field drops from 15 to 10 over 100 ticks and is 0 after 200 more, when
        // the freed slot can be used again.
        host.tick(100);
        assertEquals(new CloneStatePayload(1, 2, 1, 10), state(hider));
        host.tick(200);
        assertEquals(new CloneStatePayload(1, 2, 0, 0), state(hider));
        hider.moveFromClient(20.5, 64, 5.5, 0, 0, true);
        host.send(hider, new ClonePayload(false, "liegen"));
        host.tick();
        assertEquals(2, clones().size());

        // the Sucher shoots the clone at 4.5/64/5.5: its owner is found, and his other clone goes too
        hider.moveFromClient(30.5, 64, 30.5, 0, 0, true);
        // The hider was just moved away, so this shot can only hit a clone: from 4.5/64/0.5,
        // facing along z with pitch 11.5, the Sucher aims at the clone five blocks ahead.
        sucher.moveFromClient(4.5, 64, 0.5, 0, 11.5f, true);
        host.send(sucher, new ShootPayload(0, 5));
        host.tick(10);
        assertTrue(DeathMode.is(hider));
        assertTrue(said(other, "Sucher §7hat §fHider §7gefunden!"));
        assertEquals(List.of(), clones());
        assertEquals(new CloneStatePayload(0, 2, 0, 0), state(hider));
        TestRound.end(host, all);
    }

    @Test
    void aSucherAndADeadPlayerSetNoCloneAndNothingIsRemovedWithoutOne() {
        ServerPlayer admin = host.join("Admin2", true);
        ServerPlayer sucher = host.join("Sucher2", false);
        ServerPlayer dead = host.join("Tot2", false);
        host.command(admin, "/chameleon player add Sucher2 sucher");
        host.command(admin, "/chameleon player add Tot2 death");
        // Both counts are taken as a baseline because the host and its world are shared, so clones
        // and payloads from other tests may already be there.
        int before = clones().size();
        int states = host.received(sucher, CloneStatePayload.class).size() + host.received(dead, CloneStatePayload.class).size();
        for (ServerPlayer p : List.of(sucher, dead)) {
            host.send(p, new ClonePayload(false, "sitzen"));
            host.send(p, new ClonePayload(true, ""));
        }
        host.tick();
        assertEquals(before, clones().size());
        assertEquals(states, host.received(sucher, CloneStatePayload.class).size() + host.received(dead, CloneStatePayload.class).size());
        List.of(admin, sucher, dead).forEach(host::leave);
    }
}
