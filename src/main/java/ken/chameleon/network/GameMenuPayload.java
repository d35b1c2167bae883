/*
 * Transfers the game menu state in one payload: six integer settings, the selected map name, and
 * two strings that list the available maps and the players. CODEC writes the six ints as VarInts
 * and the three strings as length-prefixed UTF-8 in declaration order, then rebuilds the record in
 * the same order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Game-menu settings + map list + player list. */
public record GameMenuPayload(int sucherCount, int hideTimeSec, int seekTimeSec,
                              int dayTimeIdx, int weatherIdx, int autoWhistleSec,
                              String mapName,
                              String maps,
                              String players) implements CustomPacketPayload {
    public static final Type<GameMenuPayload> TYPE = new Type<>(KenChameleon.id("game_menu"));
    /**
     * Decoding passes values to the constructor in this order, so a new field needs its codec and
     * getter pair at the same position as its constructor parameter.
     */
    public static final StreamCodec<ByteBuf, GameMenuPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, GameMenuPayload::sucherCount,
        ByteBufCodecs.VAR_INT, GameMenuPayload::hideTimeSec,
        ByteBufCodecs.VAR_INT, GameMenuPayload::seekTimeSec,
        ByteBufCodecs.VAR_INT, GameMenuPayload::dayTimeIdx,
        ByteBufCodecs.VAR_INT, GameMenuPayload::weatherIdx,
        ByteBufCodecs.VAR_INT, GameMenuPayload::autoWhistleSec,
        ByteBufCodecs.STRING_UTF8, GameMenuPayload::mapName,
        ByteBufCodecs.STRING_UTF8, GameMenuPayload::maps,
        ByteBufCodecs.STRING_UTF8, GameMenuPayload::players,
        GameMenuPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
