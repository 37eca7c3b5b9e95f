// Stand-in for Minecraft's PermissionSetSupplier: anything that has a PermissionSet (a command source).
package net.minecraft.server.permissions;

public interface PermissionSetSupplier {
    PermissionSet permissions();
}
