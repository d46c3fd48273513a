// Stand-in for Minecraft 1.20.1's ItemEntity: an item stack lying in the world, a plain entity.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z) { super(world, x, y, z); }
}
