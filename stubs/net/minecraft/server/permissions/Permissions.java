// Stand-in for Minecraft's Permissions: the command permissions by level (moderator 1 .. owner 4).
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission.HasCommandLevel(1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission.HasCommandLevel(2);
    public static final Permission COMMANDS_ADMIN = new Permission.HasCommandLevel(3);
    public static final Permission COMMANDS_OWNER = new Permission.HasCommandLevel(4);

    private Permissions() {
    }
}
