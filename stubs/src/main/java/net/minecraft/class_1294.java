// Stand-in for Minecraft 1.20.1's StatusEffects: the two effects the mod gives, by their field names.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final String field_5909 = "field_5909";
    public static final String field_5901 = "field_5901";
}
