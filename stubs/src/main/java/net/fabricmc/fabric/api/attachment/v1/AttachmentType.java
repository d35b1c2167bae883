// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
    Identifier identifier();

    /** Synced attachments are copied to the clients' copies of the entity. */
    boolean isSynced();

    final class Impl<A> implements AttachmentType<A> {
        private final Identifier id;
        boolean synced;

        Impl(Identifier id) { this.id = id; }

        public Identifier identifier() { return id; }
        public boolean isSynced() { return synced; }
    }
}
