package ken.chameleon.client.render;

/** Render-state extension carrying role flags and animation data into rendering. */
public interface HiderRenderStateAccess {
	/**
	 * The kenchameleon$ prefix keeps these methods from clashing with names on the implementing
	 * render state.
	 */
	boolean kenchameleon$isVerstecker();

    void kenchameleon$setVerstecker(boolean v);

    boolean kenchameleon$isSucher();

    void kenchameleon$setSucher(boolean v);
    // lobby preview mode

	int kenchameleon$lobbyMode();

    void kenchameleon$setLobbyMode(int mode);

    int kenchameleon$animState();

	float kenchameleon$animTime();

    int kenchameleon$entityId();

    float kenchameleon$pitch();

    /**
     * All four animation values are set in one call, so they always describe the same frame.
     */
    void kenchameleon$setAnim(int animState, float animTime, int entityId, float pitch);
    /**
     * Explicit pose name for the role renderers to sample; null = derive
     * from animState.
     */
    String kenchameleon$poseName();

    void kenchameleon$setPoseName(String poseName);
}
