// Stand-in for Minecraft's MutableText, with the JSON form items store it in.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    public String content() {
        return content;
    }

    public class_2583 style() {
        return style;
    }

    public List<class_2561> siblings() {
        return siblings;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        // Only the colour is applied; Minecraft's formatted also sets bold, italic and the other
        // non-colour formats.
        style = style.withColor(formatting.rgb());
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.style = style;
        for (class_2561 sibling : siblings) {
            copy.siblings.add(sibling.method_27661());
        }
        return copy;
    }

    public String toJson() {
        return toJsonTree(this).toString();
    }

    private static JsonObject toJsonTree(class_2561 text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text.content());
        // Always hex here; Minecraft writes a colour matching a named formatting by its name.
        if (text.style().color() != null) json.addProperty("color", String.format("#%06X", text.style().color()));
        if (text.style().bold() != null) json.addProperty("bold", text.style().bold());
        if (text.style().italic() != null) json.addProperty("italic", text.style().italic());
        if (!text.siblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            text.siblings().forEach(sibling -> extra.add(toJsonTree(sibling)));
            json.add("extra", extra);
        }
        return json;
    }

    public static class_5250 fromJson(String json) {
        return fromJsonTree(JsonParser.parseString(json));
    }

    private static class_5250 fromJsonTree(JsonElement element) {
        if (!element.isJsonObject()) {
            return new class_5250(element.getAsString());
        }
        JsonObject json = element.getAsJsonObject();
        class_5250 text = new class_5250(json.has("text") ? json.get("text").getAsString() : "");
        // Only #-hex is parsed; names such as red, which Minecraft accepts, fail here.
        Integer color = json.has("color") ? Integer.parseInt(json.get("color").getAsString().substring(1), 16) : null;
        Boolean bold = json.has("bold") ? json.get("bold").getAsBoolean() : null;
        Boolean italic = json.has("italic") ? json.get("italic").getAsBoolean() : null;
        text.style = new class_2583(color, bold, italic);
        if (json.has("extra")) {
            json.getAsJsonArray("extra").forEach(sibling -> text.siblings.add(fromJsonTree(sibling)));
        }
        return text;
    }

    @Override
    public String toString() {
        return getString();
    }
}
