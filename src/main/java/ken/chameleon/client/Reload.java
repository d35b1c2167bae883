package ken.chameleon.client;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.client.model.AnimController;
import ken.chameleon.network.ReloadPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-Teil des Nachladens nach einem Schuss: nach kurzem Versatz startet die
 * Nachlade-Geste (Sound, Animation, Meldung an den Server); dazu liefert die Klasse
 * die Nachlade-Stufe und den Fortschritt der Schuss-Anzeige.
 */
public final class Reload {
    private Reload() {
    }

    /** Gesamtdauer vom Schuss bis zum Ende des Nachladens. */
    public static final long COOLDOWN_NANOS = 500_000_000L;
    /** Versatz zwischen Schuss und Nachlade-Start. */
    private static final long DELAY_NANOS = 250_000_000L;
    /** Dauer des Nachladens. */
    private static final long RELOAD_NANOS = 250_000_000L;
    /** Dauer der Schuss-Anzeige. */
    private static final long INDICATOR_NANOS = 750_000_000L;

    /** Zeitpunkt des letzten Schusses; -1 = noch keiner. */
    private static long shotNanos = -1L;
    /** Start der laufenden Schuss-Anzeige; -1 = keine. */
    private static long indicatorNanos = -1L;
    /**
     * Ensures the reload gesture starts only once per shot; onShot resets it.
     */
    private static boolean reloadStarted;

    /** Schuss abgefeuert — startet Nachlade-Versatz und (falls keine läuft) die Anzeige. */
    public static void onShot() {
        shotNanos = System.nanoTime();
        reloadStarted = false;
        // The indicator is only restarted when none is running, so quick follow-up shots do not
        // reset it.
        if (indicator() <= 0f) indicatorNanos = shotNanos;
    }

    /** Pro Tick: Start der Nachlade-Geste nach Ablauf des Schussversatzes. */
    public static void tick(Minecraft mc, LocalPlayer p) {
        // Timeline per shot: at 250 ms the reload starts, it ends at 500 ms, and the indicator
        // runs for 750 ms.
        if (shotNanos < 0L || reloadStarted) return;
        if (System.nanoTime() - shotNanos < DELAY_NANOS) return;
        reloadStarted = true;
        p.playSound(ChameleonSounds.RELOAD, 0.6f, 1f);
        AnimController.get(p.getId()).triggerReload();
        ClientPlayNetworking.send(new ReloadPayload(p.getId()));
    }

    /** Nachlade-Stufe 1..4 während des Nachladens, sonst 0. */
    public static int stage() {
        if (shotNanos < 0L) return 0;
        long since = System.nanoTime() - shotNanos;
        if (since < DELAY_NANOS || since >= COOLDOWN_NANOS) return 0;
        long into = since - DELAY_NANOS;
        // 250 ms split into four stages: 0 ms gives 1, 62.5 ms gives 2, 125 ms gives 3, 187.5 ms
        // gives 4; min caps the result at 4.
        return (int) Math.min(4, 1 + into * 4 / RELOAD_NANOS);
    }

    /** Fortschritt der Schuss-Anzeige 0..1; 0 = keine Anzeige. */
    public static float indicator() {
        if (indicatorNanos < 0L) return 0f;
        float p = (System.nanoTime() - indicatorNanos) / (float) INDICATOR_NANOS;
        // A small positive value while running lets callers test > 0, as onShot does.
        return p >= 1f ? 0f : Math.max(0.0001f, p); // knapp über 0, solange die Anzeige läuft
    }
}
