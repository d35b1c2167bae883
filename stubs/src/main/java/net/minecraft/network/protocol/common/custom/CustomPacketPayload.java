// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    CustomPacketPayload.Type<? extends CustomPacketPayload> type();

    public static class Type<T extends CustomPacketPayload> {
        protected Type() {}
        public Type(Identifier a0) {}
    }

    public static class TypeAndCodec<B, T extends CustomPacketPayload> {
    }
}
