package ken.chameleon.client.gui;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.Reload;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * HitIndicator – Nachlade-Anzeige unter dem Fadenkreuz.
 *
 * Eine kleine Leiste aus Hintergrund- und Fortschritts-Textur, die zeigt,
 * wie weit der Angriff des Suchers wieder bereit ist (Reload.indicator).
 */
public final class HitIndicator
{
    // Hintergrund- und Fortschritts-Textur der Anzeige
    private static final Identifier BG =
            KenChameleon.id("textures/gui/sucher/crosshair_attack_indicator_background.png");
    private static final Identifier FG =
            KenChameleon.id("textures/gui/sucher/crosshair_attack_indicator_progress.png");
    /// Texturgroesse und die Groesse, in der die Leiste gezeigt wird
    private static final int TEX_W = 69;
    private static final int TEX_H = 14;
    /**
     * The 69x14 texture is drawn scaled into a 20x4 bar.
     */
    private static final int W = 20;
    private static final int H = 4;

    private HitIndicator() { }

    public static void render(GuiGraphicsExtractor g)
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Nur im Spiel, nicht in Menues.
        if (mc.gui.screen() != null) return;

        // Nur fuer Sucher im Spiel oder im Sucher-Modus der Lobby.
        boolean active = Sucher.is(mc.player) || Lobby.isSucherMode(mc.player);
        if (!active) return;

        // Die Leiste steht unterm Fadenkreuz
        float p = Reload.indicator();
        if (p <= 0.0F) return; // leere Leiste wird nicht gezeichnet

        int x = (g.guiWidth() - W) / 2;
        // Nine pixels below the screen centre, just under the crosshair.
        int y = g.guiHeight() / 2 + 9;

        // Hintergrund in voller Breite, ungetintet.
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                BG,
                x, y,
                0, 0,
                W, H,
                TEX_W, TEX_H,
                TEX_W, TEX_H,
                0xFFFFFFFF
        );

        // Fortschritt: nur der gefuellte Anteil; angezeigte Breite und
        // Ausschnitt im 69x14-Atlas wachsen beide mit p.
        int fill = Math.max(1, Math.round(W * p));
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                FG,
                x, y,
                0, 0,
                fill, H,
                Math.round(TEX_W * p), TEX_H,
                TEX_W, TEX_H,
                0xFFFFFFFF
        );
    }
}
