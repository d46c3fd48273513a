// Stand-in for Minecraft 1.20.1's Identifier (plain, written from the mod's calls): namespace:path.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Takes any strings unchecked, unlike Minecraft, which throws on invalid identifier
     * characters.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
