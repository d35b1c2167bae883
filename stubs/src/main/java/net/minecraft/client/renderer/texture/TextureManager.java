// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public AbstractTexture getTexture(Identifier a0) { return null; }
    public void register(Identifier a0, AbstractTexture a1) { }
}
