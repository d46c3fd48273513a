/*
 * Adds bonus damage on hit that grows with a kill count kept in the stack's compound, and on use
 * casts an 80-block ray and starts a timed frost field at the block it hits. Each field is a
 * FrostField in the per-world ACTIVE list; tickFrost first resets the per-world particle budgets,
 * then advances every field and drops those whose tick returns false. Over T_TOTAL ticks a field
 * raises spikes, freezes the ground and nearby entities, and emits particles and sounds, then
 * reverts its changes in revert. Block writes happen only while the BLEACH_WORLD_DAMAGE gamerule
 * is on, and each one is recorded in the field's sets so revert can undo it. All particles go
 * through spawn, which enforces a decaying per-world live estimate before Budget's per-tick limit.
 */
package ixvavik.item;

import ixvavik.CelestialSwords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Every field of the item is static, so the instance holds no mutable state; per-use state lives
 * in FrostField objects kept in the per-world ACTIVE map.
 */
public class SnowGlacialItem extends class_1829 {
    // Absorção de dano por abate
    private static final UUID BONUS_DAMAGE_UUID = UUID.fromString("8e8d1a4c-bf3a-4f21-83d5-1a74d0efb9f2");
    /**
     * One integer entry, read by getKillCount and written by setKillCount, so the hit handler and
     * the tooltip see the same count.
     */
    private static final String KILLS_KEY = "AbsorbKills";
    private static final int KILLS_PER_BONUS = 5;           // a cada 5 abates +1
    private static final double BONUS_PER_STEP = 1.0;       // +1 de dano por passo
    private static final double BONUS_CAP = 10.0;           // teto de +10 dano

    /**
     * Reads from the compound that method_7948 returns, the same one setKillCount writes to.
     */
    private static int getKillCount(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        return nbt.method_10550(KILLS_KEY);
    }
    /**
     * Negative values are stored as 0; for example, setKillCount(stack, -3) writes 0.
     */
    private static void setKillCount(class_1799 stack, int value) {
        class_2487 nbt = stack.method_7948();
        nbt.method_10569(KILLS_KEY, Math.max(0, value));
    }
    /**
     * Negative deltas add nothing. A sum past Integer.MAX_VALUE wraps negative, and setKillCount
     * then stores it as 0.
     */
    private static void incrementKills(class_1799 stack, int delta) {
        setKillCount(stack, getKillCount(stack) + Math.max(0, delta));
    }
    /**
     * The bonus is whole steps of 5 kills, capped. For example, 23 kills gives floor(4.6) = 4, so
     * +4.0, and 57 kills gives 11 steps, capped to +10.0. The cap is first reached at 50 kills.
     */
    private static double computeBonus(class_1799 stack) {
        int kills = getKillCount(stack);
        double steps = Math.floor(kills / (double)KILLS_PER_BONUS);
        return Math.min(BONUS_CAP, steps * BONUS_PER_STEP);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // The normal hit runs first, and its return value is passed back unchanged whatever the
        // bonus does.
        boolean result = super.method_7873(stack, target, attacker);
        // Runs only when field_9236 is false, the same guard method_7836 checks before casting the
        // world to class_3218.
        if (!attacker.method_37908().field_9236) {
            double bonus = computeBonus(stack);
            // With fewer than 5 kills the bonus is 0.0, so no second damage call is made.
            if (bonus > 0.0) {
                // The normal hit's hurt immunity is cleared, so the bonus is not absorbed by it.
                target.field_6008 = 0;
                // A player attacker supplies the source from method_48802 and any other attacker
                // from method_48812. In both cases the bonus lands as a separate method_5643 call
                // with the bonus cast to float.
                if (attacker instanceof class_1657 player) {
                    target.method_5643(player.method_48923().method_48802(player), (float) bonus);
                } else {
                    target.method_5643(attacker.method_48923().method_48812(attacker), (float) bonus);
                }
            }
            // Checked after both the normal hit and the bonus, so a target finished off by the
            // bonus alone still counts. At most one kill is added per call.
            if (!target.method_5805() || target.method_6032() <= 0.0F) {
                incrementKills(stack, 1);
            }
        }
        return result;
    }

    /**
     * Every sound in this file goes through this wrapper, which always passes false as the last
     * argument of method_8486.
     */
    private static void playSoundAt(class_1937 world, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        world.method_8486(x, y, z, sound, category, volume, pitch, false);
    }

    // ===== Spawn guardrails (soft caps) =====
    private static final Map<class_3218, Long> SG_ALIVE = new WeakHashMap<>();
    /**
     * Per-world time of the last accepted spawn request at or above SG_MAJOR_THRESHOLD. Kept
     * weakly, like SG_ALIVE.
     */
    private static final Map<class_3218, Long> SG_LAST_MAJOR = new WeakHashMap<>();
    /**
     * Roughly 1/80 of the live estimate drains each time sgBeginTick runs.
     */
    private static final int SG_AVG_LIFETIME_TICKS = 80;
    private static final int SG_MAJOR_THRESHOLD = 9000;
    /**
     * Once the estimate reaches this value, spawn drops every request until sgBeginTick drains it
     * back below.
     */
    private static final long SG_GLOBAL_ALIVE_SOFT = 200_000;

    /**
     * The estimate decays by est/80, with a floor of 1. For example, 8,000 becomes 7,900, while 40
     * drops by the floor of 1 to 39, so small estimates still reach 0.
     */
    private static void sgBeginTick(class_3218 world) {
        long est = SG_ALIVE.getOrDefault(world, 0L);
        est = Math.max(0, est - Math.max(1, est / SG_AVG_LIFETIME_TICKS));
        SG_ALIVE.put(world, est);
    }

    /**
     * The gates run in this order: non-positive counts, the live-estimate cap, then a spacing rule
     * for large requests. Only after all three does Budget apply its per-tick limit.
     */
    private static void spawn(
        class_3218 world,
        class_2394 effect,
        double x, double y, double z,
        int count,
        double dx, double dy, double dz,
        double speed
    ) {
        if (count <= 0) return;
        long alive = SG_ALIVE.getOrDefault(world, 0L);
        if (alive >= SG_GLOBAL_ALIVE_SOFT) return;
        // A request of 9,000 or more passes only if at least 2 time units have passed since the
        // last one. For example, a major request at time 100 blocks another at 101 but allows one
        // at 102.
        if (count >= SG_MAJOR_THRESHOLD) {
            long now = world.method_8510();
            // The default of -100,000 lets a world's first large request through whenever
            // method_8510 returns more than -99,998.
            long last = SG_LAST_MAJOR.getOrDefault(world, -100_000L);
            if (now - last < 2) return;
            SG_LAST_MAJOR.put(world, now);
        }
        Budget.spawn(world, effect, x, y, z, count, dx, dy, dz, speed);
        // Adds the full requested count even when Budget emitted fewer, and clamps the estimate at
        // 300,000, which is 100,000 above the soft cap.
        SG_ALIVE.put(world, Math.min(SG_GLOBAL_ALIVE_SOFT + 100_000, alive + Math.max(0, count)));
    }

    /**
     * The only place where Budget counters reset and fields advance. Both budget resets run even
     * when the world has no fields, and any error from them is swallowed so fields still tick.
     */
    public static void tickFrost(class_3218 world) {
        try { Budget.beginTick(world); sgBeginTick(world); } catch (Throwable ignored) {}
        List<FrostField> list = ACTIVE.get(world);
        if (list == null || list.isEmpty()) return;
        Iterator<FrostField> it = list.iterator();
        while (it.hasNext()) {
            var f = it.next();
            // Removal goes through the iterator so the list can shrink during the walk; a false
            // return from tick means the field has already reverted.
            if (!f.tick(world)) it.remove();
        }
    }

    // ===== Glacial Stomp field =====
    private static class FrostField {
        /**
         * Block-centred point from the ray hit; every ring, scan and distance check in the field
         * is measured from it.
         */
        final class_243 center;
        /**
         * Incremented once per tick call, with or without players nearby, so expiry depends only
         * on the number of calls.
         */
        int age;
        final Random rand = new Random();
        /**
         * Original states keyed by position. Each insert checks containsKey first, so the first
         * state seen is the one revert restores. Entries are recorded even when the gamerule
         * blocks the write.
         */
        final Map<class_2338, class_2680> replaced = new HashMap<>();
        /**
         * Column bases that revert scans upward; as a set, repeated adds of the same base have no
         * effect.
         */
        final Set<class_2338> spikes = new HashSet<>();
        /**
         * Holds only positions where method_8652 reported success, so revert removes nothing in
         * fields that ran without world damage.
         */
        final Set<class_2338> placed = new HashSet<>();
        /**
         * Horizontal reach of freezeAura and frostSurface, and the bound of the frostSurface grid.
         */
        final double radius = 9.0;

        FrostField(class_243 c) { this.center = c; this.age = 0; }

        /**
         * Returns true while the field should stay. If the first call finds no player within
         * range, age moves past 0 and onStart never runs for this field.
         */
        boolean tick(class_3218 world) {
            // Otimização: processar apenas se houver jogadores próximos (600 blocos)
            boolean hasAudience = !world.method_18766(p -> p.method_5707(center) <= 600 * 600).isEmpty();
            // With no player within 600 blocks, time still passes but nothing is placed or
            // spawned. When the field expires this way, its blocks are still reverted.
            if (!hasAudience) { age++; if (age < T_TOTAL) return true; revert(world); return false; }
            // t holds the age before this call's increment, so the phase checks see 0 on the first
            // call with an audience.
            int t = age;
            // Início: varredura inicial leve
            if (t == 0) onStart(world);

            spawnSnowfall(world);

            // Fase 1: pico de gelo que "brota do chão" rapidamente
            if (t < T_SPIKE_RISE) {
                // tNorm runs from 0.0 to 0.95 across the 20 rise ticks. At t = 10 it is 0.5, so
                // the central pillar targets ceil(26 × 0.5) = 13 levels; at t = 19 it targets
                // ceil(24.7) = 25, so 26 is never reached.
                float tNorm = (float)t / T_SPIKE_RISE;
                eruptIceSpikes(world, tNorm);
            }

            // Fase 2: área congelada logo após
            if (t < T_FREEZE) {
                // Runs for t = 0 to 99, so the last 60 ticks carry only snowfall and sounds.
                // Pulses fall on t = 0, 12, …, 96, nine in all.
                freezeAura(world);
                frostSurface(world, t);
                if ((age % 12) == 0) pulse(world);
            }

            // Sons durante a simulação (apenas periodicamente)
            if (age % 6 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14946, class_3419.field_15248, 0.35f, 1.9f);
            if (age % 8 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15060, class_3419.field_15248, 0.4f, 1.2f);
            if (age % 10 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_26980, class_3419.field_15248, 0.55f, 1.7f);
            if (age % 16 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14583, class_3419.field_15248, 0.6f, 1.35f);
            if (age % 20 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15071, class_3419.field_15248, 0.35f, 2.0f);

            age++;
            // Revert runs on the same call that reaches T_TOTAL, before the field is dropped, so
            // no recorded change outlives the field.
            if (age >= T_TOTAL) { revert(world); return false; }
            return true;
        }

        /**
         * Players are selected by squared distance, so 256 × 256 means 256 blocks. The payload is
         * three doubles for the centre, then the int T_TOTAL, then the byte 2, and a reader must
         * take them in that order.
         */
        private void onStart(class_3218 world) {
            // Notice the player about the sequence
            for (var p : world.method_18456()) {
                if (p.method_5707(center) <= 256 * 256) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.writeDouble(center.field_1352); buf.writeDouble(center.field_1351); buf.writeDouble(center.field_1350);
                    buf.writeInt(T_TOTAL);
                    int id = 2; // frost
                    buf.writeByte(id);
                    ServerPlayNetworking.send(p, new class_2960(CelestialSwords.MOD_ID, "sequence_start"), buf);
                }
            }
            // Long sonic swell + chilling tones
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15081, class_3419.field_15248, 0.95f, 0.55f);
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14632, class_3419.field_15248, 0.8f, 1.45f);
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14945, class_3419.field_15248, 0.8f, 1.3f);
            // One pass requests 140 + 70 + 20 + 13 = 243 particles on the 2.4-block ring: every
            // point, even points, multiples of 7 and multiples of 11 up to 132.
            int steps = 140; double y = center.field_1351;
            for (int i = 0; i < steps; i++) {
                double ang = (Math.PI * 2.0 * i) / steps;
                double r = 2.4;
                double px = center.field_1352 + r * Math.cos(ang);
                double pz = center.field_1350 + r * Math.sin(ang);
                spawn(world, class_2398.field_28013, px, y, pz, 1, 0.025 * Math.cos(ang), 0.02, 0.025 * Math.sin(ang), 0.0);
                if ((i & 1) == 0) spawn(world, class_2398.field_11204, px, y + 0.05, pz, 1, 0.0, 0.01, 0.0, 0.0);
                if (i % 7 == 0) spawn(world, class_2398.field_11207, px, y + 0.1, pz, 1, 0.0, 0.0, 0.0, 0.03);
                if (i % 11 == 0) spawn(world, class_2398.field_28013, px, y + 0.25, pz, 1, 0.0, 0.06, 0.0, 0.0);
            }
            // splash with block particles
            for (int j = 0; j < 20; j++) {
                double ang = (Math.PI * 2.0 * j) / 20.0;
                // Alternates radius 1.2 and 1.8 between neighbouring points, and each of the 20
                // points requests 6 block particles.
                double rad = 1.2 + (j % 2) * 0.6;
                double sx = center.field_1352 + rad * Math.cos(ang);
                double sz = center.field_1350 + rad * Math.sin(ang);
                spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10225.method_9564()), sx, y + 0.1, sz, 6, 0.08 * Math.cos(ang), 0.18, 0.08 * Math.sin(ang), 0.0);
            }
        }

        /**
         * With bands = 1 only b = 0 runs, so every band term is zero. That leaves 100 points on a
         * ring of radius 8.1, one block above the centre, turning 0.04 rad per tick and bobbing
         * ±0.2 in height.
         */
        private void spawnSnowfall(class_3218 world) {
            int bands = 1;
            int samples = 100;
            double baseR = 8.1;
            double bandH = 0.0;
            double rot = age * 0.04;
            for (int b = 0; b < bands; b++) {
                double r = baseR * (1.0 - b * 0.2);
                double y = center.field_1351 + 1.0 + b * bandH;
                for (int i = 0; i < samples; i++) {
                    double a = (Math.PI * 2.0 * i) / samples + rot + b * 0.3;
                    double px = center.field_1352 + r * Math.cos(a);
                    double pz = center.field_1350 + r * Math.sin(a);
                    double py = y + 0.2 * Math.sin((i + age) * 0.1 + b);
                    // The drift for each point comes from the normalized vector
                    // center.method_1023(px, py, pz).method_1029(), scaled differently per
                    // particle kind below.
                    class_243 to = center.method_1023(px, py, pz).method_1029();
                    spawn(world, class_2398.field_28013, px, py, pz, 1, to.field_1352 * 0.12, -0.18 + to.field_1351 * 0.05, to.field_1350 * 0.12, 0.0);
                    // These three index tests give extra particles at about 1 point in 8, 1 in 13
                    // and 1 in 19, and age shifts which points they land on from tick to tick.
                    if (((i + b + age) & 7) == 0) spawn(world, class_2398.field_11204, px, py, pz, 1, to.field_1352 * 0.05, -0.08, to.field_1350 * 0.05, 0.0);
                    if (((i + b + age) % 13) == 0) spawn(world, class_2398.field_11207, px, py + 0.15, pz, 1, 0.0, 0.0, 0.0, 0.02);
                    if (((i + age) % 19) == 0) spawn(world, class_2398.field_11215, px, py + 0.05, pz, 1, 0.0, -0.02, 0.0, 0.0);
                }
            }
        }

        /**
         * Runs only during the first 20 ticks. The gamerule is read fresh on each call, and
         * particles are spawned even when it is off, so spikes still show without any block being
         * written.
         */
        private void eruptIceSpikes(class_3218 world, float tNorm) {
            // Ativa danos ao mundo conforme gamerule
            boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);

            // Pico central primeiro
            int centerX = class_3532.method_15357(center.field_1352);
            int centerZ = class_3532.method_15357(center.field_1350);
            int startY = class_3532.method_15357(center.field_1351);

            // Encontrar superfície sólida sob o centro (procurar de cima para baixo) e estável
            class_2338 pillarBase = null;
            // Scans down up to 24 blocks from floor(center.y) for the first block that is not air
            // and has empty fluid. The hit block itself is usually found at yy = 0; for example, a
            // hit at y = 64 puts the pillar base at y = 65.
            for (int yy = 0; yy < 24; yy++) {
                class_2338 gp = new class_2338(centerX, startY - yy, centerZ);
                class_2680 gstate = world.method_8320(gp);
                if (!gstate.method_26215() && gstate.method_26227().method_15769()) {
                    pillarBase = gp.method_10084();
                    break;
                }
            }
            if (pillarBase != null) {
                int maxH = 26;
                int riseH = Math.max(1, (int)Math.ceil(maxH * tNorm));
                // Exigir suporte estável por baixo do primeiro bloco do pilar
                class_2338 below = pillarBase.method_10074();
                if (!world.method_8320(below).method_26215()) {
                    // Rescans from the base every tick. Levels already filled are skipped by the
                    // air test, so each call adds only the new levels up to riseH. Without world
                    // damage every level stays air, and particles repeat for all of them.
                    for (int yy = 0; yy < riseH; yy++) {
                        class_2338 p = pillarBase.method_10086(yy);
                        if (!world.method_24794(p)) break;
                        class_2680 st = world.method_8320(p);
                        if (st.method_26215()) {
                            // yy > 15.6 means levels 16 and up, where 1 in 4 blocks is
                            // field_10384; every other level is a coin flip between the other two
                            // kinds.
                            class_2680 ice = (yy > maxH * 0.6 && rand.nextInt(4) == 0) ? class_2246.field_10384.method_9564()
                                    : (rand.nextBoolean() ? class_2246.field_10225.method_9564() : class_2246.field_10295.method_9564());
                            if (worldDamage && world.method_8652(p, ice, 3)) placed.add(p);
                            // partículas durante crescimento
                            spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10295.method_9564()), p.method_10263() + 0.5, p.method_10264() + 0.2, p.method_10260() + 0.5, 3, 0.05, 0.08, 0.05, 0.0);
                            // (yy & 2) == 0 holds for levels 0, 1, 4, 5, 8, 9 and so on, so about
                            // half the levels get the extra particle.
                            if ((yy & 2) == 0) spawn(world, class_2398.field_11204, p.method_10263() + 0.5, p.method_10264() + 0.6, p.method_10260() + 0.5, 1, 0.06, 0.02, 0.06, 0.0);
                        }
                    }
                    // espessura do tronco central (5x5)
                    int thickR = 2;
                    // Adds 24 columns around the centre for a 5×5 trunk. Each column uses the
                    // pillar base's height and its own support test rather than its own ground
                    // search.
                    for (int dx = -thickR; dx <= thickR; dx++) {
                        for (int dz = -thickR; dz <= thickR; dz++) {
                            class_2338 offBase = pillarBase.method_10069(dx, 0, dz);
                            if (dx == 0 && dz == 0) continue; // já foi com base principal
                            class_2338 belowOff = offBase.method_10074();
                            if (world.method_8320(belowOff).method_26215()) continue; // exigir suporte
                            for (int yy = 0; yy < riseH; yy++) {
                                class_2338 p = offBase.method_10086(yy);
                                if (!world.method_24794(p)) break;
                                class_2680 st = world.method_8320(p);
                                if (st.method_26215()) {
                                    class_2680 ice = (yy > maxH * 0.6 && rand.nextInt(4) == 0) ? class_2246.field_10384.method_9564()
                                            : (rand.nextBoolean() ? class_2246.field_10225.method_9564() : class_2246.field_10295.method_9564());
                                    if (worldDamage && world.method_8652(p, ice, 3)) placed.add(p);
                                    spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10295.method_9564()), p.method_10263() + 0.5, p.method_10264() + 0.2, p.method_10260() + 0.5, 2, 0.04, 0.06, 0.04, 0.0);
                                    if ((yy & 2) == 0) spawn(world, class_2398.field_11204, p.method_10263() + 0.5, p.method_10264() + 0.6, p.method_10260() + 0.5, 1, 0.08, 0.02, 0.08, 0.0);
                                }
                            }
                            // Recorded even when nothing was placed. Revert tolerates this because
                            // it only clears the ice it placed.
                            spikes.add(offBase);
                        }
                    }
                    spikes.add(pillarBase);
                }
            }

            // Anéis exteriores
            int rings = 2;
            int perRing = 14;
            for (int rIdx = 0; rIdx < rings; rIdx++) {
                // Two rings, at radius 2.5 and 4.7 with 14 points each; the second is turned 0.3
                // rad.
                double R = 2.5 + rIdx * 2.2;
                for (int i = 0; i < perRing; i++) {
                    double ang = (Math.PI * 2.0 * i) / perRing + rIdx * 0.3;
                    int bx = class_3532.method_15357(center.field_1352 + R * Math.cos(ang));
                    int bz = class_3532.method_15357(center.field_1350 + R * Math.sin(ang));
                    int sY = class_3532.method_15357(center.field_1351);
                    // localizar chão
                    class_2338 base = null;
                    // Once a spike block sits at or below floor(center.y), a later scan can find
                    // it as ground, so the next spike starts on top of it.
                    for (int yy = 0; yy < 16; yy++) {
                        class_2338 gp = new class_2338(bx, sY - yy, bz);
                        class_2680 gstate = world.method_8320(gp);
                        if (!gstate.method_26215() && gstate.method_26227().method_15769()) { base = gp.method_10084(); break; }
                    }
                    if (base == null) continue;
                    // exigir suporte
                    class_2338 below = base.method_10074();
                    if (world.method_8320(below).method_26215()) continue;
                    // base está vazia?
                    if (!world.method_8320(base).method_26215()) continue;

                    // The height is redrawn as 3 to 5 on every call, so the target for a spot can
                    // change between ticks.
                    int h = 3 + rand.nextInt(3);
                    int riseH = Math.max(1, (int)Math.ceil(h * tNorm));
                    for (int yy = 0; yy < riseH; yy++) {
                        class_2338 p = base.method_10086(yy);
                        if (!world.method_24794(p)) break;
                        class_2680 st = world.method_8320(p);
                        if (st.method_26215()) {
                            // 1 in 6 blocks is field_10384. Otherwise level 0 is always
                            // field_10225, and higher levels flip a coin between field_10225 and
                            // field_10295.
                            if (worldDamage && world.method_8652(p, rand.nextInt(6) == 0 ? class_2246.field_10384.method_9564() : ((yy == 0 || rand.nextBoolean()) ? class_2246.field_10225.method_9564() : class_2246.field_10295.method_9564()), 3)) placed.add(p);
                            spikes.add(base);
                            spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10295.method_9564()), p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5, 2, 0.02, 0.02, 0.02, 0.0);
                        }
                    }
                }
            }

            // Dispersão aleatória de espículas menores em todo o campo para evitar aparência de circulares
            // 10 tentativas por tick enquanto sobe
            for (int k = 0; k < 10; k++) {
                // Ten random spots per tick, up to 7 blocks out, with heights of 2 to 4 scaled by
                // tNorm.
                double rr = rand.nextDouble() * 7.0; // até ~7 blocos
                double ang = rand.nextDouble() * Math.PI * 2.0;
                int bx = class_3532.method_15357(center.field_1352 + rr * Math.cos(ang));
                int bz = class_3532.method_15357(center.field_1350 + rr * Math.sin(ang));
                int sY = class_3532.method_15357(center.field_1351);
                class_2338 base = null;
                for (int yy = 0; yy < 16; yy++) {
                    class_2338 gp = new class_2338(bx, sY - yy, bz);
                    class_2680 gstate = world.method_8320(gp);
                    if (!gstate.method_26215() && gstate.method_26227().method_15769()) { base = gp.method_10084(); break; }
                }
                if (base == null) continue;
                class_2338 below = base.method_10074();
                if (world.method_8320(below).method_26215()) continue;
                if (!world.method_8320(base).method_26215()) continue;
                int h = 2 + rand.nextInt(3);
                int riseH = Math.max(1, (int)Math.ceil(h * tNorm));
                for (int yy = 0; yy < riseH; yy++) {
                    class_2338 p = base.method_10086(yy);
                    if (!world.method_24794(p)) break;
                    class_2680 st = world.method_8320(p);
                    if (st.method_26215()) {
                        if (worldDamage && world.method_8652(p, rand.nextInt(6) == 0 ? class_2246.field_10384.method_9564() : ((yy == 0 || rand.nextBoolean()) ? class_2246.field_10225.method_9564() : class_2246.field_10295.method_9564()), 3)) placed.add(p);
                        spikes.add(base);
                        spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10295.method_9564()), p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5, 2, 0.02, 0.02, 0.02, 0.0);
                    }
                }
            }
        }

        /**
         * Three rings of radius 1.5, 3.5 and 5.5 with 42, 54 and 66 points, 162 block-particle
         * requests in all. The rings alternate block type and turn 0.05 rad per age step.
         */
        private void pulse(class_3218 world) {
            int rings = 3;
            for (int r = 0; r < rings; r++) {
                double R = 1.5 + r * 2.0; // expands outward
                int steps = 42 + r * 12;
                for (int i = 0; i < steps; i++) {
                    double ang = (Math.PI * 2.0 * i) / steps + age * 0.05 + r * 0.2;
                    double px = center.field_1352 + R * Math.cos(ang);
                    double pz = center.field_1350 + R * Math.sin(ang);
                    double py = center.field_1351 + 0.05 + 0.03 * Math.sin(ang * 3);
                    spawn(world, new class_2388(class_2398.field_11217, (r % 2 == 0 ? class_2246.field_10225 : class_2246.field_10295).method_9564()), px, py, pz, 1, 0.02 * Math.cos(ang), 0.06, 0.02 * Math.sin(ang), 0.0);
                    if ((i & 3) == 0) spawn(world, class_2398.field_28013, px, py + 0.1, pz, 1, 0.0, 0.02, 0.0, 0.0);
                    if (i % 9 == 0) spawn(world, class_2398.field_11204, px, py, pz, 1, 0.03 * Math.cos(ang), 0.02, 0.03 * Math.sin(ang), 0.0);
                }
            }
            // Sharp crackle
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15081, class_3419.field_15248, 0.5f, 1.8f);
        }

        private void freezeAura(class_3218 world) {
            // An 18 × 8 × 18 box around the centre, 2 below and 6 above. The loop then keeps only
            // entities whose 3D distance is at most radius.
            class_238 aabb = new class_238(center.field_1352 - radius, center.field_1351 - 2, center.field_1350 - radius, center.field_1352 + radius, center.field_1351 + 6, center.field_1350 + radius);
            List<class_1309> list = world.method_18467(class_1309.class, aabb);
            for (class_1309 entity : list) {
                double d = entity.method_19538().method_1022(center);
                if (d > radius) continue;
                // Within 3 blocks the first effect gets amplifier 3, otherwise 2. Both 60-tick
                // effects are reapplied on every freeze-phase tick.
                int amp = d < 3.0 ? 3 : 2;
                entity.method_6092(new class_1293(class_1294.field_5909, 60, amp, true, true));
                entity.method_6092(new class_1293(class_1294.field_5901, 60, 1, true, true));
                // Slight chip when just entered spikes
                if (age < 6 && d < 2.5) {
                    class_6880.class_6883<class_8110> entry = world.method_30349().method_30530(class_7924.field_42534)
                            .method_40264(FROST_BURST_DAMAGE).orElseThrow();
                    entity.method_5643(new class_1282(entry), 4.0f);
                }
            }
        }

        private void frostSurface(class_3218 world, int tick) {
            // Ativa mudanças no mundo conforme gamerule
            boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);
            // Spread quickly every 3 ticks
            if ((tick % 3) != 0) return;
            // Runs on t = 0, 3, …, 99, which is 34 passes. The 3-block grid over −9 to 9 has 49
            // points, and 29 of them pass the radius test; for example, (9, 3) at 9.49 fails while
            // (6, 6) at 8.49 passes.
            int step = 3;
            int R = (int)Math.ceil(radius);
            for (int dx = -R; dx <= R; dx += step) {
                for (int dz = -R; dz <= R; dz += step) {
                    double rr = Math.sqrt(dx*dx + dz*dz);
                    if (rr > radius) continue;
                    int x = class_3532.method_15357(center.field_1352) + dx;
                    int z = class_3532.method_15357(center.field_1350) + dz;
                    int startY = class_3532.method_15357(center.field_1351);
                    // Find ground below shallow
                    class_2338 ground = null;
                    // Unlike the spike scans, this one starts one block below floor(center.y) and
                    // accepts the first block that is not air, even one holding fluid.
                    for (int yy = 0; yy < 16; yy++) {
                        class_2338 gp = new class_2338(x, startY - 1 - yy, z);
                        class_2680 gstate = world.method_8320(gp);
                        if (!gstate.method_26215()) { ground = gp; break; }
                    }
                    if (ground == null) continue;
                    class_2338 topPos = ground.method_10084();
                    class_2680 gs = world.method_8320(ground);
                    class_2680 ts = world.method_8320(topPos);

                    // Se o chão contiver fluido, converte o próprio bloco
                    if (gs.method_26227() != null && !gs.method_26227().method_15769()) {
                        if (!replaced.containsKey(ground)) replaced.put(ground, gs);
                        if (worldDamage) world.method_8652(ground, class_2246.field_10295.method_9564(), 3);
                        spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10295.method_9564()), x + 0.5, topPos.method_10264(), z + 0.5, 1, 0.0, 0.02, 0.0, 0.0);
                    } else if (ts.method_26215() && gs.method_26225()) {
                        // Caso contrário, coloca neve acima de um chão sólido
                        if (!replaced.containsKey(topPos)) replaced.put(topPos, ts);
                        if (worldDamage) world.method_8652(topPos, class_2246.field_10477.method_9564(), 3);
                        spawn(world, class_2398.field_28013, x + 0.5, topPos.method_10264() + 0.8, z + 0.5, 2, 0.02, 0.02, 0.02, 0.0);
                    } else {
                        // Somente transforme o terreno com baixa probabilidade para não congelar tudo de uma vez
                        if (rand.nextInt(36) == 0 && !gs.method_26215() && world.method_8321(ground) == null) {
                            if (!replaced.containsKey(ground)) replaced.put(ground, gs);
                            if (worldDamage) world.method_8652(ground, class_2246.field_10110.method_9564(), 3);
                            spawn(world, new class_2388(class_2398.field_11217, class_2246.field_10110.method_9564()), x + 0.5, ground.method_10264() - 0.2, z + 0.5, 3, 0.04, 0.02, 0.04, 0.0);
                        }
                    }
                }
            }
        }

        /**
         * Clears placed spikes first, then restores recorded states, then lays the snow circle.
         * Running the circle last means the restore step cannot undo it.
         */
        private void revert(class_3218 world) {
            // Remove spikes (restore air where spike matches)
            for (class_2338 base : spikes) {
                // Clears the ice it placed up to 40 blocks above each base; other blocks are passed
                // over. Scanning stops at the first air block only within the lowest 6 blocks; above
                // that it keeps looking.
                for (int yy = 0; yy < 40; yy++) {
                    class_2338 p = base.method_10086(yy);
                    var st = world.method_8320(p);
                    if (st.method_27852(class_2246.field_10225) || st.method_27852(class_2246.field_10295) || st.method_27852(class_2246.field_10384)) {
                        if (placed.contains(p)) world.method_8652(p, class_2246.field_10124.method_9564(), 3);
                    } else if (yy > 5 || !st.method_26215()) {
                        // acima da base: continua procurando
                    } else break;
                }
            }
            // Revert blocks to original where they match what we placed, preservando neve próxima ao centro
            for (var e : replaced.entrySet()) {
                class_2338 pos = e.getKey();
                class_2680 prev = e.getValue();
                var now = world.method_8320(pos);
                double dx = (pos.method_10263() + 0.5) - center.field_1352;
                double dz = (pos.method_10260() + 0.5) - center.field_1350;
                double dist = Math.sqrt(dx*dx + dz*dz);
                // Distance is measured from the block's centre, and the field's centre is itself a
                // block centre. So snow exactly 6 blocks out is kept, and at 7 it is restored.
                boolean keepSnow = now.method_27852(class_2246.field_10477) && dist <= 6.0; // preserva neve próxima ao centro
                // A position is restored only if it still holds one of the placed block types, or
                // the water that melted ice leaves. Snow within 6 blocks of the centre is kept.
                if (!keepSnow && (now.method_27852(class_2246.field_10295) || now.method_27852(class_2246.field_10110) || now.method_27852(class_2246.field_10477) || now.method_27852(class_2246.field_10384) || now.method_27852(class_2246.field_10225) || now.method_27852(class_2246.field_10382))) {
                    world.method_8652(pos, prev, 3);
                }
            }
            // Deixa uma marca permanente: garante um círculo de neve ao redor do centro
            if (world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) {
                int cx = class_3532.method_15357(center.field_1352);
                int cz = class_3532.method_15357(center.field_1350);
                int cy = class_3532.method_15357(center.field_1351);
                int rFinal = 5; // raio da neve estável
                for (int dx = -rFinal; dx <= rFinal; dx++) {
                    for (int dz = -rFinal; dz <= rFinal; dz++) {
                        double dist = Math.sqrt(dx*dx + dz*dz);
                        // Radius 5.2 keeps 89 columns; for example, (5, 1) at 5.10 is in and (4,
                        // 4) at 5.66 is out.
                        if (dist > rFinal + 0.2) continue;
                        int x = cx + dx, z = cz + dz;
                        // localizar chão
                        class_2338 ground = null;
                        for (int yy = 0; yy < 16; yy++) {
                            class_2338 gp = new class_2338(x, cy - 1 - yy, z);
                            var st = world.method_8320(gp);
                            // Unlike frostSurface, this scan skips fluid-holding blocks when
                            // looking for ground.
                            if (!st.method_26215() && st.method_26227().method_15769()) { ground = gp; break; }
                        }
                        if (ground == null) continue;
                        class_2338 top = ground.method_10084();
                        var gsNow = world.method_8320(ground);
                        var tsNow = world.method_8320(top);
                        if (tsNow.method_26215() && gsNow.method_26225()) {
                            world.method_8652(top, class_2246.field_10477.method_9564(), 3);
                        }
                    }
                }
            }
            // Empties both maps so a second revert call on this field finds nothing to restore.
            replaced.clear();
            spikes.clear();
        }
    }

    public SnowGlacialItem(class_1792.class_1793 settings) {
        // Keep a modest base sword damage, our bonus is from absorption
        super(class_1834.field_22033, 10, -2.4f, settings);
    }

    // Limitador global por tick (orçamento de partículas)
    private static final class Budget {
        /**
         * Per-world cap on particles emitted between two beginTick calls.
         */
        private static final int SOFT_LIMIT_PER_TICK = 16_000;
        /**
         * Slot [1] of each world's array counts particles emitted since the last beginTick.
         */
        private static final Map<class_3218, int[]> COUNTS = new WeakHashMap<>();

        static void beginTick(class_3218 world) {
            // Creates the array on first use and zeroes the spent count.
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[] {0, 0});
            box[0] = (int)(world.method_8510() & 0x7fffffff);
            box[1] = 0;
        }

        private static int remaining(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[] {0, 0});
            return Math.max(0, SOFT_LIMIT_PER_TICK - box[1]);
        }

        private static void add(class_3218 world, int count) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[] {0, 0});
            // The counter is clamped at the limit, so it cannot overflow however many requests
            // arrive.
            box[1] = Math.min(SOFT_LIMIT_PER_TICK, box[1] + Math.max(0, count));
        }

        /**
         * Trims each request to what is left. For example, with 15,998 spent a request of 6 emits
         * 2, and later requests in the same tick emit nothing.
         */
        static void spawn(class_3218 world, class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
            int allow = Math.min(count, remaining(world));
            if (allow <= 0) return;
            world.method_14199(effect, x, y, z, allow, dx, dy, dz, speed);
            add(world, allow);
        }
    }

    // Campos ativos por mundo, avançados em tickFrost
    private static final Map<class_3218, List<FrostField>> ACTIVE = new WeakHashMap<>();
    /**
     * Registry key MOD_ID:"frost_burst" in field_42534, looked up on each burst hit in freezeAura.
     */
    private static final class_5321<class_8110> FROST_BURST_DAMAGE = class_5321.method_29179(class_7924.field_42534, new class_2960(CelestialSwords.MOD_ID, "frost_burst"));

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // While on cooldown the call returns early, without casting a ray or changing anything.
        if (user.method_7357().method_7904(this)) {
            return class_1271.method_22431(stack);
        }

        // The ray runs from method_33571 along method_5720 scaled by 80, so it reaches at most 80
        // blocks.
        class_3965 hit = world.method_17742(new class_3959(
                user.method_33571(),
                user.method_33571().method_1019(user.method_5720().method_1021(80.0)),
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                user));

        // Only a field_1332 result starts a field; any other result returns method_22430 with no
        // cooldown.
        if (hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 pos = hit.method_17777();
            // Centres the field on the hit block; for example, (10, 64, −3) gives (10.5, 64.5,
            // −2.5).
            double cx = pos.method_10263() + 0.5;
            double cz = pos.method_10260() + 0.5;
            double cy = pos.method_10264() + 0.5;
            class_243 center = new class_243(cx, cy, cz);

            if (!world.field_9236) {
                class_3218 sw = (class_3218) world;
                // Sons de ativação (jogador)
                playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_14706, class_3419.field_15248, 0.8f, 1.8f);
                playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_26980, class_3419.field_15248, 0.9f, 1.9f);
                playSoundAt(world, cx, cy, cz, class_3417.field_14843, class_3419.field_15248, 0.8f, 1.6f);

                // Each use adds a new field, so several fields can run in one world at once.
                List<FrostField> list = ACTIVE.computeIfAbsent(sw, w -> new ArrayList<>());
                list.add(new FrostField(center));

                // Feedback in-game
                if (user instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".snowglacial.activated"), true);
                    if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) {
                        sp.method_7353(class_2561.method_43470("Modo seguro: sem dano ao mundo."), true);
                    }
                }

                class_1796 cd = user.method_7357();
                // The cooldown also goes on two other items; each call is wrapped separately so
                // one failing does not stop the others.
                cd.method_7906(this, COOLDOWN_TICKS);
                // Compartilha o cooldown com os outros itens da espada
                try { cd.method_7906(CelestialSwords.CELESTIAL_SWORDS_ITEM, COOLDOWN_TICKS); } catch (Throwable ignored) {}
                try { cd.method_7906(CelestialSwords.KUROZAI_ITEM, COOLDOWN_TICKS); } catch (Throwable ignored) {}
                // Passes a cost of 3 to method_7956, with a callback that calls method_20236 on
                // the same hand.
                stack.method_7956(3, user, e -> e.method_20236(hand));
            }

            // Both sides return method_29237 after a block hit; the second argument comes from
            // world.method_8608().
            return class_1271.method_29237(stack, world.method_8608());
        }

        return class_1271.method_22430(stack);
    }

    /**
     * Applied to this item and to both items listed in method_7836.
     */
    private static final int COOLDOWN_TICKS = 240; // 12 segundos

    // Duração total do campo: 160 ticks
    private static final int T_TOTAL = 160;        // 8 segundos (total)
    private static final int T_SPIKE_RISE = 20;    // tempo do pico do gelo
    /**
     * After this point the field shows only snowfall and sounds until T_TOTAL.
     */
    private static final int T_FREEZE = 100;       // tempo de congelamento (até decair na neve)

    @Override
    public boolean method_7886(class_1799 stack) { return true; }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // The base damage shown is the literal 14, added to the truncated bonus.
        tooltip.add(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".snowglacial.tooltip").method_27692(class_124.field_1075));
        // Dano atual: base 14 + bônus de abates
        double bonusNow = computeBonus(stack);
        tooltip.add(class_2561.method_43470("Dano atual: 14 + " + (int)bonusNow + " = " + (14 + (int)bonusNow)).method_27692(class_124.field_1065));
        int kills = getKillCount(stack);
        // For example, 12 kills gives 5 − 2 = 3; at an exact multiple such as 15 it shows 5, so
        // the value is never 0.
        int toNext = Math.max(0, KILLS_PER_BONUS - (kills % KILLS_PER_BONUS));
        tooltip.add(class_2561.method_43470("Absorção: +" + (int)bonusNow + " dano").method_27692(class_124.field_1065));
        // The "máximo" line appears once computeBonus reaches 10.0, which happens from 50 kills
        // up.
        if (bonusNow < BONUS_CAP) {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (" + toNext + " para +1)").method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (máximo)").method_27692(class_124.field_1080));
        }
    }
}
