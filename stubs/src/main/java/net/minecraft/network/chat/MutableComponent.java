// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    public String getString() { return null; }
}
