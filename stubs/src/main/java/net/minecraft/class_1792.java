// Stand-in for Minecraft 1.20.1's Item (plain, written from the mod's calls): the default behaviours a mod's
// item overrides.
package net.minecraft;

import java.util.List;

public class class_1792 {
    private final int maxDamage;

    public class_1792(class_1793 settings) { this.maxDamage = settings.maxDamage; }

    public int getMaxDamage() { return maxDamage; }

    /**
     * Game items that are food start eating here; this stub always passes.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {}

    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) { return stack; }

    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {}

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) { return false; }

    public int method_7881(class_1799 stack) { return 0; }

    /** Glint comes from enchantments in the game; the stand-in has none. */
    public boolean method_7886(class_1799 stack) { return false; }

    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {}

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id == null ? "item" : id.toString();
    }

    public static class class_1793 {
        private int maxDamage;

        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }
    }
}
