// Stand-in for Minecraft 1.20.1's ExperienceOrbEntity: an experience orb, a plain entity.
package net.minecraft;

public class class_1303 extends class_1297 {
    public class_1303(class_1937 world, double x, double y, double z) { super(world, x, y, z); }
}
