// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
}
