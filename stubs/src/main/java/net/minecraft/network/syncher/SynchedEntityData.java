// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> a0, EntityDataSerializer<T> a1) { return null; }
    public <T> T get(EntityDataAccessor<T> a0) { return null; }
    public <T> void set(EntityDataAccessor<T> a0, T a1) { }

    public static class Builder {
        public <T> SynchedEntityData.Builder define(EntityDataAccessor<T> a0, T a1) { return null; }
    }
}
