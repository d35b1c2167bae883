// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent empty() { return null; }
    String getString();
    static MutableComponent literal(String a0) { return null; }
}
