/*
 * A single payload type carries every game and menu action: the action number picks the meaning,
 * and six int slots a to f plus two string slots s and s2 hold its arguments. All nine fields are
 * serialized on every send, so an unused zero int still costs one VarInt byte and an empty string
 * one length byte. The simple and forPlayer factories fill the unused slots with zeros and empty
 * strings.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Game/menu actions. `action` selects the branch; unused fields default. */
public record GameActionPayload(int action,
        int a, int b, int c, int d, int e, int f,
        String s, String s2) implements CustomPacketPayload {
    // actions
    public static final int OPEN_MENU = 0;
    /**
     * Action codes run from 0 to 11 without gaps, and the number alone tells the branches apart on
     * the wire, so a new action needs its own unused value.
     */
    public static final int SET_CONFIG = 1;
    public static final int START = 2;
    public static final int READY = 3;
    public static final int PAUSE = 4;
    public static final int RESUME = 5;
    public static final int STOP_ROUND = 6;
    public static final int SET_ROLE = 7;
    public static final int RESPAWN = 8;
    public static final int SKIP_PHASE = 9;
    public static final int EXTEND_PHASE = 10;
    public static final int PHOTO_MODE = 11;

    public static final Type<GameActionPayload> TYPE = new Type<>(KenChameleon.id("game_action"));
    public static final StreamCodec<ByteBuf, GameActionPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, GameActionPayload::action,
        ByteBufCodecs.VAR_INT, GameActionPayload::a,
        ByteBufCodecs.VAR_INT, GameActionPayload::b,
        ByteBufCodecs.VAR_INT, GameActionPayload::c,
        ByteBufCodecs.VAR_INT, GameActionPayload::d,
        ByteBufCodecs.VAR_INT, GameActionPayload::e,
        ByteBufCodecs.VAR_INT, GameActionPayload::f,
        ByteBufCodecs.STRING_UTF8, GameActionPayload::s,
        ByteBufCodecs.STRING_UTF8, GameActionPayload::s2,
        GameActionPayload::new);

    /**
     * Suits actions without arguments: simple(PAUSE) sends 4, then six zeros, then two empty
     * strings.
     */
    public static GameActionPayload simple(int action) { return new GameActionPayload(action, 0,0,0,0,0,0, "", ""); }
    /**
     * forPlayer puts value into a and name into s; b to f stay zero and s2 empty.
     */
    public static GameActionPayload forPlayer(int action, int value, String name) {
        return new GameActionPayload(action, value, 0, 0, 0, 0, 0, name, "");
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
