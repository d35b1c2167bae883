package ken.chameleon.game;

import static ken.chameleon.TestGame.inLobby;
import static ken.chameleon.TestGame.said;
import static ken.chameleon.TestGame.sounds;
import static ken.chameleon.TestGame.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.ChameleonSounds;
import ken.chameleon.GameFixture;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.GameReadyPayload;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.TransitionPayload;
import ken.chameleon.network.VoteStatePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rounds of three players, run as the admin's panel and the players' ready views run them. */
class GameLoopTest extends GameFixture {
    static ServerLevel level;
    /** Ada is the admin (op); all three have skipped the tutorial and stand in the lobby. */
    static ServerPlayer ada, ben, cem;

    /** The map "arena" has its spawn at 20.5/64/20.5, the lobby point is at -20.5/64/0.5. */
    @BeforeAll
    static void boot() {
        level = host.server.overworld();
        host.join("Zuschauer", false);
        ada = inLobby(host, "Ada", true);
        ben = inLobby(host, "Ben", false);
        cem = inLobby(host, "Cem", false);
        host.command(ada, "/chameleon map create arena");
        ada.teleportTo(20.5, 64, 20.5);
        host.command(ada, "/chameleon map spawnpoint arena");
        ada.teleportTo(-20.5, 64, 0.5);
        host.command(ada, "/chameleon map lobby set");
    }

    /** Ada sets the round and starts it: the ready check opens. */
    private static void start(GameActionPayload settings) {
        host.send(ada, settings);
        action(ada, 2, 0);
        host.tick();
    }

    private static void action(ServerPlayer p, int action, int a) {
        host.send(p, new GameActionPayload(action, a, 0, 0, 0, 0, 0, "", ""));
    }

    private static List<String> titles(ServerPlayer p) {
        return host.received(p, GameMessagePayload.class).stream().map(GameMessagePayload::main).toList();
    }

    private static String actionBar(ServerPlayer p) {
        return host.packets(p).stream().filter(x -> x instanceof ClientboundSetActionBarTextPacket)
                .map(x -> ((ClientboundSetActionBarTextPacket) x).text().getString()).toList().getLast();
    }

    /** The last score of owner the viewer's scoreboard was sent. */
    private static int score(ServerPlayer viewer, String owner) {
        return host.packets(viewer).stream().filter(x -> x instanceof ClientboundSetScorePacket s && s.owner().equals(owner))
                .map(x -> ((ClientboundSetScorePacket) x).score()).toList().getLast();
    }

    private static void clearPackets() {
        for (ServerPlayer p : List.of(ada, ben, cem)) host.packets(p).clear();
    }

    @Test
    void aRoundRunsFromTheReadyCheckThroughHideAndSeekToTheFindsTheVoteAndBackToTheLobby() {
        clearPackets();
        // 1 Sucher, hide 10 s, seek 20 s, night, thunder, auto-whistle every 3 s; Cem is forced to seek.
        start(new GameActionPayload(1, 1, 10, 20, 3, 2, 3, "arena", "Cem=1"));
        assertEquals(GameLoop.Phase.READY, GameLoop.phase());
        GameReadyPayload open = host.received(cem, GameReadyPayload.class).getLast();
        assertEquals(List.of(true, "Ada", "arena\tarena", 0, 3, 1, 60),
                List.of(open.open(), open.starter(), open.map(), open.ready(), open.total(), open.forced(), open.seconds()));
        assertEquals(-1, host.received(ben, GameReadyPayload.class).getLast().forced());

        action(ada, 3, 2); // Ada wishes to seek
        host.tick();
        GameReadyPayload count = host.received(ben, GameReadyPayload.class).getLast();
        assertEquals(List.of(1, 3, "Ada:1\nBen:0\nCem:0"), List.of(count.ready(), count.total(), count.players()));
        action(ben, 3, 0);
        action(cem, 3, 0);
        host.tick();

        // All ready: the ready view closes, the forced Sucher beats Ada's wish and waits in the lobby.
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        assertFalse(host.received(ben, GameReadyPayload.class).getLast().open());
        assertTrue(Sucher.is(cem) && Verstecker.is(ada) && Verstecker.is(ben));
        assertEquals(0, host.received(ada, TransitionPayload.class).getLast().role());
        assertTrue(host.received(cem, TransitionPayload.class).isEmpty());
        assertEquals(List.of(-20.5, 0.5), List.of(cem.getX(), cem.getZ()));
        assertTrue(level.getDayTime() >= 18000 && level.getDayTime() < 18010 && level.isThundering(), "" + level.getDayTime());
        assertTrue(titles(ben).contains("§aVERSTECKT EUCH!"));
        // The hiders go to the map spawn in the middle of the transition.
        host.tick(40);
        assertEquals(0.5, ben.getZ());
        host.tick(20);
        assertEquals(List.of(20.5, 64.0, 20.5), List.of(ben.getX(), ben.getY(), ben.getZ()));

        until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK, 300);
        assertTrue(titles(ben).containsAll(List.of("§eDie Sucher kommen in 9", "§eDie Sucher kommen in 1", "§cDIE SUCHER SIND LOS!")), "" + titles(ben));
        assertEquals(1, host.received(cem, TransitionPayload.class).getLast().role());
        assertEquals(1, host.received(ben, TransitionPayload.class).size());
        host.tick(60);
        assertEquals(List.of(20.5, 20.5), List.of(cem.getX(), cem.getZ()));

        // Ada hides at the spawn, Ben far off; Cem stands 4 blocks from Ada and looks at her.
        ben.moveFromClient(60.5, 64, 20.5, 0, 0, true);
        cem.moveFromClient(24.5, 64, 20.5, 90, 0, true);
        until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK && host.received(ben, GameHudPayload.class).stream()
                .anyMatch(h -> h.phase() == 2 && h.secondsLeft() == 18), 200);
        // Each second: 2 base + 17 for a Sucher 4 blocks off + 15 while he sees her.
        assertEquals("§6⭐ 68 Punkte §c(im Blickfeld! +15)", actionBar(ada));
        assertEquals("§6⭐ 4 Punkte", actionBar(ben));
        assertEquals(68, score(ben, "Ada"));
        assertEquals(0, score(cem, "Ada")); // the Sucher's scoreboard lags behind
        assertNotNull(host.server.getScoreboard().getObjective("chameleon_pts"));
        // The HUD (name:sucher:alive:points:offline) goes out just before each second's points.
        assertTrue(host.received(ben, GameHudPayload.class).getLast().players().contains("Ada:0:1:34:0"));
        assertTrue(host.received(cem, GameHudPayload.class).getLast().players().contains("Ada:0:1:0:0"));
        // A wall between them hides her from his view.
        level.setBlockAndUpdate(new BlockPos(22, 64, 20), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(22, 65, 20), Blocks.STONE.defaultBlockState());
        host.tick(20);
        assertEquals("§6⭐ 87 Punkte §e(+19/s)", actionBar(ada));
        level.setBlockAndUpdate(new BlockPos(22, 64, 20), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(22, 65, 20), Blocks.AIR.defaultBlockState());

        // Auto-whistle: every 3 s each living hider whistles where he stands.
        List<ClientboundSoundPacket> whistles = sounds(host, cem, ChameleonSounds.WHISTLE);
        assertTrue(whistles.stream().anyMatch(s -> s.x() == 20.5) && whistles.stream().anyMatch(s -> s.x() == 60.5));

        // Ada takes her photo; at half time only Ben is reminded.
        host.send(ada, new PhotoPayload("", 0, 1, new byte[] {7, 7, 7}));
        until(host, () -> titles(ben).contains("§e# = FOTO VOM VERSTECK"), 200);
        assertFalse(titles(ada).contains("§e# = FOTO VOM VERSTECK"));
        assertTrue(said(ben, "Halt dein Versteck mit §f#"));
        assertEquals(1, sounds(host, ben, ChameleonSounds.BEEP).size());

        // Ben is taken out on the panel; Cem shoots Ada: all found, the Sucher win.
        host.send(ada, new GameActionPayload(7, 2, 0, 0, 0, 0, 0, "Ben", ""));
        cem.moveFromClient(24.5, 64, 20.5, 90, 14.3f, true);
        host.send(cem, new ShootPayload(0, 42));
        until(host, () -> GameLoop.phase() == GameLoop.Phase.END, 10);
        assertTrue(DeathMode.is(ada) && DeathMode.is(ben));
        assertTrue(said(ben, "§fCem §7hat §fAda §7gefunden!"));
        assertTrue(titles(ben).containsAll(List.of("§cAda gefunden!", "§cDIE SUCHER GEWINNEN!")));
        assertTrue(said(ben, "§fCem §7hat alle gefunden!"));
        int cemPoints = score(ben, "Cem");
        assertTrue(cemPoints > 350 && cemPoints < 550, "" + cemPoints); // find 100..300 + 250 for the win
        assertEquals(cemPoints, score(cem, "Cem"));
        assertTrue(said(ben, "§8 │ §6① §fCem §8- §9Sucher §8- §e" + cemPoints + " §7Punkte"));

        // END (15 s after a win) is cut to 5 s; Ada's photo opens the vote; skipping it shows the result, then all go back.
        host.tick(20);
        assertEquals(14, host.received(ben, GameHudPayload.class).getLast().secondsLeft());
        action(ada, 9, 0);
        until(host, () -> GameLoop.phase() == GameLoop.Phase.VOTE, 120);
        assertEquals(1, host.received(ben, VoteStatePayload.class).getLast().state());
        assertEquals("Ada", host.received(ben, PhotoPayload.class).getLast().owner());
        action(ada, 9, 0);
        host.tick();
        assertEquals(2, host.received(ben, VoteStatePayload.class).getLast().state());
        until(host, () -> GameLoop.phase() == GameLoop.Phase.IDLE, 200);
        for (ServerPlayer p : List.of(ada, ben, cem)) {
            assertTrue(Lobby.is(p) && !DeathMode.is(p) && !Sucher.is(p) && !p.hasEffect(MobEffects.INVISIBILITY), p.getScoreboardName());
            assertEquals(List.of(-20.5, 0.5), List.of(p.getX(), p.getZ()));
        }
        assertNull(host.server.getScoreboard().getObjective("chameleon_pts"));
        GameHudPayload off = host.received(ben, GameHudPayload.class).getLast();
        assertEquals(List.of(0, 0, ""), List.of(off.phase(), off.secondsLeft(), off.players()));
    }

    @Test
    void aRoundThatRunsOutOfTimeEndsWithTheHidersGlowingAndWithoutPhotosGoesStraightBack() {
        clearPackets();
        host.command(ada, "/chameleon lobby create serie");
        // 1 Sucher, morning, clear; Cem may not seek: wishes come next, Ben (either) before Ada (hider).
        start(new GameActionPayload(1, 1, 10, 10, 0, 0, 0, "arena", "Cem=2"));
        action(ada, 3, 1);
        action(ben, 3, 0);
        action(cem, 3, 2);
        host.tick();
        assertTrue(Sucher.is(ben) && Verstecker.is(ada) && Verstecker.is(cem));
        assertTrue(level.getDayTime() >= 1000 && level.getDayTime() < 1010 && !level.isRaining());

        until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK, 400);
        until(host, () -> GameLoop.phase() == GameLoop.Phase.END, 400);
        assertTrue(titles(ben).contains("§aDIE VERSTECKER GEWINNEN!"));
        assertTrue(said(ben, "§fAda§7 & §fCem §7wurden nicht gefunden!"));
        PlayerTeam adaGlow = level.getScoreboard().getPlayersTeam("Ada");
        PlayerTeam cemGlow = level.getScoreboard().getPlayersTeam("Cem");
        assertTrue(adaGlow.getName().startsWith("chameleon_glow_") && cemGlow.getName().startsWith("chameleon_glow_") && adaGlow != cemGlow);
        assertTrue(ada.hasEffect(MobEffects.GLOWING) && cem.hasEffect(MobEffects.GLOWING) && !ben.hasEffect(MobEffects.GLOWING));
        host.tick(20);
        assertEquals(149, host.received(ben, GameHudPayload.class).getLast().secondsLeft()); // 150 s to look at them
        // The round counted for the active lobby, and its points were written to the lobby's standings.
        assertEquals(1, GameData.LOBBY_ROUNDS.get("serie"));
        assertEquals(3, GameData.LOBBIES.get("serie").size());
        assertEquals(score(ben, "Ada"), GameData.LOBBIES.get("serie").get(ada.getUUID()).points);

        action(ada, 9, 0);
        until(host, () -> GameLoop.phase() == GameLoop.Phase.IDLE, 120);
        assertTrue(host.received(ben, VoteStatePayload.class).isEmpty());
        assertTrue(Lobby.is(ada) && !ada.hasEffect(MobEffects.GLOWING) && !ada.hasGlowingTag());
        assertNull(level.getScoreboard().getPlayerTeam(cemGlow.getName()));
        assertTrue(level.getScoreboard().getPlayersTeam("Cem").getName().startsWith("chameleon_lobby_"));
        host.command(ada, "/chameleon lobby end serie");
    }

    @Test
    void aReadyCheckThatNotAllAnswerIsCancelledAfterSixtySeconds() {
        clearPackets();
        start(new GameActionPayload(1, 1, 10, 10, 0, 0, 0, "arena", ""));
        action(ada, 3, 0);
        host.tick(1198);
        assertEquals(GameLoop.Phase.READY, GameLoop.phase());
        assertEquals(1, host.received(ben, GameReadyPayload.class).getLast().seconds());
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        GameMessagePayload cancelled = host.received(ben, GameMessagePayload.class).getLast();
        assertEquals(List.of("§cSTART ABGEBROCHEN", "Nicht bereit: Ben, Cem"), List.of(cancelled.main(), cancelled.sub()));
        assertFalse(host.received(cem, GameReadyPayload.class).getLast().open());
        assertTrue(Lobby.is(ben) && !Verstecker.is(ben));
    }

    @Test
    void aPlayerWhoLeavesTheReadyCheckLetsTheReadyOthersBegin() {
        ServerPlayer dan = inLobby(host, "Dan", false);
        start(new GameActionPayload(1, 1, 10, 10, 0, 0, 0, "arena", ""));
        for (ServerPlayer p : List.of(ada, ben, cem)) action(p, 3, 0);
        host.tick(2);
        assertEquals(GameLoop.Phase.READY, GameLoop.phase());
        host.leave(dan);
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        action(ada, 6, 0);
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
    }
}
