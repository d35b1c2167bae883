// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    /** The client's assets: {@code assets/<namespace>/<path>} on the classpath. */
    ResourceManager CLASSPATH = id -> Optional.ofNullable(Resource.class.getClassLoader()
            .getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
}
