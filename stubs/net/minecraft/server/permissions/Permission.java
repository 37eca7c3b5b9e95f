// Stand-in for Minecraft's Permission: something a PermissionSet may grant; here each one needs a command level.
package net.minecraft.server.permissions;

public interface Permission {
    // The permission level (0..4) from which it is granted.
    int requiredLevel();

    record HasCommandLevel(int requiredLevel) implements Permission {
    }
}
