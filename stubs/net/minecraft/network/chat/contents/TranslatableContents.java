// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, resolved
// through Language when the text is needed (%s and %1$s filled in, %% for a percent sign).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key, fallback);
        String filled = fill(format);
        return filled != null ? filled : format;
    }

    /** The format with the arguments put in; null when the format is not valid for these arguments. */
    private String fill(String format) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            Integer explicit = null;
            if (j > i + 1) {
                if (j >= format.length() || format.charAt(j) != '$') return null;
                explicit = Integer.parseInt(format.substring(i + 1, j)) - 1;
                j++;
            }
            if (j >= format.length()) return null;
            char type = format.charAt(j);
            if (type == '%' && explicit == null) {
                out.append('%');
            } else if (type == 's') {
                int index = explicit != null ? explicit : next++;
                if (index < 0 || index >= args.length) return null;
                out.append(argText(args[index]));
            } else {
                return null;
            }
            i = j + 1;
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
