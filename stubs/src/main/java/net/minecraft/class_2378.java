// Stand-in for Minecraft 1.20.1's Registry (plain, written from the mod's calls): entries stored by Identifier.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    public class_2378(class_5321<class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        // This registry never freezes, so a late registration still succeeds, unlike the real one
        // after bootstrap.
        if (registry.entries.putIfAbsent(id, entry) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        return entry;
    }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        return Optional.ofNullable(entries.get(entryKey.method_29177()))
                .map(value -> new class_6880.class_6883<>(entryKey, value));
    }

    /** The entries in registration order, for the host. */
    public Map<class_2960, T> entries() { return entries; }

    /** The id an entry was registered under, or null. */
    public class_2960 getId(T entry) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) {
            if (e.getValue() == entry) return e.getKey();
        }
        return null;
    }

    class_5321<class_2378<T>> key() { return key; }
}
