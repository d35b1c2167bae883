// Stand-in for Minecraft (not the real code): the link between one player's client and the server, two packet queues.
package net.minecraft.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.network.protocol.Packet;

public class Connection {
    /** Sent by the server, read by the client (or by a test for a player without a client). */
    public final Queue<Packet<?>> toClient = new ConcurrentLinkedQueue<>();
    /** Sent by the client, handled by the server at its next tick. */
    public final Queue<Packet<?>> toServer = new ConcurrentLinkedQueue<>();
}
