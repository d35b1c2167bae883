// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Values an entity shares with the clients' copies of it, by accessor id. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not found: " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        values.put(key.id(), value);
    }

    /** Stand-in: what the server sends to a client copy of the entity. */
    public void copyFrom(SynchedEntityData other) { values.putAll(other.values); }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
