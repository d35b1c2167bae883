/*
 * Exposes getBlockState of Display.BlockDisplay through a Mixin invoker: cast a block display to
 * this interface and call chameleon$blockState().
 */
package ken.chameleon.client.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Liest den BlockState einer Block-Anzeige.
 */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor {
    @Invoker("getBlockState")
    BlockState chameleon$blockState();
}
