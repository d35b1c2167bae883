/*
 * For a seeker or a lobby seeker, each tick swaps the first-person main-hand item for a cached
 * stick with a gun item model. While Reload.stage() is above zero, one of four reload models is
 * used instead, and the hand is held fully raised. When one of those exact stacks renders in first
 * person, a recoil tilt is applied for 0.35 s after AnimController.localShootNanos. The stacks are
 * static, built once and recognised by identity.
 */
package ken.chameleon.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.Reload;
import ken.chameleon.client.model.AnimController;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seeker in first-person: holds a client-side fake gun (stick + gun item model),
 * swapped for a reload model while reloading.
 */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {

    /**
     * These vanilla fields are overwritten at the end of each tick while the player is a seeker.
     */
    @Shadow private ItemStack mainHandItem;
    @Shadow private float mainHandHeight;
    @Shadow private float oMainHandHeight;

    /**
     * Stays null until the first tick in which the local player qualifies.
     */
    @Unique private static ItemStack chameleon$gun;
    /**
     * Indexed by stage − 1.
     */
    @Unique private static final ItemStack[] chameleon$reload = new ItemStack[4]; // reload stages 1-4

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void chameleon$sucherGun(CallbackInfo ci) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Other players keep the vanilla main-hand item.
        if (p == null || !(Sucher.is(p) || Lobby.isSucherMode(p))) return;
        // The gun and all four reload stacks are built in one block, so a non-null gun means the
        // array is filled.
        if (chameleon$gun == null) {
            chameleon$gun = new ItemStack(Items.STICK);
            chameleon$gun.set(DataComponents.ITEM_MODEL, KenChameleon.id("gun"));
            for (int i = 0; i < 4; i++) {
                ItemStack s = new ItemStack(Items.STICK);
                s.set(DataComponents.ITEM_MODEL, KenChameleon.id("gun_reload_" + (i + 1)));
                chameleon$reload[i] = s;
            }
        }
        // Reload stage picks the matching gun model.
        int stage = Reload.stage();
        // Expects a stage from 0 to 4. For example, stage 0 shows the gun, and stage 2 shows
        // reload[1], the gun_reload_2 model.
        mainHandItem = stage > 0 ? chameleon$reload[stage - 1] : chameleon$gun;
        mainHandHeight = 1f;
        // Setting both the current and previous height to 1 keeps the hand fully raised, with no
        // equip dip between ticks.
        oMainHandHeight = 1f;
    }

    /**
     * Compares by reference, so only these cached stacks match, not equal copies.
     */
    @Unique private static boolean chameleon$isReload(ItemStack s) {
        for (ItemStack r : chameleon$reload) if (r == s) return true;
        return false;
    }

    /** Local recoil kick: tilt the gun up on shoot.
     *  Only our fake gun (main or reload model) in the first person; sine curve over the shoot duration. */
    @Inject(method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"))
    private void chameleon$recoil(LivingEntity entity, ItemStack stack, ItemDisplayContext dctx,
                                  PoseStack pose, SubmitNodeCollector nodes, int light, CallbackInfo ci) {
        // Any other stack, or a non-first-person context, is left unrotated.
        if ((stack != chameleon$gun && !chameleon$isReload(stack))
                || (dctx != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    && dctx != ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) return;
        long start = AnimController.localShootNanos;
        // A negative value means no shot has been recorded.
        if (start < 0) return;
        float len = 0.35f;                  // shoot duration in seconds
        // Progress runs from 0 to 1 over 0.35 s. For example, 0.175 s after the shot gives p =
        // 0.5.
        float p = (System.nanoTime() - start) / 1e9f / len;
        if (p >= 1f) return;
        // The tilt peaks at 70° at p = 0.5 and is 0° at both ends. For example, p = 0.25 gives
        // about 49.5°.
        float angle = 70f * (float) Math.sin(Math.PI * p);    // up and back
        // Applied to the pose at the start of renderItem, so the rest of the item drawing inherits
        // the rotation about the X axis.
        pose.mulPose(new Quaternionf().rotationX((float) Math.toRadians(angle)));
    }
}
