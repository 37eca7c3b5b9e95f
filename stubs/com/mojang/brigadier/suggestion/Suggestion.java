// Stand-in for Brigadier's Suggestion: a completion text replacing a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String text, Message tooltip) {
    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    // The same suggestion widened to a larger range of the command.
    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (wider.getStart() < range.getStart()) {
            result.append(command, wider.getStart(), range.getStart());
        }
        result.append(text);
        if (wider.getEnd() > range.getEnd()) {
            result.append(command, range.getEnd(), wider.getEnd());
        }
        return new Suggestion(wider, result.toString(), tooltip);
    }
}
