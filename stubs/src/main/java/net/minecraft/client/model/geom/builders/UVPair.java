// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.model.geom.builders;

public class UVPair {
    public static float unpackU(long a0) { return 0f; }
    public static float unpackV(long a0) { return 0f; }
}
