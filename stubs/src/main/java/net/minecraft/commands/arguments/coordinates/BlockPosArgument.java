// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three integers; one written as ~ or ~n is relative to the source's position. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int[] value = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // Local ^ coordinates are not parsed in this stub, unlike Minecraft's block position
            // argument.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (!relative[i] || reader.canRead() && reader.peek() != ' ') value[i] = reader.readInt();
        }
        return source -> {
            Vec3 p = source.getPosition();
            return BlockPos.containing((relative[0] ? p.x : 0) + value[0], (relative[1] ? p.y : 0) + value[1], (relative[2] ? p.z : 0) + value[2]);
        };
    }
}
