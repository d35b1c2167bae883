// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public abstract class FriendlyByteBuf extends ByteBuf {
}
