// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create(long a0) { return null; }
    double nextDouble();
    float nextFloat();
    int nextInt(int a0);
    long nextLong();
}
