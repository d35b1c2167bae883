/*
 * Runs two mixins through the woven game fixture: death mode set by command makes that player
 * unpushable while another player stays pushable, and with the freecam on, mouse movement turns
 * the freecam's yaw and leaves the client player's yaw unchanged.
 */
package ken.chameleon.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.client.Freecam;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mixins take effect through the weaver, as the loaded game runs them. */
class WeavingTest extends GameFixture {
    @Test
    void aPlayerInDeathModeCannotBePushedAnotherCan() {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer ghost = host.join("Geist", false);
        ServerPlayer alive = host.join("Lebend", false);
        // Only Geist gets death mode; Lebend, also not op, is the control whose pushability must
        // stay.
        host.command(admin, "/chameleon player add Geist death");
        assertFalse(ghost.isPushable());
        assertTrue(alive.isPushable());
    }

    @Test
    void theMouseTurnsTheFreecamInsteadOfThePlayer() {
        host.join("Admin", true);
        host.tick();
        var mc = host.client;
        float yaw = mc.player.getYRot();
        Freecam.enable(mc);
        float camYaw = Freecam.yaw();
        // Moving the cursor produces a turn while the freecam is on, which should reach only the
        // freecam.
        mc.mouseHandler.moveTo(1100, 540);
        assertEquals(yaw, mc.player.getYRot());
        assertTrue(Freecam.yaw() != camYaw);
    }
}
