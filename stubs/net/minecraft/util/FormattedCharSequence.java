// Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text (Font.split gives these).
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Stand-in: the plain text of this sequence. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
