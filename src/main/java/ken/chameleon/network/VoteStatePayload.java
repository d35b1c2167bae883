/*
 * Describes the vote display in one payload: a numeric state, the votes and session as strings,
 * and the leader with its count. off() supplies the idle value, and the composite codec writes the
 * five components in declaration order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The current vote state: a state number (0 is off), the votes, the
 * leading winner with its vote count, and the session.
 */
public record VoteStatePayload(
        int state,
        String votes,
        String winner,
        int winnerVotes,
        String session) implements CustomPacketPayload
{
    /** The idle state. */
    public static VoteStatePayload off() {
        // Uses empty strings rather than null because the UTF-8 string codec cannot encode null.
        // State 0 and a zero winner count complete the idle value.
        return new VoteStatePayload(0, "", "", 0, "");
    }

    public static final Type<VoteStatePayload> TYPE =
            new Type<>(KenChameleon.id("vote_state"));

    public static final StreamCodec<ByteBuf, VoteStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, VoteStatePayload::state,
                    ByteBufCodecs.STRING_UTF8, VoteStatePayload::votes,
                    ByteBufCodecs.STRING_UTF8, VoteStatePayload::winner,
                    ByteBufCodecs.VAR_INT, VoteStatePayload::winnerVotes,
                    ByteBufCodecs.STRING_UTF8, VoteStatePayload::session,
                    VoteStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
