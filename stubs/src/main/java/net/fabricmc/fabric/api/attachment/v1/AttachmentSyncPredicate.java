// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentSyncPredicate {
    static AttachmentSyncPredicate all() { return new AttachmentSyncPredicate() {}; }
}
