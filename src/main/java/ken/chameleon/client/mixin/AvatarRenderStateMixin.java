/*
 * Adds per-frame fields to AvatarRenderState and implements HiderRenderStateAccess on it, so
 * renderer code can cast any state to that interface to store and read them. The avatar renderer
 * mixin fills them at the end of extractRenderState, and the texture lookup reads the verstecker
 * flag. setVerstecker, setSucher and setLobbyMode are called for every extracted avatar. setAnim
 * and setPoseName are called only for verstecker, sucher or lobby avatars, so on other states
 * those fields keep their earlier values.
 */
package ken.chameleon.client.mixin;

import ken.chameleon.client.render.HiderRenderStateAccess;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public class AvatarRenderStateMixin implements HiderRenderStateAccess {
    @Unique private boolean kenchameleon$verstecker;
    @Unique private boolean kenchameleon$sucher;
    /**
     * 0 for vanilla, and 1 or 2 for the two lobby modes, as set by the renderer mixin.
     */
    @Unique private int kenchameleon$lobbyMode;
    @Unique private int kenchameleon$animState;
    @Unique private float kenchameleon$animTime;
    @Unique private int kenchameleon$entityId;
    @Unique private float kenchameleon$pitch;
    @Unique private String kenchameleon$poseName;

    @Override public boolean kenchameleon$isVerstecker() {
        return kenchameleon$verstecker;
    }
    @Override public void kenchameleon$setVerstecker(boolean v) {
        this.kenchameleon$verstecker = v;
    }
    @Override public boolean kenchameleon$isSucher() {
        return kenchameleon$sucher;
    }
    @Override public void kenchameleon$setSucher(boolean v) {
        this.kenchameleon$sucher = v;
    }

    @Override public int kenchameleon$lobbyMode() {
        return kenchameleon$lobbyMode;
    }
    @Override public void kenchameleon$setLobbyMode(int v) {
        this.kenchameleon$lobbyMode = v;
    }
    @Override public int kenchameleon$animState() {
        return kenchameleon$animState;
    }
    @Override public float kenchameleon$animTime() {
        return kenchameleon$animTime;
    }
    @Override public int kenchameleon$entityId() {
        return kenchameleon$entityId;
    }
    @Override public float kenchameleon$pitch() {
        return kenchameleon$pitch;
    }
    /**
     * Writes all four animation values in one call, so they always come from the same extraction.
     */
    @Override public void kenchameleon$setAnim(int state, float time, int id, float pitch) {
        this.kenchameleon$animState = state;
        this.kenchameleon$animTime = time;
        this.kenchameleon$entityId = id;
        this.kenchameleon$pitch = pitch;
    }

    @Override public String kenchameleon$poseName() {
        return kenchameleon$poseName;
    }
    @Override public void kenchameleon$setPoseName(String v) {
        this.kenchameleon$poseName = v;
    }
}
