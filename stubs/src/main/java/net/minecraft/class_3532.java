// Stand-in for Minecraft 1.20.1's MathHelper (plain, written from the mod's calls).
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static int method_15357(double value) { return (int) Math.floor(value); }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
}
