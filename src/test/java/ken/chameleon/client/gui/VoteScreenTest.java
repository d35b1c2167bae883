/*
 * Plays a round through the shared helpers until the server opens the photo vote, then drives the
 * vote screen with clicks and a key. The hider's photo sent during the round is the one picture to
 * choose; clicking it toggles the selection, the vote button records it, and M switches screens.
 */
package ken.chameleon.client.gui;

import static ken.chameleon.client.Hands.click;
import static ken.chameleon.client.Hands.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import ken.chameleon.GameFixture;
import ken.chameleon.client.Hands;
import ken.chameleon.client.MapImages;
import ken.chameleon.client.PhotoClient;
import ken.chameleon.network.PhotoPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The photo vote, opened by the server after a round in which a hider sent a photo. */
class VoteScreenTest extends GameFixture {
    @Test
    void theAdminVotesForTheHidersPhotoAndMOpensTheRoundMenu() {
        ServerPlayer admin = host.join("Admin", true), gast = host.join("Gast", false);
        Hands.skipTutorial(host, admin, gast);
        // Forced roles make Admin the Sucher and Gast the Verstecker; both ready, so the round is
        // in HIDE.
        Hands.round(host, admin, "Admin=1\nGast=2", admin, gast);
        // A blank 48x36 image packed as PNG bytes stands for the hider's photo.
        host.send(gast, new PhotoPayload("", 0, 1, MapImages.pack(new NativeImage(48, 36, false))));
        // Skips phases 120 ticks apart, at most six times, until VOTE.
        Hands.skipToVote(host, admin, 120);
        assertInstanceOf(VoteScreen.class, host.client.gui.screen());
        // With nothing selected yet the vote button is inactive.
        assertFalse(widget(host, "BESTES VERSTECK").active);

        // the only photo lies in the middle between the heads and the button
        click(host, 320, 198);
        assertEquals("Gast", PhotoClient.selected);
        click(host, 320, 198); // a second click takes the choice back
        assertEquals("", PhotoClient.selected);
        click(host, 320, 198);
        host.tick();
        click(host, widget(host, "BESTES VERSTECK"));
        host.tick(2);
        // VOTES maps each voter's name to the name of the player he chose.
        assertEquals("Gast", PhotoClient.VOTES.get("Admin"));
        assertTrue(Hands.shows(host, "STIMME ABGEGEBEN"));

        host.client.keyboardHandler.press(GLFW.GLFW_KEY_M, true);
        host.tick(2);
        assertInstanceOf(RoundMenuScreen.class, host.client.gui.screen());
    }
}
