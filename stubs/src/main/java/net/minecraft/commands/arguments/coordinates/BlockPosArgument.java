// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import net.minecraft.core.BlockPos;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return null; }
    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> a0, String a1) { return null; }
}
