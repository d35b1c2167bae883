/*
 * Swaps the vanilla player model for custom geo models on players who have a role or a positive
 * lobby mode, and passes every other render state to submitModel unchanged. For each avatar it
 * reads the role, the lobby mode and the animation fields through HiderRenderStateAccess and asks
 * AnimController for this frame's bone pose. It then picks a GeoModel and a texture and submits
 * one custom-geometry node per pass: just the body, or body, gun and fire for the gun kit.
 * Outlines and the paint-mode target marker are added after that. Each lambda applies its own pose
 * right before rendering, because the same GeoModel constant can be shared by several entities and
 * the collector runs the lambdas later.
 */
package ken.chameleon.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.RemoteSync;
import ken.chameleon.client.Splashes;
import ken.chameleon.client.WorldTransition;
import ken.chameleon.client.model.AnimController;
import ken.chameleon.client.model.GeoModel;
import ken.chameleon.client.model.RoleAnimations;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.client.render.HiderRenderStateAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Ersetzt das Spielermodell für Verstecker, Sucher und Lobby-Modi durch eigene Geo-Modelle.
 */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {

	/**
	 * Fixed role skins. They are used outside lobby mode when no fitting paint texture and no
	 * remote skin applies.
	 */
	private static final Identifier CHAMELEON$VERSTECKER_SKIN =
			KenChameleon.id("textures/entity/verstecker.png");
	private static final Identifier CHAMELEON$SUCHER_SKIN =
			KenChameleon.id("textures/entity/sucher.png");
	/**
	 * Used by the gun pass, the gun outline and the fire pass of the gun kit.
	 */
	private static final Identifier CHAMELEON$GUN_TEX =
			KenChameleon.id("textures/entity/gun.png");
	private static final Identifier CHAMELEON$FIRE_TEX =
			KenChameleon.id("textures/entity/fire.png");

	/**
	 * Replaces the submitModel call inside submit. Each path either forwards all the original
	 * arguments, submits custom geometry instead, or submits nothing during a full blackout.
	 */
	@Redirect(
			method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel(Lnet/minecraft/client/model/Model;Ljava/lang/Object;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;IIILnet/minecraft/client/renderer/texture/TextureAtlasSprite;ILnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V"
			)
	)
	private void chameleon$replaceRoleModel(
			SubmitNodeCollector collector,
			Model model,
			Object state,
			PoseStack pose,
			RenderType type,
			int light,
			int overlay,
			int color,
			TextureAtlasSprite sprite,
			int outlineColor,
			ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
	) {
	// The cast requires AvatarRenderState to implement HiderRenderStateAccess; any other state
	// skips this block.
	if (state instanceof AvatarRenderState s) {
			HiderRenderStateAccess acc = (HiderRenderStateAccess) s;
			// Fremde Spieler bei voller Schwarzblende ausblenden.
			Minecraft mc = Minecraft.getInstance();
			// Only the entity whose id matches the local player survives a full blackout. With no
			// local player, nothing is hidden.
			if (WorldTransition.fullyBlack()
					&& mc.player != null
					&& acc.kenchameleon$entityId() != mc.player.getId()) {
				return;
			}
			boolean verstecker = acc.kenchameleon$isVerstecker();
			boolean sucher = acc.kenchameleon$isSucher();
			int lobbyMode = acc.kenchameleon$lobbyMode();
			// A lobby mode of zero or below counts as no lobby mode.
			if (!verstecker && !sucher && lobbyMode <= 0) {
				// Ohne Rolle und Lobby-Modus: normales Modell.
				collector.submitModel(model, state, pose, type, light, overlay, color, sprite, outlineColor, crumblingOverlay);
				return;
			}

			// Slim-Skins bekommen im Lobby-Modus das schmale Spielermodell.
			boolean slim = s.skin != null
					&& s.skin.model() == PlayerModelType.SLIM;
			boolean local = mc.player != null
					&& acc.kenchameleon$entityId() == mc.player.getId();
			// Painting in the lobby also needs an existing paint texture, not just active paint
			// mode.
			boolean lobbyPaintLocal = lobbyMode > 0 && local && Paint.mode && Paint.hasTexture();
			// Fremde Lobby-Maler mit synchronisierter Hülle.
			boolean lobbyPaintRemote = lobbyMode > 0 && !local
					&& RemoteSync.painting(acc.kenchameleon$entityId())
					&& RemoteSync.skin(acc.kenchameleon$entityId()) != null;
			boolean lobbyPaint = lobbyPaintLocal || lobbyPaintRemote;
			// Waffe für Sucher und Lobby-Modus 2.
			boolean gunKit = sucher || lobbyMode == 2;
			// Sucher beats Verstecker, and lobby painting uses the role models. For example,
			// lobbyMode 2 without painting and a slim skin gives PLAYER_SUCHER_SLIM, while
			// lobbyMode 1 with painting gives VERSTECKER.
			GeoModel geo = sucher ? GeoModel.SUCHER
					: verstecker ? GeoModel.VERSTECKER
					: lobbyPaint
							? lobbyMode == 2 ? GeoModel.SUCHER : GeoModel.VERSTECKER
							: lobbyMode == 2
									? (slim ? GeoModel.PLAYER_SUCHER_SLIM : GeoModel.PLAYER_SUCHER_WIDE)
									: (slim ? GeoModel.PLAYER_VERSTECKER_SLIM : GeoModel.PLAYER_VERSTECKER_WIDE);

			// Animationspose für diesen Frame.
			RoleAnimations anims = gunKit ? RoleAnimations.SUCHER : RoleAnimations.VERSTECKER;
			// The controller is kept per entity id. The gunKit flag picks both the Sucher
			// animation set and the gun handling inside update.
			Map<String, float[]> animPose = AnimController.get(acc.kenchameleon$entityId())
					.update(acc.kenchameleon$animState(), acc.kenchameleon$poseName(),
							acc.kenchameleon$pitch(), acc.kenchameleon$animTime(), anims, gunKit);
			boolean localVerstecker = verstecker && local;
			boolean localSucher = sucher && local;
			// In lobby mode the player's own skin texture is the fallback.
			Identifier baseSkin = lobbyMode > 0
					? s.skin.body().texturePath()
					: sucher ? CHAMELEON$SUCHER_SKIN : CHAMELEON$VERSTECKER_SKIN;
			// Lokal die eigene Paint-Textur (falls sie zur Rolle passt), fremd die Haut aus RemoteSync.
			boolean paintFits = Paint.hasTexture()
					&& Paint.isSucherContext() == (localSucher || (lobbyPaintLocal && lobbyMode == 2));
			// Only other players with a role or remote lobby painting look up a synced skin. The
			// result can still be null, and then baseSkin is used.
			Identifier remote = !local && (verstecker || sucher || lobbyPaintRemote)
					? RemoteSync.skin(acc.kenchameleon$entityId())
					: null;
			// For example, a local Verstecker whose paint texture is in the Verstecker context
			// sees GRID_TEXTURE while painting and TEXTURE otherwise. If the paint context does
			// not match the role, the remote skin is null for the local player, so baseSkin is
			// used.
			Identifier tex = (localVerstecker || localSucher || lobbyPaintLocal) && paintFits
					? (Paint.mode ? Paint.GRID_TEXTURE : Paint.TEXTURE)
					: (remote != null ? remote : baseSkin);
			// Im Malmodus wird nur der eigene Körper erfasst.
			boolean capture = (localVerstecker || localSucher || lobbyPaintLocal) && Paint.mode;

			// Each part needs its own node because each part samples a different texture. Body and
			// gun pass -1 as the color.
			if (gunKit) {
				// Teile: 0 = Körper, 1 = Waffe, 2 = Feuer (voll beleuchtet und eingefärbt).
				chameleon$submit(collector, local, pose, RenderTypes.entityCutout(tex),
						(p, vc) -> { geo.applyPose(animPose);
							if (capture) { Paint.beginCapture();
								geo.render(p, vc, chameleon$light(local, light), overlay, GeoModel.PASS_BODY, -1);
								Paint.endCapture();
							} else {
								geo.render(p, vc, chameleon$light(local, light), overlay, GeoModel.PASS_BODY, -1);
							}
						});
				chameleon$submit(collector, local, pose, RenderTypes.entityCutout(CHAMELEON$GUN_TEX),
						(p, vc) -> { geo.applyPose(animPose);
							geo.render(p, vc, chameleon$light(local, light), overlay, GeoModel.PASS_GUN, -1);
						});
				// Read once per frame, outside the deferred lambda.
				int fireColor = chameleon$fireColor(acc.kenchameleon$entityId());
				chameleon$submit(collector, local, pose, RenderTypes.entityCutout(CHAMELEON$FIRE_TEX),
						(p, vc) -> { geo.applyPose(animPose);
							geo.render(p, vc, 0xF000F0, overlay, GeoModel.PASS_FIRE, fireColor);
						});
			} else {
				chameleon$submit(collector, local, pose, RenderTypes.entityCutout(tex),
						(p, vc) -> { geo.applyPose(animPose);
							if (capture) { Paint.beginCapture();
								geo.render(p, vc, chameleon$light(local, light), overlay);
								Paint.endCapture();
							} else {
								geo.render(p, vc, chameleon$light(local, light), overlay);
							}
						});
			}
			// Umriss für Körper und Waffe, nicht während des Weltwechsels.
			if (outlineColor != 0 && !WorldTransition.active()) {
				// Setting the top byte makes the outline fully opaque whatever alpha outlineColor
				// carries. Outlines use the raw light and bypass WorldTransition.
				int oc = 0xff000000 | outlineColor;
				// With the gun kit, the body outline covers only the body pass, so the gun can be
				// outlined separately with its own texture.
				collector.submitCustomGeometry(pose, RenderTypes.outline(tex),
						(p, vc) -> { geo.applyPose(animPose); geo.render(p, vc, light, overlay, gunKit ? GeoModel.PASS_BODY : GeoModel.PASS_ALL, oc); });
				if (gunKit) {
					collector.submitCustomGeometry(pose, RenderTypes.outline(CHAMELEON$GUN_TEX),
							(p, vc) -> { geo.applyPose(animPose); geo.render(p, vc, light, overlay, GeoModel.PASS_GUN, oc); });
				}
			}
			// Markierung des anvisierten Texels bzw. der Blockfläche, in Weltkoordinaten relativ zur Kamera.
			double[] q = Paint.blockTexelQuad;
			// q holds four corners as consecutive x, y, z values. They are shifted by the camera
			// position because a fresh PoseStack adds no translation, and the UVs stretch the
			// outline texture over the quad in corner order.
			if (localVerstecker && Paint.mode && q != null) {
				Vec3 camPos = mc.gameRenderer.mainCamera().position();
				Identifier outlineTex = Paint.blockFaceMode ? Paint.FACE_OUTLINE : Paint.TEXEL_OUTLINE;
				collector.submitCustomGeometry(new PoseStack(), RenderTypes.entityCutout(outlineTex),
						(p, vc) -> {
							float[][] uvs = { {0, 0}, {1, 0}, {1, 1}, {0, 1} };
							for (int i = 0; i < 4; i++) {
								vc.addVertex((float) (q[i * 3] - camPos.x), (float) (q[i * 3 + 1] - camPos.y),
										(float) (q[i * 3 + 2] - camPos.z), 0xffffffff, uvs[i][0], uvs[i][1],
										overlay, 0xF000F0, 0f, 1f, 0f);
							}
						});
			}
			// Skips the vanilla submission below.
			return;
		}

		// Alle anderen Modelle unverändert.
		collector.submitModel(model, state, pose, type, light, overlay, color, sprite, outlineColor, crumblingOverlay);
	}

	/** Feuerfarbe des Spielers aus den Splashes. */
	private static int chameleon$fireColor(int eid) {
		// Asked per entity id, so each player's fire can have its own color.
		return Splashes.fireColor(eid);
	}

	/**
	 * While a transition is active, only the local player's nodes are routed through
	 * WorldTransition; all others go straight to the collector.
	 */
	@Unique
	private static void chameleon$submit(SubmitNodeCollector collector, boolean local,
			PoseStack pose, RenderType type,
			SubmitNodeCollector.CustomGeometryRenderer renderer) {
		if (local && WorldTransition.active()) {
			WorldTransition.submitActor(collector, pose, type, renderer);
		} else {
			collector.submitCustomGeometry(pose, type, renderer);
		}
	}

	/**
	 * Only the local player's light is changed by WorldTransition.
	 */
	@Unique
	private static int chameleon$light(boolean local, int light) {
		return local ? WorldTransition.light(light) : light;
	}
}
