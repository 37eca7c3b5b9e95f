// Stand-in for Minecraft's permission check used in .requires(...): passes when the source's
// permission level reaches the required one (Commands.hasPermission(level)).
package net.minecraft.server.permissions;

import java.util.function.Predicate;

public record PermissionCheck<T extends PermissionSetSupplier>(Permission required) implements Predicate<T> {
    @Override
    public boolean test(T source) {
        return source.permissions().hasPermission(required);
    }
}
