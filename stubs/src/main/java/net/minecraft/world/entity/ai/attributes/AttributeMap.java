// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(Consumer<AttributeInstance> onDirty) {
        for (Holder<Attribute> a : java.util.List.of(Attributes.SCALE, Attributes.JUMP_STRENGTH, Attributes.MOVEMENT_SPEED))
            instances.put(a, new AttributeInstance(a.value(), onDirty));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }

    /** Stand-in: copies the base values, as the server sends them to a client copy. */
    public void assignBaseValues(AttributeMap other) {
        other.instances.forEach((a, i) -> instances.get(a).setBaseValue(i.getBaseValue()));
    }
}
