package ken.chameleon.block;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stufe ohne eigene Logik; verhaelt sich wie ein normaler {@link StairBlock}.
 */
public class ChameleonStairBlock extends StairBlock
{
    /**
     * Passes the base state to StairBlock, which takes behaviour from it; nothing is added here.
     */
    public ChameleonStairBlock(BlockState base, BlockBehaviour.Properties properties)
    {
        super(base, properties);
    }
}
