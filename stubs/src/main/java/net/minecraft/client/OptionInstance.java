// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

public class OptionInstance<T> {
    public T get() { return null; }
    public void set(T a0) { }
}
