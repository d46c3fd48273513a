// Stand-in for Minecraft 1.20.1's World (plain, written from the mod's calls): block states stored by
// position over a flat world (stone up to y 62, grass at 63, air above), within the build limit y -64..319.
// A client view (isClient true) shows the blocks, time, random and rules of the server world it views.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class class_1937 {
    private static final int BOTTOM = -64;
    private static final int TOP = 320;

    public final boolean field_9236;
    public final class_5819 field_9229;
    private final class_1937 viewed;
    private final Map<class_2338, class_2680> blocks;
    private final Map<Long, Integer> topY;
    private final class_1928 rules;
    private final class_5455 registries;
    private final class_8109 damageSources;
    private long time;
    /** Sounds played in this world, counted by id. */
    public final Map<String, Integer> sounds = new TreeMap<>();

    /** A server world when viewed is null, else a client view of it. */
    public class_1937(class_1937 viewed) {
        this.viewed = viewed;
        this.field_9236 = viewed != null;
        this.field_9229 = viewed != null ? viewed.field_9229 : class_5819.method_43047();
        this.blocks = viewed != null ? viewed.blocks : new HashMap<>();
        this.topY = viewed != null ? viewed.topY : new HashMap<>();
        this.rules = viewed != null ? viewed.rules : new class_1928();
        this.registries = viewed != null ? viewed.registries : new class_5455();
        this.damageSources = new class_8109(registries);
    }

    private static class_2680 flat(int y) {
        return (y <= 62 ? class_2246.field_10340 : y == 63 ? class_2246.field_10219 : class_2246.field_10124).method_9564();
    }

    public boolean method_8608() { return field_9236; }
    public boolean method_24794(class_2338 pos) { return pos.method_10264() >= BOTTOM && pos.method_10264() < TOP; }
    public long method_8510() { return viewed != null ? viewed.method_8510() : time; }
    public class_5819 method_8409() { return field_9229; }
    public class_1928 method_8450() { return rules; }
    public class_5455 method_30349() { return registries; }
    public class_8109 getDamageSources() { return damageSources; }
    /** The stand-in has no block entities. */
    public Object method_8321(class_2338 pos) { return null; }

    /** One tick of world time. */
    public void tickTime() { time++; }

    public class_2680 method_8320(class_2338 pos) {
        if (!method_24794(pos)) return class_2246.field_10124.method_9564();
        class_2680 state = blocks.get(pos);
        return state != null ? state : flat(pos.method_10264());
    }

    /**
     * Flags are ignored, and setting a state the block already has still gives true; the real
     * World gives false then.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_24794(pos)) return false;
        class_2338 key = pos.toImmutable();
        if (state == flat(pos.method_10264())) blocks.remove(key);
        else blocks.put(key, state);
        topY.remove(column(pos.method_10263(), pos.method_10260()));
        return true;
    }

    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    /** One above the topmost non-air block of the column (the bottom when it is all air). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return topY.computeIfAbsent(column(x, z), c -> {
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int y = TOP - 1; y >= BOTTOM; y--) {
                if (!method_8320(pos.method_10103(x, y, z)).method_26215()) return y + 1;
            }
            return BOTTOM;
        });
    }

    /**
     * Walks the blocks from start to end and answers the first solid one, or a miss at the end; the mod's raycasts
     * pass through fluids.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 s = context.start;
        class_243 d = context.end.method_1020(s);
        int[] block = {class_3532.method_15357(s.field_1352), class_3532.method_15357(s.field_1351), class_3532.method_15357(s.field_1350)};
        double[] start = {s.field_1352, s.field_1351, s.field_1350};
        double[] dir = {d.field_1352, d.field_1351, d.field_1350};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = dir[i] > 0 ? 1 : dir[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir[i]);
            next[i] = step[i] > 0 ? (block[i] + 1 - start[i]) * delta[i] : step[i] < 0 ? (start[i] - block[i]) * delta[i] : Double.POSITIVE_INFINITY;
        }
        double t = 0;
        while (t <= 1.0) {
            class_2338 pos = new class_2338(block[0], block[1], block[2]);
            // Only full solid blocks stop the ray; the context's shape and fluid modes are
            // ignored, unlike the real raycast.
            if (method_8320(pos).method_26225()) {
                return new class_3965(s.method_1019(d.method_1021(t)), pos, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            block[axis] += step[axis];
        }
        return new class_3965(context.end, class_2338.method_49638(context.end), true);
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        sounds.merge(sound.id(), 1, Integer::sum);
    }

    /** The blocks that differ from the flat world, counted by block. */
    public Map<String, Integer> changedBlocks() {
        Map<String, Integer> counts = new TreeMap<>();
        blocks.values().forEach(state -> counts.merge(state.toString(), 1, Integer::sum));
        return counts;
    }
}
