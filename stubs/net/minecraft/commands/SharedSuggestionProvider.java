// Stand-in for Minecraft's SharedSuggestionProvider: the helpers that offer the values matching what
// was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (matchesSubStr(typed, value.toLowerCase(Locale.ROOT))) {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) values::iterator, builder);
    }

    // True when the typed text starts the value, or starts one of its '_'-separated parts.
    static boolean matchesSubStr(String typed, String value) {
        int index = 0;
        while (!value.startsWith(typed, index)) {
            index = value.indexOf('_', index);
            if (index < 0) {
                return false;
            }
            index++;
        }
        return true;
    }
}
