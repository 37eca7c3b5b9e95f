// Stand-in for Minecraft's PermissionSet: what a player or command source may do, from its permission level.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    // Stand-in: the permission level (0..4) this set was made from.
    int level();

    // Stand-in factory: the set of a source or player at this level (COMMANDS_ADMIN from 3).
    static PermissionSet forLevel(int level) {
        return new LevelBased(Math.max(0, Math.min(4, level)));
    }

    record LevelBased(int level) implements PermissionSet {
        @Override
        public boolean hasPermission(Permission permission) {
            return level >= permission.requiredLevel();
        }
    }
}
