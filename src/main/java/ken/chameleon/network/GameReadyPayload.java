/*
 * Describes the lobby before a round: ready players out of total, whether the round is open, the
 * starter, map and author names, maxSucher, forced, the players text and a seconds count. The
 * count factory builds the slimmer update that fills only ready, total, players and seconds and
 * gives every other field a default.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Lobby ready count + round and map info. */
public record GameReadyPayload(int ready, int total,
                               boolean open,
                               String starter,
                               String map,
                               String author,
                               int maxSucher,
                               int forced,
                               String players,
                               int seconds) implements CustomPacketPayload {
    /** Ready count only; the remaining fields get defaults (forced = -1). */
    public static GameReadyPayload count(int ready, int total, String players, int seconds) {
        // For count(2, 6, p, 30) this yields open false, empty starter, map and author, maxSucher
        // 0 and forced -1, and -1 as a VarInt takes five bytes.
        return new GameReadyPayload(ready, total, false, "", "", "", 0, -1, players, seconds);
    }
    public static final Type<GameReadyPayload> TYPE = new Type<>(KenChameleon.id("game_ready"));
    /**
     * The codec encodes all ten fields in declaration order and decodes them in that same order.
     */
    public static final StreamCodec<ByteBuf, GameReadyPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, GameReadyPayload::ready,
        ByteBufCodecs.VAR_INT, GameReadyPayload::total,
        ByteBufCodecs.BOOL, GameReadyPayload::open,
        ByteBufCodecs.STRING_UTF8, GameReadyPayload::starter,
        ByteBufCodecs.STRING_UTF8, GameReadyPayload::map,
        ByteBufCodecs.STRING_UTF8, GameReadyPayload::author,
        ByteBufCodecs.VAR_INT, GameReadyPayload::maxSucher,
        ByteBufCodecs.VAR_INT, GameReadyPayload::forced,
        ByteBufCodecs.STRING_UTF8, GameReadyPayload::players,
        ByteBufCodecs.VAR_INT, GameReadyPayload::seconds,
        GameReadyPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
