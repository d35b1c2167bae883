package ken.chameleon.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import ken.chameleon.game.GameData;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /chameleon tree that KenChameleon.onInitialize registers, typed as a player types it. */
class ChameleonCommandTest {
    @TempDir
    static Path dir;
    static Start host;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
    }

    private static String last(ServerPlayer p) {
        return p.messages.get(p.messages.size() - 1).getString();
    }

    @Test
    void anOpCreatesAMapOnceAndAPlayerWithoutGamemasterCannotRunTheCommand() {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer guest = host.join("Gast", false);

        host.command(admin, "/chameleon map create wald");
        assertEquals("[Chameleon] Map 'wald' erstellt - Spawnpunkte mit /chameleon map spawnpoint wald", last(admin));
        host.command(admin, "/chameleon map create wald");
        assertEquals("[Chameleon] Map 'wald' existiert schon.", last(admin));

        host.command(guest, "/chameleon map create berg");
        assertFalse(GameData.MAPS.containsKey("berg"));
        assertTrue(last(guest).contains("Unknown or incomplete command"), last(guest));
    }
}
