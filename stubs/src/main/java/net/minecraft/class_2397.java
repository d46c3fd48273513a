// Stand-in for Minecraft 1.20.1's LeavesBlock: the mod only tests for it; no block of the stand-in is one.
package net.minecraft;

public class class_2397 extends class_2248 {
    public class_2397(String name) { super(name); }
}
