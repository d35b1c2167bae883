// Stand-in for Fabric Loader (not the real code): only what the mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
