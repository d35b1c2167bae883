/*
 * Hooks the avatar renderer to sort each extracted render state into verstecker, sucher, lobby or
 * vanilla. It also computes animation inputs, name-tag visibility and the chosen pose for each
 * state. Extraction runs first and writes everything through HiderRenderStateAccess; the texture
 * lookup later reads only the verstecker flag and swaps the skin. Three static fields hold a
 * frozen animation for the local player while Paint mode is on, and all renderer instances share
 * them.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.RemoteSync;
import ken.chameleon.client.WorldTransition;
import ken.chameleon.client.model.AnimController;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.client.render.HiderRenderStateAccess;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {
    /**
     * One skin, built once via KenChameleon.id, is returned for every verstecker state.
     */
    @Unique private static final Identifier KENCHAMELEON$VERSTECKER_SKIN =
            KenChameleon.id("textures/entity/verstecker.png");

    // eingefrorener Anim-Zustand des eigenen Sucher-Spielers im Malmodus
    @Unique private static boolean kenchameleon$frozen;
    @Unique private static float kenchameleon$frozenTime;
    @Unique private static int kenchameleon$frozenState;

    /**
     * Runs at TAIL, so vanilla has already filled the state and the overrides below take effect.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;" +
            "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void kenchameleon$markVerstecker(Avatar entity, AvatarRenderState state, float partialTick,
                                             CallbackInfo ci) {
        // Deathcam-Foto: der eigene Spieler wird als Verstecker gerendert
        boolean deathPhoto = ken.chameleon.client.DeathClient.photoMode
                && net.minecraft.client.Minecraft.getInstance().player == entity;
        // Death photo mode forces the local player to verstecker, whatever isRenderedAsVerstecker
        // says.
        boolean verstecker = deathPhoto || Verstecker.isRenderedAsVerstecker(entity);
        // sucher is false whenever verstecker is true, and lobbyMode below is nonzero only when
        // both are false, so at most one category applies. For example, a lobby entity in sucher
        // mode gets lobbyMode 2.
        boolean sucher = !verstecker && Sucher.is(entity);
        //  1 = Verstecker-Lobby, 2 = Sucher-Lobby, 0 = Vanilla
        int lobbyMode = (!verstecker && !sucher && Lobby.is(entity))
                ? (Lobby.isSucherMode(entity) ? 2 : 1) : 0;
        HiderRenderStateAccess acc = (HiderRenderStateAccess) state;
        acc.kenchameleon$setVerstecker(verstecker);
        acc.kenchameleon$setSucher(sucher);
        acc.kenchameleon$setLobbyMode(lobbyMode);
        LocalPlayer viewer = net.minecraft.client.Minecraft.getInstance().player;
        // A null viewer never counts as sucher.
        boolean viewerSucher = viewer != null && Sucher.is(viewer);
        boolean painting = ken.chameleon.client.paint.Paint.mode && entity == viewer;
        // Phase 3: Namen sichtbarer fremder Verstecker einblenden
        boolean reveal = ken.chameleon.client.gui.GameHud.phase == 3
                && verstecker && !entity.isInvisible() && !painting && entity != viewer;
        // In phase 3 a visible foreign verstecker gets a name tag only if vanilla left none,
        // placed at the NAME_TAG attachment for the interpolated yaw; an existing tag is kept.
        if (reveal) {
            if (state.nameTag == null) {
                state.nameTag = entity.getDisplayName();
                state.nameTagAttachment = entity.getAttachments().getNullable(
                        net.minecraft.world.entity.EntityAttachment.NAME_TAG, 0,
                        entity.getYRot(partialTick));
            }
        } else if (entity.isInvisible() || (verstecker && viewerSucher) || painting) {
            // Unsichtbare, Verstecker fuer Sucher und der Maler selbst: ohne Name und Score
            state.nameTag = null;
            state.scoreText = null;
        }
        // For all three categories, vanilla held items, skin layers, cape and swimming state are
        // cleared before the mod's own animation values are set.
        if (verstecker || sucher || lobbyMode > 0) {
            state.rightHandItemState.clear();
            state.leftHandItemState.clear();
            state.showHat = false;
            state.showJacket = false;
            state.showLeftSleeve = false;
            state.showRightSleeve = false;
            state.showLeftPants = false;
            state.showRightPants = false;
            state.showCape = false;
            state.swimAmount = 0.0F;
            state.isVisuallySwimming = false;
            // A SWIMMING pose without actual swimming is treated as crawling, which counts as
            // crouching for sucher.
            boolean crawling = entity.getPose() == Pose.SWIMMING && !entity.isSwimming();
            // nur Sucher ducken sich
            boolean crouching = (sucher || lobbyMode == 2) && (entity.isCrouching() || crawling);
            // 0 stehen, 1 laufen, 2 sprinten, 3 steigen, 4 fallen, 6 geduckt still, 7 geduckt bewegt
            int animState;
            // Checks run in priority order: airborne, then crouch, sprint, walk and idle, with a
            // walk-animation speed of 0.05 as the moving threshold. For example, on the ground
            // with speed 0.3 and sprinting gives RUN, while any airborne frame with upward
            // velocity gives JUMP.
            if (!entity.onGround()) {
                animState = entity.getDeltaMovement().y > 0.0 ? AnimController.JUMP : AnimController.FALL;
            } else if (crouching) {
                animState = entity.walkAnimation.speed() > 0.05F ? AnimController.CROUCH_WALK : AnimController.CROUCH;
            } else if (entity.walkAnimation.speed() > 0.05F && entity.isSprinting()) {
                animState = AnimController.RUN;
            } else if (entity.walkAnimation.speed() > 0.05F) {
                animState = AnimController.WALK;
            } else {
                animState = AnimController.IDLE;
            }

            // waehrend des Weltwechsels laeuft der eigene Spieler
            if (entity == net.minecraft.client.Minecraft.getInstance().player
                    && WorldTransition.locked()) {
                // The transition lock overrides whatever state was picked above.
                animState = AnimController.WALK;
            }

            // Ticks plus the fraction, e.g. tickCount 100 and partialTick 0.25 give 100.25.
            float animTime = entity.tickCount + partialTick;
            boolean freeze = (sucher || lobbyMode == 2) && ken.chameleon.client.paint.Paint.mode
                    && entity == net.minecraft.client.Minecraft.getInstance().player;
            // On the first frozen frame the current time and state are captured. Later frames
            // reuse them until the local player is extracted without freeze, which clears the flag
            // so the next freeze captures again.
            if (freeze) {
                if (!kenchameleon$frozen) {
                    kenchameleon$frozen = true;
                    kenchameleon$frozenTime = animTime;
                    kenchameleon$frozenState = animState;
                }
                animTime = kenchameleon$frozenTime;
                animState = kenchameleon$frozenState;
            } else if (entity == net.minecraft.client.Minecraft.getInstance().player) {
                kenchameleon$frozen = false;
            }
            // The entity id and the interpolated pitch are stored with the anim values, whether
            // frozen or live.
            acc.kenchameleon$setAnim(animState, animTime, entity.getId(),
                    entity.getXRot(partialTick));

            // The body yaw is replaced by a per-entity follower from AnimController, fed with the
            // interpolated view yaw.
            if (verstecker || lobbyMode == 1 || sucher || lobbyMode == 2) {
                // Körper folgt dem Blick verzögert
                state.bodyRot = AnimController.get(entity.getId())
                        .followBodyYaw(entity.getViewYRot(partialTick));
            }

            // gewaehlte Pose: eigene lokal, die anderer Spieler aus dem Sync
            String pose = null;
            // Only verstecker and lobby mode 1 carry a pose; the others store null, which
            // overwrites any earlier pose on this state.
            if (verstecker || lobbyMode == 1) {
                pose = entity == net.minecraft.client.Minecraft.getInstance().player
                        ? PoseManager.active()
                        : RemoteSync.pose(entity.getId());
            }
            acc.kenchameleon$setPoseName(pose);
        }
    }

    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)" +
            "Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), cancellable = true)
    private void kenchameleon$swapSkin(AvatarRenderState state, CallbackInfoReturnable<Identifier> cir) {
        // Cancels the vanilla lookup only for verstecker states; all others keep their normal
        // skin.
        if (((HiderRenderStateAccess) state).kenchameleon$isVerstecker()) {
            cir.setReturnValue(KENCHAMELEON$VERSTECKER_SKIN);
        }
    }
}
