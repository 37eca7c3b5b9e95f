// Stand-in for Minecraft's FormattedCharSequence: one laid-out run of text (Font.split gives these).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** Stand-in: the plain text of this sequence. */
    String text();

    /** Stand-in: the style of this sequence (EMPTY unless made with one). */
    default Style style() {
        return Style.EMPTY;
    }

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String text() {
                return text;
            }

            @Override
            public Style style() {
                return style;
            }
        };
    }
}
