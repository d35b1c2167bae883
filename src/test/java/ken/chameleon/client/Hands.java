package ken.chameleon.client;

import host.Start;
import ken.chameleon.network.GameActionPayload;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;

/** A player's hands on the stand-in's keyboard and mouse, and the set-up the client tests share. */
public final class Hands {
    private Hands() {}

    /** Presses a key for one tick, then lets it go for one. */
    public static void tap(Start host, int key) {
        host.client.keyboardHandler.press(key, true);
        host.tick();
        host.client.keyboardHandler.press(key, false);
        host.tick();
    }

    /** The widget of the open screen whose label holds the text. */
    public static AbstractWidget widget(Start host, String label) {
        return host.client.gui.screen().children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().replace("§l", "").contains(label))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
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

    /** Whether the last frame drew a text holding this. */
    public static boolean shows(Start host, String part) {
        return host.client.gui.lastFrame().texts.stream().anyMatch(t -> t.contains(part));
    }

    /** Ticks (with 20 ms between, as the HUD animates by the clock) until the check holds, for at most a second. */
    public static boolean soon(Start host, java.util.function.BooleanSupplier check) {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            host.tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return check.getAsBoolean();
    }

    /** New players start in the tutorial; each leaves it as holding Backspace does (GameAction 8). */
    public static void skipTutorial(Start host, ServerPlayer... players) {
        for (ServerPlayer p : players) host.send(p, GameActionPayload.simple(8));
        host.tick(2);
    }

    /** The admin makes map "wald" with a spawn where he stands and starts a round with the forced roles; all get ready: HIDE. */
    public static void round(Start host, ServerPlayer admin, String forced, ServerPlayer... players) {
        host.command(admin, "/chameleon map create wald");
        host.command(admin, "/chameleon map spawnpoint wald");
        host.send(admin, new GameActionPayload(1, 1, 10, 10, 0, 0, 0, "wald", forced));
        host.send(admin, GameActionPayload.simple(2));
        host.tick(2);
        for (ServerPlayer p : players) host.send(p, new GameActionPayload(3, 0, 0, 0, 0, 0, 0, "", ""));
        host.tick(2);
    }
}
