// Stand-in for Minecraft (not the real code): block models; the stand-in has none, and every block's particle sprite is blank (missing art).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final TextureAtlasSprite blank = new TextureAtlasSprite(new SpriteContents(new NativeImage(16, 16, true)));

    public BlockStateModel get(BlockState state) { return null; }

    public BlockStateModelSet.ParticleMaterial getParticleMaterial(BlockState state) { return () -> blank; }

    public interface ParticleMaterial {
        TextureAtlasSprite sprite();
    }
}
