// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    public int experienceLevel, totalExperience;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public abstract boolean isSpectator();
    @Override public boolean isPickable() { return super.isPickable() && !isSpectator(); }

    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    @Override public String getScoreboardName() { return gameProfile.name(); }

    @Override public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions d = switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F);
            case SWIMMING -> new EntityDimensions(0.6F, 0.6F, 0.4F);
            default -> new EntityDimensions(0.6F, 1.8F, 1.62F);
        };
        return d.scale(getScale());
    }

    @Override public void tick() {
        super.tick();
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        // Only swimming, crouching or standing; Minecraft also has poses such as sleeping or
        // flying.
        setPose(isSwimming() ? Pose.SWIMMING : isShiftKeyDown() && !isSpectator() ? Pose.CROUCHING : Pose.STANDING);
    }

    public void giveExperiencePoints(int points) {
        totalExperience += points;
        // The level is a flat seventh of the total, unlike Minecraft, where each level needs more
        // points.
        experienceLevel = totalExperience / 7;
    }

    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
}
