// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {

    public static class DownloadedTexture implements ClientAsset.Texture {
        public Identifier texturePath() { return null; }
        public String url() { return null; }
    }

    public interface Texture extends ClientAsset {
        Identifier texturePath();
    }
}
