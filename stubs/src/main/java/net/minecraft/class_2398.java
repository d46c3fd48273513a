// Stand-in for Minecraft 1.20.1's ParticleTypes: the particle types the mod names, each called by its field name.
package net.minecraft;

/**
 * Every field here is a plain particle type, whereas in Minecraft the block and item particle
 * types take a parameter.
 */
public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11204 = new class_2400("field_11204");
    public static final class_2400 field_11207 = new class_2400("field_11207");
    public static final class_2400 field_11211 = new class_2400("field_11211");
    public static final class_2400 field_11215 = new class_2400("field_11215");
    public static final class_2400 field_11216 = new class_2400("field_11216");
    public static final class_2400 field_11217 = new class_2400("field_11217");
    public static final class_2400 field_11218 = new class_2400("field_11218");
    public static final class_2400 field_11239 = new class_2400("field_11239");
    public static final class_2400 field_11240 = new class_2400("field_11240");
    public static final class_2400 field_11251 = new class_2400("field_11251");
    public static final class_2400 field_17430 = new class_2400("field_17430");
    public static final class_2400 field_22247 = new class_2400("field_22247");
    public static final class_2400 field_22248 = new class_2400("field_22248");
    public static final class_2400 field_23114 = new class_2400("field_23114");
    public static final class_2400 field_23190 = new class_2400("field_23190");
    public static final class_2400 field_28013 = new class_2400("field_28013");
    public static final class_2400 field_28478 = new class_2400("field_28478");
    public static final class_2400 field_28803 = new class_2400("field_28803");
    public static final class_2400 field_29644 = new class_2400("field_29644");
}
