// Stand-in for Minecraft 1.20.1's DamageSources (plain, written from the mod's calls): sources built from
// the world's damage-type registry.
package net.minecraft;

public class class_8109 {
    private final class_2378<class_8110> damageTypes;

    public class_8109(class_5455 registries) { this.damageTypes = registries.method_30530(class_7924.field_42534); }

    private class_1282 create(String type) {
        class_5321<class_8110> key = class_5321.method_29179(class_7924.field_42534, new class_2960("minecraft", type));
        return new class_1282(damageTypes.method_40264(key).orElseThrow());
    }

    /**
     * The attacker is dropped; the game's sources keep it.
     */
    public class_1282 method_48802(class_1657 player) { return create("player_attack"); }
    public class_1282 method_48812(class_1309 mob) { return create("mob_attack"); }
}
