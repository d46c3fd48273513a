// Stand-in for Minecraft 1.20.1's FluidState: the empty one, and water's.
package net.minecraft;

public class class_3610 {
    static final class_3610 EMPTY = new class_3610();
    static final class_3610 WATER = new class_3610();

    public boolean method_15769() { return this == EMPTY; }
}
