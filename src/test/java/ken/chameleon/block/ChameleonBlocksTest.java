/*
 * Checks that both stairs are in the block registry, each with a BlockItem under the same id, and
 * that the building blocks creative tab gets exactly these two from the mod.
 */
package ken.chameleon.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.KenChameleon;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import org.junit.jupiter.api.Test;

/** The two stairs that KenChameleon.onInitialize registers, with their items, in the building blocks tab. */
class ChameleonBlocksTest extends GameFixture {
    @Test
    void bothStairsAreRegisteredWithTheirItemsAndShowInTheBuildingBlocksTab() {
        for (String name : List.of("stripped_pale_oak_wood_stairs", "coal_block_stairs")) {
            var block = BuiltInRegistries.BLOCK.getValue(KenChameleon.id(name));
            // assertSame requires the item to hold the very block instance from the block
            // registry; the cast fails the test if the item is not a BlockItem.
            assertSame(block, ((BlockItem) BuiltInRegistries.ITEM.getValue(KenChameleon.id(name))).getBlock());
        }
        // Builds the tab's contents through Fabric's event under the vanilla building_blocks key.
        var tab = CreativeModeTabEvents.buildContents(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("building_blocks")));
        // List equality also fails on an extra entry or a swapped order.
        assertEquals(List.of(ChameleonBlocks.STRIPPED_PALE_OAK_WOOD_STAIRS, ChameleonBlocks.COAL_BLOCK_STAIRS), tab.items);
    }
}
