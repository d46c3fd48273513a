// Stand-in for Minecraft 1.20.1's SwordItem (plain, written from the mod's calls): its attack damage is the
// given damage plus the material's, and each hit wears the sword by 1.
package net.minecraft;

public class class_1829 extends class_1792 {
    private final float attackDamage;

    public class_1829(class_1834 material, int attackDamage, float attackSpeed, class_1793 settings) {
        super(settings);
        this.attackDamage = attackDamage + material.attackDamage;
    }

    public float getAttackDamage() { return attackDamage; }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7956(1, attacker, e -> e.method_20236(class_1268.field_5808));
        return true;
    }
}
