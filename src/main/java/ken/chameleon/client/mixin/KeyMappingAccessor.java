/*
 * Exposes a setter for KeyMapping's final defaultKey field; @Mutable lets the accessor write it
 * after construction.
 */
package ken.chameleon.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Mutable
    @Accessor("defaultKey")
    void chameleon$setDefaultKey(InputConstants.Key key);
}
