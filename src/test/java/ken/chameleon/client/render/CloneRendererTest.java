package ken.chameleon.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import ken.chameleon.KenChameleon;
import ken.chameleon.game.CloneEntity;
import ken.chameleon.network.ClonePayload;
import ken.chameleon.network.SkinPayload;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Clones are drawn with the hider model and a snapshot of their owner's skin, taken when first seen. */
class CloneRendererTest {
    @TempDir
    static Path dir;

    /** A 64x64 skin in one colour, as a client sends it: deflated big-endian ARGB. */
    private static SkinPayload skin(ServerPlayer p, int argb) {
        byte[] raw = new byte[64 * 64 * 4];
        for (int i = 0; i < raw.length; i += 4) {
            raw[i] = (byte) (argb >>> 24);
            raw[i + 1] = (byte) (argb >>> 16);
            raw[i + 2] = (byte) (argb >>> 8);
            raw[i + 3] = (byte) argb;
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] out = new byte[raw.length];
        int n = d.deflate(out);
        return new SkinPayload(p.getId(), 64, 64, Arrays.copyOf(out, n));
    }

    private static CloneEntity cloneOf(Start host, ServerPlayer owner) {
        return host.server.overworld().getEntities(ken.chameleon.game.ChameleonEntities.CLONE, c -> c.ownerId() == owner.getId()).get(0);
    }

    private static int pixel(Start host, CloneEntity clone) {
        DynamicTexture t = (DynamicTexture) host.client.getTextureManager().getTexture(KenChameleon.id("clone_skin_" + clone.getId()));
        return t.getPixels().getPixel(10, 10);
    }

    @Test
    void aClonesLookIsTheOwnersSkinWhenItWasFirstSeen() {
        Start host = Start.start(dir);
        ServerPlayer me = host.join("Admin", true);
        ServerPlayer hans = host.join("Hans", false);
        host.command(me, "/chameleon player add Hans verstecker");
        host.command(me, "/chameleon player add Admin verstecker");
        hans.teleportTo(0.5, 64, 4.5);
        host.send(hans, skin(hans, 0xFF2040C0));
        host.tick(3);

        // Hans sets a clone: drawn from a copy of his synced skin
        host.send(hans, new ClonePayload(false, ""));
        host.tick(3);
        CloneEntity his = cloneOf(host, hans);
        assertTrue(host.client.gameRenderer.lastFrame().toString().contains("entity_cutout[ken-chameleon:clone_skin_" + his.getId() + "]"));
        assertEquals(0xFF2040C0, pixel(host, his));
        // he repaints: the clone keeps its look
        host.send(hans, skin(hans, 0xFF00FF00));
        host.tick(3);
        assertEquals(0xFF2040C0, pixel(host, his));

        // the own clone (Q) copies the own paint
        GLFW.setKey(GLFW.GLFW_KEY_E, true);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_E, false);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_E, true);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_E, false);
        GLFW.setKey(GLFW.GLFW_KEY_Q, true);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_Q, false);
        host.tick(3);
        CloneEntity mine = cloneOf(host, me);
        List<String> frame = host.client.gameRenderer.lastFrame().stream().map(Object::toString).toList();
        assertTrue(frame.contains("entity_cutout[ken-chameleon:clone_skin_" + mine.getId() + "]"));
        DynamicTexture paint = (DynamicTexture) host.client.getTextureManager().getTexture(ken.chameleon.client.paint.Paint.TEXTURE);
        assertEquals(paint.getPixels().getPixel(10, 10), pixel(host, mine));
    }
}
