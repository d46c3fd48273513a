// Stand-in for Minecraft 1.20.1's Text (plain, written from the mod's calls): a literal or a translation key,
// resolved through the loaded mods' assets/<mod id>/lang/en_us.json when printed.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String literal;
    private final String key;
    private class_124 formatting;

    private class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /** Adds the translations of one en_us.json. */
    public static void loadLanguage(InputStream json) {
        JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(e -> LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
    }

    public static class_2561 method_43470(String text) { return new class_2561(text, null); }
    public static class_2561 method_43471(String key) { return new class_2561(null, key); }

    public class_2561 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** The text as shown: a translation key without a translation shows as the key itself. */
    public String getString() { return key == null ? literal : LANGUAGE.getOrDefault(key, key); }

    @Override
    public String toString() { return getString(); }
}
