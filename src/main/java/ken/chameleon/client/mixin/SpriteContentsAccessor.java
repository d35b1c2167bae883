/*
 * Accessor interface that exposes the originalImage field of SpriteContents as a getter, giving
 * access to a sprite's source NativeImage.
 */
package ken.chameleon.client.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Zugriff auf das Originalbild ({@code originalImage}) eines Sprites.
 */
@Mixin(SpriteContents.class)
public interface SpriteContentsAccessor {

	@Accessor("originalImage")
	NativeImage chameleon$originalImage();
}
