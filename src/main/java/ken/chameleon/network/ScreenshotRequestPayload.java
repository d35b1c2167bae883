/*
 * Requests an image for the named map, and the only content is the map name as a length-prefixed
 * UTF-8 string.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Bitte für die Map `map` ein Bild anfordern. */
public record ScreenshotRequestPayload(String map) implements CustomPacketPayload {
    public static final Type<ScreenshotRequestPayload> TYPE = new Type<>(KenChameleon.id("screenshot_request"));
    /**
     * Decoding hands the name it reads straight to the constructor.
     */
    public static final StreamCodec<ByteBuf, ScreenshotRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ScreenshotRequestPayload::map,
            ScreenshotRequestPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
