/*
 * Lets a player who is seeking or hiding hold Backspace to ask the server for a respawn. tick runs
 * once per client tick and counts the hold in the shared static held counter. render reads that
 * counter to draw a title, a seconds countdown and a progress bar. Outside the tutorial, the first
 * ARM_TICKS ticks of holding draw nothing, and the request goes out once arm() plus COUNT_TICKS
 * ticks have passed.
 */
package ken.chameleon.client.gui;

import ken.chameleon.client.TutorialClient;
import ken.chameleon.network.GameActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public final class SpawnReturn {
    private static final int ARM_TICKS = 100; // 5 s Sperre, bevor der Countdown startet
    private static final int COUNT_TICKS = 100; // 5 s bis zur Rueckkehr
    private static final int RED = 0xFFE0393B;

    /**
     * Number of ticks the key has been down without a break; tick resets it to 0 on release, or
     * while no role is set or a screen is open.
     */
    private static int held;
    /**
     * Set once the request has gone out, so one hold sends at most one payload; only releasing the
     * key clears it.
     */
    private static boolean sent;

    private SpawnReturn() {}

    /** Erst nach der Sperrzeit sichtbar und aktiv. */
    private static boolean active() {
        return held > arm();
    }

    /** Im Tutorial entsperrt Backspace sofort — dort landest du in der Lobby. */
    private static int arm() {
        // Re-read on every call, so tick and render both follow the tutorial state as it is now.
        return TutorialClient.active() ? 0 : ARM_TICKS;
    }

    /** glfwGetKey liest den echten Tasten-Zustand, unabhaengig von Client-Key-Bindings. */
    public static void tick(Minecraft mc, LocalPlayer player,
            boolean verstecker, boolean sucher) {
        boolean inGame = (verstecker || sucher) && mc.gui.screen() == null;
        boolean down = inGame && GLFW.glfwGetKey(mc.getWindow().handle(), GLFW.GLFW_KEY_BACKSPACE) == GLFW.GLFW_PRESS;
        if (!down) {
            held = 0;
            sent = false;
            return;
        }
        held++;
        // Outside the tutorial this fires on the tick held reaches 200; in the tutorial it fires
        // at 100.
        if (held >= arm() + COUNT_TICKS && !sent) {
            sent = true;
            // If the payload type cannot be sent, no request goes out, yet sent stays true until
            // the key is released.
            if (ClientPlayNetworking.canSend(GameActionPayload.TYPE)) {
                ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.RESPAWN));
            }
        }
    }

    public static void render(GuiGraphicsExtractor g) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int elapsed = held - arm();
        // Rounds the remaining seconds up: elapsed=1 shows 5, elapsed=81 shows 1, elapsed=100
        // shows 0. Past the end the value clamps to 0.
        int secs = Math.max(0, (COUNT_TICKS - elapsed + 19) / 20);
        // The progress fraction is capped at 1, so the bar stops at full width while the key stays
        // held.
        float p = Math.min(1f, (float) elapsed / COUNT_TICKS);
        int cx = g.guiWidth() / 2;
        int top = (int) (g.guiHeight() * 0.3f);
        boolean tutorial = TutorialClient.active();
        String title = tutorial ? "TUTORIAL SKIPPEN" : "ZURÜCK ZUM SPAWN";
        String sub = tutorial ? "Weiter halten — du landest in der Lobby" : "Nur im Notfall — nicht zum Flüchten";
        String num = String.valueOf(secs);
        int barW = 130, barX = cx - barW / 2, barY = top + 26;
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + 4, 0xB0000000);
        // The fill is barW times p, e.g. elapsed 50 gives p 0.5 and a 65-pixel red fill inside the
        // dark frame.
        g.fill(barX, barY, barX + Math.round(barW * p), barY + 3, RED);
        g.text(font, title, cx - font.width(title) / 2, top, RED, true);
        g.text(font, num, cx - font.width(num) / 2, top + 10, 0xFFFFFFFF, true);
        g.text(font, sub, cx - font.width(sub) / 2, barY + 8, 0xFFB9A88E, true);
    }
}
