/*
 * Builds the host's pre-round settings screen from a GameMenuPayload and pushes a SET_CONFIG
 * packet after every change. The constructor parses the payload's newline-separated map and player
 * lists into local state. init lays the main panel out top-down, and reruns whenever the
 * forced-role side panel is toggled. buildForceList adds one cycling button per listed player.
 * refresh rewrites every dynamic label and re-sends the config. The start button sends the config
 * once more before START, so the server starts from what the screen shows.
 */
package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameMenuPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Host config screen for the next round. "Rollen forcen" toggles a side panel listing the players,
 *  each with a button cycling its forced role. Config changes are sent to the server the moment they
 *  change; "RUNDE STARTEN" then starts the round from that exact state. */
public class AdminGameScreen extends Screen {

    /**
     * Indexed by dayIdx, which cycles through all five entries and is sent to the server as a
     * number.
     */
    private static final String[] DAY_NAMES = {"Tag", "Mittag", "Nacht", "Mitternacht", "Standard"};
    private static final String[] WEATHER_NAMES = {"Klar", "Regen", "Gewitter"};
    /**
     * Index 0 means not forced, so that entry is never shown.
     */
    private static final String[] FORCE_NAMES = {"", "Sucher", "Verstecker"}; // indexed by forced-role id

    /**
     * Seeded from the payload and changed only by the widgets, each of which re-sends the whole
     * config.
     */
    private int sucher, hideSec, seekSec, dayIdx, weatherIdx, whistleSec;
    private final List<String> maps = new ArrayList<>();
    // Parallel to maps: the display name, falling back to the folder name if none is given.
    private final List<String> mapLabels = new ArrayList<>();
    /**
     * Index into maps and mapLabels; the two lists always have the same length.
     */
    private int mapIdx;
    // Ordered player -> forced-role id. Order is fixed (insertion order), so buttons don't jump around.
    private final Map<String, Integer> force = new LinkedHashMap<>();
    /**
     * Kept in a field so the open or closed state survives the init rerun triggered by
     * rebuildWidgets.
     */
    private boolean forceOpen;

    private StyledButton mapButton, dayButton, weatherButton, forceToggle;
    private StyledSlider sucherSlider;
    private final List<StyledButton> forceButtons = new ArrayList<>();

    /**
     * Set in init and reused by buildForceList and rendering, so all three agree on placement.
     */
    private int panelTop, panelHeight, panelLeft;
    // Section title y's from the same flow init() places the widgets with.
    private final int[] sectionY = new int[3]; // Map, Rollen & Zeiten, Welt & Regeln
    /**
     * Written by buildForceList and read by drawForcePanel; listHidden counts players without a
     * button.
     */
    private int listX, listTop, listH, listHidden;
    private final float opened = GuiStyle.clock();

    public AdminGameScreen(GameMenuPayload data) {
        super(Component.literal("Chameleon - Runde einstellen"));
        this.sucher = data.sucherCount();
        this.hideSec = data.hideTimeSec();
        this.seekSec = data.seekTimeSec();
        this.dayIdx = data.dayTimeIdx();
        this.weatherIdx = data.weatherIdx();
        this.whistleSec = data.autoWhistleSec();
        // String.split on an empty string yields one empty element, so without this guard a blank
        // map would be added.
        if (!data.maps().isEmpty()) {
            for (String m : data.maps().split("\n")) {
                String[] parts = m.split("\t", 2); // folder TAB display name (name may be empty)
                maps.add(parts[0]);
                mapLabels.add(parts.length > 1 && !parts[1].isBlank() ? parts[1] : parts[0]);
            }
        }
        // An unknown or empty map name gives -1 from indexOf, which falls back to the first map.
        this.mapIdx = Math.max(0, maps.indexOf(data.mapName()));
        if (!data.players().isEmpty()) {
            for (String name : data.players().split("\n")) force.put(name, 0);
        }
    }

    @Override
    protected void init() {
        int w = 228, gap = 10, row = 24;
        // Group heights: three slider or button rows plus padding for each middle section. mainH
        // works out to 46+32+10+76+10+76+10+24+10 = 294.
        int gMap = 32, gTime = 3 * row + 4, gWorld = 3 * row + 4, gForce = row;
        int mainH = 46 + gMap + gap + gTime + gap + gWorld + gap + gForce + gap;
        panelHeight = mainH;
        panelTop = Math.max(10, (height - mainH) / 2);
        // Both panels are centred as one block while the side panel is open, and the main panel
        // shifts left to make room.
        int total = forceOpen ? GuiStyle.W_MAIN + GuiStyle.PANEL_GAP + GuiStyle.W_LIST : GuiStyle.W_MAIN;
        panelLeft = Math.max(10, (width - total) / 2);
        int x = panelLeft + 10;
        int y = panelTop + GuiStyle.HEADER + gap;

        sectionY[0] = y;
        y += 14;
        mapButton = addRenderableWidget(new StyledButton(x, y, w, 18, Component.empty(), StyledButton.Kind.NORMAL, () -> minecraft.setScreenAndShow(
                new MapSelectScreen(this, maps, mapLabels, mapIdx, idx -> { mapIdx = idx; sendConfig(); refresh(); }))))
                .accent(0xFF9C7E4E);
        y += 28;

        sectionY[1] = y;
        y += 14;
        {
            int mx = x, sw = w;
            // The upper bound is at least 1 so the slider has a range even with zero or one
            // player. With 5 players it runs 0..4, leaving at least one Verstecker.
            sucherSlider = addRenderableWidget(new StyledSlider(mx, y, sw, 18, 0, Math.max(1, force.size() - 1), 1,
                    sucher, v -> v + " Sucher \u00b7 " + Math.max(0, force.size() - v) + " Verstecker", v -> { sucher = v; sendConfig(); }));
            y += row - 2;
            // Ranges and steps: hide 30s..10min in 15s steps, seek 1..30min in 30s steps.
            addRenderableWidget(new StyledSlider(mx, y, sw, 18, 30, 600, 15, hideSec, v -> "Verstecken: " + time(v), v -> { hideSec = v; sendConfig(); }));
            y += row - 2;
            addRenderableWidget(new StyledSlider(mx, y, sw, 18, 60, 1800, 30, seekSec, v -> "Suchen: " + time(v), v -> { seekSec = v; sendConfig(); }));
            y += 28;
        }

        sectionY[2] = y;
        y += 14;
        {
            int mx = x, sw = w, half = (sw - 4) / 2;
            // Cycles with modulo, so after the last entry (index 4) it wraps to 0.
            dayButton = addRenderableWidget(new StyledButton(mx, y, half, 18, Component.empty(), StyledButton.Kind.NORMAL, () -> { dayIdx = (dayIdx + 1) % DAY_NAMES.length; sendConfig(); refresh(); })).accent(0xFF9C7E4E);
            weatherButton = addRenderableWidget(new StyledButton(mx + half + 4, y, sw - half - 4, 18, Component.empty(), StyledButton.Kind.NORMAL, () -> { weatherIdx = (weatherIdx + 1) % WEATHER_NAMES.length; sendConfig(); refresh(); })).accent(0xFF9C7E4E);
            y += row - 2;
            // 0 is shown as "Aus"; other values go through time(), so 90 reads "alle 1:30".
            addRenderableWidget(new StyledSlider(mx, y, sw, 18, 0, 300, 10, whistleSec, v -> "Auto-Pfeife: " + (v == 0 ? "Aus" : "alle " + time(v)), v -> { whistleSec = v; sendConfig(); }));
            y += row - 2;
        }

        forceToggle = addRenderableWidget(new StyledButton(x, y, w, 18, Component.empty(), StyledButton.Kind.NORMAL, () -> {
            forceOpen = !forceOpen;
            rebuildWidgets(); // panel width + roster changes; refresh() is the last thing init does
        })).accent(0xFF9C7E4E);
        y += 28;

        addRenderableWidget(new StyledButton(x, y, w, 24, Component.literal("RUNDE STARTEN"), StyledButton.Kind.PRIMARY, () -> {
            // Sent again before START so the round uses the current values even if an earlier
            // packet is stale.
            sendConfig();
            ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.START));
            onClose();
        }));

        // Must run after all other widgets exist, because refresh writes to mapButton, dayButton,
        // weatherButton and forceToggle.
        buildForceList();
        refresh();
    }

    /** Rebuild the right-hand forced-role list (only while the side panel is open). */
    private void buildForceList() {
        forceButtons.clear();
        listHidden = 0;
        // listHidden was already reset, so a closed panel leaves no buttons and no overflow
        // notice.
        if (!forceOpen) return;
        int panelW = GuiStyle.W_MAIN;
        int fx = panelLeft + panelW + GuiStyle.PANEL_GAP, pad = 10;
        listX = fx + pad;
        listTop = panelTop + GuiStyle.HEADER + pad;
        int space = panelHeight - GuiStyle.HEADER - pad * 2 - 8;
        // Example: a space of 220 gives (220+4)/22 = 10 rows. With 12 players, 9 buttons are shown
        // and listHidden becomes 3.
        int rows = Math.max(1, (space + 4) / 22); // 18px button + 4px gap
        int shown = Math.max(1, Math.min(force.size(), rows));
        int buttons = shown;
        if (force.size() > rows) { buttons = shown - 1; listHidden = force.size() - buttons; } // keep a row for the notice
        // Sized for every shown row, including the notice row. With no players, shown is still 1,
        // which leaves room for the empty-list text.
        listH = 8 + shown * 18 + (shown - 1) * 4;
        int by = listTop + 4;
        int i = 0;
        for (String name : force.keySet()) {
            // Stops once the button budget is used up; the remaining players get no button.
            if (i++ >= buttons) break;
            // Clicking a row advances that player's forced role (off -> Sucher -> Verstecker -> off).
            forceButtons.add(addRenderableWidget(new StyledButton(listX + 4, by, 132, 18, Component.empty(), StyledButton.Kind.NORMAL, () -> {
                // The key always exists, so merge always applies the remapping and never inserts
                // 1.
                force.merge(name, 1, (a, one) -> (a + 1) % 3);
                refresh();
            })));
            by += 22;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) { GuiStyle.backdrop(g, width, height); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        GuiStyle.intro(g, this.opened, width, height);
        int bx = panelLeft, px = panelLeft + 10, sw = 228;
        int midX = bx + 124;

        // The right-edge flag is off while the side panel sits against the main board.
        board(g, bx, panelTop, GuiStyle.W_MAIN, panelHeight, true, !forceOpen);
        GuiStyle.header(g, font, "RUNDE EINSTELLEN", force.size() + " Spieler online", midX, panelTop, GuiStyle.W_MAIN);
        GuiStyle.section(g, font, "Map", px, sectionY[0], sw);
        GuiStyle.section(g, font, "Rollen & Zeiten", px, sectionY[1], sw);
        GuiStyle.section(g, font, "Welt & Regeln", px, sectionY[2], sw);

        if (forceOpen) drawForcePanel(g);

        // Widgets are drawn after the boards and section titles so they appear on top.
        super.extractRenderState(g, mouseX, mouseY, partial);
        GuiStyle.introEnd(g);
    }

    private void drawForcePanel(GuiGraphicsExtractor g) {
        int ew = GuiStyle.W_LIST;
        int fx = panelLeft + GuiStyle.W_MAIN + GuiStyle.PANEL_GAP;
        board(g, fx, panelTop, ew, panelHeight, false, true);
        int forced = forcedCount();
        GuiStyle.header(g, font, "ROLLEN FORCEN", forced == 0 ? "alles ausgelost" : forced + " gesetzt", fx + ew / 2, panelTop, ew);

        int pad = 10;
        GuiStyle.inset(g, listX, listTop, ew - pad * 2, listH);
        // The notice is drawn at this offset plus 22 per button, which puts it in the row slot
        // after the last button.
        int ly = listTop + 4 + 5;
        if (force.isEmpty()) {
            String none = "keine Spieler online";
            g.text(font, GuiStyle.clip(font, none, ew - pad * 2 - 18), listX + 4 + 9, ly, 0xFFCBB894, true);
        } else if (listHidden > 0) {
            g.text(font, "+ " + listHidden + " weitere", listX + 4 + 9, ly + forceButtons.size() * 22, 0xFFCBB894, true);
        }
    }

    private static void board(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean left, boolean right) {
        GuiStyle.panel(g, x, y, w, h, false);
        GuiStyle.panelDeco(g, x, y, w, h, left, right, true);
    }

    /** Refresh the dynamic labels and re-send the whole config. Placement doesn't change here, only
     *  text and values, so it's safe to call every time a setting changes. */
    private void refresh() {
        int fullW = 210, halfW = 94;
        // Clamps the index so a map list that shrank cannot cause an out-of-range read.
        String map = mapLabels.isEmpty() ? "keine" : mapLabels.get(Math.min(mapIdx, mapLabels.size() - 1));
        mapButton.setMessage(text("Map: " + map, fullW));
        dayButton.setMessage(text("Zeit: " + DAY_NAMES[dayIdx], halfW));
        weatherButton.setMessage(text("Wetter: " + WEATHER_NAMES[weatherIdx], halfW));

        int forced = forcedCount();
        forceToggle.setMessage(text("Rollen forcen " + (forceOpen ? "[-]" : "[+]") + (forced > 0 ? "  (" + forced + " gesetzt)" : ""), fullW));
        // Player rows: the name, and the forced role appended once set.
        int fi = 0, rw = 114;
        for (var entry : force.entrySet()) {
            // Players past the button count, or every player while the panel is closed, get no
            // label update.
            if (fi >= forceButtons.size()) break;
            int mode = entry.getValue();
            String role = mode == 0 ? "" : " \u00b7 " + FORCE_NAMES[mode];
            // The accent colour marks the mode: red for Sucher, green for Verstecker, neutral for
            // unforced.
            forceButtons.get(fi++).accent(mode == 1 ? 0xFFD12B2D : mode == 2 ? 0xFF5FBF5A : 0xFF9C7E4E)
                    .setMessage(Component.literal(GuiStyle.clip(font, entry.getKey(), rw - font.width(role)) + role));
        }
        sendConfig();
    }

    private int forcedCount() {
        int forced = 0;
        for (int v : force.values()) if (v != 0) forced++;
        return forced;
    }

    /** Clip a button label to the given width. */
    private Component text(String s, int maxW) { return Component.literal(GuiStyle.clip(font, s, maxW)); }

    private void sendConfig() {
        StringBuilder forced = new StringBuilder();
        // Every player is included, unforced ones as 0. Two players give lines like "p1=1\np2=0".
        for (var e : force.entrySet()) {
            if (forced.length() > 0) forced.append('\n');
            forced.append(e.getKey()).append('=').append(e.getValue());
        }
        ClientPlayNetworking.send(new GameActionPayload(GameActionPayload.SET_CONFIG, sucher, hideSec, seekSec,
                dayIdx, weatherIdx, whistleSec, maps.isEmpty() ? "" : maps.get(mapIdx), forced.toString()));
    }

    private static String time(int sec) {
        // Minutes are not padded but seconds are: 75 gives "1:15" and 600 gives "10:00".
        return sec / 60 + ":" + String.format("%02d", sec % 60);
    }
}
