// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentType<A> {
    /** Synced attachments are copied to the clients' copies of the entity. */
    boolean isSynced();

    final class Impl<A> implements AttachmentType<A> {
        boolean synced;

        public boolean isSynced() { return synced; }
    }
}
