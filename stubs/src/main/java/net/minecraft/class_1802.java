// Stand-in for Minecraft 1.20.1's Items: the one vanilla item the mod names (shown in a particle).
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8137 = new class_1792(new class_1792.class_1793());
}
