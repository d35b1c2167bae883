// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.permissions;

public interface PermissionSet {
    /** The console and ops. */
    PermissionSet ALL = permission -> true;
    /** Players who are not op. */
    PermissionSet NONE = permission -> false;

    boolean hasPermission(Permission permission);
}
