// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier a0) { return null; }
    public static RenderType entityTranslucentEmissive(Identifier a0) { return null; }
    public static RenderType outline(Identifier a0) { return null; }
    public static RenderType textBackgroundSeeThrough() { return null; }
}
