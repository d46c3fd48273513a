// Stand-in for Minecraft 1.20.1's RegistryKey (plain, written from the mod's calls): a registry's id and an entry's id.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    /**
     * Keys are not interned as in the game, so compare them with equals, never ==.
     */
    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** The key of a registry itself (RegistryKeys' constants). */
    static <T> class_5321<class_2378<T>> ofRegistry(String path) {
        return new class_5321<>(new class_2960("minecraft", "root"), new class_2960("minecraft", path));
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return new class_5321<>(registry.value, value);
    }

    public class_2960 method_29177() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }

    @Override
    public int hashCode() { return registry.hashCode() * 31 + value.hashCode(); }

    @Override
    public String toString() { return registry + " / " + value; }
}
