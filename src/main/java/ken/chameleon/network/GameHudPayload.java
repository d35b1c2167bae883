/*
 * Sends one HUD update: a phase number, the seconds left in it and the players text, written in
 * that order as two VarInts and a UTF-8 string.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** HUD tick: phase id, seconds left in phase, players. */
public record GameHudPayload(int phase, int secondsLeft, String players) implements CustomPacketPayload {
    public static final Type<GameHudPayload> TYPE = new Type<>(KenChameleon.id("game_hud"));
    /**
     * STRING_UTF8 caps players at 32767 characters, and a longer roster fails to encode.
     */
    public static final StreamCodec<ByteBuf, GameHudPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, GameHudPayload::phase,
        ByteBufCodecs.VAR_INT, GameHudPayload::secondsLeft,
        ByteBufCodecs.STRING_UTF8, GameHudPayload::players,
        GameHudPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
