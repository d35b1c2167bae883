// Stand-in for Minecraft (not the real code): the item held in first person; tick keeps its state, drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * renderItem has an empty body here, so nothing is drawn, unlike Minecraft, where it draws the
 * held item.
 */
public class ItemInHandRenderer {
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private float mainHandHeight;
    private float oMainHandHeight;

    public void tick() {
        oMainHandHeight = mainHandHeight;
        mainHandHeight = Math.min(1.0F, mainHandHeight + 0.4F);
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light) {
        if (!mainHandItem.isEmpty()) renderItem(player, mainHandItem, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poseStack, collector, light);
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack poseStack, SubmitNodeCollector collector, int light) { }
}
