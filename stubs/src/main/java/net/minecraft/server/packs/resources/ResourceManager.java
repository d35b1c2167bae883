// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
