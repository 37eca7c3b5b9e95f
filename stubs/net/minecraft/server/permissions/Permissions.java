// Stand-in for Minecraft's Permissions: the command permissions by level (moderator 1, admin 3).
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission.HasCommandLevel(1);
    public static final Permission COMMANDS_ADMIN = new Permission.HasCommandLevel(3);

    private Permissions() {
    }
}
