// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult.Fail FAIL = null;

    public static class Fail implements InteractionResult {
    }
}
