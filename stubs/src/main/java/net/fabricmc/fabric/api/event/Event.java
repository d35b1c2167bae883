// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    public void register(T a0) { }
}
