// Stand-in for Minecraft 1.20.1's FluidState: the stand-in world holds no fluids, so there is only the empty one.
package net.minecraft;

public class class_3610 {
    static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() { return this == EMPTY; }
}
