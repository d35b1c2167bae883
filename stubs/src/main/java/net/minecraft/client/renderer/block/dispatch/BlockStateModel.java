// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource a0, List<BlockStateModelPart> a1);
}
