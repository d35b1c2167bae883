// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetScorePacket implements Packet<ClientGamePacketListener> {
    protected ClientboundSetScorePacket() {}
    public ClientboundSetScorePacket(String a0, String a1, int a2, Optional<Component> a3, Optional<NumberFormat> a4) {}
}
