package ken.chameleon.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import ken.chameleon.client.Freecam;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixins take effect through the weaver, as the loaded game runs them. */
class WeavingTest {
    @TempDir
    static Path dir;
    static Start host;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
    }

    @Test
    void aPlayerInDeathModeCannotBePushedAnotherCan() {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer ghost = host.join("Geist", false);
        ServerPlayer alive = host.join("Lebend", false);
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
        mc.mouseHandler.moveTo(1100, 540);
        assertEquals(yaw, mc.player.getYRot());
        assertTrue(Freecam.yaw() != camYaw);
    }
}
