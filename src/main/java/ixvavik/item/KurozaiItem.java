/*
 * Implements a sword that gains bonus melee damage from its stored kill count and, when used,
 * opens a timed black hole on the aimed block. Each hit reads and updates an int in the stack's
 * tag, and the tooltip shows the same count. The use action raycasts for a block, plays effects,
 * adds a BlackHole to a per-world list and sends nearby players a start packet. tickBlackHoles
 * then resets the per-world particle budgets and steps each hole through four phases until it
 * implodes or expires. Almost every particle request passes through the shared budget guards, so
 * all holes in one world draw from the same per-tick and alive allowances.
 */
package ixvavik.item;

import ixvavik.CelestialSwords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2394;
import net.minecraft.class_2397;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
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
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Every map below is static and weakly keyed by server world, so all instances of this item share
 * the state, and a world's entries go away once nothing else references that world.
 */
public class KurozaiItem extends class_1829 {

    private static final UUID BONUS_DAMAGE_UUID = UUID.fromString("4b6a8c0c-1d3f-4c0f-9a08-5d4a0b9c7a21");
    /**
     * Tag key for the kill count, stored as an int on the stack; the hit handler, computeBonus and
     * the tooltip all read it.
     */
    private static final String KILLS_KEY = "AbsorbKills";
    /**
     * Every 5 kills adds 1.0 bonus damage up to 10.0, so the cap is reached at 50 kills, though
     * later kills still raise the stored count.
     */
    private static final int KILLS_PER_BONUS = 5;
    private static final double BONUS_PER_STEP = 1.0d;
    private static final double BONUS_CAP = 10.0d;

    /**
     * A stack whose tag lacks the key reads as 0 from the int lookup.
     */
    private static int getKillCount(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        return nbt.method_10550(KILLS_KEY);
    }

    /**
     * Negative values are clamped to zero before storing, so the stored count is never negative.
     */
    private static void setKillCount(class_1799 stack, int v) {
        class_2487 nbt = stack.method_7948();
        nbt.method_10569(KILLS_KEY, Math.max(0, v));
    }

    /**
     * A negative delta is treated as zero, so this can only keep or raise the count.
     */
    private static void incrementKills(class_1799 stack, int delta) {
        setKillCount(stack, getKillCount(stack) + Math.max(0, delta));
    }

    /**
     * Worked example: 23 kills gives floor(23/5) = 4 steps, so a 4.0 bonus; 57 kills gives 11
     * steps, which the 10.0 cap cuts down.
     */
    private static double computeBonus(class_1799 stack) {
        int kills = getKillCount(stack);
        double steps = Math.floor((double) kills / KILLS_PER_BONUS);
        return Math.min(BONUS_CAP, steps * BONUS_PER_STEP);
    }

    /**
     * Runs the parent hit logic first and returns its result. On the server it adds the
     * kill-scaled bonus as a second damage instance. It then counts a kill if the target is no
     * longer alive or has no health left, which includes kills made by the bonus itself.
     */
    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        boolean res = super.method_7873(stack, target, attacker);
        // The same flag the use action tests before casting to a server world, so tag writes and
        // extra damage happen only on the server.
        if (!attacker.method_37908().field_9236) {
            double bonus = computeBonus(stack);
            if (bonus > 0) {
                // The normal hit's hurt immunity is cleared, so the bonus is not absorbed by it.
                target.field_6008 = 0;
                // Players produce a player attack source and any other attacker a mob attack
                // source, so either way the bonus is credited to the attacker.
                if (attacker instanceof class_1657 player) {
                    target.method_5643(player.method_48923().method_48802(player), (float) bonus);
                } else {
                    target.method_5643(attacker.method_48923().method_48812(attacker), (float) bonus);
                }
            }
            // This is checked after the bonus hit, so a target finished off by the bonus also
            // counts as a kill.
            if (!target.method_5805() || target.method_6032() <= 0.0F) {
                incrementKills(stack, 1);
            }
        }
        return res;
    }

    /**
     * Every sound in this file is played through this helper, always with the final flag false.
     */
    private static void playSoundAt(class_1937 world, double x, double y, double z,
                                    class_3414 sound, class_3419 cat,
                                    float vol, float pitch) {
        world.method_8486(x, y, z, sound, cat, vol, pitch, false);
    }

    // === Global guard for this item's particle bursts (dual guard: global + per-world) ===
    private static final Map<class_3218, Long> KZ_ALIVE = new WeakHashMap<>();
    /**
     * Per world, the tick of the last request at or above KZ_MAJOR_THRESHOLD; another such request
     * within 2 ticks of it is dropped.
     */
    private static final Map<class_3218, Long> KZ_LAST_MAJOR = new WeakHashMap<>();
    /**
     * Assumed particle lifetime; each tick the alive estimate loses about 1/80 of itself.
     */
    private static final int KZ_AVG_LIFETIME_TICKS = 80;
    private static final int KZ_MAJOR_THRESHOLD = 9000;
    /**
     * Once the alive estimate reaches this value, spawnParticlesBudgeted rejects every request for
     * that world until decay brings it back under.
     */
    private static final long KZ_GLOBAL_ALIVE_SOFT = 200_000L;
    /**
     * Phase lengths in ticks add up to 12 + 30 + 60 + 90 = 192, the same as
     * SUCTION_DURATION_TICKS, so phase four ends on the tick the hole implodes.
     */
    private static final int PHASE1_T = 12;
    private static final int PHASE2_T = 30;
    private static final int PHASE3_T = 60;
    private static final int PHASE4_T = 90;
    private static final int PHASE5_T = 14;
    /**
     * Lifetime of each hole in ticks; clients also receive it as the sequence length.
     */
    private static final int SUCTION_DURATION_TICKS = 192;
    /**
     * Longer than a hole's 192-tick life, so one user's holes from this item cannot overlap.
     */
    private static final int COOLDOWN_TICKS = 240;
    /**
     * Half-width of the cube used for the pull query; the pull itself reaches only activeRadius
     * (at most 5.5), so this cube only limits the entity search.
     */
    private static final double SUCTION_RADIUS = 14.0;
    /**
     * Half-width of the cube queried at implosion; entities found in it are then filtered to a
     * sphere of this radius.
     */
    private static final double IMPLOSION_RADIUS = 10.0;

    /**
     * Lowers the alive estimate by est/80, but by at least 1, and never below zero. Example: 8000
     * drops to 7900, 50 drops to 49, and 0 stays 0.
     */
    private static void kzBeginTick(class_3218 world) {
        long est = KZ_ALIVE.getOrDefault(world, 0L);
        est = Math.max(0L, est - Math.max(1L, est / KZ_AVG_LIFETIME_TICKS));
        KZ_ALIVE.put(world, est);
    }

    /**
     * Per-world cap on particles spawned per tick. box[1] holds the amount spent in the current
     * tick, and beginTick resets it.
     */
    private static final class Budget {
        private static final int SOFT_LIMIT_PER_TICK = 18_000;
        private static final Map<class_3218, int[]> COUNTS = new WeakHashMap<>();

        /**
         * Sets the spent count back to zero; box[0] is set to the world time masked to a
         * non-negative int.
         */
        static void beginTick(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0, 0});
            box[0] = (int) (world.method_8510() & 0x7FFFFFFFL);
            box[1] = 0;
        }

        /**
         * Slots still free this tick, never negative.
         */
        private static int remaining(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0,0});
            return Math.max(0, SOFT_LIMIT_PER_TICK - box[1]);
        }

        /**
         * Adds spent particles and saturates at the limit, so the counter can never pass it.
         */
        private static void add(class_3218 world, int c) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0,0});
            box[1] = Math.min(SOFT_LIMIT_PER_TICK, box[1] + Math.max(0, c));
        }

        /**
         * Grants part of a request instead of all or nothing: with 5 slots left, a request for 10
         * emits 5 and fills the budget.
         */
        static void spawn(class_3218 world, class_2394 effect, double x, double y, double z,
                          int count,
                          double ox, double oy, double oz, double speed) {
            if (count <= 0) return;
            int allow = Math.min(count, remaining(world));
            if (allow <= 0) return;
            world.method_14199(effect, x, y, z, allow, ox, oy, oz, speed);
            add(world, allow);
        }
    }

    /**
     * Outer guard that runs before the per-tick budget. It refuses when the world's alive estimate
     * is at 200,000, spaces very large requests at least two ticks apart, then passes on to
     * Budget.spawn. The estimate grows by the count requested, not by what Budget actually
     * emitted, and is capped at 300,000.
     */
    private static void spawnParticlesBudgeted(class_3218 world, class_2394 effect,
                                               double x, double y, double z,
                                               int count,
                                               double offX, double offY, double offZ, double speed) {
        if (count <= 0) return;
        long alive = KZ_ALIVE.getOrDefault(world, 0L);
        if (alive >= KZ_GLOBAL_ALIVE_SOFT) return;
        // Requests of 9000 or more are rate limited; the default last tick of -100,000 lets the
        // first one through.
        if (count >= KZ_MAJOR_THRESHOLD) {
            long now = world.method_8510();
            long last = KZ_LAST_MAJOR.getOrDefault(world, -100_000L);
            if (now - last < 2) return;
            KZ_LAST_MAJOR.put(world, now);
        }
        Budget.spawn(world, effect, x, y, z, count, offX, offY, offZ, speed);
        long add = Math.max(0, count);
        KZ_ALIVE.put(world, Math.min(300_000L, alive + add));
    }

    // === Active black holes per world and the Void Collapse damage type ===
    private static final Map<class_3218, List<BlackHole>> ACTIVE = new WeakHashMap<>();
    /**
     * Key of the damage type used by the near-core pulses and by the implosion. It is looked up in
     * the world's registry at each use, and orElseThrow fails there if the type is not registered.
     */
    private static final class_5321<class_8110> VOID_COLLAPSE_DAMAGE = class_5321.method_29179(class_7924.field_42534, new class_2960(CelestialSwords.MOD_ID, "void_collapse"));

    /**
     * Hands the parent sword constructor a fixed tool material, 10 attack damage and −2.4 attack
     * speed.
     */
    public KurozaiItem(class_1792.class_1793 settings) {
        super(class_1834.field_22033, 10, -2.4F, settings);
    }

    /**
     * Resets this world's budget and decays its alive estimate, then ticks each active hole and
     * removes those whose tick returns false. Budget state is reset only here, so spawns made
     * between calls, such as from the use action, count against the same tick's allowance.
     * Exceptions from the resets are swallowed so the holes still advance.
     */
    public static void tickBlackHoles(class_3218 world) {
        try { Budget.beginTick(world); kzBeginTick(world); } catch (Throwable ignored) {}
        List<BlackHole> list = ACTIVE.get(world);
        // A world without holes may have no list or an empty one; in both cases the call ends
        // after the resets.
        if (list == null || list.isEmpty()) return;
        Iterator<BlackHole> it = list.iterator();
        while (it.hasNext()) {
            BlackHole bh = it.next();
            // Removing through the iterator lets a finished hole leave the list while the loop is
            // still running.
            if (!bh.tick(world)) it.remove();
        }
    }

    /**
     * One black hole, made of a fixed center, an age counted in ticks from 0, and the block
     * columns it is lifting. A hole lasts 192 ticks, but it implodes only if a player is in range
     * on its last tick.
     */
    private static class BlackHole {
        final class_243 center;
        int age;
        /**
         * Columns being lifted, keyed by their original base position, so each base has at most
         * one entry.
         */
        private final Map<class_2338, Lift> lifts = new HashMap<>();
        /**
         * A lift rises over 14 ticks and settles over 10, 24 in total; after that, anything still
         * raised is snapped back and the entry is removed.
         */
        private static final int LIFT_RISE_TICKS = 14;
        private static final int LIFT_SETTLE_TICKS = 10;
        /**
         * Tracks one block moving up from base. state is the block being moved, height is the
         * number of steps it aims for, and currentStep is how far above base it currently sits.
         */
        private static final class Lift {
            final class_2338 base;
            final class_2680 state;
            final int startAge;
            int height; // blocks above base
            int currentStep = 0; // how many steps currently raised
            Lift(class_2338 base, class_2680 state, int startAge, int height) {
                this.base = base; this.state = state; this.startAge = startAge; this.height = height;
            }
        }
        BlackHole(class_243 c) { this.center = c; this.age = 0; }

        /**
         * Moves each queued column one block at a time toward the step its age calls for. While
         * rising, the target is elapsed*height/14 in integer math, so with height 3 at elapsed 5
         * the target is 1. Each step clears the lower cell and places the state in the cell above
         * it.
         */
        private void updateLifts(class_3218 world) {
            // Gate physics by bleach gamerule
            if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) return;
            if (lifts.isEmpty()) return;
            Iterator<Map.Entry<class_2338, Lift>> it = lifts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<class_2338, Lift> e = it.next();
                Lift l = e.getValue();
                // Clamped to zero, so a lift queued at the current age counts as just starting.
                int elapsed = Math.max(0, age - l.startAge);
                if (elapsed < LIFT_RISE_TICKS) {
                    int targetStep = class_3532.method_15340((elapsed * l.height) / LIFT_RISE_TICKS, 0, l.height);
                    while (l.currentStep < targetStep) {
                        class_2338 from = l.base.method_10086(l.currentStep);
                        class_2338 to = l.base.method_10086(l.currentStep + 1);
                        // Any blocker ends the rise for good by setting height to the current
                        // step, which also shortens the settle phase. Blockers are an invalid
                        // target position, a foreign block in the source cell, or a non-air target
                        // cell.
                        if (!world.method_24794(to)) { l.height = l.currentStep; break; }
                        if (!world.method_8320(from).method_26215() && !world.method_8320(from).equals(l.state)) { l.height = l.currentStep; break; }
                        if (!world.method_8320(to).method_26215()) { l.height = l.currentStep; break; }
                        // Flag 3 notifies neighbours and sends the change to clients; the old cell
                        // is cleared before the block is placed one higher.
                        world.method_8652(from, class_2246.field_10124.method_9564(), 3);
                        world.method_8652(to, l.state, 3);
                        l.currentStep++;
                    }
                } else if (elapsed < (LIFT_RISE_TICKS + LIFT_SETTLE_TICKS)) {
                    int tFall = elapsed - LIFT_RISE_TICKS;
                    int targetStep = l.height - class_3532.method_15340((tFall * l.height) / LIFT_SETTLE_TICKS, 0, l.height);
                    while (l.currentStep > targetStep) {
                        class_2338 from = l.base.method_10086(l.currentStep);
                        class_2338 to = l.base.method_10086(l.currentStep - 1);
                        if (!world.method_24794(to)) break;
                        // If something else has changed the raised block, the column is abandoned
                        // by zeroing currentStep, so the final branch leaves it alone.
                        if (!world.method_8320(from).equals(l.state)) { l.currentStep = 0; break; }
                        world.method_8652(from, class_2246.field_10124.method_9564(), 3);
                        world.method_8652(to, l.state, 3);
                        l.currentStep--;
                    }
                } else {
                    // After 24 ticks, a block still raised moves straight back to base in one
                    // move, but only if it is still the lifted state. The entry is removed in
                    // either case.
                    if (l.currentStep > 0) {
                        class_2338 from = l.base.method_10086(l.currentStep);
                        if (world.method_8320(from).equals(l.state)) {
                            world.method_8652(from, class_2246.field_10124.method_9564(), 3);
                            world.method_8652(l.base, l.state, 3);
                        }
                    }
                    it.remove();
                }
            }
        }
        /**
         * Advances the hole by one tick and returns whether it stays in the list. With a player in
         * range it draws the effects of the current phase, corrodes the surface, pulls entities,
         * plays the sound cues and increments age. When age reaches 192 it implodes and returns
         * false.
         */
        boolean tick(class_3218 world) {
            // A squared distance of 640,000 means any player within 800 blocks of the center
            // counts as an audience.
            boolean hasAudience = !world.method_18766(p -> p.method_5707(center) <= 640_000.0).isEmpty();
            // If nobody is around, skip all VFX/physics and only advance the timer
            if (!hasAudience) {
                // Without an audience only the age advances and lifted columns settle back; a hole
                // that expires here returns false without running implode.
                age++;
                updateLifts(world);
                return age < SUCTION_DURATION_TICKS;
            }

            // Activation overture timings
            final int t = age;
            final int p1End = PHASE1_T; // 0..11
            final int p2End = p1End + PHASE2_T; // 12..41
            final int p3End = p2End + PHASE3_T; // 42..101
            // p4End equals SUCTION_DURATION_TICKS, so the chain of phases below covers every age
            // the hole passes through.
            final int p4End = p3End + PHASE4_T; // 102..191

            // Update lifted block columns
            updateLifts(world);

            // Undulating ground wave early (particles only)
            if (age < 24) {
                // age/20 turns ticks into seconds for the wave, which fades out over 1.2 seconds,
                // that is, ages 0 to 23.
                groundUndulationWaveVoid(world, center, age / 20.0, age);
            }
            // Queues column lifts during the early ticks, and updateLifts then runs again, so
            // entries added this tick are handled with the same age.
            cascadeLiftWave(world, age);
            updateLifts(world);

            // Activation phases tornado
            if (t < p1End) {
                // Fase 1 — Compressão Espacial (0–0.6s): ring of condensation + satellite micro particles
                double r = 1.5;
                // The ring rotates by age*0.08 radians per tick, and each sample is raised to at
                // least the surface of its column so the ring follows the terrain.
                int steps = 42;
                for (int i=0;i<steps;i++) {
                    double ang = (Math.PI*2*i/steps) + age * 0.08;
                    double rx = center.field_1352 + r*Math.cos(ang); double rz = center.field_1350 + r*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(rx), class_3532.method_15357(rz));
                    // The height is the greater of the center height and 0.1 above the heightmap
                    // top, so particles stay above the ground where it is higher than the center.
                    double ry = Math.max(center.field_1351, top + 0.1);
                    spawnParticlesBudgeted(world, class_2398.field_23190, rx, ry, rz, 1, 0,0.02,0, 0);
                    // (i&3)==0 picks every fourth sample, 11 of the 42, for a second particle
                    // type.
                    if ((i&3)==0) spawnParticlesBudgeted(world, class_2398.field_22247, rx, ry+0.05, rz, 1, 0,0.01,0, 0);
                }
                // low-count micro satellites
                int n = 3 + (age % 3);
                class_5819 rand = world.method_8409();
                for (int i=0;i<n;i++) {
                    double ang = rand.method_43058()*Math.PI*2; double rr = 0.8 + rand.method_43058()*1.2;
                    double px = center.field_1352 + rr*Math.cos(ang); double pz = center.field_1350 + rr*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                    // top − 1 is the highest block below the heightmap value; its state colours
                    // the block particle, and air columns emit nothing.
                    class_2338 bpos = new class_2338(class_3532.method_15357(px), top - 1, class_3532.method_15357(pz));
                    class_2680 st = world.method_8320(bpos);
                    if (!st.method_26215()) {
                        class_2388 eff = new class_2388(class_2398.field_11217, st);
                        double vy = 0.08 + rand.method_43058()*0.04;
                        double vx = Math.cos(ang + age*0.12)*0.02, vz = Math.sin(ang + age*0.12)*0.02;
                        spawnParticlesBudgeted(world, eff, px + 0.5, Math.max(center.field_1351 + 0.1, top + 0.25), pz + 0.5, 1, vx, vy, vz, 0);
                    }
                }
            } else if (t < p2End) {
                // Fase 2 — Inversão Gravitacional (0.6–1.4s): growing core ring and swirling debris
                double u = (t - p1End) / (double)PHASE2_T;
                // u goes from 0 at tick 12 to 29/30 at tick 41, so the ring grows from 1.2 toward
                // 2.0.
                double rCore = 1.2 + 0.8*u;
                int steps = 56;
                for (int i=0;i<steps;i++) {
                    double ang = (Math.PI*2*i/steps) + age * 0.18;
                    double rx = center.field_1352 + rCore*Math.cos(ang); double rz = center.field_1350 + rCore*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(rx), class_3532.method_15357(rz));
                    double ry = Math.max(center.field_1351, top + 0.25);
                    // inward drift toward the core
                    class_243 to = center.method_1023(rx, ry, rz).method_1029().method_1021(0.15);
                    spawnParticlesBudgeted(world, class_2398.field_23190, rx, ry, rz, 1, 0,0,0, 0);
                    if ((i&1)==0) spawnParticlesBudgeted(world, class_2398.field_11216, rx, ry+0.05, rz, 1, to.field_1352,to.field_1351*0.6,to.field_1350, 0);
                }
                // swirling block debris near center
                class_5819 rand = world.method_8409();
                for (int i=0;i<12;i++) {
                    double ang = rand.method_43058()*Math.PI*2 + age * 0.25; double rr = 2.0 + rand.method_43058()*2.0;
                    double px = center.field_1352 + rr*Math.cos(ang); double pz = center.field_1350 + rr*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                    class_2338 bpos = new class_2338(class_3532.method_15357(px), top - 1, class_3532.method_15357(pz));
                    class_2680 st = world.method_8320(bpos);
                    if (!st.method_26215()) {
                        class_2388 eff = new class_2388(class_2398.field_11217, st);
                        class_243 to = center.method_1023(px, Math.max(center.field_1351,top+0.3), pz).method_1029();
                        // Horizontal direction at right angles to the inward one; adding 0.08 of
                        // it to 0.2 inward makes the debris swirl as it is pulled.
                        class_243 tang = new class_243(-to.field_1350,0,to.field_1352).method_1029();
                        class_243 vel = to.method_1021(0.2).method_1019(tang.method_1021(0.08));
                        spawnParticlesBudgeted(world, eff, px, Math.max(center.field_1351, top + 0.3), pz, 1, vel.field_1352, 0.05, vel.field_1350, 0);
                    }
                }
            } else if (t < p3End) {
                // Fase 3 — Precollapse Energy Storm (1.4–2.7s)
                spawnVortexParticles(world, center, age);
                // Lightning strikes converge radially (limit bolts to reduce broadcast load)
                class_5819 rand = world.method_8409();
                int bolts = 8; // cap lightning arcs
                double coreR = 1.25;
                for (int b=0;b<bolts;b++) {
                    // Sample two nearby points on sphere and create a jittered polyline between them
                    double theta1 = rand.method_43058()*Math.PI*2, phi1 = Math.acos(2*rand.method_43058()-1);
                    double theta2 = theta1 + (rand.method_43058()*0.8-0.4);
                    double phi2 = phi1 + (rand.method_43058()*0.8-0.4);
                    class_243 p1 = new class_243(coreR*Math.sin(phi1)*Math.cos(theta1), coreR*Math.cos(phi1), coreR*Math.sin(phi1)*Math.sin(theta1)).method_1019(center);
                    class_243 p2 = new class_243(coreR*Math.sin(phi2)*Math.cos(theta2), coreR*Math.cos(phi2), coreR*Math.sin(phi2)*Math.sin(theta2)).method_1019(center);
                    // nextInt(6) adds 0 to 5, so there are 8 to 13 segments, or 9 to 14 points
                    // counting both ends.
                    int segs = 8 + rand.method_43048(6);
                    for (int s=0;s<=segs;s++) {
                        double tl = s/(double)segs;
                        class_243 p = p1.method_35590(p2, tl);
                        // tight jitter around path for readability
                        double j = 0.06; double jx = (rand.method_43058()-0.5)*j, jy = (rand.method_43058()-0.5)*j, jz = (rand.method_43058()-0.5)*j;
                        spawnParticlesBudgeted(world, class_2398.field_29644, p.field_1352, p.field_1351, p.field_1350, 1, jx,jy,jz, 0);
                        // Every fourth point also gets a slowly rising particle.
                        if ((s&3)==0) spawnParticlesBudgeted(world, class_2398.field_23190, p.field_1352, p.field_1351, p.field_1350, 1, 0,0.01,0, 0);
                    }
                }
                // Energy thread spiraling inward with surface debris
                int steps = 72; double r = 3.0;
                for (int i=0;i<steps;i++) {
                    double ang = (Math.PI*2*i/steps) + age * 0.14;
                    double rx = center.field_1352 + r*Math.cos(ang); double rz = center.field_1350 + r*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(rx), class_3532.method_15357(rz));
                    class_2338 bpos = new class_2338(class_3532.method_15357(rx), top - 1, class_3532.method_15357(rz));
                    class_2680 st = world.method_8320(bpos);
                    if (!st.method_26215()) {
                        class_2388 eff = new class_2388(class_2398.field_11217, st);
                        class_243 tang = new class_243(-Math.sin(ang),0,Math.cos(ang)).method_1021(0.12);
                        class_243 to = center.method_1023(rx, Math.max(center.field_1351, top+0.4), rz).method_1029().method_1021(0.06);
                        spawnParticlesBudgeted(world, eff, rx, Math.max(center.field_1351, top + 0.4), rz, 1, tang.field_1352+to.field_1352, 0.02, tang.field_1350+to.field_1350, 0);
                    }
                }
                // Sky fall debris with bands and spiral trails
                spawnSkyFallParticles(world, center, age);
            } else if (t < p4End) {
                // Fase 4 — Amplified Collapse Pulse (2.7–4.5s)
                spawnVortexParticles(world, center, age); // keep strong vortex
                // More aggressive lightning/field flicker
                class_5819 rand = world.method_8409();
                // Phase four repeats the bolt pattern with 14 bolts on radius 1.6, a wider angle
                // spread of ±0.5, and 13 to 20 points per bolt.
                int bolts = 14;
                double coreR = 1.6;
                for (int b=0;b<bolts;b++) {
                    double theta1 = rand.method_43058()*Math.PI*2, phi1 = Math.acos(2*rand.method_43058()-1);
                    double theta2 = theta1 + (rand.method_43058()*1.0-0.5);
                    double phi2 = phi1 + (rand.method_43058()*1.0-0.5);
                    class_243 p1 = new class_243(coreR*Math.sin(phi1)*Math.cos(theta1), coreR*Math.cos(phi1), coreR*Math.sin(phi1)*Math.sin(theta1)).method_1019(center);
                    class_243 p2 = new class_243(coreR*Math.sin(phi2)*Math.cos(theta2), coreR*Math.cos(phi2), coreR*Math.sin(phi2)*Math.sin(theta2)).method_1019(center);
                    int segs = 12 + rand.method_43048(8);
                    for (int s=0;s<=segs;s++) {
                        double tl = s/(double)segs;
                        class_243 p = p1.method_35590(p2, tl);
                        double j = 0.08; double jx = (rand.method_43058()-0.5)*j, jy = (rand.method_43058()-0.5)*j, jz = (rand.method_43058()-0.5)*j;
                        spawnParticlesBudgeted(world, class_2398.field_29644, p.field_1352, p.field_1351, p.field_1350, 1, jx,jy,jz, 0);
                        // (s&2)==0 holds when s mod 4 is 0 or 1, so half of the points get the
                        // extra particle.
                        if ((s&2)==0) spawnParticlesBudgeted(world, class_2398.field_23190, p.field_1352, p.field_1351, p.field_1350, 1, 0,0.015,0, 0);
                    }
                }
                // Debris falling intensifies
                spawnSkyFallParticles(world, center, age);
                // Orbiting ring to emphasize field
                int steps=96; double r = 4.5 + 0.2*Math.sin(age*0.2);
                for (int i=0;i<steps;i++) {
                    double ang = (Math.PI*2*i/steps) + age * 0.22;
                    double rx = center.field_1352 + r*Math.cos(ang); double rz = center.field_1350 + r*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(rx), class_3532.method_15357(rz));
                    double ry = Math.max(center.field_1351, top + 0.35);
                    spawnParticlesBudgeted(world, class_2398.field_23190, rx, ry, rz, 1, 0,0,0, 0);
                    if ((i&3)==0) spawnParticlesBudgeted(world, class_2398.field_11216, rx, ry+0.05, rz, 1, 0,0.02,0, 0);
                }
            }

            // Decide pull intensity based on phase
            // Corrosão da superfície a partir do fim da fase 3, até o colapso
            if (t >= (PHASE1_T + PHASE2_T + PHASE3_T)) {
                // Corrosion also limits its own work to every fourth tick and only runs while the
                // world-damage gamerule is on.
                preCollapseCorrodeSurface(world);
            }
            // Pull settings by phase. Phase one only shows effects, and phase two pulls only items
            // and XP because livingStrength is 0 there.
            double activeRadius;
            double livingStrength, itemStrength;
            if (t < p1End) { // Fase 1
                activeRadius = 0; livingStrength = 0.0; itemStrength = 0.0;
            } else if (t < p2End) { // Fase 2 (gravidade suave: apenas itens/XP)
                activeRadius = 2; livingStrength = 0.0; itemStrength = 0.06;
            } else if (t < p3End) { // Fase 3
                activeRadius = 3; livingStrength = 0.12; itemStrength = 0.18;
            } else { // Fase 4
                activeRadius = 5.5; livingStrength = 0.28; itemStrength = 0.35;
            }

            // A radius of zero skips all entity queries; this happens only in phase one.
            if (activeRadius>0.0) {
                // The query cube is 28 blocks across, but every branch below discards anything
                // farther away than activeRadius.
                class_238 aabb = new class_238(center.field_1352-SUCTION_RADIUS,center.field_1351-SUCTION_RADIUS,center.field_1350-SUCTION_RADIUS,center.field_1352+SUCTION_RADIUS,center.field_1351+SUCTION_RADIUS,center.field_1350+SUCTION_RADIUS);
                // Living entities — aspiração
                if (livingStrength>0) {
                    List<class_1309> victims = world.method_18467(class_1309.class, aabb);
                    for (class_1309 e : victims) {
                        if (!e.method_5805()) continue;
                        class_243 pos = e.method_19538();
                        class_243 dir = center.method_1020(pos);
                        // Floored at 0.001 so the distance is never zero for an entity sitting
                        // exactly at the center.
                        double dist = Math.max(0.001, dir.method_1033());
                        if (dist>activeRadius) continue;
                        class_243 n = dir.method_1029();
                        // Strength scales from 60% at the edge up to 100% at the center. Example
                        // in phase four: at dist 2.75 of 5.5, atten is 0.5, giving 0.28 × 0.8 =
                        // 0.224 horizontally and half that vertically.
                        double atten = 1.0 - (dist/activeRadius);
                        double strength = livingStrength * (0.6 + 0.4*atten);
                        e.method_5762(n.field_1352*strength, n.field_1351*strength*0.5, n.field_1350*strength);
                        // Marks the velocity as changed so the push is sent to the client.
                        e.field_6037 = true;
                        // leve dano periódico quando muito perto
                        if (t >= (PHASE1_T + PHASE2_T + PHASE3_T)) {
                            // From tick 102, entities closer than 1.6 take 2 damage of the void
                            // collapse type every fifth tick.
                            if (dist < 1.6 && (age % 5)==0) {
                                class_6880.class_6883<class_8110> entry = world.method_30349().method_30530(class_7924.field_42534).method_40264(VOID_COLLAPSE_DAMAGE).orElseThrow();
                                e.method_5643(new class_1282(entry), 2F);
                            }
                        }
                    }
                }
                // Items and XP — aspiração
                if (itemStrength>0) {
                    List<class_1542> items = world.method_18467(class_1542.class, aabb);
                    for (class_1542 it : items) {
                        // Same falloff as for living entities, using the item strength of 0.06,
                        // 0.18 or 0.35 depending on the phase.
                        if (!it.method_5805()) continue; class_243 pos = it.method_19538(); class_243 dir = center.method_1020(pos); double dist = Math.max(0.001, dir.method_1033()); if (dist>activeRadius) continue; class_243 n = dir.method_1029(); double atten = 1.0 - (dist/activeRadius); double strength = itemStrength * (0.6 + 0.4*atten);
                        it.method_5762(n.field_1352*strength, n.field_1351*strength*0.5, n.field_1350*strength); it.field_6037 = true;
                        // Items within 1 block of the center are discarded outright.
                        if (dist<1.0) it.method_31472();
                    }
                    List<class_1303> orbs = world.method_18467(class_1303.class, aabb);
                    for (class_1303 xp : orbs) {
                        if (!xp.method_5805()) continue; class_243 pos = xp.method_19538(); class_243 dir = center.method_1020(pos); double dist = Math.max(0.001, dir.method_1033()); if (dist>activeRadius) continue; class_243 n = dir.method_1029(); double atten = 1.0 - (dist/activeRadius); double strength = itemStrength * (0.6 + 0.4*atten);
                        xp.method_5762(n.field_1352*strength, n.field_1351*strength*0.5, n.field_1350*strength); xp.field_6037 = true;
                        // XP orbs within 1 block are discarded the same way, without being
                        // collected.
                        if (dist<1.0) xp.method_31472();
                    }
                }
            }

            // Sound timeline cue — overture leading to the implosion
            // Layered sounds for activation phases (lower frequency + reduced broadcast)
            if (age % 7 == 0) { // lower cadence
                // Four repeating cues every 7, 10, 13 and 9 ticks; all four play together at age 0
                // and not again within 192 ticks.
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14564.comp_349(), class_3419.field_15248, 0.5F, 0.6F);
            }
            if (age % 10 == 0) { // lower cadence
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15119, class_3419.field_15248, 0.35F, 0.5F);
            }
            if (age % 13 == 0) { // lower cadence
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38068, class_3419.field_15248, 0.35F, 0.8F);
            }
            if (age % 9 == 0) { // lower cadence
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14632, class_3419.field_15248, 0.4F, 0.9F);
            }
            // Age is increased before the end check, so implode runs on the tick age reaches 192,
            // after 192 full ticks.
            age++;
            if (age>=SUCTION_DURATION_TICKS) { implode(world); return false; }
            return true;
        }

        /**
         * Each pass picks 48 random surface columns about 0.5 to 4.5 blocks from the center and
         * removes or replaces the top block of each, releasing dust of the old block.
         */
        private void preCollapseCorrodeSurface(class_3218 world) {
            // Respeita o gamerule de alterar o mundo
            if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) return;
            // Aplicar erosão a cada 4 ticks para reduzir carga
            if ((age & 3) != 0) return;
            class_2338 cpos = class_2338.method_49638(center);
            class_5819 rand = world.method_8409();
            class_2338.class_2339 m = new class_2338.class_2339();
            int r = 4; // raio mais comedido
            int maxOps = 48; // moderado
            for (int i = 0; i < maxOps; i++) {
                double ang = rand.method_43058() * Math.PI * 2.0;
                double rad = 0.5 + rand.method_43058() * r;
                int x = cpos.method_10263() + class_3532.method_15357(rad * Math.cos(ang));
                int z = cpos.method_10260() + class_3532.method_15357(rad * Math.sin(ang));
                // One below the heightmap value is the top block of the column.
                int top = world.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                m.method_10103(x, top, z);
                if (!world.method_24794(m)) continue;
                class_2680 st = world.method_8320(m);
                if (st.method_26215()) continue;
                if (world.method_8321(m) != null) continue; // não mexe em TEs
                if (st.method_26227() != null && !st.method_26227().method_15769()) continue; // ignora blocos com fluido
                // About 70% of the hits become air; the rest become the same replacement block the
                // implosion uses for its shell.
                if (rand.method_43057() < 0.7f) {
                    world.method_8652(m, class_2246.field_10124.method_9564(), 3);
                } else {
                    world.method_8652(m, class_2246.field_22423.method_9564(), 3);
                }
                class_2388 eff = new class_2388(class_2398.field_11217, st);
                // The particles use the state read before the change, so they show the old block
                // even when it became air.
                spawnParticlesBudgeted(world, eff, m.method_10263()+0.5, m.method_10264()+0.8, m.method_10260()+0.5, 4, 0.1, 0.08, 0.1, 0);
                spawnParticlesBudgeted(world, class_2398.field_23190, m.method_10263()+0.5, m.method_10264()+0.6, m.method_10260()+0.5, 2, 0, 0.02, 0, 0);
            }
        }

        /**
         * Last event of a hole: two sounds, several particle shells and a ring, ejected debris,
         * optional terrain carving and an area hit. The loops here make about 3,100 particle
         * requests, so the per-tick budget and the alive estimate decide how many actually appear.
         */
        private void implode(class_3218 world) {
            // Sound and bloom (capped counts)
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38830, class_3419.field_15248, 2.6F, 0.7F);
            playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14981, class_3419.field_15248, 1.6F, 1.0F);
            // randomPointOnSphere uses Math.random, not the world's generator; this 1.2 sphere is
            // scaled down to 0.48.
            for (int i=0;i<240;i++) { class_243 p = randomPointOnSphere(1.2); spawnParticlesBudgeted(world, class_2398.field_23190, center.field_1352 + p.field_1352*0.4, center.field_1351 + p.field_1351*0.4, center.field_1350 + p.field_1350*0.4, 1, 0,0,0, 0); }
            // Expanding curtains
            for (int i=0;i<1000;i++) { class_243 p = randomPointOnSphere(10.0); spawnParticlesBudgeted(world, class_2398.field_23190, center.field_1352 + p.field_1352, center.field_1351 + p.field_1351, center.field_1350 + p.field_1350, 1, 0,0,0, 0); if ((i&7)==0) spawnParticlesBudgeted(world, class_2398.field_22247, center.field_1352 + p.field_1352*0.95, center.field_1351 + p.field_1351*0.95, center.field_1350 + p.field_1350*0.95, 1, 0.02,0.02,0.02, 0); }
            // A 6-block shell of a second particle type inside the 10-block shell drawn above.
            for (int i=0;i<600;i++) { class_243 p = randomPointOnSphere(6.0); spawnParticlesBudgeted(world, class_2398.field_11216, center.field_1352 + p.field_1352, center.field_1351 + p.field_1351, center.field_1350 + p.field_1350, 1, 0.02,0.02,0.02, 0); }
            // Expanding magic ring (limit samples to cap load)
            int samples=480; int topCenter = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1350));
            // The ring height comes from the heightmap at the center alone, so the 12-block ring
            // is flat and does not follow the terrain.
            double yBase = Math.max(center.field_1351, topCenter + 0.5);
            for(int i=0;i<samples;i++){ double ang=Math.PI*2*i/samples; double rx = center.field_1352+12*Math.cos(ang), rz = center.field_1350+12*Math.sin(ang); spawnParticlesBudgeted(world, class_2398.field_23190, rx, yBase + 0.1*Math.sin(i*0.25), rz, 1, 0,0,0, 0); if ((i&3)==0) spawnParticlesBudgeted(world, class_2398.field_22247, rx, yBase+0.2, rz, 1, 0.02,0.02,0.02, 0); }

            // Base blocks eject explosively
            class_5819 rand = world.method_8409();
            // Eject base block debris outward
            int eject = 180;
            // 180 evenly spaced angles, each jittered by up to 0.25 rad, sample a surface block 3
            // to 7 blocks out and fire its particles outward from near the center.
            for (int i=0;i<eject;i++) {
                double ang = Math.PI*2*i/eject + rand.method_43058()*0.25;
                double rPick = 3.0 + rand.method_43058()*4.0;
                int sx = class_3532.method_15357(center.field_1352 + rPick*Math.cos(ang));
                int sz = class_3532.method_15357(center.field_1350 + rPick*Math.sin(ang));
                int ty = world.method_8624(class_2902.class_2903.field_13202, sx, sz);
                class_2338 bp = new class_2338(sx, ty-1, sz);
                class_2680 st = world.method_8320(bp);
                if (!st.method_26215()) {
                    class_2388 eff = new class_2388(class_2398.field_11217, st);
                    // The particles start 0.2 from the center rather than at the sampled block, so
                    // the debris bursts out of the core.
                    double px = center.field_1352 + 0.2*Math.cos(ang), pz = center.field_1350 + 0.2*Math.sin(ang), py = Math.max(center.field_1351, ty) + 0.2;
                    double sp = 0.6 + rand.method_43058()*0.25; double vx = Math.cos(ang)*sp, vz = Math.sin(ang)*sp, vy = 0.22 + rand.method_43058()*0.12;
                    spawnParticlesBudgeted(world, eff, px, py, pz, 3, vx, vy, vz, 0);
                }
            }

            // Explosão controlada — cria abertura (caverna esférica), casca exterior e anel de obsidiana
            boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);
            // With the gamerule on, this carves a sphere of air of radius 8 around the center and
            // turns solid blocks between radius 8 and 12 into a shell. With it off, only
            // particles, sounds and the area hit happen.
            if (worldDamage) {
                class_2338 cpos = class_2338.method_49638(center);
                class_2338.class_2339 m = new class_2338.class_2339();
                int rAir = 8; // caverna visível
                int rCry = 12; // anel exterior
                for (int dx=-rCry; dx<=rCry; dx++) {
                    for (int dy=-rCry; dy<=rCry; dy++) {
                        for (int dz=-rCry; dz<=rCry; dz++) {
                            // Compares squared distances so no square roots are needed; 25³ =
                            // 15,625 positions are visited, about 7,200 of them inside the sphere.
                            int d2 = dx*dx+dy*dy+dz*dz; if (d2> rCry*rCry) continue; m.method_10103(cpos.method_10263()+dx, cpos.method_10264()+dy, cpos.method_10260()+dz); if (!world.method_24794(m)) continue;
                            // Inside radius 8, every valid position is set to air, whatever it
                            // held before.
                            if (d2 <= (rAir*rAir)) {
                                world.method_8652(m, class_2246.field_10124.method_9564(), 3);
                            } else {
                                // Casca exterior: substitui blocos sólidos ao invés de removê-los
                                class_2680 st = world.method_8320(m);
                                if (!st.method_26215()) {
                                    world.method_8652(m, class_2246.field_22423.method_9564(), 3);
                                }
                            }
                        }
                    }
                }
                // Anel de obsidiana na superfície ao redor
                int rObs = rCry + 2;
                for (int dx=-rObs; dx<=rObs; dx++) {
                    for (int dz=-rObs; dz<=rObs; dz++) {
                        int d2 = dx*dx+dz*dz;
                        int dist = (int)Math.sqrt(d2);
                        if (Math.abs(dist - rObs) > 1) continue;
                        // Each ring cell changes the top block of its column at whatever height it
                        // is, so the ring follows the terrain outside the carved area.
                        int top = world.method_8624(class_2902.class_2903.field_13202, cpos.method_10263()+dx, cpos.method_10260()+dz);
                        m.method_10103(cpos.method_10263()+dx, top - 1, cpos.method_10260()+dz);
                        class_2680 st = world.method_8320(m);
                        if (!st.method_26215()) world.method_8652(m, class_2246.field_10540.method_9564(), 3);
                    }
                }
            }
            // AoE: knockback + void collapse damage
            class_238 aabb = new class_238(center.field_1352-IMPLOSION_RADIUS,center.field_1351-IMPLOSION_RADIUS,center.field_1350-IMPLOSION_RADIUS,center.field_1352+IMPLOSION_RADIUS,center.field_1351+IMPLOSION_RADIUS,center.field_1350+IMPLOSION_RADIUS);
            // Every living entity inside the sphere is hit, and the damage source carries no
            // attacker.
            List<class_1309> victims = world.method_18467(class_1309.class, aabb);
            for (class_1309 e: victims) {
                double d = e.method_19538().method_1022(center); if (d> IMPLOSION_RADIUS) continue;
                // Damage falls linearly from 34 at the center, with a floor of 10: d = 3 gives
                // 23.8, and d = 8 would give 6.8 and is raised to 10.
                float dmg = (float)Math.max(10.0, 34.0*(1.0 - (d/IMPLOSION_RADIUS)));
                // use void collapse damage type
                class_6880.class_6883<class_8110> entry = world.method_30349().method_30530(class_7924.field_42534).method_40264(VOID_COLLAPSE_DAMAGE).orElseThrow();
                e.method_5643(new class_1282(entry), dmg);
                // Knockback is 1.6 horizontally in the outward direction plus a fixed 0.35 upward.
                class_243 away = e.method_19538().method_1020(center).method_1029();
                double kb = 1.6; e.method_5762(away.field_1352*kb, 0.35, away.field_1350*kb); e.field_6037 = true;
            }
        }

        /**
         * Point on a sphere of radius r, spread evenly over its surface: theta is uniform around
         * the axis, and acos(2v−1) spreads the polar angle to match area.
         */
        private static class_243 randomPointOnSphere(double r) {
            double u = Math.random();
            double v = Math.random();
            double theta = 2.0 * Math.PI * u;
            double phi = Math.acos(2.0 * v - 1.0);
            double x = r * Math.sin(phi) * Math.cos(theta);
            double y = r * Math.cos(phi);
            double z = r * Math.sin(phi) * Math.sin(theta);
            return new class_243(x, y, z);
        }

        // Spawn-time cinematic activation vortex — thick spiral tornado
        private static void spawnActivationVortex(class_3218 world, class_243 center, int age) {
            // Parameters
            final int arms = 3;
            // Three arms of 140 points each rise 7 blocks while the radius widens from 0.8 to 6.2
            // over 2.75 turns, and the whole spiral turns 0.28 rad per tick.
            final double height = 7.0; // upwards stretch
            final double rStart = 0.8;
            final double rEnd = 6.2;
            final double turns = 2.75; // spiral turns over height
            final int segments = 140; // ultra smooth
            final double baseY = center.field_1351;
            for (int arm=0; arm<arms; arm++) {
                double armPhase = (Math.PI*2*arm)/arms;
                for (int s=0; s<segments; s++) {
                    double t = s/(double)(segments-1); // 0..1
                    // The radius wobbles by up to 6%, with a different phase for each arm.
                    double r = class_3532.method_16436(t, rStart, rEnd) * (0.94 + 0.06*Math.sin(age*0.25 + arm));
                    double theta = armPhase + (turns*2*Math.PI)*t + age*0.28;
                    double px = center.field_1352 + r*Math.cos(theta);
                    double pz = center.field_1350 + r*Math.sin(theta);
                    double py = baseY + t*height + 0.25*Math.sin(theta*0.5 + age*0.1);
                    // grounded clamp so vortex reads from surface
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                    // Points below the surface are raised to half a block above it.
                    py = Math.max(py, top + 0.5);
                    // Slight inward pull for readability
                    class_243 toCenter = center.method_1023(px, py, pz).method_1029();
                    // Primary swirl
                    spawnParticlesBudgeted(world, class_2398.field_23190, px, py, pz, 1, 0,0,0, 0);
                    // Every fourth point adds a particle drifting toward the center, and every
                    // sixteenth adds a sparkle.
                    if ((s&3)==0) spawnParticlesBudgeted(world, class_2398.field_11216, px, py, pz, 1, toCenter.field_1352*0.12, toCenter.field_1351*0.06, toCenter.field_1350*0.12, 0);
                    // Sparkles occasionally
                    if ((s&15)==0) spawnParticlesBudgeted(world, class_2398.field_22247, px, py+0.1, pz, 1, 0.02,0.02,0.02, 0);
                }
            }
        }

        // === Undulating ground wave — particle ripples over the surface for ~1.2s ===
        private static void groundUndulationWaveVoid(class_3218 world, class_243 center, double sec, int age) {
            // 0..1.2s window
            if (sec > 1.2) return;
            // The amplitude decays linearly with time; for example, age 12 gives sec 0.6 and amp
            // 0.275.
            double t = sec;
            double amp = 0.55 * (1.0 - Math.min(1.0, t/1.2)); // decay amplitude
            // The 0.02 floor is reached near 1.156 s, so age 23 still draws, with amp about 0.023.
            if (amp <= 0.02) return;
            double wavelength = 8.0;
            double k = (Math.PI*2)/wavelength;
            double period = 0.6;
            double omega = (Math.PI*2)/period;
            // The grid runs over offsets from −16 to 14 in steps of 3, 11 per axis, limited to a
            // disc of radius 16.
            int R = 16; // radius
            int step = 3; // sampling stride
            for (int dx=-R; dx<=R; dx+=step) {
                for (int dz=-R; dz<=R; dz+=step) {
                    double rr = Math.sqrt(dx*dx + dz*dz);
                    if (rr > R) continue;
                    // k*r − ω*t moves the crests outward over time, with an 8-block wavelength and
                    // a 0.6-second period.
                    double phase = k*rr + (-omega)*t; // outward wave
                    double yOff = Math.sin(phase) * amp;
                    double px = center.field_1352 + dx + 0.25*Math.sin(phase*0.5);
                    double pz = center.field_1350 + dz + 0.25*Math.cos(phase*0.5);
                    int tx = class_3532.method_15357(px);
                    int tz = class_3532.method_15357(pz);
                    int top = world.method_8624(class_2902.class_2903.field_13202, tx, tz);
                    // The height is floored at one block below the center or just above the
                    // surface, and 90% of the wave offset is added.
                    double py = Math.max(center.field_1351 - 1.0, top + 0.25) + yOff*0.9; // smooth vertical undulation
                    // surface block visual
                    class_2338 topPos = new class_2338(tx, top - 1, tz);
                    class_2680 state = world.method_8320(topPos);
                    // A sample whose top block is air makes no particle.
                    if (state.method_26215()) continue;
                    class_2388 eff = new class_2388(class_2398.field_11217, state);
                    double vy = 0.08 * Math.cos(phase);
                    double vx = 0.03 * Math.cos(phase*0.5), vz = 0.03 * Math.sin(phase*0.5);
                    spawnParticlesBudgeted(world, eff, px + 0.5, py, pz + 0.5, 1, vx, vy, vz, 0);
                    // sparse supporting fx near the crest
                    if ((((dx+dz+age)&7)==0)) spawnParticlesBudgeted(world, class_2398.field_23190, px+0.5, py+0.15, pz+0.5, 1, 0,Math.abs(vy)*0.2,0, 0);
                    if ((((dx+dz+age)&31)==0)) spawnParticlesBudgeted(world, class_2398.field_22247, px+0.5, py+0.25, pz+0.5, 1, 0.01,0.01,0.01, 0);
                }
            }
        }

        // === Weighted cascade wave — columns lift then gently descend ===
        private void cascadeLiftWave(class_3218 world, int age) {
            // Run only very early
            boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);
            // Rings start at ticks 0, 4, 8, 12 and 16 and each stays active while local is 0 to
            // 24, so the last ring ends at tick 40; from ages 41 to 50 the loop runs but skips
            // every ring.
            if (age > 50) return; // apenas início
            // Keep wave small to avoid render spikes
            final int rings = 5;
            final double rStart = 2.0;
            final double rEnd = 3.0;
            final int ringOffsetStep = 4; // ticks delay between rings
            final int ringDuration = LIFT_RISE_TICKS + LIFT_SETTLE_TICKS;
            for (int ring=0; ring<rings; ring++) {
                int startTick = ring * ringOffsetStep;
                int local = age - startTick;
                if (local < 0 || local > ringDuration) continue; // per-ring timing
                double t = Math.max(0.0, Math.min(1.0, (double) local / LIFT_RISE_TICKS)); // 0..1 (rise)
                double radius = class_3532.method_16436((double)ring/(rings-1), rStart, rEnd);
                int samples = 36; // reduced sample count
                for (int i=0;i<samples;i++) {
                    double ang = Math.PI*2*i/samples + ring*0.19;
                    int bx = class_3532.method_15357(center.field_1352 + radius*Math.cos(ang));
                    int bz = class_3532.method_15357(center.field_1350 + radius*Math.sin(ang));
                    int top = world.method_8624(class_2902.class_2903.field_13202, bx, bz);
                    class_2338 base = new class_2338(bx, top - 1, bz);
                    class_2680 state = world.method_8320(base);
                    // Air, blocks holding fluid and blocks that are class_2397 instances are
                    // skipped, both for lifting and for particles.
                    if (state.method_26215() || !state.method_26227().method_15769() || state.method_26204() instanceof class_2397) continue;
                    // The check for an existing lift compares only x and z, so a column already
                    // lifting at any height blocks a new lift there. Lifts are queued only with
                    // the gamerule on, while the particles below appear either way.
                    if (worldDamage && lifts.keySet().stream().noneMatch(b -> b.method_10263() == bx && b.method_10260() == bz)) {
                        // A column is queued only once while it is lifting, with a random height of
                        // 1 to 3, even when later rings hit the same block where it was raised to.
                        lifts.computeIfAbsent(base, bp -> new Lift(bp, state, age, 1 + world.method_8409().method_43048(3))); // 1..3
                    }
                    // environmental particle effects even when not lifting immediately
                    class_2388 dust = new class_2388(class_2398.field_11217, state);
                    double px = bx + 0.5, pz = bz + 0.5;
                    double baseY = Math.max(center.field_1351 - 0.2, top + 0.1);
                    // The drawn height grows from 1 to 3 with t, while the dust's upward speed
                    // falls from 0.12 to 0.036.
                    double height = 1.0 + 2.0 * t; // 1..3 blocks
                    // dust skirt
                    double vy = 0.12 * (1.0 - 0.7*t);
                    spawnParticlesBudgeted(world, dust, px, baseY + height*0.6, pz, 2, 0.02*Math.cos(ang), vy, 0.02*Math.sin(ang), 0);
                    // energy tendrils along path (few samples)
                    int segments = 2 + (int)Math.round(3.0 * t);
                    for (int s=0; s<segments; s++) {
                        double yy = baseY + (s/(double)(segments))*height;
                        spawnParticlesBudgeted(world, class_2398.field_23190, px, yy, pz, 1, 0, 0.02 + vy*0.5, 0, 0);
                    }
                }
            }
        }

        /**
         * Used by phases three and four. It draws ten rings that follow the terrain out to 10
         * blocks, the activation spiral while age is under 40, and a rotating quarter of a sphere
         * of 1,200 points.
         */
        private static void spawnVortexParticles(class_3218 world, class_243 c, int age) {
            // Concentric magic rings around the center
            int rings = 10; double baseR = 10.0;
            for (int i=0;i<rings;i++) {
                // Ring radii are 1, 2, …, 10; each of the 36 samples emits a bloom particle and a
                // particle drifting inward.
                double r = baseR * (i+1)/rings;
                int steps = 36;
                for (int k=0;k<steps;k++) {
                    double ang = Math.PI*2*k/steps + age*0.12 + i*0.25;
                    double px = c.field_1352 + r*Math.cos(ang), pz = c.field_1350 + r*Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                    double py = Math.max(c.field_1351, top + 0.5);
                    spawnParticlesBudgeted(world, class_2398.field_23190, px, py, pz, 1, 0,0,0, 0);
                    class_243 to = c.method_1023(px, py, pz).method_1029().method_1021(0.15);
                    spawnParticlesBudgeted(world, class_2398.field_11216, px, py+0.1, pz, 1, to.field_1352, to.field_1351*0.7, to.field_1350, 0);
                    // About one sample in 32, a pattern that shifts with age, also emits dust from
                    // the block below it.
                    if (((i+k+age)&31)==0) {
                        // occasional block debris pulled inward
                        class_2338 bp = new class_2338(class_3532.method_15357(px), class_3532.method_15357(py)-1, class_3532.method_15357(pz));
                        class_2680 st = world.method_8320(bp);
                        if (!st.method_26215()) {
                            class_2388 eff = new class_2388(class_2398.field_11217, st);
                            class_243 v = c.method_1023(px, py, pz).method_1029().method_1021(0.2);
                            spawnParticlesBudgeted(world, eff, px, py+0.2, pz, 1, v.field_1352, v.field_1351, v.field_1350, 0);
                        }
                    }
                }
            }
            // Launch a quick tendril tornado shortly after activation (first 2s)
            if (age < 40) {
                spawnActivationVortex(world, c, age);
            }
            // Fibonacci sphere — show only a rotating subset each tick
            final int TOTAL_POINTS = 1200;
            final int BATCH_PER_TICK = TOTAL_POINTS / 4; // render 25% per tick → smooth motion
            // The offset cycles through 0, 300, 600 and 900, so each point is drawn once every
            // four ticks.
            int offset = (age % 4) * BATCH_PER_TICK; // rotates across the full sphere every 4 ticks
            double radius = 5.8 + 0.6 * Math.sin(age * 0.11); // breathing
            // The golden angle, about 2.4 rad; stepping theta by it while u advances evenly
            // spreads the 1,200 points over the sphere.
            double golden = Math.PI * (3.0 - Math.sqrt(5.0));
            for (int i = 0; i < BATCH_PER_TICK; i++) {
                int idx = offset + i;
                double u = (idx + 0.5) / TOTAL_POINTS; // 0..1
                double phi = Math.acos(1.0 - 2.0 * u);
                double theta = golden * idx;
                double nx = Math.sin(phi) * Math.cos(theta);
                double ny = Math.cos(phi);
                double nz = Math.sin(phi) * Math.sin(theta);
                // gentle manual rotation to avoid static poles
                double yaw = age * 0.035;
                double cosA = Math.cos(yaw), sinA = Math.sin(yaw);
                double rx =  nx * cosA - nz * sinA;
                double rz =  nx * sinA + nz * cosA;
                double px = c.field_1352 + radius * rx;
                double py = c.field_1351 + radius * ny;
                double pz = c.field_1350 + radius * rz;
                // ground clamp to avoid floating junk
                int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                // Points below the surface are raised above it, which flattens the lower half of
                // the sphere onto the terrain.
                py = Math.max(py, top + 0.5);
                // soft inward pull on every fourth point for readability
                if ((idx & 3) == 0) {
                    class_243 to = c.method_1023(px, py, pz).method_1029().method_1021(0.12);
                    // The core bloom drawn after this call goes directly to the world, so it
                    // counts against neither the per-tick budget nor the alive estimate.
                    spawnParticlesBudgeted(world, class_2398.field_11216, px, py, pz, 1, to.field_1352, to.field_1351*0.6, to.field_1350, 0);
                }
                // core bloom particle
                world.method_14199(class_2398.field_23190, px, py, pz, 1, 0, 0, 0, 0);
            }
        }

        /**
         * Three rings high above the center, with radii 17.5, 13.65 and 9.8 at 14, 26 and 38
         * blocks up, 100 samples each, turning 0.04 rad per tick.
         */
        private static void spawnSkyFallParticles(class_3218 world, class_243 c, int age) {
            // Rings in the sky with vortex flavor and small debris fall
            int skyBands = 3;
            int samplesPerBand = 100;
            double baseRadius = 17.5;
            double bandHeight = 12.0;
            double rot = age * 0.04;
            for (int b=0;b<skyBands;b++) {
                double r = baseRadius * (1.0 - b*0.22);
                double y = c.field_1351 + 14.0 + b*bandHeight;
                for (int i=0;i<samplesPerBand;i++) {
                    double ang = (Math.PI*2*i/samplesPerBand) + rot + b*0.35;
                    double px = c.field_1352 + r*Math.cos(ang);
                    double pz = c.field_1350 + r*Math.sin(ang);
                    double py = y + 0.6*Math.sin((i+age)*0.12 + b);
                    // tiny downward + inward motion
                    class_243 toCenter = c.method_1023(px, py, pz).method_1029();
                    // The velocity is 0.2 inward plus 0.25 downward, so the particles spiral down
                    // toward the core.
                    class_243 vel = toCenter.method_1021(0.20).method_1031(0, -0.25, 0);
                    spawnParticlesBudgeted(world, class_2398.field_23190, px, py, pz, 1, vel.field_1352, vel.field_1351, vel.field_1350, 0);
                    if (((i+b+age)&7)==0) spawnParticlesBudgeted(world, class_2398.field_11216, px, py, pz, 1, vel.field_1352*0.55, vel.field_1351*0.5, vel.field_1350*0.55, 0);
                    // block debris occasionally
                    if (((i+age)%23)==0) {
                        // When i+age is a multiple of 23, about 4 or 5 samples per band, an item
                        // particle of a fixed item falls with a third of that velocity.
                        spawnParticlesBudgeted(world, new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8137)), px, py, pz, 1, vel.field_1352*0.33, vel.field_1351*0.33, vel.field_1350*0.33, 0);
                    }
                }
            }
        }
    }

    /**
     * Use action. It does nothing while the item is cooling down. Otherwise it raycasts 80 blocks
     * from the eyes and, on a block hit, centers a hole on that block's column. The server side
     * then plays effects, registers the hole, notifies clients, sets cooldowns and damages the
     * stack.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // While the cooldown is active, the stack comes back unchanged before any raycast.
        if (user.method_7357().method_7904(this)) return class_1271.method_22431(stack);

        // Raycast up to 80 blocks
        class_3965 hit = world.method_17742(new class_3959(user.method_33571(), user.method_33571().method_1019(user.method_5720().method_1021(80.0)), class_3959.class_3960.field_17559, class_3959.class_242.field_1348, user));
        // A miss or a non-block hit returns with no side effects on either side.
        if (hit.method_17783() != class_239.class_240.field_1332) return class_1271.method_22430(stack);
        class_2338 pos = hit.method_17777();
        double cx = pos.method_10263() + 0.5;
        double cz = pos.method_10260() + 0.5;
        int top = world.method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260());
        // The height is the greater of the hit block's middle and half a block above the heightmap
        // top of its column, so a hit on a wall or under an overhang moves the center up to the
        // surface.
        double cy = Math.max(pos.method_10264() + 0.5, top + 0.5);
        class_243 center = new class_243(cx, cy, cz);

        // Everything below runs only on the server, where the world can be cast to a server world.
        if (!world.field_9236) {
            class_3218 sw = (class_3218) world;

            // Activation overture sounds near the user
            playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_14833, class_3419.field_15248, 0.85F, 0.75F);
            playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_26980, class_3419.field_15248, 0.7F, 1.85F);
            playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_15119, class_3419.field_15248, 0.5F, 1.6F);

            // Spawn-time ring vortex in front of the user (moderate counts)
            class_243 fwd = user.method_5720().method_1029();
            double yawRad = Math.toRadians(user.method_36454());
            class_243 right = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad));
            // The origin is about 0.6 forward, 0.35 to the right and 0.6 below eye level; the
            // three rings are drawn around it.
            class_243 origin = user.method_19538().method_1031(0, user.method_5751() - 0.4, 0).method_1019(fwd.method_1021(0.6)).method_1019(right.method_1021(0.35)).method_1031(0, -0.2, 0);
            // Concentric rings
            double r0 = 0.8; int ringsLocal = 3;
            for (int ri=0; ri<ringsLocal; ri++) {
                // Ring radii are 0.8, 1.32 and 1.84, with 70, 90 and 110 samples.
                double r = r0 * (1 + ri*0.65);
                int steps = 70 + ri*20; double spin = ri*0.9;
                for (int i=0;i<steps;i++) {
                    double ang = Math.PI*2*i/steps + spin;
                    double cx2 = origin.field_1352 + r*Math.cos(ang), cz2 = origin.field_1350 + r*Math.sin(ang);
                    double cy2 = origin.field_1351 + 0.02*Math.sin(i*0.5 + ri);
                    spawnParticlesBudgeted(sw, class_2398.field_23190, cx2, cy2, cz2, 1, 0,0.012,0, 0);
                    if ((i&3)==0) {
                        double ox = 0.05*Math.cos(ang), oz = 0.05*Math.sin(ang);
                        spawnParticlesBudgeted(sw, class_2398.field_11216, cx2, cy2+0.02, cz2, 1, ox,0.01,oz, 0);
                    }
                }
            }

            // Start black hole effect (192 ticks)
            List<BlackHole> list = ACTIVE.computeIfAbsent(sw, w -> new ArrayList<>());
            // Registering the hole is what lets tickBlackHoles drive it; several holes can exist
            // in one world at once.
            list.add(new BlackHole(center));

            // Network: begin sequence on clients near the target pos (server-driven coordination)
            for (class_3222 p : sw.method_18456()) {
                // Players within 256 blocks of the center get the start packet: three doubles for
                // the center, the 192-tick length and an id byte, in that order, so the reader has
                // to consume them in the same order.
                if (p.method_5707(center) <= 256.0 * 256.0) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.writeDouble(center.field_1352); buf.writeDouble(center.field_1351); buf.writeDouble(center.field_1350);
                    buf.writeInt(SUCTION_DURATION_TICKS); // sequence length in ticks
                    buf.writeByte(1); // sword type id for Kurozai
                    ServerPlayNetworking.send(p, new class_2960(CelestialSwords.MOD_ID, "sequence_start"), buf);
                }
            }

            // Initial booms and auras
            playSoundAt(world, cx, cy, cz, class_3417.field_14981, class_3419.field_15248, 1.0F, 0.5F);
            playSoundAt(world, cx, cy, cz, class_3417.field_19344, class_3419.field_15248, 0.6F, 0.8F);
            // 120 single requests with wide offsets, all counted against the world's budget for
            // the current tick.
            for (int i=0;i<120;i++) {
                spawnParticlesBudgeted(sw, class_2398.field_23190, cx, cy, cz, 1, 1.2, 0.4, 1.2, 0);
            }

            // Action bar message so player knows activation went through
            if (user instanceof class_3222 sp) {
                // Both messages go to the action bar, so when the gamerule is off the second one
                // replaces the first.
                sp.method_7353(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".kurozai.activated"), true);
                // nota sobre o gamerule
                if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) {
                    sp.method_7353(class_2561.method_43470("Modo seguro: sem dano ao mundo."), true);
                }
            }
            // Cooldown on this item and the shared sword item, if defined
            class_1796 cooldowns = user.method_7357();
            cooldowns.method_7906(this, COOLDOWN_TICKS);
            // A failure while setting the shared item's cooldown is swallowed, so the use still
            // completes.
            try { cooldowns.method_7906(CelestialSwords.CELESTIAL_SWORDS_ITEM, COOLDOWN_TICKS); } catch (Throwable ignored) {}
            // Uses 4 durability; if the stack breaks, the callback fires the break event for the
            // hand that used it.
            stack.method_7956(4, user, e -> e.method_20236(hand));
        }
        // The second argument passes the world's client-side flag on to the result.
        return class_1271.method_29237(stack, world.method_8608());
    }

    /**
     * Always true for every stack, whatever its tag holds.
     */
    @Override
    public boolean method_7886(class_1799 stack) { return true; }

    /**
     * Builds the tooltip from the stored kill count: the translated item line, the damage total,
     * the current bonus, and either the kills left to the next step or a maximum marker. For
     * example, 23 kills shows +4 and 2 to go.
     */
    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        tooltip.add(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".kurozai.tooltip").method_27692(class_124.field_1064));
        // Mostrar dano base + bônus atual
        double bonusNow = computeBonus(stack);
        tooltip.add(class_2561.method_43470("Dano atual: 14 + " + (int)bonusNow + " = " + (14 + (int)bonusNow)).method_27692(class_124.field_1065));
        // Mostrar bônus decorrente de abates
        int kills = getKillCount(stack);
        // Computed as 5 − kills mod 5, so at exactly 25 kills it shows 5, a full step to the next
        // bonus.
        int toNext = Math.max(0, KILLS_PER_BONUS - (kills % KILLS_PER_BONUS));
        tooltip.add(class_2561.method_43470("Absorção: +" + (int)bonusNow + " dano").method_27692(class_124.field_1065));
        // Compares the bonus with the cap rather than the kills, so the maximum line shows from 50
        // kills onward.
        if (bonusNow < BONUS_CAP) {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (" + toNext + " para +1)").method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (máximo)").method_27692(class_124.field_1080));
        }
    }
}
