// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentTarget {
    default <A> A getAttachedOrElse(AttachmentType<A> a0, A a1) { return null; }
    default <A> A setAttached(AttachmentType<A> a0, A a1) { return null; }
}
