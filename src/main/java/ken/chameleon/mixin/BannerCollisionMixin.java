package ken.chameleon.mixin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Banners collide with their outline shape extended by one block (up for standing banners,
 * down for wall banners). Air below a wall banner collides like the hanging cloth.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public class BannerCollisionMixin {

	/**
	 * Keyed by block state only. The first computed shape is reused for every position and
	 * collision context of that state.
	 */
	private static final Map<BlockBehaviour.BlockStateBase, VoxelShape> CHAMELEON$SHAPES =
			new ConcurrentHashMap<>();

	/**
	 * Air up to this many blocks below a wall banner collides like its cloth.
	 */
	private static final int CHAMELEON$HANG = 2;

	@Inject(method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
			at = @At("HEAD"), cancellable = true)
	private void chameleon$bannerCollision(BlockGetter level, BlockPos pos,
	                                       CallbackInfoReturnable<VoxelShape> cir) {
		BlockBehaviour.BlockStateBase self = (BlockBehaviour.BlockStateBase) (Object) this;
		// Banners always replace the vanilla shape and skip the hanging-cloth check.
		if (self.getBlock() instanceof AbstractBannerBlock) {
			cir.setReturnValue(chameleon$shape(self, self.getShape(level, pos)));
			return;
		}
		// All non-banner states reach this point, but only air can return a shape.
		VoxelShape hanging = chameleon$hangingCloth(self, level, pos);
		if (hanging != null) cir.setReturnValue(hanging);
	}

	@Inject(method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
			at = @At("HEAD"), cancellable = true)
	private void chameleon$bannerCollision(BlockGetter level, BlockPos pos, CollisionContext context,
	                                       CallbackInfoReturnable<VoxelShape> cir) {
		BlockBehaviour.BlockStateBase self = (BlockBehaviour.BlockStateBase) (Object) this;
		if (self.getBlock() instanceof AbstractBannerBlock) {
			cir.setReturnValue(chameleon$shape(self, self.getShape(level, pos, context)));
			return;
		}
		VoxelShape hanging = chameleon$hangingCloth(self, level, pos);
		if (hanging != null) cir.setReturnValue(hanging);
	}

	/** the base shape plus a copy a full block up/down, cached per state */
	private static VoxelShape chameleon$shape(BlockBehaviour.BlockStateBase self, VoxelShape base) {
		// The lambda uses the base of the first caller, so later calls with a different outline
		// still get the cached shape.
		return CHAMELEON$SHAPES.computeIfAbsent(self, key -> {
			// Example: a standing banner outline from y 0 to 1 becomes a shape from 0 to 2. A wall
			// banner extends to -1 instead.
			double dy = key.getBlock() instanceof WallBannerBlock
					? -1.0 : 1.0;
			return Shapes.or(base, base.move(0.0, dy, 0.0));
		});
	}

	/**
	 * Air with a wall banner up to {@code CHAMELEON$HANG} blocks above gets a full-height box
	 * with the banner's horizontal bounds.
	 * @return the hanging collision shape, or null when no wall banner hangs above
	 */
	private static VoxelShape chameleon$hangingCloth(BlockBehaviour.BlockStateBase self, BlockGetter level, BlockPos pos) {
		// Every air collision query costs up to CHAMELEON$HANG block lookups.
		if (!self.isAir()) return null;
		// The nearest banner above wins.
		for (int dy = 1; dy <= CHAMELEON$HANG; dy++) {
			BlockPos above = pos.above(dy);
			BlockState state = level.getBlockState(above);
			if (state.getBlock() instanceof WallBannerBlock) {
				AABB b = state.getShape(level, above).bounds();
				// Full block height for every air block in range, no matter how far above the
				// banner is.
				return Shapes.box(b.minX, 0.0, b.minZ, b.maxX, 1.0, b.maxZ);
			}
		}
		return null;
	}
}
