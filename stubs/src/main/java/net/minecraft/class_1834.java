// Stand-in for Minecraft 1.20.1's ToolMaterials: netherite, the swords' material, adds 4 attack damage.
package net.minecraft;

public enum class_1834 {
    field_22033(4.0f);

    final float attackDamage;

    class_1834(float attackDamage) { this.attackDamage = attackDamage; }
}
