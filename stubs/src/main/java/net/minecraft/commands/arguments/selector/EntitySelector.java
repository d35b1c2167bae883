// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments.selector;

public class EntitySelector {
}
