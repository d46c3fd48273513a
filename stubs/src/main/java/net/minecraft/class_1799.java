// Stand-in for Minecraft 1.20.1's ItemStack (plain, written from the mod's calls): an item, a count, its
// damage and its NBT.
package net.minecraft;

import java.util.function.Consumer;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null);

    private final class_1792 item;
    private int count;
    private int damage;
    private class_2487 nbt;

    public class_1799(class_1792 item) {
        this.item = item;
        this.count = item == null ? 0 : 1;
    }

    public class_1792 method_7909() { return item; }
    public boolean method_7960() { return item == null || count <= 0; }
    public boolean method_31574(class_1792 other) { return !method_7960() && item == other; }
    public int getDamage() { return damage; }

    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    /** Adds damage; at the item's max damage the stack breaks: the callback runs and the stack is used up. */
    public <T extends class_1309> void method_7956(int amount, T entity, Consumer<T> breakCallback) {
        // Unlike the real ItemStack, there is no Unbreaking roll and no skip for creative players
        // or the client side.
        if (method_7960() || item.getMaxDamage() <= 0) return;
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            breakCallback.accept(entity);
            count--;
            damage = 0;
        }
    }

    @Override
    public String toString() {
        if (method_7960()) return "empty";
        return item + " x" + count + ", damage " + damage + "/" + item.getMaxDamage() + (nbt == null ? "" : ", nbt " + nbt);
    }
}
