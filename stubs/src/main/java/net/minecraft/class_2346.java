// Stand-in for Minecraft 1.20.1's FallingBlock: the mod only tests for it; no block of the stand-in is one.
package net.minecraft;

public class class_2346 extends class_2248 {
    public class_2346(String name) { super(name); }
}
