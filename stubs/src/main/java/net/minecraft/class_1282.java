// Stand-in for Minecraft 1.20.1's DamageSource (plain, written from the mod's calls): a damage type and the attacker.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type) { this(type, null); }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The damage type's id, as a hit entity records it. */
    public class_2960 typeId() { return type.key().method_29177(); }

    public class_1297 attacker() { return attacker; }
}
