// Stand-in for Minecraft 1.20.1's GameRules (plain, written from the mod's calls): each world's values for
// the boolean rules registered through GameRuleRegistry, starting at their defaults.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1928 {
    /** Registered rules by name. */
    private static final Map<String, class_4313<class_4310>> KEYS = new LinkedHashMap<>();

    private final Map<class_4313<class_4310>, class_4310> values = new LinkedHashMap<>();

    public static class_4313<class_4310> register(String name, class_4310 defaultRule) {
        class_4313<class_4310> key = new class_4313<>(name, defaultRule.value);
        // A second rule with the same name replaces the first here; the real GameRules throws on a
        // duplicate registration.
        KEYS.put(name, key);
        return key;
    }

    private class_4310 rule(class_4313<class_4310> key) {
        return values.computeIfAbsent(key, k -> new class_4310(k.defaultValue));
    }

    public boolean method_8355(class_4313<class_4310> key) { return rule(key).value; }

    /** Sets a rule by name, as the gamerule command does; false when no rule has that name. */
    public boolean set(String name, boolean value) {
        class_4313<class_4310> key = KEYS.get(name);
        if (key == null) return false;
        rule(key).value = value;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        KEYS.forEach((name, key) -> s.append(s.length() == 0 ? "" : ", ").append(name).append("=").append(method_8355(key)));
        return s.toString();
    }

    public static final class class_4313<T> {
        private final String name;
        private final boolean defaultValue;

        class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return name; }
    }

    public static final class class_4310 {
        private boolean value;

        public class_4310(boolean value) { this.value = value; }
    }

    public enum class_5198 { field_24100 }
}
