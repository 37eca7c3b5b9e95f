// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translated).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: the plain text of these contents, translations resolved and arguments filled. */
    String resolve();
}
