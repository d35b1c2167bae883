/*
 * Tests hiders' photos and the vote after the round. A photo goes up in PhotoPayload chunks that
 * may arrive out of order, and each viewer gets it back chunk by chunk. Only hiders may send
 * photos, and a later photo replaces an earlier one. Once the round has passed END into VOTE, each
 * player casts one vote, but not for himself. When all have voted, the winner is announced and
 * points are added per vote received. The two helpers read points from the last HUD and rebuild a
 * photo from the chunks a viewer received.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.said;
import static ken.chameleon.TestGame.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.VotePayload;
import ken.chameleon.network.VoteStatePayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Hiders' photos uploaded in PhotoPayload chunks, the vote after the round (VotePayload) and its points. */
class PhotosTest extends GameFixture {
    /** A player's points in the last HUD the viewer was sent ("name:sucher:alive:points:offline" lines). */
    private static int points(ServerPlayer viewer, String name) {
        // Field 3 of the owner's line holds the points. A missing name throws an AssertionError,
        // which fails the test.
        for (String line : host.received(viewer, GameHudPayload.class).getLast().players().split("\n"))
            if (line.startsWith(name + ":")) return Integer.parseInt(line.split(":")[3]);
        throw new AssertionError(name);
    }

    private static byte[] photoOf(ServerPlayer viewer, String owner) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Concatenates the chunks in the order received. The later array comparison therefore also
        // checks that the server forwards them in index order.
        host.received(viewer, PhotoPayload.class).stream().filter(p -> p.owner().equals(owner)).forEach(p -> out.writeBytes(p.data()));
        return out.toByteArray();
    }

    @Test
    void hidersUploadPhotosInChunksAndTheVoteAfterTheRoundGivesEachVoteItsPoints() {
        ServerPlayer[] all = TestRound.seek(host, "berg", "Sucher", "Anna", "Berta");
        ServerPlayer admin = all[0], sucher = all[1], anna = all[2], berta = all[3];

        // The first half is all zeros and the second half all 7s, so swapped 20000-byte chunks
        // would not compare equal.
        byte[] big = new byte[40000];
        Arrays.fill(big, 20000, 40000, (byte) 7);
        host.send(anna, new PhotoPayload("", 0, 1, new byte[] {1}));
        host.tick();
        assertTrue(said(anna, "Foto gespeichert - es geht nach der Runde in die Wahl."));
        // Anna's second photo sends its second chunk first, and it replaces the one-chunk photo
        // she sent before.
        host.send(anna, new PhotoPayload("", 1, 2, Arrays.copyOfRange(big, 20000, 40000)));
        host.send(anna, new PhotoPayload("", 0, 2, Arrays.copyOfRange(big, 0, 20000)));
        host.send(berta, new PhotoPayload("", 0, 1, new byte[] {9, 9}));
        // The Sucher's photo is dropped without any message.
        host.send(sucher, new PhotoPayload("", 0, 1, new byte[] {5}));
        host.tick();
        assertTrue(said(anna, "Foto ersetzt."));
        assertTrue(said(berta, "Foto gespeichert"));
        assertFalse(said(sucher, "Foto"), "a Sucher takes no photo");

        // the seek time runs out, then END: the vote
        host.send(admin, GameActionPayload.simple(9));
        until(host, () -> GameLoop.phase() == GameLoop.Phase.END, 200);
        // The same panel action is sent twice, once to reach END and once more to reach VOTE. Each
        // time the test waits up to 200 ticks.
        host.send(admin, GameActionPayload.simple(9));
        until(host, () -> GameLoop.phase() == GameLoop.Phase.VOTE, 200);
        assertArrayEquals(big, photoOf(sucher, "Anna"));
        // Anna's 40000 bytes reach the Sucher as exactly the two chunks she sent.
        assertEquals(2, host.received(sucher, PhotoPayload.class).stream().filter(p -> p.owner().equals("Anna")).count());
        assertArrayEquals(new byte[] {9, 9}, photoOf(anna, "Berta"));
        // The vote state is 1 while voting is open and 2 once the result is out.
        assertEquals(1, host.received(berta, VoteStatePayload.class).getLast().state());
        int annaBefore = points(berta, "Anna"), bertaBefore = points(berta, "Berta");

        // no vote for oneself, and one vote each
        host.send(anna, new VotePayload("Anna"));
        host.send(sucher, new VotePayload("Anna"));
        host.send(sucher, new VotePayload("Berta"));
        host.tick();
        assertEquals(GameLoop.Phase.VOTE, GameLoop.phase());
        VoteStatePayload state = host.received(berta, VoteStatePayload.class).getLast();
        assertTrue(state.votes().matches("(?s)(?=.*Sucher>Anna)(.*\n)?Anna>(\n.*)?"), state.votes());
        // With these two votes every player has voted, so the vote closes. Anna wins with the
        // Sucher's and Berta's votes, and Berta gets Anna's one vote.
        host.send(anna, new VotePayload("Berta"));
        host.send(berta, new VotePayload("Anna"));
        host.tick();
        state = host.received(berta, VoteStatePayload.class).getLast();
        assertEquals(List.of(2, "Anna", 2), List.of(state.state(), state.winner(), state.winnerVotes()));
        assertTrue(said(sucher, "Anna §7hat das beste Versteck der Runde §8(2 Stimmen, +200 Punkte)"));
        // Each vote received is worth 100 points: Anna, with 2 votes, gets +200, and Berta, with 1
        // vote, gets +100.
        assertEquals(annaBefore + 200, points(berta, "Anna"));
        assertEquals(bertaBefore + 100, points(berta, "Berta"));

        // 160 ticks after the result the game is back in IDLE, and the vote state is switched off.
        host.tick(160);
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        assertEquals(VoteStatePayload.off(), host.received(berta, VoteStatePayload.class).getLast());
    }
}
