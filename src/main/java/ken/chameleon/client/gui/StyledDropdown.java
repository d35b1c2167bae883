/*
 * Provides a selection widget that shows its label with the current entry and, when clicked, opens
 * a list of up to eight rows just below itself. The open list lies outside the widget bounds. The
 * owning screen therefore has to pass wheel and click events to scrollOpenList and clickOpenList,
 * which return true when they consumed the event. Picking a row stores its index and reports it
 * through onSelect; clicking anywhere outside the list closes it. scroll holds the index of the
 * first visible row and is kept in range by clampScroll.
 */
package ken.chameleon.client.gui;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Eigene Auswahlliste. Geschlossen steht sie als Eingabefeld da; geoeffnet klappt
 * sie die Optionen unter das Feld.
 */
public class StyledDropdown extends AbstractWidget {
    private static final int ITEM_H = 16;
    private static final int MAX_VISIBLE = 8;

    private final String label;
    private final List<String> entries;
    private final IntConsumer onSelect;
    /**
     * Index into entries of the shown choice; it is never read while entries is empty.
     */
    private int selected;
    private boolean open;
    private int scroll;

    public StyledDropdown(int x, int y, int w, int h, String label, List<String> entries, int selected, IntConsumer onSelect) {
        super(x, y, w, h, Component.empty());
        this.label = label;
        this.entries = entries;
        // Clamps the start index into range, e.g. 5 entries and selected 9 give 4; for an empty
        // list size-1 is -1, and the outer max turns it into 0.
        this.selected = Math.max(0, Math.min(entries.size() - 1, selected));
        this.onSelect = onSelect;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        boolean hover = isHovered();
        Font font = GuiStyle.font();
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A2B1A);
        g.fill(x, y, x + w, y + h, (hover || open) ? 0xFF74593A : 0xFF5A4429);
        g.fill(x, y, x + 3, y + h, 0xFFD12B2D);
        if (hover) g.fill(x + 3, y, x + w, y + 1, 0x40FFFFFF);
        String text = entries.isEmpty() ? label + ": keine" : label + ": " + entries.get(selected);
        g.text(font, text, x + 9, y + (h - 8) / 2, entries.isEmpty() ? 0xFFCBB894 : 0xFFF6E9D2, true);
        String arrow = open ? "▲" : "▼";
        g.text(font, arrow, x + w - font.width(arrow) - 6, y + (h - 8) / 2, 0xFFD12B2D, true);
    }

    /** Die geoeffnete Liste muss der Screen nach den uebrigen Widgets zeichnen. */
    public void renderOpenList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (!open || entries.isEmpty()) return;
        // The list height covers only the visible rows, at most 8 times 16 = 128 pixels.
        int x = getX(), w = getWidth(), top = listTop(), visible = visibleRows(), h = visible * ITEM_H;
        Font font = GuiStyle.font();
        g.fill(x - 1, top - 1, x + w + 1, top + h + 1, 0xFF2C2013);
        g.fill(x, top, x + w, top + h, 0xF2432E18);
        // Clamping before the loop keeps scroll + i below entries.size() for every drawn row.
        clampScroll();
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            int iy = top + i * ITEM_H;
            // Row hover uses the mouse coordinates passed in, since the list lies outside the
            // bounds isHovered checks.
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= iy && mouseY < iy + ITEM_H;
            if (hover) g.fill(x, iy, x + w, iy + ITEM_H, 0xFF74593A);
            if (idx == selected) g.fill(x, iy, x + 3, iy + ITEM_H, 0xFFD12B2D);
            g.text(font, entries.get(idx), x + 9, iy + (ITEM_H - 8) / 2, 0xFFF6E9D2, true);
        }
        if (entries.size() > visible) {
            // The thumb is sized in proportion to the visible share and is at least 8 tall; e.g.
            // 20 entries with 8 rows visible gives 128*8/20 = 51, and at the last scroll of 12 it
            // sits at top+77.
            int barH = Math.max(8, h * visible / entries.size());
            int barY = top + (h - barH) * scroll / (entries.size() - visible);
            g.fill(x + w - 3, top, x + w - 1, top + h, 0x50000000);
            g.fill(x + w - 3, barY, x + w - 1, barY + barH, 0xFFD12B2D);
        }
    }

    public boolean scrollOpenList(double mouseX, double mouseY, double dy) {
        int visible = visibleRows();
        // Returns false when every entry already fits, leaving the wheel event to the screen.
        if (!open || entries.size() <= visible) return false;
        int x = getX(), top = listTop();
        if (mouseX < x || mouseX >= x + getWidth() || mouseY < top || mouseY >= top + visible * ITEM_H) return false;
        // Moves one row per wheel event regardless of its size; a positive dy scrolls toward the
        // top.
        scroll -= (int) Math.signum(dy);
        clampScroll();
        return true;
    }

    private void clampScroll() {
        // The upper bound is entries.size() minus the visible rows, so the last page is always
        // full; for an empty list both bounds are 0.
        scroll = Math.max(0, Math.min(entries.size() - visibleRows(), scroll));
    }

    public boolean clickOpenList(double mouseX, double mouseY) {
        if (!open) return false;
        int x = getX(), w = getWidth(), top = listTop(), visible = visibleRows();
        // A click outside the open list closes it but returns false, so the same click can still
        // reach other widgets.
        if (mouseX < x || mouseX >= x + w || mouseY < top || mouseY >= top + visible * ITEM_H) {
            open = false;
            return false;
        }
        // The row is the truncated offset divided by 16, plus scroll; e.g. scroll 3 and a click 40
        // pixels below top select index 5.
        int idx = scroll + (int) ((mouseY - top) / ITEM_H);
        if (idx >= 0 && idx < entries.size()) {
            selected = idx;
            onSelect.accept(idx);
        }
        open = false;
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!entries.isEmpty()) {
            open = !open;
            if (open) {
                // Opening centers the current choice, e.g. selected 10 with 8 rows starts at 6
                // before clamping.
                scroll = selected - visibleRows() / 2;
                clampScroll();
            }
        }
    }

    private int listTop() {
        // Leaves a one-pixel gap for the field's border below its bottom edge.
        return getY() + getHeight() + 1;
    }

    private int visibleRows() {
        return Math.min(MAX_VISIBLE, entries.size());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
