package ken.chameleon.client.paint;

import static ken.chameleon.client.Pointer.click;
import static ken.chameleon.client.Pointer.key;
import static ken.chameleon.client.Pointer.onScreen;
import static ken.chameleon.client.Pointer.play;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.List;
import java.util.zip.Inflater;
import ken.chameleon.GameFixture;
import ken.chameleon.client.Hands;
import ken.chameleon.client.Pointer;
import ken.chameleon.game.Lobby;
import ken.chameleon.network.PaintingPayload;
import ken.chameleon.network.SkinPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The paint tool (E) of a Verstecker: brush, eraser, pipette, bucket, the colour panels, the hotbar and the skin the server keeps. */
class PaintTest extends GameFixture {
    static ServerPlayer otto;
    static final double[] MIDDLE = {960, 540}; // the orbit camera looks at the body
    static final int BLUE = 0xFF3AB3DA, GREEN = 0xFF80C71F; // suggestions 11 and 8

    @BeforeAll
    static void boot() {
        host.join("Anna", true);
        otto = host.join("Otto", false);
        host.tick(2);
    }

    /** Anna becomes a Verstecker anew: a change of role starts the paint tool from scratch. */
    static void fresh() {
        key(host, GLFW.GLFW_KEY_LEFT_ALT, false);
        key(host, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        host.command(host.self, "/chameleon player add Anna sucher");
        host.tick(2);
        host.command(host.self, "/chameleon player add Anna verstecker");
        host.tick(2);
    }

    static void paintMode() {
        Hands.tap(host, GLFW.GLFW_KEY_E);
        play(host, 4);
    }

    /** A click on the colour panels, in their own pixels (drawn at 0.9 of the GUI's, 3 window pixels each). */
    static void panel(double x, double y) { click(host, x * 2.7, y * 2.7); }

    static void suggestion(int i) { panel(123 + i % 4 * 19, 21 + i / 4 * 19); }

    static void tool(int slot) { Hands.tap(host, GLFW.GLFW_KEY_1 + slot); }

    static void shiftClick(double[] at) {
        key(host, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        click(host, at);
        key(host, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        host.tick();
    }

    static int[] skin() { return argb(Hands.pixels(host, Paint.TEXTURE)); }

    static int[] argb(NativeImage img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        for (int i = 0; i < px.length; i++) px[i] = img.getPixel(i % img.getWidth(), i / img.getWidth());
        return px;
    }

    static long count(int argb) { return java.util.Arrays.stream(skin()).filter(c -> c == argb).count(); }

    /** Texels that differ from the (blank) base skin. */
    static long painted() { return java.util.Arrays.stream(skin()).filter(c -> c != 0).count(); }

    @Test
    void enteringPaintModeAsAVersteckerStartsFromTheBaseSkinsPixelsAndTheOthersAreSentWhatTheBrushPaints() throws Exception {
        fresh();
        paintMode();
        assertTrue(Paint.mode);
        assertFalse(host.client.mouseHandler.isMouseGrabbed(), "the mouse is free to paint");
        assertTrue(host.received(otto, PaintingPayload.class).getLast().painting());
        NativeImage base = NativeImage.read(Paint.class.getResourceAsStream("/assets/ken-chameleon/textures/entity/verstecker.png"));
        assertArrayEquals(argb(base), skin());

        suggestion(11);
        assertEquals(BLUE, Paint.color);
        panel(26, 134); // the size bar's left end: 1
        click(host, MIDDLE);
        assertEquals(4, count(BLUE), "one cell of 2x2 texels");
        host.tick(20);
        SkinPayload sent = host.received(otto, SkinPayload.class).getLast();
        Inflater inflater = new Inflater();
        inflater.setInput(sent.data());
        byte[] raw = new byte[sent.width() * sent.height() * 4];
        assertEquals(raw.length, inflater.inflate(raw));
        int[] argb = new int[raw.length / 4];
        for (int i = 0; i < argb.length; i++)
            argb[i] = (raw[4 * i] & 0xFF) << 24 | (raw[4 * i + 1] & 0xFF) << 16 | (raw[4 * i + 2] & 0xFF) << 8 | raw[4 * i + 3] & 0xFF;
        assertArrayEquals(skin(), argb);

        Hands.tap(host, GLFW.GLFW_KEY_E);
        assertFalse(Paint.mode);
        assertTrue(host.client.mouseHandler.isMouseGrabbed());
        assertFalse(host.received(otto, PaintingPayload.class).getLast().painting());
    }

    @Test
    void theBrushCoversItsSizeInCellsOfTwoTexelsOrOneWithoutBigPixels() {
        fresh();
        paintMode();
        panel(26, 134);
        assertEquals(1, Paint.brushSize);
        suggestion(11);
        click(host, MIDDLE);
        assertEquals(4, count(BLUE));

        panel(15, 160); // "Große Pixel" off
        assertFalse(Paint.bigPixels());
        suggestion(8);
        click(host, MIDDLE);
        assertEquals(1, count(GREEN));
        panel(76, 134); // the size bar's right end: 8
        assertEquals(8, Paint.brushSize);
        suggestion(11);
        click(host, MIDDLE);
        assertEquals(64, count(BLUE));
        panel(15, 160);
        click(host, MIDDLE);
        assertEquals(256, count(BLUE), "8 cells of 2 texels each way");
    }

    @Test
    void theEraserRestoresTheBaseAndTheBucketFillsOnePartAndWithShiftTheWholeBody() {
        fresh();
        paintMode();
        panel(26, 134);
        suggestion(11);
        click(host, MIDDLE);
        assertEquals(4, painted());
        tool(1);
        assertEquals(Paint.Tool.ERASER, Paint.tool);
        panel(26, 134);
        click(host, MIDDLE);
        assertEquals(0, painted());

        tool(3);
        click(host, MIDDLE);
        long part = count(BLUE);
        assertTrue(part > 4, "the part under the cursor: " + part);
        assertEquals(part, painted());
        tool(1);
        shiftClick(MIDDLE); // the whole part, whatever the eraser's size
        assertEquals(0, painted());
        tool(3);
        shiftClick(new double[] {960, 800}); // the ground: Shift fills every part wherever the cursor is
        long body = count(BLUE);
        assertTrue(body > part);
        assertEquals(body, painted());
    }

    @Test
    void thePipettePicksFromTheModelAPaintingABlockDisplayAndTheGroundAndAltHoldsIt() {
        var level = host.self.level();
        // 2x2 test picture: red, green / blue, white; on the far side of Anna, 8 blocks from the camera
        level.addFreshEntity(new Painting(level, new BlockPos(0, 65, 4), Direction.NORTH,
                Holder.direct(new PaintingVariant(2, 2, Identifier.fromNamespaceAndPath("ken-chameleon", "testbild")))));
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        display.setBlockState(Blocks.STONE.defaultBlockState());
        display.setPos(-1, 66.5, 2); // in the air, above the camera: only sky behind it
        level.addFreshEntity(display);
        fresh();
        paintMode();
        suggestion(11);
        click(host, MIDDLE);
        tool(2);
        suggestion(8);
        click(host, MIDDLE);
        assertEquals(BLUE, Paint.color, "the colour of the own skin");
        host.tick();
        assertEquals(Paint.Tool.BRUSH, Paint.tool, "back to the brush after a pick");

        key(host, GLFW.GLFW_KEY_LEFT_ALT, true);
        host.tick();
        assertEquals(Paint.Tool.PIPETTE, Paint.tool);
        click(host, onScreen(host, new Vec3(1, 66, 4.9375)));
        assertEquals(0xFFFF0000, Paint.color);
        click(host, onScreen(host, new Vec3(1, 65.2, 4.9375)));
        assertEquals(0xFF0000FF, Paint.color);
        key(host, GLFW.GLFW_KEY_LEFT_ALT, false);
        host.tick();
        assertEquals(Paint.Tool.BRUSH, Paint.tool);

        // the stand-in's block art is blank, so a block or a block display gives its opaque black
        tool(2);
        click(host, onScreen(host, new Vec3(-1, 66.8, 1.5)));
        assertEquals(0xFF000000, Paint.color);
        suggestion(11);
        tool(2);
        click(host, onScreen(host, new Vec3(0.5, 64, -1.5)));
        assertEquals(0xFF000000, Paint.color);
    }

    @Test
    void theColourFieldSlidersAndRecentColoursSetTheColourAndBrightnessShadesThePaint() {
        fresh();
        paintMode();
        panel(98, 13); // the field's top right: full saturation and value
        panel(22, 72); // hue 0
        assertEquals(0xFFFF0000, Paint.color);
        panel(22, 83); // saturation 0
        assertEquals(0xFFFFFFFF, Paint.color);
        panel(76, 83);
        panel(58, 72); // hue 240
        assertEquals(0xFF0000FF, Paint.color);
        panel(22, 94); // value 0
        assertEquals(0xFF000000, Paint.color);

        panel(26, 134);
        suggestion(8);
        click(host, MIDDLE);
        suggestion(11);
        click(host, MIDDLE);
        panel(142, 110); // the second recent colour
        assertEquals(GREEN, Paint.color);
        panel(76, 147); // brightness +10: twice as bright, each channel at most 255
        assertEquals(10, Paint.brightness);
        assertEquals(0, count(BLUE));
        assertEquals(4, count(0xFF74FFFF));
        panel(52, 147); // the middle snaps to 0
        assertEquals(0, Paint.brightness);
        assertEquals(4, count(BLUE));
    }

    /** The tool icons of the hotbar, left to right. */
    static List<String> hotbar() {
        play(host, 14);
        return host.client.gui.lastFrame().blits.stream().map(Identifier::getPath)
                .filter(p -> p.startsWith("paint_tool_")).map(p -> p.substring(11)).toList();
    }

    @Test
    void eachRoleHasItsToolOrder() {
        fresh();
        paintMode();
        assertEquals(List.of("brush", "eraser", "pipette", "bucket", "pose", "lock", "snap_off", "pfeife", "kamera", "clone", "fernglas"), hotbar());
        click(host, Pointer.slot(10)); // the field glass
        assertTrue(Paint.watchMode);
        assertEquals(List.of("watch_verstecker", "watch_sucher", "freecam", "glow", "pfeife", "brush"), hotbar());

        host.command(host.self, "/chameleon player add Anna sucher");
        host.tick(2);
        paintMode();
        assertEquals(List.of("brush", "eraser", "bucket"), hotbar());

        host.command(host.self, "/chameleon player add Anna lobby");
        host.tick(2);
        for (int side = 0; side < 2; side++) {
            paintMode();
            assertEquals(Lobby.isSucherMode(host.client.player) ? List.of("brush", "eraser", "bucket")
                    : List.of("brush", "eraser", "pipette", "bucket", "pose", "snap_off", "pfeife"), hotbar());
            Hands.tap(host, GLFW.GLFW_KEY_G); // the other side
            host.tick(2);
        }

        host.command(host.self, "/chameleon player add Anna death");
        host.tick(3);
        assertEquals(List.of("watch_verstecker", "watch_sucher", "freecam_on", "glow", "kamera"), hotbar());
        fresh();
    }

    @Test
    void thePaintedSkinIsKeptByTheServerAndComesBackOnTheNextJoin() {
        fresh();
        paintMode();
        suggestion(11);
        tool(3);
        shiftClick(MIDDLE);
        host.tick(25);
        int[] before = skin();
        host.leave(host.self);
        host.tick();
        Paint.resetSkin(); // as at a fresh start of the game: the base skin
        Paint.ensureInit();
        assertEquals(0, painted());
        host.join("Anna", true);
        host.tick(3);
        assertArrayEquals(before, skin());
    }
}
