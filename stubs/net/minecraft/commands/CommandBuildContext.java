// Stand-in for Minecraft's CommandBuildContext: the registry access given to command registration (empty here).
package net.minecraft.commands;

public interface CommandBuildContext {
    // Stand-in factory: a context with nothing in it.
    static CommandBuildContext empty() {
        return new CommandBuildContext() {
        };
    }
}
