// Stand-in for Minecraft's ComponentSerialization: components to and from JSON text
// ({"text"|"translate","with","fallback", style keys, "extra"}), as a packet codec.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * This stub sends components as a JSON string of at most 32767 characters, while Minecraft encodes
 * them as NBT. Only text and translate contents, colour and the five flags are handled here, with
 * no click or hover events, insertion or font. A JSON array is not accepted as shorthand, though
 * Minecraft's codec accepts one.
 */
public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Component decode(RegistryFriendlyByteBuf buf) {
            return fromJson(JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf)));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Component component) {
            ByteBufCodecs.STRING_UTF8.encode(buf, toJson(component).toString());
        }
    };

    private ComponentSerialization() {
    }

    public static JsonElement toJson(Component component) {
        JsonObject json = new JsonObject();
        ComponentContents contents = component.getContents();
        if (contents instanceof TranslatableContents t) {
            json.addProperty("translate", t.getKey());
            if (t.getFallback() != null) json.addProperty("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : t.getArgs()) {
                    if (arg instanceof Component c) with.add(toJson(c));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                json.add("with", with);
            }
        } else {
            json.addProperty("text", contents.resolve());
        }
        Style style = component.getStyle();
        if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
        if (style.rawBold() != null) json.addProperty("bold", style.rawBold());
        if (style.rawItalic() != null) json.addProperty("italic", style.rawItalic());
        if (style.rawUnderlined() != null) json.addProperty("underlined", style.rawUnderlined());
        if (style.rawStrikethrough() != null) json.addProperty("strikethrough", style.rawStrikethrough());
        if (style.rawObfuscated() != null) json.addProperty("obfuscated", style.rawObfuscated());
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static Object number(String text) {
        try {
            long l = Long.parseLong(text);
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) {
                for (JsonElement arg : o.getAsJsonArray("with")) {
                    if (!arg.isJsonPrimitive()) args.add(fromJson(arg));
                    else {
                        JsonPrimitive p = arg.getAsJsonPrimitive();
                        args.add(p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? number(p.getAsString()) : p.getAsString());
                    }
                }
            }
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = MutableComponent.create(new TranslatableContents(o.get("translate").getAsString(), fallback, args.toArray()));
        } else {
            c = MutableComponent.create(PlainTextContents.create(o.has("text") ? o.get("text").getAsString() : ""));
        }
        Style style = Style.EMPTY;
        // An unknown colour becomes no colour here, where Minecraft's codec fails the whole
        // decode.
        if (o.has("color")) style = style.withColor(TextColor.parseColor(o.get("color").getAsString()).result().orElse(null));
        if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) style = style.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) style = style.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("strikethrough")) style = style.withStrikethrough(o.get("strikethrough").getAsBoolean());
        if (o.has("obfuscated")) style = style.withObfuscated(o.get("obfuscated").getAsBoolean());
        c.setStyle(style);
        if (o.has("extra")) {
            for (JsonElement sibling : o.getAsJsonArray("extra")) c.append(fromJson(sibling));
        }
        return c;
    }
}
