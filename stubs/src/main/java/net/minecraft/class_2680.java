// Stand-in for Minecraft 1.20.1's BlockState (plain, written from the mod's calls): every block has a single state.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block == class_2246.field_10124; }
    /** Every block but air and water is a full solid cube here. */
    public boolean method_26225() { return !method_26215() && method_26227().method_15769(); }
    /** Water is the only fluid. */
    public class_3610 method_26227() { return block == class_2246.field_10382 ? class_3610.WATER : class_3610.EMPTY; }
    public boolean method_27852(class_2248 other) { return block == other; }

    @Override
    public String toString() { return block.toString(); }
}
