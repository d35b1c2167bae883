// Stand-in for Fabric Loader (not the real code): only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    Path getConfigDir();
    static FabricLoader getInstance() { return null; }
}
