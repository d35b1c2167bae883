// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.permissions;

public class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission() {
        @Override
        public String toString() { return "commands.gamemaster"; }
    };
}
