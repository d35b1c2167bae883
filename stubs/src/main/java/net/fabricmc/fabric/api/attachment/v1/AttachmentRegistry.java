// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public class AttachmentRegistry {
    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        AttachmentType.Impl<A> type = new AttachmentType.Impl<>();
        // Ignores id, codec and predicate; returns null, where Fabric's syncWith returns the
        // builder.
        setup.accept((codec, predicate) -> {
            type.synced = true;
            return null;
        });
        return type;
    }

    public interface Builder<A> {
        Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate);
    }
}
