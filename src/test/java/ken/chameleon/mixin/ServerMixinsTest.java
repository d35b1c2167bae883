/*
 * Tests the server mixins through the host paths that reach them. The checks cover experience, air
 * under water, the poses of sneaking seekers and hiders, collisions between seekers, the hider's
 * tiny server box, hiding players from tracking, and banner collision shapes. Each test builds its
 * own players with player(), which gives a role by command and places them at y 64. Tests that set
 * blocks use spots apart from the others, but all share one world.
 */
package ken.chameleon.mixin;

import static ken.chameleon.TestGame.inLobby;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.network.GameActionPayload;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The common mixins, each through the host path that reaches its target (the no-push one is in WeavingTest). */
class ServerMixinsTest extends GameFixture {
    static ServerPlayer admin;

    /** The admin is the client's own player; he skips his tutorial so that his client sees the others. */
    @BeforeAll
    static void boot() {
        // He is in the lobby, so his client tracks the other players.
        admin = inLobby(host, "Admin", true);
    }

    /** A player given one role by command ("remove" for none), standing on the ground at x/z. */
    private static ServerPlayer player(String name, String role, double x, double z) {
        // The player is joined as a non-op, and "remove" leaves him with no role, which makes him
        // the control in each test.
        ServerPlayer p = host.join(name, false);
        host.command(admin, role.equals("remove") ? "/chameleon player remove " + name : "/chameleon player add " + name + " " + role);
        p.moveFromClient(x, 64, z, 0, 0, true);
        return p;
    }

    @Test
    void aRoleHolderGainsNoExperienceFromAnOrb() {
        ServerPlayer sucher = player("XpSucher", "sucher", 0.5, 0.5), frei = player("XpFrei", "remove", 0.5, 0.5);
        // The Sucher keeps 0 experience even after 14 points and 3 levels, while the player
        // without a role keeps his 14.
        sucher.giveExperiencePoints(14);
        sucher.giveExperienceLevels(3);
        frei.giveExperiencePoints(14);
        assertEquals(0, sucher.totalExperience);
        assertEquals(0, sucher.experienceLevel);
        assertEquals(14, frei.totalExperience);
    }

    @Test
    void aRoleHolderUnderWaterKeepsHisAir() {
        ServerPlayer sucher = player("Taucher", "sucher", 10.5, 10.5), frei = player("Schwimmer", "remove", 12.5, 10.5);
        // Water at y 65 fills the block holding the eyes of a player standing at y 64. Over 20
        // ticks the player without a role loses one air per tick, going from 300 to 280, while the
        // Sucher stays at 300.
        for (int x : new int[] {10, 12}) host.server.overworld().setBlockAndUpdate(new BlockPos(x, 65, 10), Blocks.WATER.defaultBlockState());
        host.tick(20);
        assertEquals(300, sucher.getAirSupply());
        assertEquals(280, frei.getAirSupply());
    }

    @Test
    void aSneakingSeekerCrawlsAndAHiderAlwaysStands() {
        ServerPlayer sucher = player("Kriecher", "sucher", 0.5, 0.5), hider = player("Steher", "verstecker", 0.5, 0.5);
        ServerPlayer frei = player("Ducker", "remove", 0.5, 0.5);
        for (ServerPlayer p : new ServerPlayer[] {sucher, hider, frei}) p.setShiftKeyDown(true);
        host.tick();
        // Sneaking turns the Sucher's pose into SWIMMING (crawling) and leaves the hider STANDING.
        // Only the player without a role crouches as usual.
        assertEquals(Pose.SWIMMING, sucher.getPose());
        assertEquals(Pose.STANDING, hider.getPose());
        assertEquals(Pose.CROUCHING, frei.getPose());
    }

    @Test
    void onlyTwoHardSeekersBumpIntoEachOther() {
        ServerPlayer a = player("Rempler", "sucher", 20.5, 20.5), b = player("Wand", "sucher", 21.5, 20.5);
        player("Geist", "lobby", 21.5, 22.5);
        player("Passant", "remove", 21.5, 24.5);
        ServerPlayer d = player("Laeufer", "remove", 20.5, 24.5);
        // Two Suchers stand 1 block apart. a's move stops at 20.9, where his right edge at 20.9 +
        // 0.3 meets b's left edge at 21.5 − 0.3 = 21.2.
        a.move(MoverType.SELF, new Vec3(2, 0, 0));
        assertEquals(20.9, a.getX(), 1e-6);
        b.moveFromClient(20.5, 64, 22.5, 0, 0, true);
        // A lobby player stands in b's path and a player without a role in d's path. Both movers
        // go the full 2 blocks to 22.5.
        b.move(MoverType.SELF, new Vec3(2, 0, 0));
        assertEquals(22.5, b.getX(), 1e-6);
        d.move(MoverType.SELF, new Vec3(2, 0, 0));
        assertEquals(22.5, d.getX(), 1e-6);
    }

    @Test
    void theServerGivesAHiderATinyBoxWhileHisClientCopyKeepsTheBody() {
        ServerPlayer hider = player("Winzling", "verstecker", 2.5, 0.5);
        host.tick();
        // The server gives the hider a box 0.3 high and 0.1 wide, while the client's copy of the
        // same entity keeps a height of 0.96.
        assertEquals(0.3, hider.getBoundingBox().getYsize(), 1e-6);
        assertEquals(0.1, hider.getBoundingBox().getXsize(), 1e-6);
        assertEquals(0.96, host.client.level.getEntity(hider.getId()).getBoundingBox().getYsize(), 1e-3);
    }

    @Test
    void aTutorialRunnerSeesNoOtherPlayerAndAPlayerInPhotoModeIsSeenByNobody() {
        ServerPlayer neu = host.join("Lernender", false);
        ServerPlayer gast = player("Zuschauer", "lobby", 4.5, 0.5), toter = player("Fotograf", "death", 6.5, 0.5);
        // The newcomer is still in his tutorial, so the lobby guest tracks the admin but not him.
        assertFalse(PlayerLookup.tracking(gast).contains(neu));
        assertTrue(PlayerLookup.tracking(gast).contains(admin));
        host.tick();
        assertNotNull(host.client.level.getEntity(toter.getId()));

        // Photo mode takes the player in death mode out of every tracking list, and he disappears
        // from the client's level.
        host.send(toter, GameActionPayload.simple(11));
        host.tick();
        assertTrue(PlayerLookup.tracking(toter).isEmpty());
        assertNull(host.client.level.getEntity(toter.getId()));
    }

    @Test
    void aStandingBannerIsTwoBlocksHighAndTheAirBelowAWallBannerHoldsItsCloth() {
        var level = host.server.overworld();
        // The player at y 64 reaches into the air block at y 65 under the wall banner.
        level.setBlockAndUpdate(new BlockPos(31, 64, 30), Blocks.WHITE_BANNER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(31, 66, 33), Blocks.WHITE_WALL_BANNER.defaultBlockState());
        ServerPlayer a = player("Fahnentraeger", "remove", 29.5, 30.5), b = player("Wandlaeufer", "remove", 29.5, 33.9);
        a.move(MoverType.SELF, new Vec3(3, 0, 0));
        b.move(MoverType.SELF, new Vec3(3, 0, 0));
        // a stops at 30.95, since 30.95 + 0.3 = 31.25 is where the standing banner's shape starts.
        // b stops at 30.7, with his edge at 31.0 against the air block below the wall banner.
        assertEquals(30.95, a.getX(), 1e-6);
        assertEquals(30.7, b.getX(), 1e-6);
    }
}
