// Stand-in for Minecraft's DataFixTypes: which data fixer upgrades old saves of a kind. The stand-in
// never upgrades anything; the constant only names the kind.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
