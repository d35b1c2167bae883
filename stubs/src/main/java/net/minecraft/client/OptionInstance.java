// Stand-in for Minecraft (not the real code): one option value, kept as set.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String key() { return key; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
