/*
 * Reports whether a round is open, whether it is paused, and the current players text, written as
 * two boolean bytes followed by a UTF-8 string.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Round open state + pause state + player list. */
public record GameRoundPayload(boolean open, boolean paused, String players) implements CustomPacketPayload {
    public static final Type<GameRoundPayload> TYPE = new Type<>(KenChameleon.id("game_round"));
    public static GameRoundPayload pause(boolean paused) {   // Pause/Resume: nur den Zustand umschalten
        // Only paused carries information here, because open is fixed to false and players to an
        // empty string, so pause(true) encodes as the bytes 0, 1 and a zero length.
        return new GameRoundPayload(false, paused, "");
    }
    public static final StreamCodec<ByteBuf, GameRoundPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, GameRoundPayload::open,
        ByteBufCodecs.BOOL, GameRoundPayload::paused,
        ByteBufCodecs.STRING_UTF8, GameRoundPayload::players,
        GameRoundPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
