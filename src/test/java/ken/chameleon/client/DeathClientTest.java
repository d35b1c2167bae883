/*
 * Moves one player from hider to the death role and back through server commands. After each step
 * it checks the client's camera, drone, watch and movement-lock flags and whether seeker outlines
 * are drawn. A DeathPhotoPayload sent with true leaves drone and watch mode, and the same payload
 * sent with false restores them.
 */
package ken.chameleon.client;

import static ken.chameleon.TestGame.joinAs;
import static ken.chameleon.client.Hands.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.network.DeathPhotoPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Death on the client: a watching drone in third person, seekers outlined in blue, the photo mode without the drone. */
class DeathClientTest extends GameFixture {
    @Test
    void theDeadWatchFromADroneAndSeeTheSeekersGlow() {
        ServerPlayer me = host.join("Admin", true);
        ServerPlayer seeker = joinAs(host, me, "Jaeger", "sucher");
        host.command(me, "/chameleon player add Admin verstecker");
        seeker.teleportTo(0.5, 64, 6.5);
        host.tick(3);
        // A living hider draws no outline, so the outline found later comes from the death role
        // alone.
        assertFalse(drawn(host, "outline["));

        host.command(me, "/chameleon player add Admin death");
        host.tick(3);
        assertTrue(DeathClient.active);
        assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
        assertTrue(Paint.watchMode && Freecam.active() && Paint.movementLocked);
        assertTrue(drawn(host, "outline[ken-chameleon:textures/entity/sucher.png]"));
        // The colour is read from the client's own copy of the seeker, found by the server
        // entity's id.
        assertEquals(0x3060FF, host.client.level.getEntity(seeker.getId()).getTeamColor());

        // the death photo: back at the body, without drone or watching
        ServerPlayNetworking.send(me, new DeathPhotoPayload(true));
        host.tick(3);
        assertFalse(Paint.watchMode || Freecam.active());
        ServerPlayNetworking.send(me, new DeathPhotoPayload(false));
        host.tick(3);
        assertTrue(Paint.watchMode && Freecam.active());

        // Going back to the hider role must clear every death flag and remove the outline.
        host.command(me, "/chameleon player add Admin verstecker");
        host.tick(3);
        assertFalse(DeathClient.active || Freecam.active() || Paint.movementLocked);
        assertFalse(drawn(host, "outline["));
    }
}
