// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BlockStateModelSet {
    public BlockStateModel get(BlockState a0) { return null; }
    public BlockStateModelSet.ParticleMaterial getParticleMaterial(BlockState a0) { return null; }

    public interface ParticleMaterial {
    TextureAtlasSprite sprite();
    }
}
