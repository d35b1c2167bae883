// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Consumer;
import net.minecraft.resources.Identifier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import io.netty.buffer.ByteBuf;

public class AttachmentRegistry {
    public static <A> AttachmentType<A> create(Identifier a0, Consumer<AttachmentRegistry.Builder<A>> a1) { return null; }

    public interface Builder<A> {
    AttachmentRegistry.Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> a0, AttachmentSyncPredicate a1);
    }
}
