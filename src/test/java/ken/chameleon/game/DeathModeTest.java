/*
 * Checks what the server does to a hider once a Sucher's shot finds him, and how photo mode
 * toggles. Each photoMode call either enters photo mode from death mode or leaves it again.
 * Entering takes him to where he died, with his yaw and pose, makes him visible and lets him save
 * a photo. Leaving puts him back where he entered from and makes him invisible again. The admin's
 * round end clears death mode even while he is in photo mode.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.DeathPhotoPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ShootPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** A found hider's death mode, and the photo mode (GameAction 11) that takes him back to his death spot. */
class DeathModeTest extends GameFixture {
    /**
     * Ticks once so the server has handled the action before the caller checks positions or
     * payloads.
     */
    private static void photoMode(ServerPlayer p) {
        host.send(p, GameActionPayload.simple(11));
        host.tick();
    }

    @Test
    void aFoundHiderIsDeadAndHisPhotoModeTakesHimToTheDeathSpotAndBack() {
        ServerPlayer[] all = TestRound.seek(host, "see", "Sucher", "Hider", "Other");
        ServerPlayer admin = all[0], sucher = all[1], hider = all[2], other = all[3];
        other.moveFromClient(-30.5, 64, 0.5, 0, 0, true);
        hider.moveFromClient(0.5, 64, 5.5, 45, 0, true);
        host.send(hider, new PosePayload(0, "liegen"));
        // From 0.5/64/0.5, facing along z with pitch 11.5, the Sucher aims at the hider five
        // blocks ahead at 0.5/64/5.5.
        sucher.moveFromClient(0.5, 64, 0.5, 0, 11.5f, true);
        host.send(sucher, new ShootPayload(0, 1));
        host.tick(10);
        assertTrue(DeathMode.is(hider));
        assertEquals(new DeathPayload(true), host.received(hider, DeathPayload.class).getLast());
        assertTrue(hider.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(GameType.ADVENTURE, hider.gameMode());
        assertFalse(Verstecker.is(hider));

        // onGround is false, so this spot in the air at y 70 is where leaving photo mode must
        // later return him.
        hider.moveFromClient(10.5, 70, 10.5, 0, 0, false);
        photoMode(hider);
        assertEquals(List.of(0.5, 64.0, 5.5, 45.0), List.of(hider.getX(), hider.getY(), hider.getZ(), (double) hider.getYRot()));
        assertFalse(hider.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(List.of(new DeathPhotoPayload(true)), host.received(hider, DeathPhotoPayload.class));
        assertEquals(new PosePayload(hider.getId(), "liegen"), host.received(hider, PosePayload.class).getLast());
        host.send(hider, new PhotoPayload("", 0, 1, new byte[] {1, 2, 3}));
        host.tick();
        assertTrue(said(hider, "Foto gespeichert"));

        photoMode(hider);
        assertEquals(List.of(10.5, 70.0, 10.5), List.of(hider.getX(), hider.getY(), hider.getZ()));
        assertTrue(DeathMode.is(hider) && hider.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(new DeathPhotoPayload(false), host.received(hider, DeathPhotoPayload.class).getLast());
        assertEquals(new DeathPayload(true), host.received(hider, DeathPayload.class).getLast());
        // Had this upload been accepted, it would replace the first photo, so the missing
        // replacement message shows it was refused.
        host.send(hider, new PhotoPayload("", 0, 1, new byte[] {4}));
        host.tick();
        assertFalse(said(hider, "Foto ersetzt."), "no photo while dead outside the photo mode");

        // a second photo mode goes to the same death spot; a living player has none
        hider.moveFromClient(20.5, 70, 20.5, 0, 0, false);
        photoMode(hider);
        assertEquals(List.of(0.5, 64.0, 5.5), List.of(hider.getX(), hider.getY(), hider.getZ()));
        photoMode(other);
        assertEquals(List.of(), host.received(other, DeathPhotoPayload.class));

        // the round's end revives him
        photoMode(hider);
        host.send(admin, GameActionPayload.simple(6));
        host.tick();
        assertFalse(DeathMode.is(hider) || hider.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(new DeathPayload(false), host.received(hider, DeathPayload.class).getLast());
    }
}
