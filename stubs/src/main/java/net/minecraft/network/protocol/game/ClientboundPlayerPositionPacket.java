// Stand-in for Minecraft (not the real code): the server moved the player (teleport).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundPlayerPositionPacket(Vec3 position, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
}
