// Stand-in for Minecraft (not the real code): only what the mod calls. A flat world: blocks set in a map, stone
// below y 64 and air above by default.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    public static final int GROUND_Y = 64;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks;
    private final Scoreboard scoreboard;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    /** All entities of this level by id, players included (the client level keeps its copies here too). */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long dayTime;
    protected boolean raining, thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Scoreboard scoreboard) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.scoreboard = scoreboard;
        this.blocks = new ConcurrentHashMap<>();
    }

    /** A client level that shows the blocks of the given level. */
    protected Level(Level shareBlocksWith, boolean clientSide) {
        this.dimension = shareBlocksWith.dimension;
        this.clientSide = clientSide;
        this.scoreboard = shareBlocksWith.scoreboard;
        // The block map is the same object, so the client copy sees each change at once; in
        // Minecraft the client keeps its own chunks, filled by packets.
        this.blocks = shareBlocksWith.blocks;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public MinecraftServer getServer() { return null; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public long getDayTime() { return dayTime; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }

    // ---- blocks --------------------------------------------------------------------------------
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always true, with no neighbour updates, unlike Minecraft, which returns false when the
        // state is unchanged or the position is out of bounds.
        blocks.put(pos.immutable(), state);
        return true;
    }

    /** The nearest block the segment meets, by the shapes the context asks for. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int steps = (int) Math.ceil(d.length() * 8) + 1;
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        BlockHitResult best = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale((double) i / steps));
            if (best != null && at.distanceTo(from) > best.getLocation().distanceTo(from) + 2) break;
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(at.x - 1, at.y - 1, at.z - 1), BlockPos.containing(at.x + 1, at.y + 1, at.z + 1))) {
                if (!seen.add(p)) continue;
                BlockHitResult hit = clipBlock(ctx, p, from, to);
                if (hit != null && (best == null || hit.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from))) best = hit;
            }
        }
        // The direction of a miss is a fixed value here, while Minecraft gives the direction
        // nearest to the reverse of the ray.
        return best != null ? best : BlockHitResult.miss(to, Direction.fromYRot(0), BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return null;
        BlockHitResult best = null;
        for (AABB box : ctx.getBlockShape(state, this, pos).toAabbs()) {
            AABB b = box.move(pos);
            var hit = b.clip(from, to);
            if (hit.isEmpty() || best != null && hit.get().distanceToSqr(from) >= best.getLocation().distanceToSqr(from)) continue;
            Vec3 h = hit.get();
            Direction face = Math.abs(h.x - b.minX) < 1e-6 ? Direction.WEST : Math.abs(h.x - b.maxX) < 1e-6 ? Direction.EAST
                    : Math.abs(h.y - b.minY) < 1e-6 ? Direction.DOWN : Math.abs(h.y - b.maxY) < 1e-6 ? Direction.UP
                    : Math.abs(h.z - b.minZ) < 1e-6 ? Direction.NORTH : Direction.SOUTH;
            best = new BlockHitResult(h, face, pos, false);
        }
        return best;
    }

    /** The collision shapes (in world space) of the blocks the box touches. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        BlockPos lo = BlockPos.containing(box.minX, box.minY - 1, box.minZ), hi = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(lo, hi)) {
            BlockState state = getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(this, pos, CollisionContext.of(entity));
            if (shape.isEmpty()) continue;
            VoxelShape moved = shape.move(pos.getX(), pos.getY(), pos.getZ());
            if (moved.toAabbs().stream().anyMatch(b -> b.intersects(box))) out.add(moved);
        }
        return out;
    }

    // ---- entities ------------------------------------------------------------------------------
    public Entity getEntity(int id) { return entities.get(id); }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public boolean addFreshEntity(Entity entity) {
        // Always true, and a second entity with the same id replaces the first, unlike Minecraft,
        // where the server refuses an entity whose UUID already exists.
        entities.put(entity.getId(), entity);
        return true;
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        return getEntities(entity, box.inflate(1.0E-7), e -> entity == null ? e.canBeCollidedWith(null) : entity.canCollideWith(e))
                .stream().map(e -> net.minecraft.world.phys.shapes.Shapes.create(e.getBoundingBox())).toList();
    }

    public boolean noCollision(Entity entity, AABB box) {
        for (VoxelShape s : getBlockCollisions(entity, box))
            if (s.toAabbs().stream().anyMatch(b -> b.intersects(box))) return false;
        // No world border check, unlike Minecraft, which also counts the border as a collision for
        // an entity.
        return getEntityCollisions(entity, box).isEmpty();
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    // ---- what only a person sees or hears: nothing here ----------------------------------------
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /**
     * Both overloads drop the particle on every level, unlike Minecraft's client level, which
     * draws it.
     */
    public void addParticle(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }
}
