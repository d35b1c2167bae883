// Stand-in for Fabric Loader (not the real code): only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    <T> List<T> getEntrypoints(String key, Class<T> type);
    Path getConfigDir();
    static FabricLoader getInstance() { return FabricLoaderImpl.INSTANCE; }
}
