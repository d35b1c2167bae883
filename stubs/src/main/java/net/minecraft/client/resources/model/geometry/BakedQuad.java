// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Vector3fc;

/**
 * Accessors give only null or zero; Minecraft's quads hold real data.
 */
public class BakedQuad {
    public Direction direction() { return null; }
    public BakedQuad.MaterialInfo materialInfo() { return null; }
    public long packedUV0() { return 0; }
    public long packedUV1() { return 0; }
    public long packedUV3() { return 0; }
    public Vector3fc position0() { return null; }
    public Vector3fc position1() { return null; }
    public Vector3fc position3() { return null; }

    public interface MaterialInfo {
        TextureAtlasSprite sprite();
    }
}
