// Stand-in for Minecraft 1.20.1's PlayerInventory: the 9 hotbar slots and the selected one.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    final class_1799[] slots = new class_1799[9];
    public int field_7545;

    class_1661() { Arrays.fill(slots, class_1799.EMPTY); }

    public class_1799 method_5438(int slot) { return slots[slot]; }

    public void setStack(int slot, class_1799 stack) { slots[slot] = stack; }
}
