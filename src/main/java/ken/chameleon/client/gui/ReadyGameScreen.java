/*
 * Shows the pre-round window in which the player picks a preferred role and confirms with BEREIT,
 * and the countdown tick sounds come from here too. The static fields are set from outside and
 * outlive any single screen instance. `ensureOpen` opens the screen only while `readyTotal` is
 * positive, BEREIT has not been clicked and no other screen is showing. `init` derives a vertical
 * layout from the screen height and builds the three wish buttons and the ready button, whose
 * click sends a READY action with the wish and locks every button through the shared `clicked`
 * flag. `resetWish` clears both `wish` and `clicked` so the next round starts unlocked.
 */
package ken.chameleon.client.gui;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.network.GameActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Fenster vor dem Rundenstart: Wunsch-Rolle wählen, BEREIT (nicht per Esc schließbar). */
public class ReadyGameScreen extends Screen {

    /**
     * These two feed the "x von y bereit" plate and the progress bar, and `readyTotal > 0` is the
     * condition `ensureOpen` checks.
     */
    public static int readyCount, readyTotal;
    public static String starter = "";
    public static String mapName = "";     // plain-Key der Runden-Map (für das Bild)
    public static String mapLabel = "";    // Anzeigename der Map
    public static String mapAuthor = "";   // Autor der Map
    public static int maxSucher;           // max. Suchende in dieser Spielergröße
    /**
     * `init` maps the host's value onto `wish`: 1 becomes wish 2 (Sucher) and any other
     * non-negative value becomes wish 1 (Verstecker).
     */
    public static int forcedRole = -1;     // vom Host festgelegte Rolle, sonst -1 = Wunsch wählen
    public static String playerList = "";  // je Zeile "Name:0" bzw. "Name:1" (1 = bereit)
    public static int seconds;             // Restzeit bis BEREIT
    // Tick-Ton bei jedem Sekunden-Wechsel, zweitönig wechselnd (Puls).
    private static int lastSecond = -1;
    private static boolean tickFlip;
    /**
     * A tone plays only when this screen is showing, BEREIT is not pressed, the value changed, `s`
     * is positive and an earlier value was recorded. From 5 to 4 one tone plays, from 4 to 4 none,
     * and from 1 to 0 none. The first call is always silent because `lastSecond` starts at -1.
     */
    public static void setSeconds(int s) {
        var mc = Minecraft.getInstance();
        boolean live = mc.gui.screen() instanceof ReadyGameScreen && !clicked; // Fenster offen und noch nicht bereit
        if (live && s != lastSecond && s > 0 && lastSecond >= 0 && mc.player != null) {
            tickFlip = !tickFlip; // abwechselnd zwischen beiden Tönen
            mc.player.playSound(tickFlip ? ChameleonSounds.TIME_IN : ChameleonSounds.TIME_OUT, 0.55f, 1f);
        }
        // This is updated even when no tone plays, so the next change is compared against the
        // latest value.
        lastSecond = s;
        seconds = s;
    }

    /**
     * The same index selects the `WISH_LABEL` entry and the button in `wishButtons`, and it is
     * sent unchanged as the READY action's argument.
     */
    private static int wish; // 0 egal, 1 Verstecker, 2 Sucher

    private static final String[] WISH_LABEL = {"Egal", "Verstecker", "Sucher"};

    private static final int W = GuiStyle.W_MAIN, PLATE_H = 12, COUNT_H = 24, HINT_H = 18;
    private int panelTop, panelHeight;

    private int shotW, shotH;
    private int headsY, shotY, labelY, wishY, countY, readyY;

    private StyledButton readyButton;
    private final StyledButton[] wishButtons = new StyledButton[3];

    /**
     * This flag is static, so it survives a new screen instance; while it is set, `ensureOpen`
     * does not reopen the screen and `setSeconds` stays silent.
     */
    static boolean clicked; // BEREIT gedrückt

    /**
     * It is taken per instance, so every new screen restarts the intro animation and the phase of
     * the hint's pulse.
     */
    private final float opened = GuiStyle.clock(); // für Einblend-Animation + Blinken des Hinweises

    public ReadyGameScreen() { super(Component.literal("Chameleon - Runde startet")); }

    /** Wunsch und BEREIT-Status zurücksetzen. */
    public static void resetWish() { wish = 0; clicked = false; }

    /** Öffnet das Fenster, solange auf BEREIT gewartet wird und kein anderes Fenster offen ist. */
    public static void ensureOpen(Minecraft mc) {
        if (readyTotal > 0 && !clicked
                && mc.gui.screen() == null)
            mc.setScreenAndShow(new ReadyGameScreen());
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int inner = W - 20;
        int x0 = cx - W / 2 + 10;

        // Bild breitenabhängig, begrenzt durch den freien Platz im Bildschirm
        shotW = inner;
        int fixed = 182; // Panelhöhe ohne Bild
        // For example, with height 300: room = 300 - 20 - 18 - 182 = 80, and the image height is
        // capped at 70. Then 70 - 70 % 4 = 68, the panel is 182 + 78 = 260, and panelTop = max(10,
        // (300 - 260 - 18) / 2) = 11.
        int room = height - 20 - HINT_H - fixed;
        shotH = Math.min(MapFrame.height(shotW), room - 10);
        shotH -= shotH % 4; // auf ganze Block-Pixel
        // Without an image, `labelY` falls back to `shotY`, so the role section moves up into the
        // freed space.
        if (shotH < 32) shotH = 0; // Bild zu niedrig → gar keins
        panelHeight = fixed + (shotH > 0 ? shotH + 10 : 0);
        panelTop = Math.max(10, (height - panelHeight - HINT_H) / 2);

        headsY = panelTop + GuiStyle.HEADER + 10;
        shotY = headsY + 16 + 10;
        labelY = shotH > 0 ? shotY + shotH + 10 : shotY;
        wishY = labelY + 14;
        countY = wishY + 18 + 10;
        readyY = countY + COUNT_H + 10;

        // drei Rollen-Buttons; Breiten nach der Beschriftung, freier Platz gleichmäßig verteilt
        int[] wPref = new int[3];
        int totalPref = 0;
        for (int i = 0; i < 3; i++) {
            // The preferred width is the label width plus 9 and 14 pixels of padding. The leftover
            // space is split into thirds: if `inner` were 200 and the preferred widths summed to
            // 150, extra = (200 - 8 - 150) / 3 = 14.
            wPref[i] = 9 + font.width(WISH_LABEL[i]) + 14;
            totalPref += wPref[i];
        }
        int gap = 4;
        int extra = Math.max(0, inner - 2 * gap - totalPref) / 3;
        int wx = x0;
        for (int i = 0; i < 3; i++) {
            final int choice = i;
            // The last width is measured from the current x to the right edge, so the remainder
            // lost by the integer division lands in that button.
            int w = (i == 2) ? x0 + inner - wx : wPref[i] + extra; // letzte dehnen → trifft den Rand
            wishButtons[i] = addRenderableWidget(new StyledButton(wx, wishY, w, 18, Component.empty(),
                    StyledButton.Kind.NORMAL,
                    () -> { wish = choice; refreshWish(); }));
            wx += w + gap;
        }
        // Host hat die Rolle festgelegt → fest vorgegeben und nicht änderbar
        if (forcedRole >= 0) {
            // `init` reruns on every rebuild, so a forced role overrides any earlier choice again
            // each time.
            wish = forcedRole == 1 ? 2 : 1;
            for (StyledButton b : wishButtons) b.active = false;
        }

        readyButton = addRenderableWidget(new StyledButton(x0, readyY, inner, 24, Component.literal("BEREIT"),
                StyledButton.Kind.PRIMARY, () -> {
            // `clicked` is set first, which stops the tick sounds and reopening before the READY
            // action goes out with the current wish.
            clicked = true;
            ClientPlayNetworking.send(new GameActionPayload(GameActionPayload.READY, wish, 0, 0, 0, 0, 0, "", ""));
            readyButton.active = false;
            readyButton.setMessage(Component.literal("Bereit!"));
            for (StyledButton b : wishButtons) b.active = false;
        }));
        // Schon BEREIT (etwa nach einem Resize): Buttons bleiben gesperrt.
        if (clicked) {
            readyButton.active = false;
            readyButton.setMessage(Component.literal("Bereit!"));
            for (StyledButton b : wishButtons) b.active = false;
        }

        // This runs last so the labels and accents reflect `wish`, including a value set from
        // `forcedRole`.
        refreshWish();
    }

    private void refreshWish() {
        for (int i = 0; i < 3; i++) {
            boolean sel = i == wish;
            int acc = i == 1 ? GuiStyle.HIDER : i == 2 ? GuiStyle.SEEKER : GuiStyle.BRASS;
            // The selected button gets its full accent and a bold formatting prefix. The others
            // get the accent blended with a fixed colour at 0.55.
            wishButtons[i].accent(sel ? acc : GuiStyle.mix(acc, 0xFF57402A, 0.55f))
                    .setMessage(Component.literal(((sel ? "§l" : "") + WISH_LABEL[i])));
        }
    }

    /** Köpfe aller Spieler zentriert in einer Reihe, Bereite mit Punkt. Zu viele → "+N". */
    private void drawHeads(GuiGraphicsExtractor g, int cx, int y) {
        if (playerList.isEmpty()) return;
        String[] entries = playerList.split("\n");
        int inner = W - 20;
        // Köpfe verkleinern, wenn nicht alle in eine Zeile passen; sonst mit "+N" kürzen
        int head = 16, gap = 4;
        // For example, if `inner` were 200: 12 heads need 12*20-4 = 236 px, so heads shrink to 10
        // and step becomes 14. Then fit = 204/14 = 14, and all 12 show; with 20 entries, 13 show
        // plus "+7".
        if (entries.length * (head + gap) - gap > inner) { head = 10; }
        int step = head + gap;
        int fit = Math.max(1, (inner + gap) / step);
        int show = entries.length;
        String more = "";
        if (show > fit) { show = Math.max(1, fit - 1); more = "+" + (entries.length - show); }
        int total = show * step - gap + (more.isEmpty() ? 0 : 4 + font.width(more));
        int x = cx - total / 2;
        // Smaller heads are centred vertically inside the 16-pixel row.
        int hy = y + (16 - head) / 2;
        for (int i = 0; i < show; i++) {
            String name = entries[i];
            int cut = name.lastIndexOf(':');
            String pn = cut < 0 ? name : name.substring(0, cut);
            // Only a suffix of exactly "1" counts as ready. An entry without a colon is drawn
            // unready, with the whole string as the name.
            boolean ready = cut >= 0 && "1".equals(name.substring(cut + 1));
            HeadIcons.draw(g, pn, x, hy, head, 0xFF8A7A63, ready ? 0xFFFFFFFF : 0xFF8A7A63);
            if (ready) GuiStyle.dot(g, x + head - 3, hy + head - 3, 0xFF5FBF5A);
            x += step;
        }
        if (!more.isEmpty())
            g.text(font, more, x, y + (16 - 8) / 2, GuiStyle.TEXT_DIM, true);
    }

    /**
     * Esc is disabled so the window stays up until the player clicks BEREIT, and the game keeps
     * running behind it.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiStyle.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiStyle.intro(g, opened, width, height);
        int cx = width / 2;
        int x0 = cx - W / 2 + 10, inner = W - 20;

        GuiStyle.panel(g, cx - W / 2, panelTop, W, panelHeight);

        // Header mit Map-Name und Autor
        String next = mapLabel.isEmpty() ? "unbekannte Map" : mapLabel;
        if (!mapAuthor.isEmpty()) next += " - von " + mapAuthor;
        GuiStyle.header(g, font, "NÄCHSTE MAP", next, cx, panelTop, W);

        // Spieler-Köpfe
        drawHeads(g, cx, headsY);

        // Map-Vorschaubild
        if (shotH > 0)
            MapFrame.draw(g, font, mapName.isEmpty() ? null : mapName, x0, shotY, shotW, shotH);

        // Wunsch-Rolle nur zur Wahl, wenn der Host sie nicht vorgibt
        GuiStyle.section(g, font, forcedRole >= 0 ? "Deine Rolle" : "Wunsch-Rolle", x0, labelY, inner);

        // "alle bereit" needs a positive total. Otherwise a count such as 3 of 4 is shown, giving
        // a bar fraction of 0.75; with a total of 0 the bar stays empty instead of dividing by
        // zero.
        String readyText = readyTotal > 0 && readyCount >= readyTotal
                ? "alle bereit" : readyCount + " von " + readyTotal + " bereit";
        int plateW = Math.min(inner, font.width(readyText) + 18);
        GuiStyle.paperPlate(g, cx - plateW / 2, countY, plateW, PLATE_H);
        g.text(font, readyText, cx - font.width(readyText) / 2, countY + 2, GuiStyle.INK, false);
        float frac = readyTotal > 0 ? (float) readyCount / readyTotal : 0f;
        GuiStyle.bar(g, x0, countY + PLATE_H + 4, inner, 8, frac, GuiStyle.DECO[1]);

        // The widgets are drawn after the panel, so the buttons sit on top of it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        int hintY = panelTop + panelHeight + 10;
        if (!clicked) {
            // `pulse` swings between 0.3 and 1.0, which becomes the text's alpha byte (about 77 to
            // 255) OR-ed onto a fixed RGB.
            float pulse = 0.65f + 0.35f * (float) Math.sin((GuiStyle.clock() - opened) * 4);
            String msg = "Klick auf BEREIT - " + Math.max(0, seconds) + "s";
            g.text(font, msg, cx - font.width(msg) / 2, hintY,
                    (Math.round(pulse * 255) << 24) | 0x00F0C888, true);
        } else {
            // A forced role shows the fixed role. A Sucher wish with a positive cap mentions the
            // limit and the lottery, "egal" shows a waiting line, and any other wish repeats its
            // label.
            String msg = forcedRole >= 0 ? "Rolle steht fest: " + WISH_LABEL[wish]
                    : (wish == 2 && maxSucher > 0)
                    ? "Wunsch: Sucher (max. " + maxSucher + " - sonst entscheidet das Los)"
                    : wish == 0 ? "Warte auf die anderen..." : "Wunsch: " + WISH_LABEL[wish];
            msg = GuiStyle.clip(font, msg, width - 20);
            g.text(font, msg, cx - font.width(msg) / 2, hintY, GuiStyle.TEXT_DIM, true);
        }

        // This closes what `GuiStyle.intro` opened at the start of this method.
        GuiStyle.introEnd(g);
    }
}
