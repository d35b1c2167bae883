/*
 * Registers two stair blocks, each copying all properties and the default state of a vanilla base
 * block, plus a matching block item under the same id. Registration runs as a side effect of the
 * static field initialisers, so the empty init() only has to make the class load.
 */
package ken.chameleon.block;

import ken.chameleon.KenChameleon;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Zusaetzliche Stufen-Bloecke, jeweils mit zugehoerigem Block-Item.
 */
public final class ChameleonBlocks
{
    private ChameleonBlocks() {}

    /** Stufen aus entrindetem Bleicheichenholz. */
    public static final Block STRIPPED_PALE_OAK_WOOD_STAIRS = stairs("stripped_pale_oak_wood_stairs",
        Blocks.STRIPPED_PALE_OAK_WOOD);
    /** Stufen aus Kohleblock. */
    public static final Block COAL_BLOCK_STAIRS = stairs("coal_block_stairs", Blocks.COAL_BLOCK);

    /** Registriert die Bloecke (Klassenladung reicht). */
    public static void init() {}

    /**
     * Builds one key from the mod id helper, registers the stair block, then registers a BlockItem
     * for it under an item key with the same name.
     */
    private static Block stairs(String name, Block base)
    {
        ResourceKey<Block> blockKey = ResourceKey.create(
            Registries.BLOCK, KenChameleon.id(name));
        // The properties get the same key via setId, so the block's own id matches the key it is
        // registered under.
        Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey,
            new ChameleonStairBlock(base.defaultBlockState(),
                BlockBehaviour.Properties.ofFullCopy(base).setId(blockKey)));

        ResourceKey<Item> itemKey = ResourceKey.create(
            Registries.ITEM, KenChameleon.id(name));
        // useBlockDescriptionPrefix makes the item use the block's description id, so both share
        // one translation.
        Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(block,
            new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));

        // Returning the registered instance makes the static fields the same objects the registry
        // holds.
        return block;
    }
}
