// Stand-in for Minecraft 1.20.1's LivingEntity (plain, written from the mod's calls): health, damage that
// records its type, status effects kept, and item use as in the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private static final class_3414 ITEM_BREAK = new class_3414("item_break");

    private float health;
    private class_2960 lastDamageType;
    private float lastDamageTaken;
    public final Map<String, class_1293> effects = new LinkedHashMap<>();
    private class_1799 activeStack = class_1799.EMPTY;
    private class_1268 activeHand = class_1268.field_5808;
    private int useTimeLeft;

    public class_1309(class_1937 world, double x, double y, double z, float health) {
        super(world, x, y, z);
        this.health = health;
    }

    public float method_6032() { return health; }
    public class_2960 lastDamageType() { return lastDamageType; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0f; }

    /**
     * Lowers the health by the amount and records the source's type; the entity dies at 0. A hit starts 20 ticks of
     * hurt immunity: in the first 10 of them a new hit deals only what it exceeds the last one by.
     */
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805()) return false;
        float dealt = amount;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            dealt = amount - lastDamageTaken;
        } else {
            field_6008 = 20;
        }
        lastDamageTaken = amount;
        lastDamageType = source.typeId();
        health = Math.max(0f, health - dealt);
        return true;
    }

    /** A living entity's part of a world tick: its hurt immunity wears off. */
    public void tick() {
        if (field_6008 > 0) field_6008--;
    }

    /**
     * Replaces any effect of the same kind, whereas Minecraft upgrades the existing one only where
     * the new one is stronger or longer.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    /** A mob holds nothing; the player answers from its inventory. */
    public class_1799 method_5998(class_1268 hand) { return class_1799.EMPTY; }

    public class_1268 method_6058() { return activeHand; }
    public boolean method_6115() { return !activeStack.method_7960(); }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && !method_6115()) {
            activeStack = stack;
            activeHand = hand;
            useTimeLeft = stack.method_7909().method_7881(stack);
        }
    }

    /** One tick of item use: usageTick with the ticks left, then finishUsing when they run out. */
    public void tickItemUse() {
        if (!method_6115()) return;
        if (method_5998(activeHand) != activeStack) {
            activeStack = class_1799.EMPTY;
            return;
        }
        activeStack.method_7909().method_7852(world, this, activeStack, useTimeLeft);
        if (--useTimeLeft == 0) {
            class_1799 stack = activeStack;
            activeStack = class_1799.EMPTY;
            // The returned stack is dropped here, whereas Minecraft puts it back into the hand.
            stack.method_7909().method_7861(stack, world, this);
        }
    }

    /** Releasing the use button: onStoppedUsing with the ticks left. */
    public void stopUsingItem() {
        if (!method_6115()) return;
        class_1799 stack = activeStack;
        activeStack = class_1799.EMPTY;
        stack.method_7909().method_7840(stack, world, this, useTimeLeft);
    }

    public void method_20236(class_1268 hand) {
        world.method_8486(method_23317(), method_23318(), method_23321(), ITEM_BREAK, class_3419.field_15248, 1f, 1f, false);
    }
}
