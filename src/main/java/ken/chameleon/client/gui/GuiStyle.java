/*
 * Draws the mod's hand-made GUI look from plain rectangle fills: a darkened screen backdrop,
 * wooden panels built from planks, sunken slots and bars, paper labels with tape, brush underlines
 * and ink splats. Every shape is layered with `fill` and `fillGradient` calls, and later calls
 * paint over earlier ones, so the order of steps inside each method decides what stays visible.
 * "Random" detail (grain, screw slots, tape edges, splat outlines) comes from `noise`, a hash of
 * two ints, so the same size or position gives the same picture every frame. `mix` derives all
 * lighter and darker shades, and the static `clock` is shared by every caller of `intro`.
 */
package ken.chameleon.client.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * chameleon の UI サーフェス描画ヘルパ.
 * 木の板・紙片・テープ・跳ね散りで面を描く.
 */
public final class GuiStyle {

    // ---- パレット: 実木 ----

    // 塊 ← 実木
    public static final int WOOD         = 0xFF6E5334;   // 本体
    public static final int WOOD_LIGHT   = 0xFF87663F;   // 明部
    public static final int WOOD_DARK    = 0xFF57402A;   // 暗部
    public static final int WOOD_SEAM    = 0xFF3E2D1C;   // 板の継ぎ目
    public static final int FRAME        = 0xFF2C2013;   // 塊を囲む焦げ線
    public static final int MITER        = 0xFF5A4329;   // 斜め切りの面
    // スロット ← 凹み
    public static final int FIELD        = 0xFF5A4429;
    public static final int FIELD_HOVER  = 0xFF74593A;
    public static final int FIELD_EDGE   = 0xFF3A2B1A;
    public static final int TRACK        = 0xFF43301C;   // バー溝
    // 札 ← 紙片
    public static final int PAPER        = 0xFFF7EDD6;
    public static final int PAPER_DARK   = 0xFFE3D1AC;
    public static final int PAPER_EDGE   = 0xFFB59B72;
    /**
     * The two tape colors are translucent (alpha 0x70 and 0x40), so the paper below shows through
     * them.
     */
    public static final int TAPE         = 0x70FFF6DC;   // テープ・芯色
    public static final int TAPE_SOFT    = 0x40FFF6DC;   // テープの滲み
    // 文字
    public static final int INK          = 0xFF3E2C18;   // 紙の上の本文
    public static final int INK_DIM      = 0xFF5E4A30;   // 補足
    public static final int TEXT         = 0xFFF6E9D2;   // 木の上のラベル
    public static final int TEXT_DIM     = 0xFFCBB894;   // 補助
    public static final int TEXT_HEAD    = 0xFFF0C888;   // 見出し
    // 差色
    public static final int ACCENT       = 0xFFD12B2D;
    public static final int ACCENT_DARK  = 0xFF8C1D1E;
    public static final int ACCENT_LIT   = 0xFFE04A3C;
    public static final int BRASS        = 0xFF9C7E4E;
    // トークン色
    public static final int SEEKER       = 0xFFD12B2D;
    public static final int HIDER        = 0xFF5FBF5A;
    public static final int DEAD         = 0xFF8A7A63;
    public static final int GOLD         = 0xFFF2D64B;
    public static final int FILL         = 0xFFB07A34;
    public static final int FILL_HOVER   = 0xFFC98F3E;
    // 角ねじ
    public static final int SCREW_HEAD   = 0xFFA79463;   // 頭
    public static final int SCREW_LIT    = 0xFFD9C79A;   // 頭の光
    public static final int SCREW_SHD    = 0xFF6E6046;   // 頭の陰
    public static final int SCREW_SLOT   = 0xFF4A4033;   // マイナス溝
    /**
     * This color is 0x30 alpha. `screw` lays it over the lower-right part of the hole shadow as a
     * warm glow.
     */
    public static final int SCREW_WARM   = 0x30FFE9C8;   // 右下の暖色のにじみ

    // 跳ね散りの色
    public static final int[] DECO = {
            0xFFC4562F,
            0xFFE0A03A,
            0xFF3D7FA8,
            0xFF7E5B92,
            0xFFE8CE63,
    };

    // 立体: ベベル光影
    public static final int LIGHT_1    = 0x2EFFFFFF;
    public static final int LIGHT_2    = 0x18FFFFFF;
    public static final int SHADE_1    = 0x3C000000;
    public static final int SHADE_2    = 0x22000000;
    public static final int INSET_SHADE = 0x50000000;
    public static final int DROP_1     = 0x3C000000;
    public static final int DROP_2     = 0x18000000;

    // ---- 旧名互換 ----
    public static final int PANEL = WOOD;
    public static final int PANEL_LIGHT = WOOD_LIGHT;
    public static final int BORDER = FRAME;
    /** 無効状態のラベル色 */
    public static final int TEXT_OFF = mix(TEXT, FIELD, 0.45F);

    /** 旧デコレーションパレット */
    @Deprecated
    public static final int[] PALETTE = DECO;

    // ---- 配置規律 ----
    public static final int GRID = 4;          // 4px グリッド
    public static final int OVERHANG = 4;
    public static final int PAD = 10;          // 外形ゆとり
    public static final int GAP = 4;           // グループ内最小ゆとり
    public static final int GAP_GROUP = 10;    // グループ間ゆとり
    public static final int ROW = 18;          // 標準操作部品の高さ
    public static final int ROW_S = 12;        // コンパクト
    public static final int ROW_XS = 10;       // 更にコンパクト
    public static final int PAD_S = 5;         // コンパクト操作部品の左右ゆとり
    /**
     * GRID * 6 = 24px, the tallest of the ROW sizes.
     */
    public static final int ROW_PRIMARY = GRID * 6; // 24: 主操作
    public static final int SECTION = 14;      // ラベル + 下線の占有高さ
    public static final int SECTION_S = 11;    // ラベルのみ (コンパクト)
    /**
     * This value serves twice: `header()` returns it as the height it uses, and `blocked()` takes
     * it as the top inset of a panel's content area.
     */
    public static final int HEADER = 36;       // header() の高さ
    public static final int TEXT_INSET = 9;    // テキストゆとり
    public static final int BAR_H = 8;         // 進行バー
    public static final int ICON = GRID * 4;   // 16px
    /**
     * GRID * 2 + 2 = 10px, which is on purpose off the 4px grid.
     */
    public static final int ICON_S = GRID * 2 + 2;   // 10px
    public static final int ICON_XS = GRID * 2;      // 8px
    public static final int ICON_GAP = 4;
    public static final int SHADOW = 2;
    public static final int PANEL_GAP = 18;
    public static final int COL_W = 88;
    public static final int COL_GAP = 8;
    public static final int SCREEN_MARGIN = 10;
    public static final int SCROLL_W = 4;

    public static final int W_MAIN = 248;
    public static final int W_LIST = 160;
    public static final int W_SIDE = 74;

    /**
     * The class only holds static helpers and constants, so it is never instantiated.
     */
    private GuiStyle() {}

    // ---- 明暗ステップ ----

    public static int light1(int base) { return mix(base, 0xFFFFFFFF, 0.18F); }
    public static int light2(int base) { return mix(base, 0xFFFFFFFF, 0.09F); }
    public static int light3(int base) { return mix(base, 0xFFFFFFFF, 0.04F); }
    /**
     * The shadow steps darken by 28%, 14% and 7%, roughly twice the matching light steps.
     */
    public static int shadow1(int base) { return mix(base, 0xFF000000, 0.28F); }
    public static int shadow2(int base) { return mix(base, 0xFF000000, 0.14F); }
    public static int shadow3(int base) { return mix(base, 0xFF000000, 0.07F); }

    // ---- 背景 ----

    /** 画面背景: 暗幕 + 外周ほど濃い輪. */
    public static void backdrop(GuiGraphicsExtractor g, int w, int h) {
        // A translucent dark wash covers the whole screen first; the rings are drawn on top of it.
        g.fill(0, 0, w, h, 0xB0140C06);
        // Ring thickness grows with screen height but is at least 6px; e.g. h = 240 gives 15px
        // rings.
        int ring = Math.max(6, h / 16);
        int[] shades = {0x40, 0x33, 0x28, 0x1C, 0x12, 0x08};  // 外→内 (濃→淡)
        for (int i = 0; i < shades.length; i++) {
            int x0 = i * ring, x1 = x0 + ring;
            // The loop stops once the rings would meet in the middle. For example, w = 320 and h =
            // 40 give ring = 6, and at i = 3 x1 = 24 makes 48 >= 40, so only three rings are
            // drawn.
            if (x1 * 2 >= h || x1 * 2 >= w) break;    // 輪が画面中央で重なる前でやめる
            // The shade value becomes the alpha byte over a fixed dark brown RGB, so the outer
            // rings are the most opaque.
            int c = (shades[i] << 24) | 0x0E0703;
            g.fill(x0, x0, w - x0, x1, c);            // 上辺
            g.fill(x0, h - x1, w - x0, h - x0, c);    // 下辺
            g.fill(x0, x1, x1, h - x1, c);            // 左辺
            g.fill(w - x1, x1, w - x0, h - x1, c);    // 右辺
        }
    }

    // ---- 木の塊 ----

    /** 木の塊 (deco 付き). */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // This overload always adds the edge splats.
        panel(g, x, y, w, h, true);
    }

    /**
     * 木の塊: 床影・焦げ枠・ベベル・横板・内陰・四隅のねじ.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean deco) {
        // 床影
        g.fill(x - 2, y + h + 4, x + w + 6, y + h + 7, 0x40000000);
        // The drop shadow sits only to the right and below, offset by up to 8px. The lit side is
        // top-left.
        g.fill(x + w + 4, y - 2, x + w + 7, y + h + 7, 0x40000000);
        g.fill(x - 3, y + h + 7, x + w + 8, y + h + 8, DROP_2);
        g.fill(x + w + 7, y - 3, x + w + 8, y + h + 8, DROP_2);
        // The frame extends 4px past the panel on every side; the bevel lines after it paint
        // inside that frame from the outside in.
        g.fill(x - 4, y - 4, x + w + 4, y + h + 4, FRAME);         // 焦げ枠
        g.fill(x - 3, y - 3, x + w + 1, y - 2, mix(WOOD_LIGHT, 0xFFFFFFFF, 0.22F));
        g.fill(x - 3, y - 3, x - 2, y + h + 1, mix(WOOD_LIGHT, 0xFFFFFFFF, 0.14F));
        g.fill(x - 1, y + h + 2, x + w + 3, y + h + 3, mix(FRAME, 0xFF000000, 0.25F));
        g.fill(x + w + 2, y - 1, x + w + 3, y + h + 3, mix(FRAME, 0xFF000000, 0.25F));
        // MITER squares fill the top-right and bottom-left corners where the light and dark bevel
        // edges meet.
        g.fill(x + w + 1, y - 3, x + w + 3, y - 1, MITER);
        g.fill(x - 3, y + h + 1, x - 1, y + h + 3, MITER);
        g.fill(x - 2, y - 2, x + w + 2, y - 1, mix(WOOD_DARK, 0xFFFFFFFF, 0.06F));
        g.fill(x - 2, y - 1, x - 1, y + h + 1, mix(WOOD_DARK, 0xFFFFFFFF, 0.06F));
        g.fill(x - 2, y + h + 1, x + w + 2, y + h + 2, mix(WOOD_DARK, 0xFF000000, 0.18F));
        g.fill(x + w + 1, y - 2, x + w + 2, y + h + 2, mix(WOOD_DARK, 0xFF000000, 0.18F));
        // A 1px WOOD_DARK ring lies directly around the plank area and stays visible only at its
        // border once the planks are drawn.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, WOOD_DARK);

        // 横板を上から積む
        int base0 = plankBase(0);
        int py = y, row = 0;
        // Planks are stacked from the top until their heights sum exactly to h; `plankHeight`
        // makes the last one absorb any short remainder.
        while (py < y + h) {
            int ph = plankHeight(py, y, h), base = plankBase(row);
            plank(g, x, py, w, ph, base, row);
            // The lit lines belong to the next plank's top and use that plank's color. They are
            // skipped after the last plank so nothing is drawn below y + h.
            if (py + ph < y + h) {                // 次の板の上端の明るい縁
                int next = plankBase(row + 1);
                g.fill(x, py + ph, x + w, py + ph + 1, mix(next, 0xFFFFFFFF, 0.13F));
                g.fill(x, py + ph + 1, x + w, py + ph + 2, mix(next, 0xFFFFFFFF, 0.05F));
            }
            py += ph; row++;
        }
        // 左右端の縦縞: 左は明るく、右は暗く
        if (w >= 64) {
            int s = Math.max(1, w / 16);
            int[] left = {0x10FFFFFF, 0x0BFFFFFF, 0x07FFFFFF, 0x03FFFFFF};
            int[] right = {0x12000000, 0x0B000000, 0x07000000, 0x03000000};
            for (int i = 0; i < 4; i++) {
                g.fill(x + i * s, y, x + (i + 1) * s, y + h, left[i]);
                g.fill(x + w - (i + 1) * s, y, x + w - i * s, y + h, right[i]);
            }
        }

        // 内陰: 縁から内へ薄くなる枠
        if (w > 12 && h > 12) {
            int[] ia = {0x22, 0x18, 0x10, 0x0A, 0x05};
            for (int i = 0; i < ia.length; i++) {
                int c = (ia[i] << 24) | 0x0E0703;
                g.fill(x + i, y + i, x + w - i, y + i + 1, c);             // 上
                g.fill(x + i, y + h - i - 1, x + w - i, y + h - i, c);     // 下
                g.fill(x + i, y + i + 1, x + i + 1, y + h - i - 1, c);     // 左
                g.fill(x + w - i - 1, y + i + 1, x + w - i, y + h - i - 1, c);  // 右
            }
        }

        // 上端 1px のハイライト
        g.fill(x, y, x + w, y + 1, mix(base0, 0xFFFFFFFF, 0.13F));
        // The splats are drawn before the screws, so the screws always sit on top.
        if (deco) panelDeco(g, x, y, w, h);
        // 四隅のねじ
        screw(g, x + 6, y + 6);
        screw(g, x + w - 7, y + 6);
        screw(g, x + 6, y + h - 7);
        screw(g, x + w - 7, y + h - 7);
    }

    /** 板の高さ: 最大 18. 残りが 8 未満なら最後の板に吸収する. */
    private static int plankHeight(int py, int y, int h) {
        // Planks are at most 18px, and a remainder under 8px joins the current plank. For h = 40:
        // first 18 (22 left), then min 18 with 4 left, so the last is 22. For h = 5 there is one
        // 5px plank.
        int ph = Math.min(18, y + h - py), rest = y + h - py - ph;
        return (rest > 0 && rest < 8) ? ph + rest : ph;
    }

    /** 板ごとの基調色 ← WOOD / WOOD_LIGHT の間 */
    private static int plankBase(int row) {
        // The mix share lies between 0.10 and 0.44, so each row has a fixed, slightly different
        // tone between WOOD and WOOD_LIGHT.
        return mix(WOOD, WOOD_LIGHT, 0.10F + 0.34F * noise(row, 7));
    }

    /**
     * 板 1 段: グラデーション・両端の暗縁・木目・継ぎ目・下端の影.
     */
    private static void plank(GuiGraphicsExtractor g, int x, int py, int w, int ph, int base, int row) {
        // Each plank fades from 5% lighter at its top to 17% darker at its bottom.
        g.fillGradient(x, py, x + w, py + ph, mix(base, 0xFFFFFFFF, 0.05F), mix(base, 0xFF000000, 0.17F));

        // The 2px plus 1px dark edges at both ends need at least 8px of width.
        if (w >= 8) {
            // 両端の暗縁
            g.fill(x, py, x + 2, py + ph, mix(base, WOOD_SEAM, 0.35F));
            g.fill(x + 2, py, x + 3, py + ph, mix(base, WOOD_SEAM, 0.16F));
            g.fill(x + w - 3, py, x + w - 2, py + ph, mix(base, WOOD_SEAM, 0.16F));
            g.fill(x + w - 2, py, x + w, py + ph, mix(base, WOOD_SEAM, 0.35F));
        }
        if (ph > 6 && w >= 24) {
            // 木目 3 本
            for (int i = 0; i < 3; i++) {
                // Grain rows fall between py + 2 and py + ph - 3; the ph > 6 check keeps that
                // range positive.
                int gy = py + 2 + Math.round(noise(row * 9 + i, 3) * (ph - 5));
                // Grain starts in the left 30% of the plank, clamped to at least 3px from the left
                // and 6px from the right edge.
                int gx = clamp(x + Math.round(noise(row * 9 + i, 11) * w * 0.3F), x + 3, x + w - 6);
                int end = Math.min(x + w - 3, gx + Math.round(w * (0.30F + 0.45F * noise(row + i, 5))));
                // Lines end 30–75% of the width after their start, and never closer than 3px to
                // the right edge; `grain` drops any that are shorter than 9px.
                grain(g, base, gx, end, gy, row, i);
            }
        }

        // 縦の継ぎ目 (幅の広い板のみ、ランダム)
        if (w > 80 && noise(row, 41) > 0.55F) {
            int sx = x + Math.round((0.25F + 0.5F * noise(row, 43)) * w);
            g.fill(sx, py, sx + 1, py + ph, 0x66000000);
            g.fill(sx + 1, py, sx + 2, py + ph, mix(base, 0xFFFFFFFF, 0.10F));
        }

        // 下端の影
        if (ph > 2) {
            // The bottom line's alpha varies per row from 0x50 to 0x7C (80 + 0..44).
            int a = 0x50 + Math.round(noise(row, 61) * 44);
            g.fill(x, py + ph - 1, x + w, py + ph, a << 24);
            g.fill(x, py + ph - 2, x + w, py + ph - 1, 0x2A000000);
        }
    }

    /** 木目 1 本: 3 区間の暗線 + 下の明線 */
    private static void grain(GuiGraphicsExtractor g, int base, int gx, int end, int gy, int row, int i) {
        // Lines under 9px are skipped so each of the three segments is at least 3px.
        if (end - gx < 9) return;
        // The third segment takes the remainder: a 20px line gives seg = 6 and segments of 6, 6
        // and 8.
        int seg = (end - gx) / 3;
        g.fill(gx, gy, gx + seg, gy + 1, mix(base, 0xFF000000, 0.10F + 0.07F * noise(row * 3 + i, 13)));
        g.fill(gx + seg, gy, gx + 2 * seg, gy + 1, mix(base, 0xFF000000, 0.05F));
        g.fill(gx + 2 * seg, gy, end, gy + 1, mix(base, 0xFF000000, 0.10F + 0.07F * noise(row * 3 + i, 17)));
        g.fill(gx, gy + 1, gx + 2 * seg, gy + 2, mix(base, 0xFFFFFFFF, 0.06F));
    }

    /**
     * ねじ: 穴の影 → 頭 → 光(左上)/影(右下) → 溝. 溝は位置に応じて - か +.
     */
    public static void screw(GuiGraphicsExtractor g, int cx, int cy) {
        // The shadow is a 5×5 square; the head over it is a plus shape, leaving the shadow's
        // corners visible as the hole's edge.
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0x55000000);   // 穴の影
        g.fill(cx, cy + 1, cx + 3, cy + 3, SCREW_WARM);
        g.fill(cx - 2, cy - 1, cx + 2, cy + 1, SCREW_HEAD);   // 頭 (十字形)
        g.fill(cx - 1, cy - 2, cx + 1, cy + 2, SCREW_HEAD);
        g.fill(cx - 1, cy - 2, cx + 1, cy - 1, SCREW_LIT);
        g.fill(cx - 2, cy - 1, cx - 1, cy, SCREW_LIT);
        g.fill(cx, cy + 1, cx + 2, cy + 2, SCREW_SHD);
        g.fill(cx + 1, cy, cx + 2, cy + 1, SCREW_SHD);
        g.fill(cx - 1, cy, cx + 1, cy + 1, SCREW_SLOT);       // 横溝
        // Whether a screw gets the vertical slot depends only on its position, so it stays the
        // same from frame to frame.
        if (noise(cx, cy) > 0.5F) g.fill(cx, cy - 1, cx + 1, cy + 2, SCREW_SLOT);  // 縦溝
    }

    /** 凹み — field / bar 溝 */
    public static void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The 1px edge lies outside the given box, so callers pass the inner size.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, FIELD_EDGE);
        g.fill(x, y, x + w, y + h, TRACK);
        g.fill(x, y, x + w, y + 1, INSET_SHADE);                   // 上辺の影
        g.fill(x, y + 1, x + w, y + 2, SHADE_1);
        g.fill(x, y + 2, x + w, y + 3, SHADE_2);
        g.fill(x, y + 1, x + 1, y + h, 0x48000000);                // 左辺の影
        g.fill(x + 1, y + 3, x + 2, y + h, SHADE_2);
        // Top and left edges are shaded and bottom and right edges lit, so the area reads as
        // pressed in.
        g.fill(x, y + h - 1, x + w, y + h, LIGHT_1);                 // 下辺の光
        g.fill(x, y + h - 2, x + w, y + h - 1, LIGHT_2);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, LIGHT_2);       // 右辺の光
    }

    /**
     * 紙片: 影・裁ち縁・紙面・繊維・角・テープ留め.
     */
    public static void paper(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The paper casts its shadow 1–4px to the right and below.
        g.fill(x + 1, y + h + 1, x + w + 3, y + h + 3, SHADE_1);   // 影
        g.fill(x + w + 1, y + 1, x + w + 3, y + h + 3, SHADE_1);
        g.fill(x + 2, y + h + 3, x + w + 4, y + h + 4, DROP_2);
        g.fill(x + w + 3, y + 2, x + w + 4, y + h + 4, DROP_2);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PAPER_EDGE);        // 裁ち縁
        int cut = mix(PAPER_EDGE, 0xFFFFFFFF, 0.35F);
        int cutShade = mix(PAPER_EDGE, 0xFF000000, 0.20F);
        g.fill(x - 1, y - 1, x + w, y, cut);
        g.fill(x - 1, y - 1, x, y + h, cut);
        g.fill(x, y + h, x + w + 1, y + h + 1, cutShade);
        g.fill(x + w, y, x + w + 1, y + h + 1, cutShade);
        // The gradient covers the edge fill except its outer 1px ring, which becomes the cut
        // border.
        g.fillGradient(x, y, x + w, y + h, PAPER, PAPER_DARK);
        // 左右端の陰
        g.fill(x, y, x + 3, y + h, 0x10000000);
        g.fill(x + 3, y, x + 6, y + h, 0x08000000);
        g.fill(x + w - 3, y, x + w, y + h, 0x10000000);
        g.fill(x + w - 6, y, x + w - 3, y + h, 0x08000000);
        // 紙の繊維
        int seed = w * 131 + h;
        for (int i = 0; i < 8; i++) {
            int fy = y + 2 + Math.round(noise(seed, i) * Math.max(1, h - 4));
            int fx = x + 2 + Math.round(noise(seed + 9, i) * w * 0.3F);
            int end = Math.min(x + w - 2, fx + Math.round(w * (0.4F + 0.3F * noise(seed + 17, i))));
            // Eight fibers are drawn: the first five are faint dark lines and the last three faint
            // light ones. A fiber is skipped when its end would not pass its start.
            if (end > fx) g.fill(fx, fy, end, fy + 1, i < 5 ? 0x0A000000 : 0x0CFFFFFF);
        }
        // 四隅の角落とし
        g.fill(x, y, x + 2, y + 1, PAPER_EDGE);
        g.fill(x, y + 1, x + 1, y + 2, PAPER_EDGE);
        g.fill(x + w - 2, y, x + w, y + 1, PAPER_EDGE);
        g.fill(x + w - 1, y + 1, x + w, y + 2, PAPER_EDGE);
        g.fill(x, y + h - 1, x + 2, y + h, PAPER_EDGE);
        g.fill(x, y + h - 2, x + 1, y + h - 1, PAPER_EDGE);
        g.fill(x + w - 2, y + h - 1, x + w, y + h, PAPER_EDGE);
        g.fill(x + w - 1, y + h - 2, x + w, y + h - 1, PAPER_EDGE);
        // テープ留め
        if (w >= 44) {
            tape(g, x + 8, y - 1, 18, seed);
            tape(g, x + w - 26, y - 1, 18, seed + 3);
            tape(g, x + 8, y + h - 1, 12, seed + 5);
            tape(g, x + w - 20, y + h - 1, 12, seed + 7);
        }
    }

    /**
     * 半透明テープ: 5 行、各行の両端を seed で 0-1px ずらす.
     */
    public static void tape(GuiGraphicsExtractor g, int x, int y, int len, int seed) {
        // Noise lies between 0 and 1, so each rounded offset is 0 or 1 and moves that row's ends
        // in by at most 1px.
        int n0 = Math.round(noise(seed, 0));
        int n1 = Math.round(noise(seed, 1));
        int n2 = Math.round(noise(seed, 2));
        int n3 = Math.round(noise(seed, 3));
        int n4 = Math.round(noise(seed, 4));

        // The five rows run from y - 3 to y + 1, so the strip straddles the edge at y. The soft
        // outer rows are also inset, which tapers the strip.
        g.fill(x + 1 + n0, y - 3, x + len - 2 - n0, y - 2, TAPE_SOFT);
        g.fill(x + n1, y - 2, x + len - 1 - n1, y - 1, TAPE);
        g.fill(x + n2, y - 1, x + len - n2, y, TAPE);
        g.fill(x + 1 + n3, y, x + len - 1 - n3, y + 1, TAPE);
        g.fill(x + 2 + n4, y + 1, x + len - 3 - n4, y + 2, TAPE_SOFT);
        // 左右の切り口
        g.fill(x, y - 3, x + 1, y + 2, 0x30FFFFFF);
        g.fill(x + len - 1, y - 3, x + len, y + 2, 0x30FFFFFF);
        // テープの影
        g.fill(x + 1, y + 2, x + len - 1, y + 3, 0x18000000);
    }

    /**
     * 紙の板: 縁 + 紙面 + 上端の光 / 下端の影.
     */
    public static void paperPlate(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // This is a simpler paper: edge, gradient and 1px top and bottom lines, with no shadow,
        // fibers, corners or tape.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PAPER_EDGE);
        g.fillGradient(x, y, x + w, y + h, PAPER, PAPER_DARK);
        g.fill(x, y, x + w, y + 1, 0x30FFFFFF);
        g.fill(x, y + h - 1, x + w, y + h, 0x16000000);
    }

    /**
     * 見出し: 紙片の上に太字タイトル + 下線 + 副題 + 跳ね散り. 占有高さを返す.
     */
    public static int header(GuiGraphicsExtractor g, Font font, String title, String subtitle, int cx, int y, int w) {
        // cx is the center, so the header spans cx - w/2 to cx + w/2. The paper is inset 12px on
        // each side and is 32px tall.
        int x = cx - w / 2;
        paper(g, x + 12, y + 3, w - 24, 32);
        // The "§l" prefix is Minecraft's bold formatting code. Clipping uses the widths of the
        // bold text and leaves 20px of margin on each side.
        String bold = clip(font, "\u00a7l" + title, w - 40);
        g.text(font, bold, cx - font.width(bold) / 2, y + 7, INK, false);
        // The underline is 20px wider than the title but no wider than w - 40.
        int sw = Math.min(w - 40, font.width(bold) + 20);
        brush(g, cx - sw / 2, y + 18, sw, ACCENT);
        // subtitle must not be null; an empty string leaves out the second line.
        if (!subtitle.isEmpty()) {
            String sub = clip(font, subtitle, w - 40);
            g.text(font, sub, cx - font.width(sub) / 2, y + 25, INK_DIM, false);
        }
        // タイトルごとに決まった色の跳ね散り
        int hash = title.hashCode();
        // floorMod keeps the index in range even when the title's hash is negative, so each title
        // always gets the same splat color.
        splat(g, x + w - 4, y + HEADER, 4.5F, DECO[Math.floorMod(hash, DECO.length)], hash);
        // The returned height is always HEADER (36), whatever text was drawn.
        return HEADER;
    }

    /** 登場アニメーションの長さ (秒) */
    private static final float INTRO = 0.22F;
    /**
     * This static start time is shared by all screens and is set by the first `clock()` call.
     */
    private static long clockNanos;

    /** 初回呼び出しからの経過秒. */
    public static float clock() {
        // Zero means "not started yet", so the first call fixes the origin and returns about 0.
        if (clockNanos == 0L) clockNanos = System.nanoTime();
        return (System.nanoTime() - clockNanos) / 1_000_000_000F;
    }

    /** 登場アニメーション開始. opened = 画面を開いた時の clock() 値. introEnd() と対で呼ぶ. */
    public static void intro(GuiGraphicsExtractor g, float opened, int width, int height) {
        // t is the share of the 0.22s intro that has passed, clamped to 0..1, so any time before
        // `opened` counts as 0.
        float t = Math.min(1F, Math.max(0F, (clock() - opened) / INTRO));
        // Smootherstep 6t⁵ − 15t⁴ + 10t³ eases in and out; at t = 0.5 it gives e = 0.5, so the
        // offset is round(6 * 0.5) = 3px.
        float e = t * t * t * (t * (t * 6 - 15) + 10);   // smootherStep
        // This push is left open so that everything drawn before `introEnd` moves with it; a
        // missing `introEnd` would leave the pose stack unbalanced.
        g.pose().pushMatrix();
        // 下から 6px せり上がる
        g.pose().translate(0, Math.round(6 * (1F - e)));
    }

    /**
     * This pops the matrix pushed by `intro`, so it must be called exactly once after each
     * `intro`.
     */
    public static void introEnd(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }

    /**
     * 筆の下線.
     */
    public static void brush(GuiGraphicsExtractor g, int x, int y, int w, int color) {
        // The default seed comes from the position, so an underline at the same spot keeps the
        // same shape.
        brush(g, x, y, w, color, x * 31 + y);
    }

    /** seed 指定版. */
    public static void brush(GuiGraphicsExtractor g, int x, int y, int w, int color, int seed) {
        // Widths of 8px or less draw nothing.
        if (w <= 8) return;
        // Each n is 0 to 3 px; these values jitter where the two darker inner lines start and end.
        int n1 = Math.round(noise(seed, 1) * 3);
        int n2 = Math.round(noise(seed, 2) * 3);
        int n3 = Math.round(noise(seed, 3) * 3);
        int n4 = Math.round(noise(seed, 4) * 3);
        // 書き出しの掠れ
        g.fill(x, y - 1, x + 3, y, color);
        g.fill(x + w / 10 + n1, y, x + w - (w / 8) - n2, y + 1, mix(color, 0xFF000000, 0.18F));
        // 本線
        g.fill(x, y + 1, x + w, y + 2, color);
        g.fill(x + w / 7 + n3, y + 2, x + w - (w / 5) - n4, y + 3, mix(color, 0xFF000000, 0.28F));
        // 下の掠れ 3 本
        int seg = Math.max(2, w / 12);
        int tail = mix(color, 0xFF000000, 0.35F);
        for (int i = 0; i < 3; i++) {
            int sx = x + Math.round(noise(seed, 5 + i) * Math.max(1, w - seg));
            g.fill(sx, y + 3, sx + seg, y + 4, tail);
        }
        // 垂れ 2 本
        int d1 = x + Math.round((0.18F + 0.22F * noise(seed, 1)) * w);
        int d2 = x + Math.round((0.58F + 0.28F * noise(seed, 2)) * w);
        int l1 = 2 + Math.round(noise(seed, 3) * 2);        // 長さ 2-4
        int l2 = 1 + Math.round(noise(seed, 4) * 2);
        g.fill(d1, y + 2, d1 + 1, y + 2 + l1, color);
        g.fill(d1, y + 2 + l1, d1 + 1, y + 3 + l1, mix(color, 0xFF000000, 0.30F));
        g.fill(d2, y + 2, d2 + 1, y + 2 + l2, color);
        g.fill(d2, y + 2 + l2, d2 + 1, y + 3 + l2, mix(color, 0xFF000000, 0.30F));
    }

    /**
     * インクの跳ね散り. 飛沫の方向は seed から決める.
     */
    public static void splat(GuiGraphicsExtractor g, int cx, int cy, float r, int color, int seed) {
        // When no direction is given, it comes from the seed as an angle between 0 and about 2π.
        splat(g, cx, cy, r, color, seed, noise(seed, 83) * 6.283F);
    }

    /** dir = 飛沫の向き (ラジアン). */
    public static void splat(GuiGraphicsExtractor g, int cx, int cy, float r, int color, int seed, float dir) {
        // A radius under 4 falls back to a fixed small `dot`.
        if (r < 4) { dot(g, cx, cy, color); return; }
        // The alpha is forced to 0xE6, whatever alpha the caller passed, so every splat is
        // slightly translucent.
        int c = (color & 0xFFFFFF) | 0xE6000000;
        float p1 = noise(seed, 1) * 6.283F, p2 = noise(seed, 2) * 6.283F, p3 = noise(seed, 3) * 6.283F;
        int ri = (int) Math.ceil(r);
        for (int dy = -ri; dy <= ri; dy++) {
            float t = dy / r;
            if (Math.abs(t) > 1) continue;
            // Each row's half-width follows a circle and is then varied by up to ±26%. For r = 5
            // at dy = 0 the half-width lies between 3.7 and 6.3 before rounding.
            float half = (float) Math.sqrt(1 - t * t) * r;
            // 輪郭を 2 つの正弦波で揺らす
            half *= 1F + 0.16F * (float) Math.sin(dy * 0.9F + p1) + 0.10F * (float) Math.sin(dy * 2.1F + p2);
            int hw = Math.round(half);
            if (hw <= 0) continue;
            // Each row is also shifted sideways by up to 12% of r, which bends the blob's outline.
            int off = Math.round(0.12F * r * (float) Math.sin(dy * 0.6F + p3));
            // 下ほど暗く
            int rowColor = mix(c, 0xFF000000, 0.04F + 0.26F * ((dy + r) / (2 * r)));
            int seam = (rowColor & 0xFFFFFF) | 0x88000000;
            int yy = cy + dy;
            g.fill(cx - hw + off, yy, cx + hw + off + 1, yy + 1, rowColor);
            // A 1px seam at 0x88 alpha on each side softens the row's ends.
            g.fill(cx - hw + off - 1, yy, cx - hw + off, yy + 1, seam);  // 左右の半透明の縁
            g.fill(cx + hw + off + 1, yy, cx + hw + off + 2, yy + 1, seam);
        }
        // 垂れ
        if (r >= 5 && noise(seed, 9) > 0.45F) {
            int len = Math.round(r * (0.6F + 0.9F * noise(seed + 31, 3)));  // 長さ 0.6-1.5r
            int dripY = cy + Math.round(r * 0.55F);
            int dripX = cx + Math.round((noise(seed + 41, 5) - 0.5F) * r * 0.6F);
            int thick = Math.round(len * 0.60F);
            g.fill(dripX - 1, dripY, dripX + 1, dripY + thick, c);
            g.fill(dripX, dripY + thick, dripX + 1, dripY + len, c);
            g.fill(dripX - 1, dripY + len, dripX + 2, dripY + len + 2, c);   // 先端の玉
            g.fill(dripX, dripY + len + 2, dripX + 1, dripY + len + 3, mix(c, 0xFF000000, 0.3F));
        }
        // 飛沫 3 つ
        int fleck = mix(c, 0xFF000000, 0.17F);
        // Three specks are spread up to about ±1.05 rad around `dir`, 1.3r to 2.1r from the
        // center, with vertical distance scaled by 0.8. Roughly one in five is 2×2.
        for (int i = 0; i < 3; i++) {
            float a = dir + (noise(seed + 53, i) - 0.5F) * 2.1F;
            float d = Math.min(2.2F * r, r * (1.3F + 0.8F * noise(seed + 67, i)));
            int sx = cx + Math.round((float) Math.cos(a) * d);
            int sy = cy + Math.round((float) Math.sin(a) * d * 0.8F);
            int s = noise(seed + 71, i) > 0.8F ? 2 : 1;
            g.fill(sx, sy, sx + s, sy + s, fleck);
        }
        // 左上のハイライト
        if (r >= 4.5F) {
            int bw = Math.max(2, Math.round(r * 0.35F));
            int hx = cx - Math.round(r * 0.30F), hy = cy - Math.round(r * 0.42F);
            g.fill(hx, hy, hx + bw, hy + 1, mix(c, 0xFFFFFFFF, 0.4F));
            g.fill(hx, hy + 1, hx + bw, hy + 2, mix(c, 0xFFFFFFFF, 0.18F));
        }
    }

    /** 小さな点 (tiny splat). */
    public static void dot(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // The dot is a 4px-wide cross-like blob, 3 rows tall, with a darker bottom row.
        g.fill(cx - 1, cy - 1, cx + 1, cy, color);
        g.fill(cx - 2, cy, cx + 2, cy + 1, color);
        g.fill(cx - 1, cy + 1, cx + 1, cy + 2, mix(color, 0xFF000000, 0.25F));
    }

    /**
     * パネル縁の跳ね散り.
     * - left: 左辺の下寄り
     * - right: 右辺の上寄り
     * - bottom: h ≥ 160 のパネルの下辺
     * ねじや中身の領域に重なる位置には描かない.
     */
    public static void panelDeco(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // This overload enables all three spots; the bottom one is still subject to the h >= 160
        // check.
        panelDeco(g, x, y, w, h, true, true, true);
    }

    /** 位置ごとに有効/無効を指定する版. */
    public static void panelDeco(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                 boolean left, boolean right, boolean bottom) {
        // For a 248×200 panel, seed = 32688, so i0 = 32688 % 5 = 3 and i1 = (6537 + 2) % 5 = 4.
        int seed = w * 131 + h;
        int i0 = seed % DECO.length;
        int i1 = (seed / DECO.length + 2) % DECO.length;   // 2 色目は 1 色目と別にする
        // DECO has 5 entries, and adding 2 modulo 5 never returns the same index, so the second
        // color always differs from the first.
        if (i1 == i0) i1 = (i1 + 2) % DECO.length;

        int c1 = DECO[i0], c2 = DECO[i1];
        int ax = x + 3, ay = y + Math.round(h * 0.62F);
        // For h = 40, ay = y + 25, only 8px above the bottom-left screw at y + 33 (dx = -3), so 64
        // + 9 < 144 and the left splat is skipped.
        if (left && !blocked(ax, ay, 5, x, y, w, h))
            splat(g, ax, ay, 5, c1, seed + 1, (float) Math.PI);   // 飛沫は左へ
        int bx = x + w - 3, by = y + Math.round(h * 0.28F);
        if (right && !blocked(bx, by, 4, x, y, w, h))
            splat(g, bx, by, 4, c2, seed + 2, 0);          // 飛沫は右へ
        int cx = x + Math.round(w * 0.35F), cy = y + h - 2;
        // The bottom splat points down (π/2) because screen y grows downward.
        if (bottom && h >= 160 && !blocked(cx, cy, 4.5F, x, y, w, h))
            splat(g, cx, cy, 4.5F, c1, seed + 3, (float) (Math.PI / 2));  // 飛沫は下へ
    }

    /** ねじの近く、またはパネル中身の領域に重なるか. */
    private static boolean blocked(int cx, int cy, float r, int x, int y, int w, int h) {
        // These four points must match the screw positions that `panel` draws.
        int[] sx = {x + 6, x + w - 7, x + 6, x + w - 7}, sy = {y + 6, y + 6, y + h - 7, y + h - 7};
        for (int i = 0; i < 4; i++) {
            int dx = cx - sx[i], dy = cy - sy[i];
            // 18 * 8 = 144, so any spot within 12px of a screw center counts as blocked.
            if (dx * dx + dy * dy < 18 * 8) return true;
        }
        int b = Math.round(r * 1.35F);
        int cl = x + 10, cr = x + w - 10, ct = y + HEADER, cb = y + h - 10;
        // The splat box, expanded by 1.35r, is tested against the content rectangle. An empty
        // content rectangle never blocks. The three default spots always clear it: for example,
        // the left spot at x + 3 with b = 7 reaches exactly x + 10, which is not past cl.
        return !(cl >= cr || ct >= cb || cx + b <= cl || cx - b >= cr || cy + b <= ct || cy - b >= cb);
    }

    /** 旧 API: panelDeco に委譲 (seed は使わない). */
    @Deprecated
    public static void spatter(GuiGraphicsExtractor g, int x, int y, int w, int h, int seed) {
        // The seed argument is ignored; the size-based seed in `panelDeco` decides the look.
        panelDeco(g, x, y, w, h);
    }

    /**
     * セクション見出し: 大文字ラベル + 筆の下線 + 影線.
     */
    public static void section(GuiGraphicsExtractor g, Font font, String label, int x, int y) {
        // 4096 acts as "no limit", so the underline is the label width plus 16.
        section(g, font, label, x, y, 4096);
    }

    /**
     * 下線の幅を maxW までに制限する版.
     */
    public static void section(GuiGraphicsExtractor g, Font font, String label, int x, int y, int maxW) {
        // Locale.ROOT gives the same uppercase result whatever the player's locale, avoiding
        // locale-specific letter mappings.
        String up = label.toUpperCase(Locale.ROOT);
        g.text(font, up, x, y, TEXT_HEAD, true);
        // The underline is 16px wider than the label unless maxW is smaller; the 1px shade line
        // below it uses the same width.
        int sw = Math.min(maxW, font.width(up) + 16);
        brush(g, x, y + 9, sw, ACCENT);
        g.fill(x, y + 12, x + sw, y + 13, INSET_SHADE);
    }

    /**
     * 小さなセクション見出し: 影線なし.
     */
    public static void sectionSmall(GuiGraphicsExtractor g, Font font, String label, int x, int y, int maxW) {
        // This is the compact variant: a 12px underline margin and no shade line.
        String up = label.toUpperCase(Locale.ROOT);
        g.text(font, up, x, y, TEXT_HEAD, true);
        int sw = Math.min(maxW, font.width(up) + 12);
        brush(g, x, y + 9, sw, ACCENT);
    }

    // ---- 進行バー ----

    /** 溝 + 左から progress 分の塗り. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float progress, int color) {
        inset(g, x, y, w, h);
        // progress is clamped to 0..1 and scaled to the inner width; e.g. w = 100 and progress 0.5
        // give round(98 * 0.5) = 49px.
        int fw = Math.round((w - 2) * Math.max(0, Math.min(1, progress)));
        if (fw > 0) {
            g.fillGradient(x + 1, y + 2, x + 1 + fw, y + h - 2,
                    mix(color, 0xFFFFFFFF, 0.12F), mix(color, 0xFF000000, 0.10F));
            // The lit 1px tip sits on the last filled column, at x + fw.
            g.fill(x + fw, y + 2, x + 1 + fw, y + h - 2, mix(color, 0xFFFFFFFF, 0.45F)); // 先端の光
        }
    }

    // ---- ユーティリティ ----

    /** maxW を超える文字列を切り詰めて "…" を付ける. maxW ≤ 0 ならそのまま. */
    public static String clip(Font font, String s, int maxW) {
        // A string that already fits, or any maxW of 0 or less, is returned unchanged.
        if (maxW <= 0 || font.width(s) <= maxW) return s;
        // The width of "…" is reserved first, so the kept prefix plus the ellipsis fits within
        // maxW.
        return font.plainSubstrByWidth(s, Math.max(0, maxW - font.width("…"))) + "…";
    }

    /** a と b の RGB を線形補間 (t=0 で a, t=1 で b). alpha は a のまま. */
    public static int mix(int a, int b, float t) {
        // Channels are interpolated one by one and rounded; e.g. mix(0xFF000000, 0xFFFFFFFF, 0.5F)
        // gives 127.5 → 128 per channel, so 0xFF808080.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * t);
        int g = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        // Alpha always comes from a and never from b, so a translucent base stays translucent
        // after lightening or darkening.
        return (a & 0xFF000000) | (r << 16) | (g << 8) | bl;
    }

    /** 座標ハッシュによる 0..1 の決定的ノイズ. */
    public static float noise(int x, int y) {
        // The int multiplications may overflow and wrap, which Java defines, so the same inputs
        // always give the same output.
        int n = x * 374761393 + y * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        // Only the low 16 bits are kept and divided by 65535, so results lie from 0 to 1, both
        // ends included.
        return ((n ^ (n >>> 16)) & 0xFFFF) / 65535F;
    }

    /**
     * The lower bound is checked first, so if lo > hi any v below lo still returns lo.
     */
    public static int clamp(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    public static Font font() {
        // This returns the font held by the running Minecraft client instance.
        return Minecraft.getInstance().font;
    }
}
