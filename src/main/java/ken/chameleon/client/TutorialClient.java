/*
 * Mirrors tutorial progress received from the server and enforces gate walls on the client. set
 * replaces the whole state and rebuilds the wall list from flat groups of seven numbers. clamp
 * runs each tick: it compares the previous position with the current one and finds where the move
 * crossed a wall's plane. At an open gate it reports the crossing to the server; at a closed one
 * it pulls the player back to just before the wall. tick counts down the warning cooldown that
 * clamp and hintLocked share, and draws dust on nearby walls, green when open and red when closed.
 */
package ken.chameleon.client;

import java.util.ArrayList;
import java.util.List;

import ken.chameleon.client.gui.GameHud;
import ken.chameleon.client.gui.TutorialHud;
import ken.chameleon.network.TutorialCrossPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;

/**
 * Client-seitiger Spiegel des Tutorial-Zustands: aktueller Raum und die
 * Tor-Wände. Ein offenes Tor meldet beim Durchqueren dem Server den
 * Übergang; vor einem geschlossenen Tor wird man gestoppt und hört ein "Nope".
 */
public final class TutorialClient {
    private TutorialClient() {}

    /**
     * area also serves as the activity flag: active and allows only compare against it.
     */
    public static int area = -1; // -1 = kein Tutorial
    public static boolean done;
    public static int points;
    public static int found;
    public static int dummies;
    public static int huntSeconds;

    /** AABB eines Tors samt Index; die dünnste Achse ist die Wand-Ebene. */
    private static final class Wall {
        final int index;
        final double[] box = new double[6];
        final int axis;
        final double plane;

        Wall(int index, double[] values) {
            this.index = index;
            System.arraycopy(values, 0, box, 0, 6);
            double dx = box[3] - box[0];
            double dy = box[4] - box[1];
            double dz = box[5] - box[2];
            // The thinnest extent wins, with ties going to x before y and y before z. Example: a
            // box from 0,0,0 to 4,3,0.2 gives dx=4, dy=3, dz=0.2, so axis 2 and plane 0.1.
            axis = dx <= dy && dx <= dz ? 0 : dy <= dz ? 1 : 2;
            plane = (box[axis] + box[axis + 3]) * 0.5;
        }

        double at(double[] p) {
            return p[axis];
        }

        /**
         * Only the two in-plane axes are checked, each with 0.1 of slack; whether the wall axis
         * was crossed is decided by the caller.
         */
        boolean hits(double[] p) {
            for (int i = 0; i < 3; i++) {
                if (i == axis) continue;
                if (p[i] < box[i] - 0.1 || p[i] > box[i + 3] + 0.1) return false;
            }
            return true;
        }
    }

    private static final List<Wall> WALLS = new ArrayList<>();

    /** Abstand vor der Wand, an dem man angehalten wird. */
    private static final double STOP_BEFORE = 0.25;
    private static final int GREEN = 0x40E060;
    private static final int RED = 0xE03030;

    private static int blockedCd;

    public static boolean active() {
        return area >= 0;
    }

    /** Außerhalb des Tutorials ist alles erlaubt, sonst erst ab dem nötigen Raum. */
    public static boolean allows(int neededArea) {
        return !active() || area >= neededArea;
    }

    public static void set(
            int newArea, int newPoints, boolean newDone, int newFound,
            int newDummies, int newSeconds, List<Double> values) {
        // Aktueller Raum wurde gerade abgeschlossen
        if (newDone && !done && newArea >= 1 && newArea == area) {
            TutorialHud.showTitleQuiet("\u00A7l" + newArea + "/5 Abgeschlossen");
        }
        area = newArea;
        points = newPoints;
        done = newDone;
        found = newFound;
        dummies = newDummies;
        huntSeconds = newSeconds;
        WALLS.clear();
        // 7er-Gruppen: Index + AABB — mehrere Tore gleichzeitig möglich.
        for (int i = 0; i + 6 < values.size(); i += 7) {
            double[] box = new double[6];
            for (int k = 0; k < 6; k++) box[k] = values.get(i + 1 + k);
            WALLS.add(new Wall((int) values.get(i).doubleValue(), box));
        }
    }

    public static void clear() {
        area = -1;
        points = 0;
        found = 0;
        dummies = 0;
        huntSeconds = 0;
        done = false;
        WALLS.clear();
    }

    /** Offen ist nur das Tor zum nächsten Raum, und nur wenn der aktuelle erledigt ist. */
    private static boolean open(Wall wall) {
        // Example: with area 2 and done true, only the wall with index 3 is open.
        return done && wall.index == area + 1;
    }

    private static final String[] TITLES = {
        "Movment", "Positionieren", "Malen", "Weiteres", "Suchen"
    };

    /**
     * Position from the previous clamp call; it is null until the first call and set again on
     * every return path.
     */
    private static double[] last;

    /**
     * Pro Tick: prüft, ob die Bewegung seit dem letzten Tick eine Wand
     * durchquert. Offene Tore melden den Übergang, geschlossene halten
     * den Spieler kurz davor an.
     */
    public static void clamp(LocalPlayer player) {
        double[] now = {player.getX(), player.getY(), player.getZ()};
        if (!active() || WALLS.isEmpty()) {
            last = now;
            return;
        }
        // The squared limit of 64 means a move longer than 8 blocks between ticks only resets the
        // reference point and is not tested against walls.
        if (last == null
                || sqr(now[0] - last[0]) + sqr(now[1] - last[1]) + sqr(now[2] - last[2]) > 64.0) {
            last = now; // Teleport/Tür: nicht als Wand-Durchbruch werten
            return;
        }
        for (Wall wall : WALLS) {
            double a = wall.at(last);
            double b = wall.at(now);
            // Walls where both points lie strictly on the same side are skipped, and a == b also
            // protects the division below. Touching the plane exactly makes the product 0, which
            // counts as a crossing.
            if (a == b || (a - wall.plane) * (b - wall.plane) > 0) continue;
            // t is the fraction of the move at which the plane is reached. Example: a=1.0, b=1.6
            // and plane 1.5 give t≈0.833.
            double t = (wall.plane - a) / (b - a);
            double[] hit = {
                last[0] + (now[0] - last[0]) * t,
                last[1] + (now[1] - last[1]) * t,
                last[2] + (now[2] - last[2]) * t
            };
            if (!wall.hits(hit)) continue;
            // An open gate does not end the loop, so other walls crossed in the same move are
            // still checked.
            if (open(wall)) {
                if (ClientPlayNetworking.canSend(TutorialCrossPayload.TYPE)) {
                    ClientPlayNetworking.send(
                            new TutorialCrossPayload(wall.index));
                }
                // Titel beim Betreten des Raums (1..5)
                if (wall.index >= 1 && wall.index <= TITLES.length) {
                    TutorialHud.showTitle("\u00A7l" + TITLES[wall.index - 1]);
                }
                continue;
            }
            double len = Math.sqrt(sqr(now[0] - last[0]) + sqr(now[1] - last[1])
                    + sqr(now[2] - last[2]));
            // Backs off STOP_BEFORE blocks along the move from the hit point, but never to before
            // last. Example: len 0.5 and t 0.8 give stop 0.3; with t 0.2 the result is clamped to
            // 0.
            double stop = len < 1e-6 ? 0.0 : Math.max(0.0, t - STOP_BEFORE / len);
            player.setPos(
                    last[0] + (now[0] - last[0]) * stop,
                    last[1] + (now[1] - last[1]) * stop,
                    last[2] + (now[2] - last[2]) * stop);
            // Horizontal speed is cleared; vertical speed is kept so the player can still fall.
            player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
            // behind is true for a gate whose index is at most the current area, that is a gate to
            // an earlier room; otherwise the player is told to finish the tutorial first.
            warnBlocked(wall.index <= area);
            // The next tick measures from the corrected position, not from where the player tried
            // to go.
            last = new double[] {player.getX(), player.getY(), player.getZ()};
            return;
        }
        last = now;
    }

    private static double sqr(double v) {
        return v * v;
    }

    /** Hinweis, dass etwas erst später im Tutorial freigeschaltet wird. */
    public static void hintLocked() {
        // blockedCd is shared with warnBlocked, so either message mutes the other until tick has
        // counted it down at one step per tick.
        if (blockedCd > 0) return;
        blockedCd = 30; // 1.5 s
        GameHud.showMessage("\u00A7cDas kommt sp\u00E4ter", "", 1.5f);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.playSound(SoundEvents.VILLAGER_NO, 0.5f, 1.2f);
        }
    }

    private static void warnBlocked(boolean behind) {
        if (blockedCd > 0) return;
        blockedCd = 40; // 2 s
        Minecraft mc = Minecraft.getInstance();
        GameHud.showMessage(
                behind ? "\u00A7cHier geht's nicht lang" : "\u00A7cTutorial abschlie\u00DFen",
                "", 2f);
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.VILLAGER_NO, 0.7f, 1.0f);
        }
    }

    private static int particleClock;

    public static void tick(Minecraft mc, LocalPlayer player) {
        if (blockedCd > 0) blockedCd--;
        if (!active() || WALLS.isEmpty() || mc.level == null) return;
        // Partikel nur jeden vierten Tick
        if (++particleClock % 4 != 0) return;
        for (Wall wall : WALLS) {
            // 900 is 30 squared, so walls whose centre is more than 30 blocks away get no
            // particles.
            if (player.distanceToSqr(
                    (wall.box[0] + wall.box[3]) * 0.5,
                    (wall.box[1] + wall.box[4]) * 0.5,
                    (wall.box[2] + wall.box[5]) * 0.5) > 900) continue;
            DustParticleOptions dust =
                    new DustParticleOptions(open(wall) ? GREEN : RED, 1.0f);
            // a1 and a2 are the two axes other than axis: axis 0 gives 1 and 2, axis 1 gives 0 and
            // 2, axis 2 gives 0 and 1.
            int a1 = wall.axis == 0 ? 1 : 0;
            int a2 = wall.axis == 2 ? 1 : 2;
            // Particles sit on a 0.5 grid starting at the min corner; the max edge gets particles
            // only when the extent is a multiple of 0.5.
            for (double u = wall.box[a1]; u <= wall.box[a1 + 3]; u += 0.5) {
                for (double w = wall.box[a2]; w <= wall.box[a2 + 3]; w += 0.5) {
                    double[] p = new double[3];
                    p[wall.axis] = wall.plane;
                    p[a1] = u;
                    p[a2] = w;
                    mc.level.addParticle(dust, true, false, p[0], p[1], p[2], 0, 0, 0);
                }
            }
        }
    }
}
