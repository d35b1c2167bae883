// Stand-in for Minecraft (not the real code): how geometry would be drawn: a name and the texture it binds.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final String name;
    private final Identifier texture;

    protected RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
