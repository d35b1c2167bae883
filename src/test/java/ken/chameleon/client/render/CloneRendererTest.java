/*
 * Tests that a clone is drawn with a texture keyed by the clone's own id and filled from its
 * owner's skin as it was when the clone appeared. A hider syncs a skin, places a clone and then
 * repaints, and the clone must keep the first colour. Then the admin, made a hider by command,
 * places a clone through keys, and that clone's texture must match the client's own paint texture.
 */
package ken.chameleon.client.render;

import static ken.chameleon.TestGame.joinAs;
import static ken.chameleon.client.Hands.hold;
import static ken.chameleon.client.Hands.pixels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.KenChameleon;
import ken.chameleon.TestGame;
import ken.chameleon.game.CloneEntity;
import ken.chameleon.network.ClonePayload;
import ken.chameleon.network.SkinPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Clones are drawn with the hider model and a snapshot of their owner's skin, taken when first seen. */
class CloneRendererTest extends GameFixture {
    private static CloneEntity cloneOf(ServerPlayer owner) {
        // Takes the first clone in the overworld whose owner id matches. If no clone was spawned
        // for this owner, get(0) throws here instead of returning null.
        return host.server.overworld().getEntities(ken.chameleon.game.ChameleonEntities.CLONE, c -> c.ownerId() == owner.getId()).get(0);
    }

    private static int pixel(CloneEntity clone) {
        // Reads one pixel at (10, 10) of the texture registered under the clone's id; every colour
        // check below compares only this sample.
        return pixels(host, KenChameleon.id("clone_skin_" + clone.getId())).getPixel(10, 10);
    }

    @Test
    void aClonesLookIsTheOwnersSkinWhenItWasFirstSeen() {
        ServerPlayer me = host.join("Admin", true);
        ServerPlayer hans = joinAs(host, me, "Hans", "verstecker");
        host.command(me, "/chameleon player add Admin verstecker");
        hans.teleportTo(0.5, 64, 4.5);
        host.send(hans, new SkinPayload(hans.getId(), 64, 64, TestGame.skin(0xFF2040C0)));
        host.tick(3);

        // Hans sets a clone: drawn from a copy of his synced skin
        host.send(hans, new ClonePayload(false, ""));
        host.tick(3);
        CloneEntity his = cloneOf(hans);
        assertTrue(host.client.gameRenderer.lastFrame().toString().contains("entity_cutout[ken-chameleon:clone_skin_" + his.getId() + "]"));
        assertEquals(0xFF2040C0, pixel(his));
        // he repaints: the clone keeps its look
        host.send(hans, new SkinPayload(hans.getId(), 64, 64, TestGame.skin(0xFF00FF00)));
        host.tick(3);
        assertEquals(0xFF2040C0, pixel(his));

        // the own clone (Q) copies the own paint
        hold(host, GLFW.GLFW_KEY_E, 1);
        host.tick();
        hold(host, GLFW.GLFW_KEY_E, 1);
        hold(host, GLFW.GLFW_KEY_Q, 1);
        host.tick(3);
        CloneEntity mine = cloneOf(me);
        List<String> frame = host.client.gameRenderer.lastFrame().stream().map(Object::toString).toList();
        assertTrue(frame.contains("entity_cutout[ken-chameleon:clone_skin_" + mine.getId() + "]"));
        assertEquals(pixels(host, ken.chameleon.client.paint.Paint.TEXTURE).getPixel(10, 10), pixel(mine));
    }
}
