// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.event.player;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;

public class BlockEvents {
    public static final Event<BlockEvents.UseItemOn> USE_ITEM_ON = Event.create(hs -> (stack, state, level, pos, player, hand, hit) -> hs.stream()
            .map(h -> h.useItemOn(stack, state, level, pos, player, hand, hit)).filter(r -> r != null).findFirst().orElse(null));
    public static final Event<BlockEvents.UseWithoutItem> USE_WITHOUT_ITEM = Event.create(hs -> (state, level, pos, player, hit) -> hs.stream()
            .map(h -> h.useWithoutItem(state, level, pos, player, hit)).filter(r -> r != null).findFirst().orElse(null));

    public interface UseItemOn {
        InteractionResult useItemOn(ItemStack a0, BlockState a1, Level a2, BlockPos a3, Player a4, InteractionHand a5, BlockHitResult a6);
    }

    public interface UseWithoutItem {
        InteractionResult useWithoutItem(BlockState a0, Level a1, BlockPos a2, Player a3, BlockHitResult a4);
    }
}
