// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) { return new ColorParticleOption(type, argb); }
    /**
     * This stub returns null, whereas Minecraft returns a working map codec for the color.
     */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) { return null; }
    public static StreamCodec<ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(c -> create(type, c), o -> o.color);
    }
    public ParticleType<ColorParticleOption> getType() { return type; }
    public float getRed() { return (color >> 16 & 0xFF) / 255f; }
    public float getGreen() { return (color >> 8 & 0xFF) / 255f; }
    public float getBlue() { return (color & 0xFF) / 255f; }
}
