// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.command.v2;

import net.minecraft.commands.CommandBuildContext;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.fabricmc.fabric.api.event.Event;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = Event.create(hs -> (d, ctx, sel) -> hs.forEach(h -> h.register(d, ctx, sel)));
    void register(CommandDispatcher<CommandSourceStack> a0, CommandBuildContext a1, Commands.CommandSelection a2);
}
