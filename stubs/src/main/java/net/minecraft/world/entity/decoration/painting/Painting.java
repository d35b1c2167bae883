// Stand-in for Minecraft (not the real code): a painting on a wall: its picture, the way it faces and a thin box.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Painting extends Entity {
    private static final EntityDataAccessor<Holder<PaintingVariant>> DATA_VARIANT = SynchedEntityData.defineId(Painting.class, new EntityDataSerializer<>() {});
    private static final EntityDataAccessor<Direction> DATA_DIRECTION = SynchedEntityData.defineId(Painting.class, new EntityDataSerializer<>() {});

    public Painting(EntityType<? extends Painting> type, Level level) { super(type, level); }

    /** Hangs in the block space {@code pos} on the wall behind it, facing {@code direction}. */
    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        this(EntityType.PAINTING, level);
        entityData.set(DATA_VARIANT, variant);
        entityData.set(DATA_DIRECTION, direction);
        setPos(pos.getX() + 0.5 - direction.getStepX() * 0.46875, pos.getY() + 0.5, pos.getZ() + 0.5 - direction.getStepZ() * 0.46875);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VARIANT, Holder.direct(new PaintingVariant(1, 1, Identifier.withDefaultNamespace("kebab"))));
        builder.define(DATA_DIRECTION, Direction.SOUTH);
    }

    public Holder<PaintingVariant> getVariant() { return entityData.get(DATA_VARIANT); }

    public Direction getDirection() { return entityData.get(DATA_DIRECTION); }

    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        PaintingVariant v = getVariant().value();
        double w = v.width() / 2.0, h = v.height() / 2.0, t = 1 / 32.0;
        boolean alongZ = getDirection().getAxis() == Direction.Axis.X;
        return new AABB(pos.x - (alongZ ? t : w), pos.y - h, pos.z - (alongZ ? w : t), pos.x + (alongZ ? t : w), pos.y + h, pos.z + (alongZ ? w : t));
    }

    /**
     * Never breaks, unlike Minecraft, where a hit removes the painting and drops it as an item.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    /**
     * Nothing is loaded or saved here, unlike Minecraft, which keeps the picture and facing.
     */
    protected void readAdditionalSaveData(ValueInput input) {}
    protected void addAdditionalSaveData(ValueOutput output) {}
}
