/*
 * Shows every photo from PhotoClient as a card in a grid and lets the player pick someone else's
 * photo and send that pick as a VotePayload. While PhotoClient.state is 2 it shows the result
 * animation instead. The tile list is rebuilt by layout() on every frame and then read by the
 * click handler and the result animation. heads() has to run before layout() because it sets
 * headsBottom, which is where the grid begins. All animations run on GuiStyle.clock() minus
 * PhotoClient.stateSince, so they start over whenever the state changes.
 */
package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.client.ChameleonKeys;
import ken.chameleon.client.PhotoClient;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.VotePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class VoteScreen extends Screen {
    /**
     * Card width is held between MIN_CARD and MAX_CARD, GAP is the spacing between cards, HEAD is
     * the size of the player heads at the top, and VOTER_HEAD is the largest size for the voter
     * chips on a card.
     */
    private static final int MAX_CARD = 300, MIN_CARD = 64, GAP = 12, HEAD = 20, VOTER_HEAD = 12;
    /**
     * Scale factor for a card under the mouse pointer, so hovering makes it 7% larger.
     */
    private static final float HOVER = 1.07f;

    /** Ein Foto an seiner Position - per Klick waehlbar (fuer's eigene: gesperrt). */
    private record Tile(String owner, int x, int y, int w, int h) {}

    /**
     * Holds the positions from the last layout() call, so mouseClicked hit-tests against what was
     * last drawn.
     */
    private final List<Tile> tiles = new ArrayList<>();
    /** Wessen Foto schon gelegt wurde (fuer den Drop-Sound genau einmal). */
    private final Set<String> landed = new HashSet<>();
    /**
     * Makes the PRINT sound play only on the first frame of the result view of this screen
     * instance.
     */
    private boolean printed;
    private StyledButton confirm;
    /** Y direkt unter dem Stimmen-Stapel (layout() startet danach - ohne Ueberlappung). */
    private int headsBottom;

    public VoteScreen() {
        super(Component.literal("Bestes Versteck"));
    }

    @Override
    protected void init() {
        // The button is centered and its bottom edge sits 10 px above the screen bottom; layout()
        // keeps the area height-10-24-10 free for it.
        confirm = addRenderableWidget(new StyledButton(
                width / 2 - 100, height - 10 - 24, 200, 24,
                Component.literal("BESTES VERSTECK"), StyledButton.Kind.PRIMARY, this::send));
    }

    private void send() {
        // Checks the same conditions that decide confirm.active, so nothing is sent without a pick
        // or after the vote has been recorded.
        if (PhotoClient.selected.isEmpty() || PhotoClient.voted()) return;
        ClientPlayNetworking.send(new VotePayload(PhotoClient.selected));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // The menu key is forwarded only when the server accepts GameActionPayload; otherwise the
        // key falls through to the default Screen handling.
        if (ChameleonKeys.GAME_MENU.matches(input)
                && ClientPlayNetworking.canSend(GameActionPayload.TYPE)) {
            ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.OPEN_MENU));
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // A pick can only be made in state 1 and only while this player has not voted.
        if (PhotoClient.state == 1 && !PhotoClient.voted()) {
            String me = me();
            for (Tile t : tiles) {
                // Skipping the own tile means a click on it finds no match and goes on to super.
                if (t.owner().equals(me)) continue; // eigenes Foto: nicht waehlbar
                // Bounds are half-open, so a click on the right or bottom edge belongs to the next
                // tile or to none.
                if (click.x() >= t.x() && click.x() < t.x() + t.w()
                        && click.y() >= t.y() && click.y() < t.y() + t.h()) {
                    // Clicking the tile that is already picked clears the pick to the empty
                    // string, which is the "nothing selected" value that send() checks.
                    PhotoClient.selected = t.owner().equals(PhotoClient.selected) ? "" : t.owner();
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        GuiStyle.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The result view draws no heads, so the grid top is fixed at 70. layout() still has to
        // run because result() uses the tile positions as start points for falling and rising
        // cards.
        if (PhotoClient.state == 2) {
            confirm.visible = false;
            headsBottom = 70;
            layout();
            result(g);
            super.extractRenderState(g, mx, my, pt);
            return;
        }

        confirm.visible = true;
        confirm.active = !PhotoClient.selected.isEmpty() && !PhotoClient.voted();
        confirm.setMessage(Component.literal(PhotoClient.voted() ? "STIMME ABGEGEBEN" : "BESTES VERSTECK"));

        int votedAlready = 0;
        // Counts players with a non-empty vote; the map size is the number of players taking part.
        for (String v : PhotoClient.VOTES.values()) if (!v.isEmpty()) votedAlready++;
        GuiStyle.header(g, font, "BESTES VERSTECK",
                votedAlready + " von " + PhotoClient.VOTES.size() + " haben gewählt",
                width / 2, 10, 300);
        clock(g);
        heads(g, 50);
        layout();
        String me = me();
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = tiles.get(i);
            boolean own = t.owner().equals(me);
            // The highlight shows either the local pick or the vote the server has recorded for
            // this player.
            boolean selected = t.owner().equals(PhotoClient.selected)
                    || t.owner().equals(PhotoClient.VOTES.getOrDefault(me, ""));
            boolean hovered = !own && !PhotoClient.voted()
                    && mx >= t.x() && mx < t.x() + t.w() && my >= t.y() && my < t.y() + t.h();
            card(g, t, i, own, selected, hovered);
        }
        super.extractRenderState(g, mx, my, pt);
    }

    private void card(GuiGraphicsExtractor g, Tile t, int index, boolean own, boolean selected, boolean hovered) {
        PhotoClient.Photo p = PhotoClient.photo(t.owner());
        float a = appear(index);
        float cx = t.x() + t.w() / 2f, cy = t.y() + t.h() / 2f;
        // overshoot(0) is 0 and overshoot(1) is 1, so a card grows from 0.55 to 1.0 scale as it
        // lands, and to 1.07 when hovered.
        float s = (0.55f + 0.45f * overshoot(a)) * (hovered ? HOVER : 1f);
        if (selected) s *= 1f + 0.02f * (float) Math.sin(GuiStyle.clock() * 6.0); // bleibt gewaehlt -> sanft atmen
        // The card starts 90 px lower and rises to its tile as appear() goes from 0 to 1.
        float drop = (1f - a) * 90f; // von unten hereingefegt

        g.pose().pushMatrix();
        g.pose().translate(cx, cy + drop);
        // The tilt comes in along with the landing, so a card arrives straight and settles at its
        // fixed angle.
        g.pose().rotate(tilt(t.owner()) * a);
        g.pose().scale(s, s);
        Polaroid.draw(g, font,
                p == null ? null : p.texture(), p == null ? 0 : p.width(), p == null ? 0 : p.height(),
                own ? t.owner() + " (du)" : t.owner(),
                -t.w() / 2, -t.h() / 2, t.w(),
                selected ? Polaroid.SELECT : 0, a);
        if (own) {
            g.fill(-t.w() / 2, -t.h() / 2, -t.w() / 2 + t.w(), -t.h() / 2 + t.h(),
                    Polaroid.withAlpha(0x2E8A8A8A, a)); // eigene Karte -> dezent abgedeckt
        }
        g.pose().popMatrix();
        // The landing sound and voter chips wait until the card has fully arrived.
        if (a < 1f) return;

        // landed.add returns true only for the first frame per owner, so the sound plays once. The
        // pitch cycles 0.9, 1.1, 1.3 across neighbouring cards.
        if (landed.add(t.owner())) sound(ChameleonSounds.PAGE, 0.9f + 0.2f * (index % 3), 0.7f);

        // Stimm-Chips am unteren Rand - wer fuer dieses Foto gestimmt hat.
        List<String> voters = PhotoClient.votersFor(t.owner());
        if (voters.isEmpty()) return;
        // Chip size is the card width divided by 8 and held between 8 and 12; a 200 px card gives
        // 25, so 12.
        int chip = Math.min(VOTER_HEAD, Math.max(8, t.w() / 8));
        // The number of chips that fit across the card, at least one; for a 200 px card with 12 px
        // chips that is 192/14 = 13.
        int shown = Math.min(voters.size(), Math.max(1, (t.w() - 8) / (chip + 2)));
        int rowW = shown * chip + (shown - 1) * 2;
        int vx = t.x() + (t.w() - rowW) / 2;
        // The chips sit across the bottom edge, half over the card and half below it.
        int vy = t.y() + t.h() - chip / 2;
        for (int i = 0; i < shown; i++) {
            HeadIcons.draw(g, voters.get(i), vx, vy, chip, 0xFF63DE52, 0xFFFFFFFF);
            vx += chip + 2;
        }
        // Voters beyond the shown chips are summed up as "+N" after the last chip.
        if (voters.size() > shown) {
            g.text(font, "+" + (voters.size() - shown), vx + 2, vy + chip / 2 - 4, 0xFFF6E9D2, true);
        }
    }

    /** Restzeit der Abstimmung oben rechts; pulsiert in den letzten Sekunden. */
    private void clock(GuiGraphicsExtractor g) {
        // Negative times show as 0. The format is m:ss, so 75 becomes "1:15" and 5 becomes "0:05".
        int s = Math.max(0, GameHud.secondsLeft);
        String time = (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
        int w = font.width(time) + 16;
        int x = width - 10 - w, y = 16;
        GuiStyle.paperPlate(g, x, y, w, 14);
        boolean urgent = s <= 10;
        // At 10 seconds or less the alpha pulses between 0.6 and 1.0.
        float pulse = urgent ? 0.6f + 0.4f * (float) Math.abs(Math.sin(GuiStyle.clock() * 4.0)) : 1f;
        int color = urgent ? Polaroid.withAlpha(0xFFD12B2D, pulse) : 0xFF3E2C18;
        g.text(font, time, x + (w - font.width(time)) / 2, y + 3, color, false);
    }

    /** Sound ohne Instanz-Buchhaltung - fuer die kleinen UI-Momente hier. */
    private static void sound(SoundEvent event, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(event, pitch, volume));
    }

    /** Leicht versetzte Landung im Raster: jedes Foto plumpst nacheinander hin. */
    private static float appear(int index) {
        // Each card starts 0.11 s after the one before it and takes 0.45 s to land; index 2 starts
        // at 0.22 s and has landed by 0.67 s.
        float t = (GuiStyle.clock() - PhotoClient.stateSince - index * 0.11f) / 0.45f;
        return Math.max(0f, Math.min(1f, t));
    }

    /** easeOutBack: weich landen mit kleinem Ueberschwinger (wie ein geworfenes Foto). */
    private static float overshoot(float t) {
        // The easeOutBack constants make the result rise past 1 before settling; t=0 gives 0 and
        // t=1 gives 1.
        float c1 = 1.70158f, c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /** Oben: Kopf jedes Spielers, farbig markiert sobald er gestimmt hat. */
    private void heads(GuiGraphicsExtractor g, int y) {
        int n = PhotoClient.VOTES.size();
        // When there are no players, the grid starts directly at y, with no space kept for heads.
        headsBottom = y + (n == 0 ? 0 : HEAD);
        if (n == 0) return;
        int stride = HEAD + 4;
        // Centers the row of heads, whose width is n heads plus 4 px between each pair.
        int x = (width - (n * HEAD + (n - 1) * 4)) / 2;
        for (Map.Entry<String, String> e : PhotoClient.VOTES.entrySet()) {
            boolean voted = !e.getValue().isEmpty();
            HeadIcons.draw(g, e.getKey(), x, y, HEAD,
                    voted ? 0xFF63DE52 : 0xFF8A7A63,
                    voted ? 0xFFFFFFFF : 0xFF6E6459);
            x += stride;
        }
    }

    private static float tilt(String owner) {
        // floorMod keeps the hash in 0..999 even for negative hashes, so the tilt stays in about
        // -0.045..0.045 radians and is the same for a given name on every frame.
        int h = Math.floorMod(owner.hashCode(), 1000);
        return (h / 1000f - 0.5f) * 0.09f;
    }

    /**
     * Sieger-Akt: alle anderen Fotos fallen herunter, die Gewinner sausen aus dem Raster
     * in eine Reihe oben und ploppen mit Konfetti. Danach gleitet die Ergebnis-Zeile
     * darunter auf.
     */
    private void result(GuiGraphicsExtractor g) {
        float t = GuiStyle.clock() - PhotoClient.stateSince;
        if (!printed) {
            printed = true;
            sound(ChameleonSounds.PRINT, 1f, 0.9f); // Ergebnis druckt sich raus
        }
        String name = PhotoClient.winner;
        List<String> all = PhotoClient.winners();
        GuiStyle.header(g, font, "BESTES VERSTECK", name.isEmpty() ? "Keine Stimmen" : name,
                width / 2, 10, 300);

        // Verlierer-Regen: alles ausser der Sieger-Reihe rutscht durchs Bild nach unten.
        float fall = Math.max(0f, Math.min(1f, t / 0.5f));
        // Losing cards fall over 0.5 s, moving down by fall² times the screen height and fading
        // out; after that they are no longer drawn.
        if (fall < 1f) {
            for (Tile tile : tiles) {
                if (all.contains(tile.owner())) continue;
                PhotoClient.Photo lp = PhotoClient.photo(tile.owner());
                g.pose().pushMatrix();
                g.pose().translate(tile.x() + tile.w() / 2f, tile.y() + tile.h() / 2f + fall * fall * height);
                g.pose().rotate(tilt(tile.owner()) + fall * 0.5f);
                Polaroid.draw(g, font, lp == null ? null : lp.texture(),
                        lp == null ? 0 : lp.width(), lp == null ? 0 : lp.height(), tile.owner(),
                        -tile.w() / 2, -tile.h() / 2, tile.w(), 0, 1f - fall);
                g.pose().popMatrix();
            }
        }
        // With no winners, only the header and the falling cards are shown.
        if (all.isEmpty()) return;

        // Winners start rising 0.15 s in and arrive after 0.65 s, overshooting slightly on the
        // way.
        float rise = overshoot(Math.max(0f, Math.min(1f, (t - 0.15f) / 0.65f)));
        int n = all.size();
        int base = 200;
        float baseH = Polaroid.height(base);
        // alle Sieger passen nebeneinander ins Bild: gleichmaessig skaliert
        float maxW = Math.min((width * 0.86f - (n - 1) * 24f) / n, width * 0.42f);
        float maxH = height - 36 - 96f;
        // One scale for all winners keeps the 200 px base card within both the width and the
        // height bound.
        float scale = Math.min(maxW / base, maxH / baseH);
        float w = base * scale, h = baseH * scale;
        float rowW = n * w + (n - 1) * 24f;
        float tx = (width - rowW) / 2f + w / 2f;
        float ty = 66 + h / 2f;
        float lowest = ty;

        for (int i = 0; i < n; i++) {
            String owner = all.get(i);
            PhotoClient.Photo p = PhotoClient.photo(owner);
            Tile src = null;
            // Picks the last tile that matches. Without a match the winner starts at its target
            // spot and only the scale and alpha of the rise apply.
            for (Tile tile : tiles) if (tile.owner().equals(owner)) src = tile;

            float cx = tx + i * (w + 24f);
            float sx = src == null ? cx : src.x() + src.w() / 2f;
            float sy = src == null ? ty : src.y() + src.h() / 2f;
            // The start scale matches the card's grid width relative to the 200 px base, so the
            // card grows smoothly out of its tile.
            float ss = src == null ? scale : (float) src.w() / base;
            // Position and scale move from the tile toward the winner row as rise goes from 0 to
            // 1.
            float x = sx + (cx - sx) * rise, y = sy + (ty - sy) * rise, s = ss + (scale - ss) * rise;
            lowest = Math.max(lowest, y);

            // Konfetti-Pop bei der Landung
            float c = Math.max(0f, Math.min(1f, (t - 0.55f) / 0.75f));
            // Confetti shows from 0.55 s to 1.3 s, spreading from 0.2 to 1.25 card widths as its
            // alpha fades from 230.
            if (c > 0f && c < 1f) {
                float spread = (0.2f + 1.05f * (1 - (1 - c) * (1 - c))) * w;
                int a = Math.round(230 * (1f - c));
                for (int k = 0; k < 12; k++) {
                    // Twelve splats placed 30 degrees apart, turned by 0.3 rad, with the vertical
                    // spread reduced to 72% for an oval.
                    double ang = k * (Math.PI / 6) + 0.3;
                    int splatX = Math.round(x + (float) Math.cos(ang) * spread);
                    int splatY = Math.round(y + (float) Math.sin(ang) * spread * 0.72f);
                    int col = (a << 24) | (GuiStyle.DECO[k % GuiStyle.DECO.length] & 0xFFFFFF);
                    GuiStyle.splat(g, splatX, splatY, 5 + 3 * (k % 3), col, k * 31 + i * 7, (float) ang);
                }
            }

            // bleibt stehen und atmet ganz leicht
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            // Breathing starts at 0.9 s, with the phase shifted per winner so they do not pulse
            // together.
            float breathe = t > 0.9f ? 1f + 0.012f * (float) Math.sin((t - 0.9f) * 2.2 + i * 1.1) : 1f;
            // The tilt goes from the owner's grid angle to a small fixed -0.02 rad.
            g.pose().rotate(tilt(owner) * (1f - rise) - 0.02f * rise);
            g.pose().scale(s * breathe, s * breathe);
            Polaroid.draw(g, font, p == null ? null : p.texture(), p == null ? 0 : p.width(), p == null ? 0 : p.height(), owner, -base / 2, Math.round(-baseH / 2f), base, Polaroid.SELECT, 1f);
            g.pose().popMatrix();
        }

        // dezente Stimm-Zeile unter den Siegern
        int votes = PhotoClient.winnerVotes;
        if (votes > 0) {
            float info = Math.max(0f, Math.min(1f, (t - 0.7f) / 0.4f));
            // Each vote is worth 100 points. The word "je" is added when several winners share the
            // count.
            String line = votes + (votes == 1 ? " Stimme" : " Stimmen") + "  ·  +" + votes * 100
                    + " Punkte" + (n > 1 ? " je" : "");
            int lw = font.width(line) + 24, lx = (width - lw) / 2;
            // The line sits below the lowest winner and slides up 24 px as it fades in.
            int ly = Math.round(lowest + h / 2f + 14 + (1f - info) * 24);
            if (info > 0f) {
                GuiStyle.paperPlate(g, lx, ly, lw, 16);
                g.text(font, line, (width - font.width(line)) / 2, ly + 4, Polaroid.withAlpha(0xFF3E2C18, info), false);
            }
        }
    }

    private void layout() {
        tiles.clear();
        List<PhotoClient.Photo> photos = PhotoClient.photos();
        int n = photos.size();
        if (n == 0) return;

        // The grid starts 10 px below the heads and ends above the space kept for the confirm
        // button.
        int top = headsBottom + 10;
        int bottom = height - 10 - 24 - 10;
        int availW = width - 20, availH = Math.max(60, bottom - top);

        // beste Spaltenzahl waehlen: maximale Fotobreite, die in Zelle UND Hoehe passt
        int bestCols = 1;
        float bestW = 0;
        // Tries each column count from 1 to n and keeps the widest card that fits. Only a strictly
        // larger width wins, so ties go to fewer columns.
        for (int cols = 1; cols <= n; cols++) {
            int rows = (n + cols - 1) / cols;
            float byW = (float) (availW - (cols - 1) * GAP) / cols;
            float byH = (float) (availH - (rows - 1) * GAP) / rows;
            // The row height is turned into a width through the card aspect ratio, so the card is
            // limited by whichever bound is tighter.
            float w = Math.min(byW, byH * cardWidthPerHeight());
            if (w > bestW) {
                bestW = w;
                bestCols = cols;
            }
        }

        int cardW = Math.max(MIN_CARD, Math.min(MAX_CARD, Math.round(bestW)));
        int cardH = Polaroid.height(cardW);
        int rows = (n + bestCols - 1) / bestCols;
        // Centers the grid vertically. If it is taller than the space, it starts at the top.
        int startY = top + Math.max(0, (availH - (rows * cardH + (rows - 1) * GAP)) / 2);

        for (int row = 0; row < rows; row++) {
            // The last row may be shorter; each row is centered on its own.
            int inRow = Math.min(bestCols, n - row * bestCols);
            int rowW = inRow * cardW + (inRow - 1) * GAP;
            int sx = (width - rowW) / 2;
            for (int col = 0; col < inRow; col++) {
                tiles.add(new Tile(photos.get(row * bestCols + col).owner(), sx, startY, cardW, cardH));
                sx += cardW + GAP;
            }
            startY += cardH + GAP;
        }
    }

    /** Breite/Hoehe-Verhaeltnis einer Polaroid-Karte (unabhaengig von der Skala). */
    private static float cardWidthPerHeight() {
        // Aspect ratio taken from the card height at width 100.
        return 100f / Polaroid.height(100);
    }

    private static String me() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the name is empty, so no tile counts as the player's own.
        return mc.player == null ? "" : mc.player.getName().getString();
    }
}
