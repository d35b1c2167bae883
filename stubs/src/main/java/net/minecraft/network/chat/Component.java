// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.chat;

/** Plain text only: the mod writes all its text as literals. */
public interface Component {
    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    String getString();
}
