// Stand-in for Minecraft 1.20.1's NbtCompound (plain, written from the mod's calls): named values in a map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A missing or non-number key reads as 0. */
    public int method_10550(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public void method_10569(String key, int value) { values.put(key, value); }
    /** A missing or non-boolean key reads as false. */
    public boolean method_10577(String key) { return values.get(key) instanceof Boolean b && b; }
    public void method_10556(String key, boolean value) { values.put(key, value); }

    @Override
    public String toString() { return values.toString(); }
}
