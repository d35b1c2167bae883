// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public interface ResourceProvider {
    Optional<Resource> getResource(Identifier a0);
}
