// Stand-in for Minecraft 1.20.1's Blocks: the blocks the mod names, each a distinct solid block but air and water.
// Blocks the mod's comments name are called so; the others keep their field name.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10340 = new class_2248("stone");
    public static final class_2248 field_10219 = new class_2248("grass");
    public static final class_2248 field_10382 = new class_2248("water");
    public static final class_2248 field_10540 = new class_2248("obsidian");
    public static final class_2248 field_10092 = new class_2248("field_10092");
    public static final class_2248 field_10110 = new class_2248("field_10110");
    public static final class_2248 field_10225 = new class_2248("field_10225");
    public static final class_2248 field_10295 = new class_2248("field_10295");
    public static final class_2248 field_10384 = new class_2248("field_10384");
    public static final class_2248 field_10416 = new class_2248("field_10416");
    public static final class_2248 field_10477 = new class_2248("field_10477");
    public static final class_2248 field_22091 = new class_2248("field_22091");
    public static final class_2248 field_22423 = new class_2248("field_22423");
    public static final class_2248 field_23869 = new class_2248("field_23869");
    public static final class_2248 field_28681 = new class_2248("field_28681");
    public static final class_2248 field_28888 = new class_2248("field_28888");
}
