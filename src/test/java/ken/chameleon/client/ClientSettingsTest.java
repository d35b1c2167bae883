/*
 * Checks that the first three client ticks after the admin joins switch to full screen with the
 * faster 1920x1080 mode, turn VSync off with a 260 frame cap, set GUI scale 3 and turn directional
 * audio on. It then checks that options.txt and a marker under config were written, and that a
 * later change by the player survives three more ticks.
 */
package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.VideoMode;
import java.nio.file.Files;
import java.util.List;
import ken.chameleon.GameFixture;
import net.minecraft.client.Options;
import org.junit.jupiter.api.Test;

/** The first client ticks of a start: full screen at 1920x1080, no VSync, GUI scale 3, directional audio once. */
class ClientSettingsTest extends GameFixture {
    @Test
    void theFirstTicksSetTheVideoModeAndDirectionalAudioOnce() throws Exception {
        Options o = host.client.options;
        // Both settings start off, so the asserts below prove that the ticks changed them and that
        // they are not defaults.
        assertFalse(o.fullscreen().get() || o.directionalAudio().get());
        host.join("Admin", true);
        host.tick(3);

        assertTrue(host.client.getWindow().isFullscreen() && o.fullscreen().get());
        // orElseThrow fails the test if the window chose no preferred full-screen mode at all.
        VideoMode mode = host.client.getWindow().getPreferredFullscreenVideoMode().orElseThrow();
        // of the two 1920x1080 modes the faster one
        assertEquals(List.of(1920, 1080, 144), List.of(mode.getWidth(), mode.getHeight(), mode.getRefreshRate()));
        assertEquals(false, o.enableVsync().get());
        assertEquals(260, o.framerateLimit().get());
        assertEquals(3, o.guiScale().get());
        assertTrue(o.directionalAudio().get());
        // The marker is checked alongside the option; the second half of the test shows that the
        // setting is not applied a second time.
        assertTrue(Files.exists(dir.resolve("config/ken-chameleon-directional-audio.done")));
        List<String> saved = Files.readAllLines(dir.resolve("options.txt"));
        // containsAll needs only these five lines to be present, in any order, among whatever else
        // the file holds.
        assertTrue(saved.containsAll(List.of("fullscreen:true", "enableVsync:false", "maxFps:260", "guiScale:3", "directionalAudio:true")));

        // later ticks leave the player's own choices alone
        o.directionalAudio().set(false);
        o.guiScale().set(2);
        // These are as many ticks as the first run took, so a repeated apply would have had time
        // to undo both changes.
        host.tick(3);
        assertFalse(o.directionalAudio().get());
        assertEquals(2, o.guiScale().get());
    }
}
