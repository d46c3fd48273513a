// Stand-in for Minecraft 1.20.1's DamageSource (plain, written from the mod's calls): a damage type.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;

    public class_1282(class_6880<class_8110> type) { this.type = type; }

    /** The damage type's id, as a hit entity records it. */
    public class_2960 typeId() { return type.key().method_29177(); }
}
