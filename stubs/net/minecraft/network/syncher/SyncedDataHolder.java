// Stand-in for Minecraft's SyncedDataHolder: the owner of a SynchedEntityData (an Entity), told when one of
// its values changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
