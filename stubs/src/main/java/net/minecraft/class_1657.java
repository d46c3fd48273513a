// Stand-in for Minecraft 1.20.1's PlayerEntity (plain, written from the mod's calls): a hotbar, eyes 1.62
// above the feet, item cooldowns and the messages sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private final class_1796 cooldowns = new class_1796();
    public final List<String> messages = new ArrayList<>();

    public class_1657(class_1937 world, double x, double y, double z) { super(world, x, y, z, 20f); }

    public class_1661 method_31548() { return inventory; }
    public class_1796 method_7357() { return cooldowns; }
    public float method_5751() { return 1.62f; }
    public class_243 method_33571() { return pos.method_1031(0, method_5751(), 0); }

    @Override
    public class_1799 method_5998(class_1268 hand) { return inventory.method_5438(inventory.field_7545); }

    /** Keeps the message; an overlay message goes to the action bar. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add((overlay ? "[action bar] " : "") + message.getString());
    }

    /** A melee hit: the held sword's attack damage (1 bare-handed), then the item's postHit. */
    public void attack(class_1309 target) {
        class_1799 stack = method_5998(class_1268.field_5808);
        // Other items deal 1 here, whereas Minecraft takes damage from attributes, scaled by the
        // attack cooldown.
        float damage = stack.method_7909() instanceof class_1829 sword ? sword.getAttackDamage() : 1f;
        target.method_5643(method_48923().method_48802(this), damage);
        if (!stack.method_7960()) stack.method_7909().method_7873(stack, target, this);
    }

    /** The player's part of a world tick: hurt immunity, item use, then the cooldowns. */
    @Override
    public void tick() {
        super.tick();
        tickItemUse();
        cooldowns.update();
    }
}
