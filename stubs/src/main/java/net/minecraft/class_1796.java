// Stand-in for Minecraft 1.20.1's ItemCooldownManager (plain, written from the mod's calls): cooldowns that
// count down one per tick.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new LinkedHashMap<>();
    private int tick;

    public void method_7906(class_1792 item, int duration) { cooldowns.put(item, new int[]{tick, tick + duration}); }

    public boolean method_7904(class_1792 item) { return method_7905(item, 0f) > 0f; }

    /** The share of the cooldown still to run, 1 when just set and 0 when over. */
    public float method_7905(class_1792 item, float tickDelta) {
        int[] entry = cooldowns.get(item);
        if (entry == null) return 0f;
        float left = entry[1] - (tick + tickDelta);
        return Math.max(0f, Math.min(1f, left / (entry[1] - entry[0])));
    }

    /** Advances one tick and drops the cooldowns that are over. */
    public void update() {
        tick++;
        cooldowns.values().removeIf(entry -> entry[1] <= tick);
    }

    /** Ticks left for each item cooling down. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        cooldowns.forEach((item, entry) -> s.append(s.length() == 0 ? "" : ", ").append(item).append(" ").append(entry[1] - tick).append(" ticks"));
        return s.length() == 0 ? "none" : s.toString();
    }
}
