/*
 * Screen for picking one map from a list of map ids, with a large framed preview of the
 * highlighted map above a scrollable list of display names. init derives all panel, preview and
 * list geometry from the screen size and stores it in fields that the mouse handlers and drawing
 * read, so it has to run before any input or rendering. Clicking a row only moves the highlighted
 * index. Only the confirm button hands that index to the callback and then returns to the parent
 * screen, while cancel returns without calling it.
 */
package ken.chameleon.client.gui;

import java.util.List;
import java.util.function.Consumer;

import ken.chameleon.client.MapImages;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Map-Auswahl als Screenshot: ein großes Vorschaubild der gewählten Map über
 * einer scrollbaren Namensliste. Das Bild aktualisiert sich bei der Auswahl.
 */
public class MapSelectScreen extends Screen {

    private static final int W = GuiStyle.W_MAIN;
    private static final int MAX_ROWS = 8;

    private final Screen parent;
    private final List<String> maps;
    private final List<String> labels;
    private final Consumer<Integer> onSelect;

    private int index;
    private int scroll;
    private final float opened = GuiStyle.clock();

    private int panelLeft;
    private int panelTop;
    private int panelHeight;
    private int rows;
    private int listX;
    private int listW;
    private int listTop;
    private int shotX;
    private int shotY;
    private int shotW;
    private int shotH;

    public MapSelectScreen(Screen parent, List<String> maps, List<String> labels, int index,
                           Consumer<Integer> onSelect) {
        super(Component.literal("Map wählen"));
        this.parent = parent;
        this.maps = maps;
        this.labels = labels;
        // Clamps into the list range. For example, 12 with five maps becomes 4, and -3 becomes 0.
        // With an empty list, min gives -1 and max lifts it to 0.
        this.index = Math.max(0, Math.min(maps.size() - 1, index));
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        int inner = W - 20;
        int pad = 10;
        shotW = inner;
        shotH = MapFrame.height(shotW);
        int head = GuiStyle.HEADER;
        int buttons = 24;
        int gap = 10;
        // as many rows as fit, but the panel never falls off-screen
        int fixed = head + gap + shotH + 6 + gap + gap + buttons + gap;
        // Divides the height left after the fixed parts, the outer padding and an 8 px margin into
        // 18 px rows. For example, 100 px left gives 5 rows. On a short screen this can go
        // negative.
        int maxRows = (height - 2 * pad - 8 - fixed) / 18;
        // Allows at least one row even with no maps, so the empty message has room. Allows at most
        // MAX_ROWS and no more rows than there are maps.
        rows = GuiStyle.clamp(maxRows, 1, Math.max(1, Math.min(MAX_ROWS, maps.size())));
        int listH = rows * 18;
        panelHeight = fixed + listH;
        // If the panel is taller than the screen, it is pinned to the top padding instead of
        // centring above the edge.
        panelTop = Math.max(pad, (height - panelHeight) / 2);
        panelLeft = (width - W) / 2;

        int x = panelLeft + pad;
        int y = panelTop + head + gap;
        shotX = x;
        // The preview sits 3 px below the header gap. The 6 px added to y next leaves the matching
        // space beneath it.
        shotY = y + 3;
        y += shotH + 6 + gap;

        listX = x;
        listW = inner;
        listTop = y;
        y = listTop + listH + gap;

        // Starts with the selected row near the middle. For example, index 10 with 8 rows and 20
        // maps gives 10 - 4 = 6, inside [0, 12]. Index 1 gives -3, which is raised to 0.
        scroll = GuiStyle.clamp(index - rows / 2, 0, Math.max(0, maps.size() - rows));

        // Two buttons with a 4 px gap. Cancel takes the remainder, so an odd width is still
        // filled. Cancel is 18 px tall and moved down by 3 px, which centres it against the 24 px
        // primary button.
        int half = (inner - 4) / 2;
        addRenderableWidget(new StyledButton(x, y, half, buttons, Component.literal("Auswählen"),
                StyledButton.Kind.PRIMARY, () -> {
            onSelect.accept(index);
            minecraft.setScreenAndShow(parent);
        }));
        addRenderableWidget(new StyledButton(x + half + 4, y + 3, inner - half - 4, 18,
                Component.literal("Abbrechen"), StyledButton.Kind.NORMAL, () -> minecraft.setScreenAndShow(parent)))
                .accent(0xFF9C7E4E);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only consumed when the list overflows. signum moves exactly one row per wheel event, and
        // wheel up (positive) scrolls toward the start.
        if (maps.size() > rows) {
            scroll = GuiStyle.clamp(scroll - (int) Math.signum(scrollY), 0, maps.size() - rows);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.x() >= listX && event.x() < listX + listW
                && event.y() >= listTop && event.y() < listTop + rows * 18) {
            // Turns the offset into a row. For example, 40 px below listTop gives floor(2.22) = 2,
            // plus scroll. The bounds check matters for an empty list, which still has one row.
            int idx = scroll + (int) ((event.y() - listTop) / 18.0);
            if (idx >= 0 && idx < maps.size()) {
                index = idx;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        GuiStyle.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        GuiStyle.intro(g, opened, width, height);
        GuiStyle.panel(g, panelLeft, panelTop, W, panelHeight);

        // With no maps, the header subtitle is empty and the preview gets null.
        String current = maps.isEmpty() ? "" : maps.get(index);
        String currentLabel = maps.isEmpty() ? "" : label(index);
        GuiStyle.header(g, font, "MAP WÄHLEN", currentLabel, width / 2, panelTop, W);

        MapFrame.draw(g, font, maps.isEmpty() ? null : current, shotX, shotY, shotW, shotH);
        drawList(g, mouseX, mouseY);

        // Widgets are drawn after the panel so the buttons stay on top. introEnd closes what intro
        // opened.
        super.extractRenderState(g, mouseX, mouseY, partial);
        GuiStyle.introEnd(g);
    }

    private void drawList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int gap = 9;
        int listH = rows * 18;
        GuiStyle.inset(g, listX, listTop, listW, listH);
        boolean scrollable = maps.size() > rows;
        // Text stops short of the right edge. It keeps 8 px more free for the scrollbar when one
        // is shown.
        int right = listX + listW - gap - (scrollable ? 8 : 0);

        if (maps.isEmpty()) {
            String none = "Keine Maps angelegt";
            g.text(font, none, listX + (listW - font.width(none)) / 2, listTop + 5, 0xFFCBB894, true);
            return;
        }
        for (int i = 0; i < rows; i++) {
            int idx = scroll + i;
            if (idx >= maps.size()) break;
            int ry = listTop + i * 18;
            int rb = ry + 18;
            int rx = listX + listW;
            boolean on = idx == index;
            boolean hover = mouseX >= listX && mouseX < rx && mouseY >= ry && mouseY < rb;
            // The selected row gets a red band with a lit top edge and a left stripe. Selection
            // takes precedence over hover.
            if (on) {
                g.fill(listX, ry, rx, rb, 0xFF8C1D1E);
                g.fill(listX, ry, rx, ry + 1, GuiStyle.mix(0xFFD12B2D, 0xFFFFFFFF, 0.15f));
                g.fill(listX, rb - 1, rx, rb, GuiStyle.mix(0xFF8C1D1E, 0xFF000000, 0.3f));
                g.fill(listX, ry + 1, listX + 2, rb - 1, GuiStyle.mix(0xFFD12B2D, 0xFFFFFFFF, 0.22f));
                g.fill(listX + 2, ry + 1, listX + 3, rb - 1, 0xFFD12B2D);
                g.fill(listX + 3, ry + 1, listX + 4, rb - 1, GuiStyle.mix(0xFFD12B2D, 0xFF000000, 0.4f));
            } else if (hover) {
                g.fill(listX, ry, rx, rb, 0xFF74593A);
                g.fill(listX, ry, rx, ry + 1, 0x18FFFFFF);
            }
            String map = maps.get(idx);
            String label = label(idx);
            int ty = ry + 5;
            // Maps without a preview image get a "?" at the right. Their name is clipped narrower
            // by the mark's width plus 4 px.
            boolean missing = !MapImages.has(map);
            String mark = "?";
            int nameMax = right - listX - gap - (missing ? font.width(mark) + 4 : 0);
            g.text(font, GuiStyle.clip(font, label, nameMax), listX + 9, ty, 0xFFF6E9D2, true);
            if (missing) {
                g.text(font, mark, right - font.width(mark), ty, 0xFFCBB894, true);
            }
        }
        if (scrollable) {
            int last = maps.size() - rows;
            if (scroll > 0) g.fillGradient(listX, listTop, listX + listW, listTop + 4, 0x40000000, 0x00000000);
            if (scroll < last) g.fillGradient(listX, listTop + listH - 4, listX + listW, listTop + listH, 0x00000000, 0x40000000);
            int gx = listX + listW - 4 - 4;
            int gy = listTop + 4;
            int gh = listH - 8;
            GuiStyle.inset(g, gx, gy, 4, gh);
            // Thumb size matches the visible share. For example, 8 rows make gh 136, and with 20
            // maps that gives 136 * 8 / 20 = 54. It is never below 8 px.
            int th = Math.max(8, gh * rows / maps.size());
            // Thumb position follows scroll / last. For example, scroll 6 of 12 gives (136 - 54) *
            // 6 / 12 = 41 px below gy.
            int ty = gy + (gh - th) * scroll / Math.max(1, last);
            g.fill(gx, ty, gx + 4, ty + th, 0xFFCBB894);
        }
    }

    private String label(int i) {
        // Falls back to the map id when labels is null, too short, or holds a null or blank entry.
        if (labels == null || i >= labels.size()) return maps.get(i);
        String label = labels.get(i);
        return label == null || label.isBlank() ? maps.get(i) : label;
    }
}
