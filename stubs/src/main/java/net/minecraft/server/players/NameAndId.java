// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}
