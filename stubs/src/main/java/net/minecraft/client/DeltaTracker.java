// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean a0);
}
