// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) { return new Impl(seed); }
    /**
     * Seeds from a new java.util.Random, unlike Minecraft's own unique-seed generator.
     */
    static RandomSource create() { return new Impl(new Random().nextLong()); }

    double nextDouble();
    float nextFloat();
    int nextInt(int bound);
    long nextLong();

    default double triangle(double mid, double spread) { return mid + spread * (nextDouble() - nextDouble()); }

    final class Impl implements RandomSource {
        private final Random random;

        Impl(long seed) { random = new Random(seed); }

        public double nextDouble() { return random.nextDouble(); }
        public float nextFloat() { return random.nextFloat(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
    }
}
