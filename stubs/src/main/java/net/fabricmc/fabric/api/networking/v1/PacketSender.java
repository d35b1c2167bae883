// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
