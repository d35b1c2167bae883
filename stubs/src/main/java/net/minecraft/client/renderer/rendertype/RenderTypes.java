// Stand-in for Minecraft (not the real code): the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType("text_background_see_through", null);

    /**
     * Each call makes a new instance here; Minecraft reuses one per texture.
     */
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityTranslucentEmissive(Identifier texture) { return new RenderType("entity_translucent_emissive", texture); }
    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture); }
    public static RenderType textBackgroundSeeThrough() { return TEXT_BACKGROUND_SEE_THROUGH; }
}
