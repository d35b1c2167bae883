// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult.Fail FAIL = new Fail();
    InteractionResult.Pass PASS = new Pass();

    public static class Fail implements InteractionResult {
    }

    public static class Pass implements InteractionResult {
    }
}
