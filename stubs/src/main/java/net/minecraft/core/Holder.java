// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

public interface Holder<T> {
    static <T> Holder<T> direct(T value) { return () -> value; }

    T value();
}
