package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;
import host.Start;
import ken.chameleon.TestGame;
import ken.chameleon.game.GameLoop;
import ken.chameleon.network.GameActionPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.lwjgl.glfw.GLFW;

/** A player's hands on the stand-in's keyboard and mouse, his eyes on what the client shows, and the set-up the client tests share. */
public final class Hands {
    private Hands() {}

    /** Presses a key for one tick, then lets it go for one. */
    public static void tap(Start host, int key) {
        host.client.keyboardHandler.press(key, true);
        host.tick();
        host.client.keyboardHandler.press(key, false);
        host.tick();
    }

    /** Holds a key down (as GLFW reports it) for some ticks, then lets it go. */
    public static void hold(Start host, int key, int ticks) {
        GLFW.setKey(key, true);
        host.tick(ticks);
        GLFW.setKey(key, false);
    }

    /** Holds a mouse button down for one tick where the cursor is. */
    public static void pressButton(Start host, int button) {
        host.client.mouseHandler.press(button, true);
        host.tick();
        host.client.mouseHandler.press(button, false);
    }

    /** Waits out the gun's cooldown, then fires with a left click of one tick. */
    public static void shoot(Start host) {
        sleep(550);
        pressButton(host, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** A left click at a GUI pixel (the window has 3 pixels per GUI pixel). */
    public static void click(Start host, double x, double y) {
        host.client.mouseHandler.moveTo(x * 3, y * 3);
        host.client.mouseHandler.press(0, true);
        host.client.mouseHandler.press(0, false);
    }

    public static void click(Start host, AbstractWidget w) {
        click(host, w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    /** The widget of the open screen whose label holds the text. */
    public static AbstractWidget widget(Start host, String label) {
        return host.client.gui.screen().children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().replace("§l", "").contains(label))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
    }

    /** Whether the last frame drew a text holding this. */
    public static boolean shows(Start host, String part) {
        return host.client.gui.lastFrame().texts.stream().anyMatch(t -> t.contains(part));
    }

    /** Whether the last frame drew a render type whose name holds this. */
    public static boolean drawn(Start host, String part) {
        return host.client.gameRenderer.lastFrame().stream().anyMatch(t -> t.toString().contains(part));
    }

    /** The next frames, drawn ms apart in real time (the HUD animates over real time); the last one. */
    public static GuiGraphicsExtractor frames(Start host, int n, int ms) {
        for (int i = 0; i < n; i++) {
            sleep(ms);
            host.tick();
        }
        return host.client.gui.lastFrame();
    }

    /** Ticks (with 20 ms between, as the HUD animates by the clock) until the check holds, for at most a second. */
    public static boolean soon(Start host, java.util.function.BooleanSupplier check) {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            host.tick();
            sleep(20);
        }
        return check.getAsBoolean();
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pixels of a texture the client made. */
    public static NativeImage pixels(Start host, Identifier id) {
        return ((DynamicTexture) host.client.getTextureManager().getTexture(id)).getPixels();
    }

    /** The render state the next frame takes from the client's copy of the player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S> S renderState(Start host, ServerPlayer p) {
        Entity e = host.client.level.getEntity(p.getId());
        return (S) ((EntityRenderer) host.client.gameRenderer.entityRenderDispatcher.getRenderer(e)).createRenderState(e, 1f);
    }

    /** What the server sends the client's own player, taken in by the client's receiver over the next two ticks. */
    public static void fromServer(Start host, ServerPlayer self, CustomPacketPayload payload) {
        ServerPlayNetworking.send(self, payload);
        host.tick(2);
    }

    /** New players start in the tutorial; each leaves it as holding Backspace does (GameAction 8). */
    public static void skipTutorial(Start host, ServerPlayer... players) {
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(8));
        host.tick(2);
    }

    /** The admin skips phase after phase (panel action 9), so many ticks apart, until the vote opens (six skips at most). */
    public static void skipToVote(Start host, ServerPlayer admin, int ticks) {
        for (int i = 0; i < 6 && GameLoop.phase() != GameLoop.Phase.VOTE; i++) {
            host.send(admin, GameActionPayload.simple(9));
            host.tick(ticks);
        }
    }

    /** The admin makes map "wald" with a spawn where he stands and starts a round with the forced roles; all get ready: HIDE. */
    public static void round(Start host, ServerPlayer admin, String forced, ServerPlayer... players) {
        TestGame.ready(host, admin, "wald", 10, forced);
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(3));
        host.tick(2);
    }
}
