/*
 * Provides the in-round control menu, which sends pause/resume, phase extension, skip, stop and
 * per-player role changes as `GameActionPayload`s. `apply` loads a `GameRoundPayload` snapshot
 * into `paused` and an insertion-ordered name-to-role map. `init` picks its buttons from
 * `GameHud.phase` and `listOpen`, sizes the main panel and the optional side list, and `refresh`
 * repaints labels and accents from that state. Opening or closing the list calls `rebuildWidgets`,
 * which reruns `init` with the new geometry. Pause and role clicks update local state right after
 * sending, so the buttons change before any new snapshot arrives.
 */
package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameRoundPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Menü für die laufende Runde: Pause, Verlängern, Skip, Beenden; klappt die Spielerliste aus
 *  (Klick dreht die Rolle). */
public class RoundMenuScreen extends Screen {

    /**
     * This is flipped locally after each PAUSE/RESUME is sent, so the next click sends the
     * opposite action.
     */
    private boolean paused;

    /** Sekunden → m:ss (Nachschlag-Zeit). */
    private static String time(int sec) {
        // For example, 75 becomes "1:15" and 65 becomes "1:05".
        return (sec / 60) + ":" + (sec % 60 < 10 ? "0" : "") + (sec % 60);
    }
    /**
     * Insertion order keeps the payload's order, so the row buttons built in `init` and the loop
     * in `refresh` walk the names identically.
     */
    private final Map<String, Integer> players = new LinkedHashMap<>(); // Name → Rolle (0 Verstecker, 1 Sucher, 2 sonstige)
    private boolean listOpen;
    private StyledButton pauseButton, listButton, skipButton;
    /**
     * As an instance field it keeps the slider value when `rebuildWidgets` reruns `init`; the
     * slider spans 10 to 300 in steps of 10.
     */
    private int extendSec = 60; // Nachschlag-Zeit (per Slider gewählt)
    private final List<StyledButton> playerButtons = new ArrayList<>();

    private static final int W = GuiStyle.W_MAIN, LIST_W = GuiStyle.W_LIST, BOX_PAD = 4;
    private int panelTop, panelHeight;
    private int panelLeft, listHeight, listBoxY, listBoxH;
    /**
     * This is the number of players without a row button, shown as "+ N weitere".
     */
    private int listRest;

    public RoundMenuScreen(GameRoundPayload d) {
        super(Component.literal("Chameleon - laufende Runde"));
        apply(d);
    }

    /** Frische Snapshot-Werte übernehmen (Pause-Status + Spielerrollen) */
    public final void apply(GameRoundPayload d) {
        // An empty player string leaves the map empty. Entries with no colon, or a colon at index
        // 0, are skipped, as are non-numeric roles, and a repeated name keeps its last role.
        paused = d.paused();
        players.clear();
        if (d.players().isEmpty()) return;
        for (String entry : d.players().split("\n")) {
            int cut = entry.lastIndexOf(':');
            if (cut <= 0) continue;
            try {
                players.put(entry.substring(0, cut), Integer.parseInt(entry.substring(cut + 1)));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override protected void init() {
        // Skip nur in den überspringbaren Phasen (Verstecken/Suchen/Reveal/Voting); nicht im Warten
        boolean skip = GameHud.phase >= 1 && GameHud.phase <= 4;
        // Zeit verlängern nur in verlängerbaren Phasen (Verstecken/Suchen/Voting), nicht im Reveal
        boolean extend = GameHud.phase == 1 || GameHud.phase == 2 || GameHud.phase == 4;
        // Panel passt sich der Zeilenzahl an (kein Leerraum). Spieler-Klappe: so viele Zeilen,
        // wie in den Bildschirm passen, der Rest als "+ N weitere".
        int rows = 2 + (skip ? 1 : 0) + (extend ? 2 : 0);
        // With all rows (2 fixed, 1 skip, 2 extend): 5 * 22 - 4 = 106 px.
        int btns = rows * (18 + 4) - 4;                   // inkl. Nachschlag-Slider + Button
        panelHeight = GuiStyle.HEADER + 10 + btns + 10 + 24 + 10;      // kompakt, ohne Mindesthöhe
        int chrome = 34; // Rand und Überschrift um die Liste
        int listRows = 0;
        listRest = 0; listHeight = 0; listBoxH = 0;
        if (listOpen) {
            // For example, with height 240: room = 240 - 20 - 34 - 8 = 178 and fit = 182 / 22 = 8.
            // With 12 players that leaves 7 rows plus "+ 5 weitere", so the box height is 8 +
            // (7*18 + 6*4) + 12 = 170.
            int room = height - 20 - chrome - 2 * BOX_PAD;
            int fit = Math.max(1, (room + 4) / 22);
            listRows = Math.min(players.size(), fit);
            if (players.size() > listRows) listRows = Math.max(1, listRows - 1); // Platz für "+ N weitere"
            listRest = players.size() - listRows;
            int boxInner = listRows > 0 ? listRows * 18 + (listRows - 1) * 4 : 8;   // 8 = Info-Zeile
            listBoxH = 2 * BOX_PAD + boxInner + (listRest > 0 ? 12 : 0);
            // The side panel is at least as tall as the main panel, so both bottoms line up.
            listHeight = Math.max(panelHeight, chrome + listBoxH);
        }

        int totalW = listOpen ? W + GuiStyle.PANEL_GAP + LIST_W : W;
        // Both panels are centred together, with a 10-pixel margin at the left and top.
        panelLeft = Math.max(10, (width - totalW) / 2);
        panelTop = Math.max(10, (height - Math.max(panelHeight, listHeight)) / 2);
        int ix = panelLeft + 10, inner = W - 20;

        int y = panelTop + GuiStyle.HEADER + 10;
        pauseButton = addRenderableWidget(new StyledButton(ix, y, inner, 18, Component.empty(),
                StyledButton.Kind.NORMAL, () -> {
            // The action is chosen from `paused` before it is flipped: when paused, RESUME is
            // sent.
            ClientPlayNetworking.send(GameActionPayload.simple(paused ? GameActionPayload.RESUME : GameActionPayload.PAUSE));
            paused = !paused;
            refresh();
        }));
        y += 18 + 4;
        // Toggling rebuilds all widgets, which recomputes the geometry and reassigns
        // `pauseButton`, `listButton` and the row buttons.
        listButton = addRenderableWidget(new StyledButton(ix, y, inner, 18, Component.empty(),
                StyledButton.Kind.NORMAL, () -> { listOpen = !listOpen; rebuildWidgets(); }));
        y += 18 + 4;
        if (extend) {
            // Nachschlag-Zeit direkt hier wählen und verlängern
            addRenderableWidget(new StyledSlider(ix, y, inner, 18, 10, 300, 10,
                    extendSec, s -> "Nachschlag: " + time(s), s -> extendSec = s));
            y += 18 + 4;
            addRenderableWidget(new StyledButton(ix, y, inner, 18, Component.literal("PHASE VERLÄNGERN"),
                    StyledButton.Kind.NORMAL,
                    () -> ClientPlayNetworking.send(GameActionPayload.forPlayer(GameActionPayload.EXTEND_PHASE, extendSec, "")))
                    .accent(0xFF5FBF5A));
            y += 18 + 4;
        }
        if (skip) {
            // Phase 3 is the only skippable phase without its own case, so it gets the reveal
            // label.
            String skipLabel = switch (GameHud.phase) {
                case 1 -> "VERSTECKEN SKIPPEN";
                case 2 -> "SUCHEN SKIPPEN";
                case 4 -> "VOTING SKIPPEN";
                default -> "REVEAL SKIPPEN";
            };
            skipButton = addRenderableWidget(new StyledButton(ix, y, inner, 18, Component.literal(skipLabel),
                    StyledButton.Kind.NORMAL, () -> { ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.SKIP_PHASE)); onClose(); })
                    .accent(GuiStyle.DECO[1]));
            y += 18 + 4;
        }
        y += 6; // kurze Pause vor dem Beenden
        addRenderableWidget(new StyledButton(ix, y, inner, 24, Component.literal("RUNDE BEENDEN"),
                StyledButton.Kind.PRIMARY, () -> {
            ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.STOP_ROUND));
            onClose();
        }));

        // The list is cleared because `init` reruns on each rebuild, and old buttons must not be
        // matched against names in `refresh`.
        playerButtons.clear();
        if (listOpen) {
            int ax = panelLeft + W + GuiStyle.PANEL_GAP;
            listBoxY = panelTop + 10 + 14;
            int listX = ax + 10 + BOX_PAD;
            int rw = LIST_W - 2 * 10 - 2 * BOX_PAD;
            int iy = listBoxY + BOX_PAD;
            for (String name : players.keySet()) {
                // Only the first `listRows` names in map order get a button; the rest are counted
                // in `listRest`.
                if (playerButtons.size() >= listRows) break;
                playerButtons.add(addRenderableWidget(new StyledButton(listX, iy, rw, 18, Component.empty(),
                        StyledButton.Kind.NORMAL, () -> {
                    // Roles cycle 0 → 1 → 2 → 0, and a missing name counts as 0. For example, role
                    // 2 becomes 0, which is stored locally and sent as SET_ROLE for that name.
                    int next = (players.getOrDefault(name, 0) + 1) % 3;
                    players.put(name, next);
                    ClientPlayNetworking.send(GameActionPayload.forPlayer(GameActionPayload.SET_ROLE, next, name));
                    refresh();
                })));
                // The step of 22 matches the 18 + 4 per row assumed when the list height was
                // computed.
                iy += 22;
            }
        }
        refresh();
    }

    private void refresh() {
        pauseButton.accent(paused ? GuiStyle.DECO[1] : GuiStyle.BRASS)
                .setMessage(Component.literal(paused ? "WEITER" : "PAUSE"));
        listButton.setMessage(Component.literal("Spieler " + (listOpen ? "[-]" : "[+]") + "  (" + players.size() + ")"));
        int labelW = 114; // längere Namen werden abgeschnitten
        int i = 0;
        for (var e : players.entrySet()) {
            // The entries and the buttons are paired by position, so iteration stops once every
            // built button is labelled.
            if (i >= playerButtons.size()) break;
            int role = e.getValue();
            // Role 1 gets the seeker accent, 0 the hider accent, and any other value the dead
            // colour.
            int acc = role == 1 ? GuiStyle.SEEKER : role == 0 ? GuiStyle.HIDER : GuiStyle.DEAD;
            playerButtons.get(i).accent(acc).setMessage(Component.literal(GuiStyle.clip(font, e.getKey(), labelW)));
            i++;
        }
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiStyle.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int cx = panelLeft + W / 2;

        GuiStyle.panel(g, panelLeft, panelTop, W, panelHeight, false);
        GuiStyle.panelDeco(g, panelLeft, panelTop, W, panelHeight, true, !listOpen, true);
        GuiStyle.header(g, font, paused ? "PAUSIERT" : "RUNDE LÄUFT", paused ? "Alle stehen still" : "", cx, panelTop, W);

        if (listOpen) {
            int ax = panelLeft + W + GuiStyle.PANEL_GAP;
            int bx = ax + 10, bw = LIST_W - 20;
            GuiStyle.panel(g, ax, panelTop, LIST_W, listHeight, false);
            GuiStyle.panelDeco(g, ax, panelTop, LIST_W, listHeight, false, true, true);
            GuiStyle.section(g, font, "Rollen", bx, panelTop + 10, bw);
            GuiStyle.inset(g, bx, listBoxY, bw, listBoxH);
            // An empty map uses the 8-pixel info height reserved in `init`; otherwise the overflow
            // line goes into the 12 pixels added to the box.
            if (players.isEmpty()) {
                String none = "keine Spieler";
                g.text(font, none, bx + (bw - font.width(none)) / 2, listBoxY + BOX_PAD, GuiStyle.TEXT_DIM, true);
            } else if (listRest > 0) {
                g.text(font, "+ " + listRest + " weitere", bx + BOX_PAD + 9, listBoxY + listBoxH - BOX_PAD - 8, GuiStyle.TEXT_DIM, true);
            }
        }

        // The widgets are drawn after the panels and texts, so the buttons appear above them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
