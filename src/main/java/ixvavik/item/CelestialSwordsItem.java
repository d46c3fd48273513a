/*
 * Gives the item two behaviours: hits deal extra damage that grows with a kill count stored in the
 * stack's NBT, and a held charge that, once released, raycasts a target and starts a 600-tick
 * strike sequence there. The use, per-tick usage and release overrides move the stack through its
 * Active, Charging and ChargeTime NBT values. A charged release calls fireOrbitalStrike, which
 * hands a centre point to addSequence. tickSequences resets a world's particle budget and then
 * advances that world's Sequence objects, each running five timed phases, a soundtrack, a crater
 * and an explosion dealing maximum-float damage. Every particle spawn goes through
 * BudgetedParticles, whose per-world counters are static and shared by all sequences, as are
 * ACTIVE_SEQUENCES and FIRE_PALETTE.
 */
package ixvavik.item;

import ixvavik.CelestialSwords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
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
import net.minecraft.class_2390;
import net.minecraft.class_2394;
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
import net.minecraft.class_3756;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_5743;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.joml.Vector3f;

/**
 * Per-stack state lives only in the stack's NBT, under AbsorbKills, Charging, ChargeTime and
 * Active, so separate stacks charge and count kills independently. The static fields (sequence
 * lists, particle budgets, FIRE_PALETTE, RAND) are shared by every stack and every world.
 */
public class CelestialSwordsItem extends class_1829 {

    // Absorção de abates
    private static final UUID BONUS_DAMAGE_UUID = UUID.fromString("6c8f74e4-7b1b-4b04-9de5-cc6d9c2acb01");
    private static final String KILLS_KEY = "AbsorbKills";
    /**
     * Every 5 stored kills add 1.0 bonus damage, capped at 10.0, so the cap is reached at 50
     * kills. Kills past that point still raise the stored counter but no longer raise the bonus.
     */
    private static final int KILLS_PER_BONUS = 5;
    private static final double BONUS_PER_STEP = 1.0;
    private static final double BONUS_CAP = 10.0;

    /**
     * Reads through the compound returned by method_7948, the same call every NBT helper in this
     * class makes, so all of them see one shared compound per stack.
     */
    private static int getKillCount(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        return nbt.method_10550(KILLS_KEY);
    }

    /**
     * Negative values are written as 0, so this setter cannot store a negative count. If
     * getKillCount returns Integer.MAX_VALUE, adding 1 wraps to a negative int and the clamp then
     * stores 0.
     */
    private static void setKillCount(class_1799 stack, int v) {
        class_2487 nbt = stack.method_7948();
        nbt.method_10569(KILLS_KEY, Math.max(0, v));
    }

    /**
     * A negative delta is treated as 0, so the counter can only stay the same or rise through this
     * path.
     */
    private static void incrementKills(class_1799 stack, int delta) {
        setKillCount(stack, getKillCount(stack) + Math.max(0, delta));
    }

    /**
     * Worked example: 12 kills gives floor(12 / 5.0) = 2 steps, so 2.0 bonus; 57 kills gives 11
     * steps, and min(10.0, 11.0) returns the cap 10.0. The double division keeps floor exact for
     * any int count.
     */
    private static double computeBonus(class_1799 stack) {
        int kills = getKillCount(stack);
        double steps = Math.floor(kills / (double) KILLS_PER_BONUS);
        return Math.min(BONUS_CAP, steps * BONUS_PER_STEP);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // The superclass hit logic runs first and its return value is passed back unchanged; the
        // bonus damage and kill counting below are added on top of it.
        boolean result = super.method_7873(stack, target, attacker);

        // Only runs when the attacker's world has field_9236 false, the same test the other
        // world-changing branches in this class use before playing sounds or spawning particles.
        if (!attacker.method_37908().field_9236) {
            // Aplica dano puro adicional
            double bonus = computeBonus(stack);
            if (bonus > 0.0) {
                // The normal hit's hurt immunity is cleared, so the bonus is not absorbed by it.
                target.field_6008 = 0;
                // Use direct type-specific damage source
                if (attacker instanceof class_1657 player) {
                    // The bonus is dealt as a second, separate damage call. A player attacker goes
                    // through method_48802 and any other attacker through method_48812; for
                    // example 12 stored kills add a second hit of 2.0.
                    target.method_5643(player.method_48923().method_48802(player), (float) bonus);
                } else {
                    target.method_5643(attacker.method_48923().method_48812(attacker), (float) bonus);
                }
            }

            // Incrementa contador de abates se o alvo morreu
            if (!target.method_5805() || target.method_6032() <= 0.0F) {
                incrementKills(stack, 1);
            }
        }

        return result;
    }

    /**
     * Every sound in this class goes through this helper, directly or via playInRange, so all of
     * them play at an explicit position with the final argument false.
     */
    private static void playSoundAt(class_1937 world, double x, double y, double z, class_3414 sound, class_3419 cat, float vol, float pitch) {
        world.method_8486(x, y, z, sound, cat, vol, pitch, false);
    }

    // Paleta de fogo: ativa durante as fases de impacto e esfera
    private static volatile boolean FIRE_PALETTE = false;

    // Limitador de partículas por mundo/tick
    private static final class BudgetedParticles {
        private static final int SOFT_LIMIT_PER_TICK = 18000;
        private static final int AVG_LIFETIME_TICKS = 80; // aproximação do tempo de vida das partículas
        private static final int MAJOR_THRESHOLD = 9000; // picos muito grandes precisam de espaçamento
        /**
         * Each int[] box holds the low 31 bits of the world's tick counter at index 0 and the
         * number of particles already granted this tick at index 1.
         */
        private static final Map<class_3218, int[]> COUNTS = new WeakHashMap<>();
        private static final Map<class_3218, Long> LAST_MAJOR = new WeakHashMap<>();
        private static final Map<class_3218, Long> ALIVE_EST = new WeakHashMap<>();

        /**
         * Must run once per world tick before any spawns, or box[1] keeps growing until it hits
         * 18000 and every later request is refused. The live estimate loses est/80 (at least 1):
         * 8000 drops to 7900, while 50 drops to 49, so small estimates fall by one per tick.
         */
        static void beginTick(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0, 0});
            // reset por tick (usando índice 1)
            box[0] = (int)(world.method_8510() & 0x7fffffffL);
            box[1] = 0;
            // decaimento suave do estimador de vivas
            long est = ALIVE_EST.getOrDefault(world, 0L);
            est = Math.max(0, est - Math.max(1, est / AVG_LIFETIME_TICKS));
            ALIVE_EST.put(world, est);
        }

        /**
         * True while fewer than 18000 particles have been granted in the current tick.
         */
        private static boolean canSpawn(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0, 0});
            return box[1] < SOFT_LIMIT_PER_TICK;
        }

        /**
         * Used by the drawing loops as a stop condition, so they quit iterating once the tick's
         * budget is spent instead of making refused calls.
         */
        private static int remaining(class_3218 world) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0, 0});
            return Math.max(0, SOFT_LIMIT_PER_TICK - box[1]);
        }

        /**
         * Clamps the per-tick counter at the limit and raises the live estimate by the granted
         * count, capped at 300000. From that cap the decay removes 3750 in the first tick, so the
         * estimate returns below the 200000 cut-off within a bounded number of ticks.
         */
        private static void add(class_3218 world, int c) {
            int[] box = COUNTS.computeIfAbsent(world, w -> new int[]{0, 0});
            box[1] = Math.min(SOFT_LIMIT_PER_TICK, box[1] + Math.max(0, c));
            // atualiza estimativa de vivas
            long est = ALIVE_EST.getOrDefault(world, 0L);
            ALIVE_EST.put(world, Math.min(300_000L, est + Math.max(0, c)));
        }

        /**
         * Checks run in this order: non-positive count, live estimate, large-request gate,
         * per-tick budget; the request is then trimmed to what remains. Example: with 500 left, a
         * request for 1000 spawns 500 in one call spread by dx, dy, dz, and the tick's counter
         * reaches 18000.
         */
        static void spawn(class_3218 world, class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
            if (count <= 0) return;
            // Limite global pela estimativa de partículas vivas
            if (ALIVE_EST.getOrDefault(world, 0L) >= 200_000L) return;
            // Gate por picos muito grandes: no máximo 1 pico muito grande por mundo a cada 2 ticks
            if (count >= MAJOR_THRESHOLD) {
                long now = world.method_8510();
                long last = LAST_MAJOR.getOrDefault(world, -100_000L);
                if (now - last < 2) return;
                LAST_MAJOR.put(world, now);
            }
            if (!canSpawn(world)) return;
            int allow = Math.min(count, remaining(world));
            if (allow <= 0) return;
            class_2394 eff = clampEffect(effect);
            world.method_14199(eff, x, y, z, allow, dx, dy, dz, speed);
            add(world, allow);
        }

        /**
         * Substitutes some effects before spawning: both S_DUST constants, every class_2390 or
         * class_5743 instance and several fixed effects become field_11240; every class_2388
         * instance (such as the block-state effect built in groundUndulationWave) becomes
         * field_22247; field_28803 becomes field_22248 and field_11211 becomes field_11239. Any
         * other effect passes through unchanged.
         */
        private static class_2394 clampEffect(class_2394 eff) {
            if (FIRE_PALETTE) {
                if (eff == S_DUST_WHITE || eff == S_DUST_BLUE_RING) return class_2398.field_11240;
                if (eff instanceof class_2390 || eff instanceof class_5743) return class_2398.field_11240;
                if (eff == class_2398.field_29644) return class_2398.field_11240;
                if (eff == class_2398.field_11207) return class_2398.field_11240;
                if (eff instanceof class_2388) return class_2398.field_22247;
                if (eff == class_2398.field_28803) return class_2398.field_22248;
                if (eff == class_2398.field_28478) return class_2398.field_11240;
                if (eff == class_2398.field_11211) return class_2398.field_11239;
                if (eff == class_2398.field_23114) return class_2398.field_11240;
                return eff;
            } else {
                if (eff == S_DUST_WHITE || eff == S_DUST_BLUE_RING) return class_2398.field_11240;
                if (eff instanceof class_2390 || eff instanceof class_5743) return class_2398.field_11240;
                if (eff == class_2398.field_29644) return class_2398.field_11240;
                if (eff == class_2398.field_11207) return class_2398.field_11240;
                if (eff instanceof class_2388) return class_2398.field_22247;
                if (eff == class_2398.field_28803) return class_2398.field_22248;
                if (eff == class_2398.field_28478) return class_2398.field_11240;
                if (eff == class_2398.field_11211) return class_2398.field_11239;
                if (eff == class_2398.field_23114) return class_2398.field_11240;
                return eff;
            }
        }
    }

    /**
     * Thin entry point used by the Sequence drawing code; spawnType adds a non-negative clamp on
     * top of the same call.
     */
    private static void spawnParticlesBudgeted(class_3218 world, class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        BudgetedParticles.spawn(world, effect, x, y, z, count, dx, dy, dz, speed);
    }

    // ===== Sequenciador de efeitos compartilhado =====
    // Temporizadores dos fenômenos do fogo do céu
    private static final Map<class_3218, List<Sequence>> ACTIVE_SEQUENCES = new WeakHashMap<>();
    // Referência para o tipo de dano orbital
    private static final class_5321<class_8110> ORBITAL_DAMAGE = class_5321.method_29179(class_7924.field_42534, new class_2960(CelestialSwords.MOD_ID, "orbital_strike"));

    // Durações das fases (em ticks)
    private static final int P1_SCAN = 80;
    /**
     * Phase lengths in ticks give cumulative ends of 80, 240, 340, 340 and 600, i.e. 30 s at 20
     * ticks per second, matching totalDuration and the 600 sent to clients in addSequence. With P4
     * at 0, p4End equals p3End, so age 340 goes straight to the phase 5 branch.
     */
    private static final int P2_IMPACT = 160;
    private static final int P3_SPHERE = 100;
    private static final int P4_IMPLODE = 0;
    private static final int P5_APOCALYPSE = 260;

    /**
     * The budget reset comes before any sequence spends particles; its exceptions are swallowed so
     * a failure there cannot stop the sequences. All sequences of one world share the same 18000
     * per tick, drawn in insertion order, so a later sequence gets only what earlier ones left.
     */
    public static void tickSequences(class_3218 world) {
        // inicia budget de partículas deste mundo e tick
        try { BudgetedParticles.beginTick(world); } catch (Throwable ignored) {}
        // Null until addSequence has been called for this world; the weak map lets a world with no
        // sequences simply return.
        List<Sequence> list = ACTIVE_SEQUENCES.get(world);
        if (list == null || list.isEmpty()) return;
        Iterator<Sequence> it = list.iterator();
        while (it.hasNext()) {
            Sequence seq = it.next();
            // Sequences report completion by returning false and are removed through the iterator,
            // the only way to drop an element while looping over this ArrayList.
            if (!seq.tick(world)) {
                it.remove();
            }
        }
    }

    /**
     * The list for the world is created lazily; the new Sequence starts at age 0 and first
     * advances on the next tickSequences call for this world.
     */
    public static void addSequence(class_3218 world, class_243 center) {
        List<Sequence> list = ACTIVE_SEQUENCES.computeIfAbsent(world, w -> new ArrayList<>());
        Sequence seq = new Sequence(center);
        list.add(seq);
        // Enviar para todos os jogadores próximos: iniciar orquestração visual
         int totalDuration = 600; // 30s em ticks
         // pacote com flag indicando se deve disparar overlay no final (0 para orbital)
         world.method_18766(p -> p.method_5707(center) < 65536.0).forEach(p -> {
             class_2540 buf = PacketByteBufs.create();
             // Payload layout is three doubles (x, y, z), an int duration and one byte; a reader
             // of the sequence_start channel has to read the fields in this same order.
             buf.writeDouble(center.field_1352).writeDouble(center.field_1351).writeDouble(center.field_1350)
                .writeInt(totalDuration)
                .writeByte(0); // overlay = false para orbital-only
             ServerPlayNetworking.send(p, new class_2960(CelestialSwords.MOD_ID, "sequence_start"), buf);
         });
    }

    /**
     * One strike's timeline. age counts ticks processed; boolean flags make one-shot actions
     * (crater, explosion, singularity pulse, detonation bang) happen once; p1ReplacedBlocks
     * remembers every block changed in phase 1 so it can be put back when phase 2 starts.
     */
    private static class Sequence {
        private final class_243 center;
        private int age;
        private boolean didExplosion;
        private final Random random = new Random();
        // Estado adicional p/ pós-apocalipse e ondas
        private boolean impactFlashed = false;
        private boolean craterApplied = false; // já aplicou a cratera
        private boolean singularityPulseDone = false;
        private boolean detonationBangDone = false;
        // Janela de chão queimando pós-impacto (50 ticks)
        private int postImpactTicksRemaining = 0;
        // Debris residual
        private int debrisTicksRemaining = 0;
        // Ruído Perlin para terreno
        private final class_3756 perlin = new class_3756(class_5819.method_43047());
        // Parâmetros das ondas de choque radiais
        private int shockStartTick = -1;
        /**
         * Index w selects one shock wave: start delay in seconds, front speed in blocks per second
         * and decay rate. Example for wave 1 one second after its start: radius 16.6667 blocks,
         * amplitude exp(-1.2) ≈ 0.30.
         */
        private final double[] waveOffsetsSec = new double[]{0.0, 0.5, 2.0};
        private final double[] waveSpeeds = new double[]{16.0, 16.6667, 30.0};
        private final double[] waveK = new double[]{2.2, 1.2, 0.8};
        // P1: reversão de blocos alterados durante a Fase 1
        private final Map<class_2338, class_2680> p1ReplacedBlocks = new HashMap<>();
        /**
         * Set once the phase 1 restore has run inside phaseImpact, so that restore is attempted at
         * most once per sequence.
         */
        private boolean p1Reverted = false;

        Sequence(class_243 center) {
            this.center = center;
            this.age = 0;
            this.didExplosion = false;
        }

        /**
         * Returns false when the sequence is finished, which makes tickSequences remove it. Phase
         * work runs first, then post-impact visuals, shock waves and the soundtrack, so those
         * later steps draw from whatever particle budget the phase left over.
         */
        boolean tick(class_3218 world) {
            // Server-side gating: if no players are within 800 blocks of center, skip heavy visuals/sounds
            boolean hasAudience = !world.method_18766(p -> p.method_5707(center) <= (800.0 * 800.0)).isEmpty();
            if (!hasAudience) {
                // With no one nearby, the timeline advances without effects. The crater and the
                // explosion are then skipped for those ticks; grass bleached in phase 1 is still put
                // back once phase 2 would begin.
                age++;
                // age is already incremented here, so the restore begins once age passes 80. A
                // position is reset only if it still holds field_28681, leaving any block placed
                // there since untouched; the map is cleared afterwards so later silent ticks do
                // nothing.
                if (age > P1_SCAN) {
                    for (var e : p1ReplacedBlocks.entrySet()) {
                        if (world.method_8320(e.getKey()).method_27852(class_2246.field_28681)) world.method_8652(e.getKey(), e.getValue(), 3);
                    }
                    p1ReplacedBlocks.clear();
                }
                // Still advance the timeline so the sequence can end cleanly when out of audience
                return age < totalDuration();
            }
            int t = age;
            int p1End = P1_SCAN;
            int p2End = p1End + P2_IMPACT;
            int p3End = p2End + P3_SPHERE;
            int p4End = p3End + P4_IMPLODE;
            int p5End = p4End + P5_APOCALYPSE;

            // Each phase receives its local progress from 0 to 1. Example: age 100 falls in phase
            // 2 with (100 - 80) / 160 = 0.125, which phaseImpact turns into 1.0 s.
            if (t < p1End) {
                phaseScan(world, t / (float) P1_SCAN);
            } else if (t < p2End) {
                // The try/finally guarantees the flag goes back to false even if the phase throws,
                // so it cannot leak into later spawns of other sequences.
                FIRE_PALETTE = true;
                try { phaseImpact(world, (t - p1End) / (float) P2_IMPACT); }
                finally { FIRE_PALETTE = false; }
            } else if (t < p3End) {
                // Fase 3: Densidade Infinita (expansão)
                FIRE_PALETTE = true;
                try { phaseSphere(world, (t - p2End) / (float) P3_SPHERE); }
                finally { FIRE_PALETTE = false; }
            } else if (t < p4End) {
                phaseImplode(world, 0);
            } else if (t < p5End) {
                phaseApocalypse(world, (t - p4End) / (float) P5_APOCALYPSE);
                // Runs on the first phase 5 tick with an audience, normally age 340, after
                // phaseApocalypse has already applied the crater in the same call, so the
                // explosion acts on the terrain the crater left.
                if (!didExplosion) {
                    didExplosion = true;
                    class_2338 bp = class_2338.method_49638(center);
                    createOrbitalExplosion(world, bp);
                }
            }

            // Atualiza efeitos globais pós-impacto (chão queimando + debris)
            tickPostImpactVisuals(world);
            // Ondas de choque radiais (após impacto)
            tickShockwaves(world);

            // Trilha sonora: estado por tempo global
            soundtrackTick(world);

            // Incremented after all work so the first processed age is 0; the last processed age
            // is 599 because 600 < 600 is false.
            age++;
            return age < p5End;
        }

        /**
         * Sum of the five phase lengths: 80 + 160 + 100 + 0 + 260 = 600 ticks.
         */
        private int totalDuration() {
            return P1_SCAN + P2_IMPACT + P3_SPHERE + P4_IMPLODE + P5_APOCALYPSE;
        }

        // ===== Trilha sonora: arquitetura de estados por segundo global =====
        private void soundtrackTick(class_3218 world) {
            // Maps the global age onto seconds and picks one sound state. The 0.15 s silence
            // covers ages 237, 238 and 239 (11.85, 11.9 and 11.95 s); age 240 gives exactly 12.0
            // and enters state 3.
            double gs = age / 20.0; // tempo global em segundos
            // Estados por segundos (inclusivos):
            // 0-4: Scanning/Horror
            // 4-12: Spinning/Gravidade
            // 12-17: Apogeu/Trombetas
            // 17-30: Aniquilação/Destruição
            if (gs >= 11.85 && gs < 12.0) {
                // Silêncio absoluto (0.15s)
                return;
            }

            // Estado 1 (0-4s): Scanning/Horror
            if (gs >= 0.0 && gs < 4.0) {
                // State 1 spans ages 0 to 79; t scales volume and pitch from their start values at
                // age 0 toward their end values at age 79.
                double t = gs / 4.0; // 0..1
                float baseRumbleVol = (float) (0.6 + 0.4 * t); // até 1.0
                if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, baseRumbleVol, 0.5f);
                if (age % 25 == 0) playInRange(world, center, 400.0, class_3417.field_38068, class_3419.field_15248, 0.7f, 0.9f);
                if (age % 10 == 0) playInRange(world, center, 400.0, class_3417.field_15045, class_3419.field_15248, 0.6f, (float) (0.8 + 0.1 * t));
                if (age % 8 == 0) playInRange(world, center, 400.0, class_3417.field_14632, class_3419.field_15248, 0.45f, 1.5f);
                // Varredura circular a 30 blocos do centro
                if (age % 10 == 0) {
                    // Only ages 0, 10, ..., 70 reach this point, so age % 13 yields 0, 10, 7, 4,
                    // 1, 11, 8, 5; age 10 places the sound 10/13 of a turn around a 30-block
                    // circle.
                    double sweep = ((age % 13) / 13.0) * Math.PI * 2.0;
                    double rx = center.field_1352 + 30.0 * Math.cos(sweep);
                    double rz = center.field_1350 + 30.0 * Math.sin(sweep);
                    playSoundAt(world, rx, center.field_1351 + 2.0, rz, class_3417.field_14622.comp_349(), class_3419.field_15248, 0.9f, 2.0f);
                }
                if (age % 2 == 0) playSoundAt(world, center.field_1352, center.field_1351 + 2.0, center.field_1350, class_3417.field_26980, class_3419.field_15248, 0.2f, 2.0f);
                // Tensão (conforme gs cresce, sobe pitch)
                if (age % 7 == 0) playInRange(world, center, 400.0, class_3417.field_14946, class_3419.field_15248, 0.35f, (float) (1.2 + 0.6 * t));
                // The modulus varies from 7 to 17 with the age; example age 0 uses 7 and plays,
                // while age 14 uses 10 and does not (14 % 10 = 4).
                if (age % (7 + ((age % 11))) == 0) {
                    // pequenas variações de tensão
                    playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14833, class_3419.field_15248, 0.3f, 1.6f);
                }
                return;
            }

            // Estado 2 (4-12s): Gravidade e Aproximação
            if (gs >= 4.0 && gs < 12.0) {
                // State 2 covers ages 80 to 239: sub-stage A ages 80 to 119, B 120 to 199, the
                // tense pause 200 to 229 and the pre-impact part 230 to 239.
                double t2 = gs - 4.0; // 0..8
                // Sub-estágio A (4-6s)
                if (t2 < 2.0) {
                    double u = t2 / 2.0; // 0..1
                    // Pitch is 0.4 + 0.5 * 2^u, rising from 0.9 at u = 0 to 1.4 at u = 1.
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, 0.9f, (float) (0.4 + 0.5 * Math.pow(2.0, u)));
                    if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_14785, class_3419.field_15248, 0.35f, 1.2f);
                    if (age % 5 == 0) playInRange(world, center, 400.0, class_3417.field_15045, class_3419.field_15248, 0.5f, 1.0f);
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_26980, class_3419.field_15248, 0.35f, 1.8f);
                } else if (t2 < 6.0) {
                    // Sub-estágio B (6-10s)
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, 1.0f, 0.5f);
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_38831, class_3419.field_15248, 0.8f, 0.9f);
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_14917, class_3419.field_15248, 0.2f, 2.0f);
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_15045, class_3419.field_15248, 0.8f, 0.6f);
                } else if (t2 < 7.5) {
                    // Silêncio tenso (10-11.5s)
                    if (age % 5 == 0) playInRange(world, center, 400.0, class_3417.field_38068, class_3419.field_15248, 0.9f, 0.8f);
                    if (age % 8 == 0) playInRange(world, center, 400.0, class_3417.field_14632, class_3419.field_15248, 0.5f, 0.9f);
                    if (age % 7 == 0) playInRange(world, center, 400.0, class_3417.field_14946, class_3419.field_15248, 0.2f, 1.1f);
                } else {
                    // Pré-impacto (11.5-12s)
                    double u = (t2 - 7.5) / 4.5;
                    // Varredura de pitch em 1.5s
                    if (t2 < 9.0) {
                        // Played every tick, not on a modulus. Example age 235: t2 = 7.75, w =
                        // 0.1667, pitch 1.8 - 0.2 = 1.6; the state ends at t2 = 8, so w stays
                        // below about 0.34.
                        double w = (t2 - 7.5) / 1.5; w = Math.max(0.0, Math.min(1.0, w));
                        playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14572, class_3419.field_15248, 0.9f, (float) (1.8 - 1.2 * w));
                    }
                    if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, 0.9f, 0.4f);
                    if (age % 13 == 0) playInRange(world, center, 400.0, class_3417.field_38060, class_3419.field_15248, 0.8f, 0.7f);
                }
                return;
            }

            // Estado 3 (12-17s): Apogeu
            if (gs >= 12.0 && gs < 17.0) {
                // State 3 timing: beat collapse ages 240 to 293, vacuum 294 to 329, the Doppler
                // fall 330 to 337 and the pulse branch 338 to 339, where the flag keeps it to one
                // sound.
                double t3 = gs - 12.0; // 0..5
                if (t3 < 2.7) {
                    // Colapso do batimento
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, 1.0f, 0.45f);
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_14946, class_3419.field_15248, 0.8f, 1.0f);
                    if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_16865, class_3419.field_15248, 0.6f, 0.8f);
                } else if (t3 < 4.5) {
                    // Som do Vácuo
                    if (age % 20 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, 0.25f, 0.5f);
                    if (age % 24 == 0) playInRange(world, center, 400.0, class_3417.field_38068, class_3419.field_15248, 0.3f, 1.0f);
                    if (age % 30 == 0) playSoundAt(world, center.field_1352, center.field_1351 + 8.0, center.field_1350, class_3417.field_15119, class_3419.field_15248, 0.05f, 2.0f);
                } else if (t3 < 4.88) {
                    // Queda Livre com Doppler (duração 0.38s)
                    double w = (t3 - 4.5) / 0.38; // 0..1
                    // Example age 334: t3 = 4.7, w = (4.7 - 4.5) / 0.38 ≈ 0.526, so pitch 0.8 +
                    // 1.2 * 0.526 ≈ 1.43.
                    playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14572, class_3419.field_15248, 1.0f, (float) (0.8 + 1.2 * w));
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_14958, class_3419.field_15248, 0.6f, (float) (1.2 + 0.6 * w));
                } else {
                    // Pulso único da singularidade
                    if (!singularityPulseDone) {
                        singularityPulseDone = true;
                        playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38830, class_3419.field_15248, 3.0f, 0.7f);
                    }
                }
                return;
            }

            // Estado 4 (17-30s): Aniquilação/Destruição
            if (gs >= 17.0 && gs < 30.0) {
                // State 4 covers ages 340 to 599. The first branch matches ages 340 and 341 (t4
                // 0.0 and 0.05), but the flag lets the bang fire once and the early return keeps
                // the other sounds out of those ticks.
                double t4 = gs - 17.0; // 0..13
                if (t4 < 0.08) { // 17s-17.08s
                    if (!detonationBangDone) {
                        detonationBangDone = true;
                        // Inicia a janela do chão queimando: 50 ticks (2.5s)
                        postImpactTicksRemaining = 50;
                        playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38830, class_3419.field_15248, 4.0f, 0.6f);
                        playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14981, class_3419.field_15248, 2.6f, 1.05f);
                        playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14946, class_3419.field_15248, 1.2f, 1.9f);
                    }
                    return;
                }
                if (t4 < 2.0) {
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_14865, class_3419.field_15248, 1.0f, 0.8f);
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_15081, class_3419.field_15248, 0.8f, 1.8f);
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_14833, class_3419.field_15248, 0.6f, 0.9f);
                } else if (t4 < 4.0) {
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_14993, class_3419.field_15248, 1.0f, 1.1f);
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_19198, class_3419.field_15248, 0.7f, 1.6f);
                    if (age % 5 == 0) playInRange(world, center, 400.0, class_3417.field_14970, class_3419.field_15248, 0.6f, 1.3f);
                } else if (t4 < 7.0) {
                    if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_14865, class_3419.field_15248, 0.9f, 0.7f);
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_14946, class_3419.field_15248, 0.5f, 1.35f);
                    if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_15026, class_3419.field_15248, 0.6f, 1.1f);
                } else if (t4 < 10.0) {
                    if (age % 3 == 0) playInRange(world, center, 400.0, class_3417.field_14956, class_3419.field_15248, 0.9f, 1.2f);
                    if (age % 2 == 0) playInRange(world, center, 400.0, class_3417.field_15090, class_3419.field_15248, 0.7f, 1.8f);
                    if (age % 5 == 0) playInRange(world, center, 400.0, class_3417.field_15045, class_3419.field_15248, 0.6f, 0.9f);
                } else if (t4 < 13.0) {
                    // Volume decai até 20% em 3s
                    double u = (t4 - 10.0) / 3.0; // 0..1
                    // Example age 599: t4 = 12.95, u ≈ 0.983, vol ≈ 0.213. The next call has no
                    // modulus, so it plays every tick of this stretch.
                    float vol = (float) (1.0 - 0.8 * u);
                    playInRange(world, center, 400.0, class_3417.field_14946, class_3419.field_15248, 0.3f * vol, 1.1f);
                    if (age % 10 == 0) playInRange(world, center, 400.0, class_3417.field_14865, class_3419.field_15248, 0.5f * vol, 0.9f);
                    if (age % 6 == 0) playSoundAt(world, center.field_1352, center.field_1351 + 20.0, center.field_1350, class_3417.field_15119, class_3419.field_15248, 0.05f * vol, 2.0f);
                }
            }
        }

        private void spawnFibonacciShells(class_3218 world, double r, int rhoPerM2) {
            if (r <= 0.1) return;
            int Nbase = (int) Math.ceil(4.0 * Math.PI * r * r * rhoPerM2);
            double golden = Math.PI * (3.0 - Math.sqrt(5.0));
            for (int i = 0; i < Nbase; i++) {
                double y = 1.0 - (2.0 * i / Math.max(1.0, (Nbase - 1)));
                double rad = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                double theta = golden * i;
                double x = Math.cos(theta) * rad * r;
                double z = Math.sin(theta) * rad * r;
                double yy = y * r;
                if ((i & 1) == 0) {
                    spawnType(world, class_2398.field_28478, center.field_1352 + x, center.field_1351 + yy, center.field_1350 + z, 1, 0, 0, 0, 0.0);
                } else {
                    spawnType(world, class_2398.field_11211, center.field_1352 + x, center.field_1351 + yy, center.field_1350 + z, 1, 0, 0, 0, 0.0);
                }
            }
        }

        // Casca Fibonacci com um único tipo de partícula
        private void spawnFibonacciShellNatural(class_3218 world, double r, int rhoPerM2, class_2394 type) {
            if (r <= 0.1) return;
            int Nbase = (int) Math.ceil(4.0 * Math.PI * r * r * rhoPerM2);
            double golden = Math.PI * (3.0 - Math.sqrt(5.0));
            for (int i = 0; i < Nbase; i++) {
                // max(1, N - 1) avoids dividing by zero when N is 1, which puts that single point
                // at the top of the sphere.
                double y = 1.0 - (2.0 * i / Math.max(1.0, (Nbase - 1)));
                double rad = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                double theta = golden * i;
                double x = Math.cos(theta) * rad * r;
                double z = Math.sin(theta) * rad * r;
                double yy = y * r;
                spawnType(world, type, center.field_1352 + x, center.field_1351 + yy, center.field_1350 + z, 1, 0, 0, 0, 0.0);
            }
        }

        /**
         * A second spherical spiral: u = (i + 0.5) / n and phi = acos(1 - 2u) split the sphere
         * into equal-area bands. Example n = 4: the first point has phi = acos(0.75) ≈ 0.723. n =
         * 0 draws nothing; each point is a separate budgeted call.
         */
        private void fibonacciLayer(class_3218 world, class_2394 particle, double radius, int n) {
            for (int i = 0; i < n; i++) {
                double u = (i + 0.5) / n;
                double phi = Math.acos(1 - 2 * u);
                double theta = Math.PI * (1 + Math.sqrt(5)) * i;
                double nx = Math.sin(phi) * Math.cos(theta);
                double ny = Math.cos(phi);
                double nz = Math.sin(phi) * Math.sin(theta);
                double x = center.field_1352 + radius * nx;
                double y = center.field_1351 + radius * ny;
                double z = center.field_1350 + radius * nz;
                spawnParticlesBudgeted(world, particle, x, y, z, 1, 0, 0, 0, 0.0);
            }
        }

        private void applyImpactCrater(class_3218 world, class_2338 center) {
            // Qualified with the outer class name because an unqualified call inside this method
            // would resolve to this same inner method and recurse.
            CelestialSwordsItem.applyImpactCrater(world, center);
        }

        /**
         * Até 1.2s: círculo radial alternado y = A*sin(kr - ωt).
         * A longo alcance, reduza a densidade via heurística já embutida (raio máximo e passo grande).
         */
        private void groundUndulationWave(class_3218 world, double sec) {
            // Runs only for the first 1.2 s of phase 5 (ages 340 to 364), and amp ≤ 0.02 already
            // stops it from about 1.163 s. Example sec 0.6: amp 0.325, k ≈ 0.785, omega ≈ 10.47.
            if (sec > 1.2) return;
            double t = sec;
            double amp = 0.65 * (1.0 - Math.min(1.0, t / 1.2)); // amplitude decai suavemente
            if (amp <= 0.02) return;
            double wavelength = 8.0; // k = 2π/λ
            double k = (2.0 * Math.PI) / wavelength;
            double period = 0.6; // s
            double omega = (2.0 * Math.PI) / period;
            // Raio limitado: 18 blocos, amostragem esparsa
            int R = 18;
            int step = 3;
            // Sampling every 3 blocks from -18 to 18 gives a 13 by 13 grid; both loops stop as
            // soon as the tick budget is empty.
            for (int dx = -R; dx <= R && BudgetedParticles.remaining(world) > 0; dx += step) {
                for (int dz = -R; dz <= R && BudgetedParticles.remaining(world) > 0; dz += step) {
                    double rr = Math.sqrt(dx * dx + dz * dz);
                    // Drops the grid corners, for example dx = dz = 15 lies 21.2 blocks out and is
                    // skipped.
                    if (rr > R) continue;
                    double phase = k * rr - omega * t;
                    double yOff = Math.sin(phase) * amp;
                    double px = center.field_1352 + dx + 0.35 * Math.sin(phase * 0.5);
                    double pz = center.field_1350 + dz + 0.35 * Math.cos(phase * 0.5);
                    // Usa heightmap
                    int tx = class_3532.method_15357(px), tz = class_3532.method_15357(pz);
                    int top = world.method_8624(class_2902.class_2903.field_13202, tx, tz);
                    // The particle sits just above the column's top, but never lower than one
                    // block under the centre, plus the wave offset.
                    double py = Math.max(top + 0.25, center.field_1351 - 1.0) + yOff * 0.9;
                    class_2338 topPos = new class_2338(tx, top - 1, tz);
                    class_2680 state = world.method_8320(topPos);
                    // Columns whose top block reports method_26215 true are skipped, so no block
                    // particle is built from that state.
                    if (state.method_26215()) continue;
                    // Partícula de bloco no topo, movendo-se verticalmente
                    class_2388 eff = new class_2388(class_2398.field_11217, state);
                    // Vetor de velocidade leve simulando oscilação
                    double vy = 0.1 * Math.cos(phase);
                    double vx = 0.03 * Math.cos(phase * 0.5);
                    double vz = 0.03 * Math.sin(phase * 0.5);
                    spawnParticlesBudgeted(world, eff, px + 0.5, py, pz + 0.5, 1, vx, vy, vz, 0.0);
                    // partícula extra escassa
                    if (((dx + dz + age) & 0xF) == 0) {
                        spawnParticlesBudgeted(world, class_2398.field_22247, px + 0.5, py + 0.25, pz + 0.5, 1, 0, Math.abs(vy) * 0.3, 0, 0.0);
                    }
                    // Java's % keeps the sign of a negative sum, so only sums that are exact
                    // multiples of 55 play the sound.
                    if (((age + dx + dz) % 55) == 0) {
                        playSoundAt(world, px, py, pz, class_3417.field_14658, class_3419.field_15248, 0.35f, 0.85f + random.nextFloat()*0.2f);
                    }
                }
            }
        }

        // Fase 1 — O Olhar do Vazio (0–4s): scan com partículas e detritos sem explosões
        private void phaseScan(class_3218 world, float progress) {
            // util: progresso 0->1
            double sec = Math.max(0, Math.min(1, progress)) * 4.0; // 0..4s
            int topCenter = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1350));
            double yBase = Math.max(center.field_1351, topCenter + 2.0);

            // World-tick parity splits the work: even ticks draw the rings, radial lines and
            // ground grid; odd ticks draw the descending scan plane and the Lissajous curve,
            // keeping each tick's demand lower.
            long par = world.method_8510();
            // 1) Densidade radial: anéis concêntricos em r = 30 com ±2 blocos
            if ((par & 1L) == 0L) {
                // anéis concêntricos em 28, 30, 32
                double theta = Math.PI * sec; // rotação c/ o tempo
                // Three rings of 200 samples give 600 calls per even tick; theta = π·sec turns the
                // rings half a turn per second, and sin(8·ang) adds a ±1 block wobble with eight
                // lobes.
                double[] ringLayers = new double[]{28.0, 30.0, 32.0};
                int ringSamples = 200;
                for (double R : ringLayers) {
                    for (int k = 0; k < ringSamples; k++) {
                        double ang = theta + 2.0 * Math.PI * k / ringSamples;
                        double rx = center.field_1352 + R * Math.cos(ang);
                        double rz = center.field_1350 + R * Math.sin(ang);
                        double localY = yBase + Math.sin(8.0 * ang);
                        spawnType(world, class_2398.field_11207, rx, localY, rz, 1, 0, 0, 0, 0.0);
                    }
                }
            }

            // 2) Linhas radiais do centro até o anel de 30 blocos + brilho no chão
            if ((par & 1L) == 0L) {
                // 28 spokes 12.857° (360/28) apart, each sampled every 0.5 block from 0 to 30 (61
                // points, 1708 calls). The offset 100°·(sec % 3) reaches 300° at 3 s and then
                // returns to 0°.
                for (int i = 0; i < 28; i++) {
                    double baseDeg = 12.8571428571 * i + 100.0 * ((sec % 3.0));
                    double beta = Math.toRadians(baseDeg);
                    for (double r = 0.0; r <= 30.0; r += 0.5) { // passo estável
                        double px = center.field_1352 + r * Math.cos(beta);
                        double pz = center.field_1350 + r * Math.sin(beta);
                        int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                        // Spoke particles sit half a block above the column's top, with 62 as the
                        // lowest y used.
                        double py = Math.max(top + 0.5, 62.0);
                        spawnType(world, class_2398.field_28803, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                // chão empobrecido: brilho
                for (double gx = -30; gx <= 30; gx += 1.5) {
                    for (double gz = -30; gz <= 30; gz += 1.5) {
                        double px = center.field_1352 + gx;
                        double pz = center.field_1350 + gz;
                        int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                        double py = top + 0.5;
                        spawnType(world, class_2398.field_23114, px, py + 0.1, pz, 1, 0, -0.01, 0, 0.0);
                    }
                }
            } else {
                // Plano de varredura descendo; marca o chão por onde passa
                double yScan = 80.0 - 20.0 * sec;
                for (int bx = -30; bx <= 30; bx += 3) {
                    for (int bz = -30; bz <= 30; bz += 3) {
                        double px = center.field_1352 + bx;
                        double pz = center.field_1350 + bz;
                        int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                        double py = Math.max(top + 0.5, 62.0);
                        if (yScan >= py - 0.25) {
                            spawnType(world, class_2398.field_11211, px, py, pz, 1, 0, 0, 0, 0.0);
                            if ((((bx + bz + age) & 31) == 0)) {
                                spawnType(world, class_2398.field_11211, px, py + 0.02, pz, 1, 0, 0, 0, 0.0);
                            }
                        }
                    }
                }
                // Curva de Lissajous na altura base
                for (int m = -8; m <= 8; m++) {
                    double px = center.field_1352 + 25.0 * Math.sin(5.0 * (sec + m * 0.002));
                    double pz = center.field_1350 + 25.0 * Math.cos(3.0 * (sec + m * 0.002));
                    spawnType(world, class_2398.field_28478, px, yBase + 0.05, pz, 1, 0, 0, 0, 0.0);
                    if ((m & 3) == 0) spawnType(world, class_2398.field_28478, px, yBase + 0.05, pz, 1, 0, 0, 0, 0.0);
                }
            }

            // 3) Trilha Sonora
            if (age % 10 == 0) playInRange(world, center, 400.0, class_3417.field_15045, class_3419.field_15248, 0.7f, 0.9f);
            if (age % 5 == 0) playInRange(world, center, 400.0, class_3417.field_14725, class_3419.field_15248, 0.5f, 1.2f);
            if (age % 7 == 0) playInRange(world, center, 400.0, class_3417.field_14572, class_3419.field_15248, 0.3f, 1.6f);
            // Hum volume rises linearly from 0.2 at 0 s to 1.0 at 4 s.
            float humVol = (float) (0.2 + 0.8 * (sec / 4.0));
            if (age % 4 == 0) playInRange(world, center, 400.0, class_3417.field_23792.comp_349(), class_3419.field_15248, humVol, 0.5f);
            if (age % 6 == 0) playInRange(world, center, 400.0, class_3417.field_14622, class_3419.field_15248, 0.4f + (float)(sec/4.0)*0.6f, 2.0f);
            if (age % 10 == 0) playInRange(world, center, 400.0, class_3417.field_14725, class_3419.field_15248, 0.6f + (float)(sec/4.0)*0.6f, 1.6f);

            // Bleach baseline: Fase 1 — grama no raio 5 do centro é substituída (se o dano ao mundo estiver ativo) e recebe faíscas
             if (age % 20 == 0) {
                 // Runs at ages 0, 20, 40 and 60 over the 81 columns of a radius-5 disc. A
                 // matching block is swapped only when the BLEACH_WORLD_DAMAGE rule is on, but the
                 // sparks appear either way.
                 boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);
                 int Rpulse = 5;
                 for (int dx = -Rpulse; dx <= Rpulse; dx++) {
                     for (int dz = -Rpulse; dz <= Rpulse; dz++) {
                         if (dx*dx + dz*dz > Rpulse*Rpulse) continue;
                         double px = center.field_1352 + dx;
                         double pz = center.field_1350 + dz;
                         int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                         class_2338 bpos = new class_2338(class_3532.method_15357(px), top - 1, class_3532.method_15357(pz));
                         class_2680 st = world.method_8320(bpos);
                         if (st.method_27852(class_2246.field_10219)) {
                             if (worldDamage) {
                                 // registra estado original para reversão posterior
                                 if (!p1ReplacedBlocks.containsKey(bpos)) {
                                     p1ReplacedBlocks.put(bpos, st);
                                 }
                                 world.method_8652(bpos, class_2246.field_28681.method_9564(), 3);
                             }
                             // visual: faíscas de fogo
                             spawnFlameSpark(world, px, top + 1.0, pz, 5, 0.5, 0.1, 0.5, 0.02);
                         }
                     }
                 }
             }
         }
 
         // Fase 2 — Colapso Silencioso (4–12s): onda expansiva até r=20
         private void phaseImpact(class_3218 world, float progress) {
             // sec = (age - 80) / 20, running 0 to 8 s across ages 80 to 239.
             double sec = Math.max(0, Math.min(1, progress)) * 8.0; // 0..8s
 
             // Reversão imediata: assim que a fase 2 começa, devolve o estado original dos blocos da Fase 1
             if (!p1Reverted && !p1ReplacedBlocks.isEmpty()) {
                 try {
                     for (var e : p1ReplacedBlocks.entrySet()) {
                         if (world.method_8320(e.getKey()).method_27852(class_2246.field_28681)) {
                             world.method_8652(e.getKey(), e.getValue(), 3);
                         }
                     }
                 } catch (Throwable ignored) {}
                 p1ReplacedBlocks.clear();
                 p1Reverted = true;
             }
 
            // controle de aceleração: crescimento cúbico até r=20, segura 2s e recolhe
            double r;
            // Radius grows cubically then holds then shrinks: sec 2 gives u = 0.5 and r = 2 +
            // 18·0.125 = 4.25; sec 4 to 6 holds 20; sec 7 gives 20 - 2.25 = 17.75; sec 8 returns
            // to 2. The clamp keeps r within 0.5 to 20.
            if (sec < 4.0) {
                double u = sec / 4.0; // 0..1
                r = 2.0 + 18.0 * (u * u * u);
            } else if (sec < 6.0) {
                r = 20.0;
            } else {
                double u = (sec - 6.0) / 2.0; // 0..1
                r = 20.0 - 18.0 * (u * u * u);
            }
            r = Math.max(0.5, Math.min(20.0, r));
            int topCenter = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1350));
            // Only the centre column's height is used, so points are cut at a flat plane even over
            // uneven ground.
            double minY = topCenter + 0.5; // chão real
 
             // Sons: crescente rugido + eco
             if (age % 2 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14606, class_3419.field_15248, 0.6f, 0.9f - (float)(sec/8.0)*0.4f);
             // age % 1 is 0 for every age, so this sound plays on every phase 2 tick.
             if (age % 1 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_26980, class_3419.field_15248, 0.3f, 1.8f);
            if (age % 20 == 0) {
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14785, class_3419.field_15248, 0.7f, 0.5f);
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14833, class_3419.field_15248, 0.5f, 1.2f);
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_26979, class_3419.field_15248, 0.6f, 1.8f);
            }
            if (age % 7 == 0) {
                float base = (float) Math.max(0.3, 0.3 + sec / 8.0 * 0.9);
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15045, class_3419.field_15251, 0.8f, base);
            }
            if (age % 13 == 0) {
                playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_26980, class_3419.field_15251, 0.4f, 1.7f);
            }

            // Casca Fibonacci + preenchimento volumétrico dentro do orçamento do tick
            int phaseBudget = Math.min(80000, BudgetedParticles.remaining(world));
            if (phaseBudget > 0) {
                // The shell's particle type rotates through three choices by world tick modulo 3.
                int mode = (int)(world.method_8510() % 3);
                class_2394 shellType = (mode==0)? class_2398.field_11211 : (mode==1? class_2398.field_28478: class_2398.field_23114);
                int nSurface = (int)(phaseBudget * 0.6); int nVolume = phaseBudget - nSurface;
                double golden = Math.PI * (3.0 - Math.sqrt(5.0));
                for (int i = 0; i < nSurface; i++) {
                    double y = 1.0 - (2.0 * i / Math.max(1.0, (nSurface - 1)));
                    double rad = Math.sqrt(Math.max(0, 1.0 - y * y));
                    double theta = golden * i;
                    double xh = r * Math.cos(theta) * rad;
                    double zh = r * Math.sin(theta) * rad;
                    double yh = r * y;
                    double px = center.field_1352 + xh;
                    double py = center.field_1351 + yh;
                    double pz = center.field_1350 + zh;
                    if (py >= minY) {
                        spawnType(world, shellType, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                    // Uniform sampling inside a ball: the cube root of a uniform number gives the
                    // radius and a uniform cosine gives the polar angle. The particle type depends
                    // on distance: under 7, under 13, under 18, then the outer type.
                    for (int i = 0; i < nVolume; i++) {
                    double u1 = random.nextDouble();
                    double cost = 2.0 * random.nextDouble() - 1.0;
                    double sint = Math.sqrt(Math.max(0, 1.0 - cost * cost));
                    double phi = 2.0 * Math.PI * random.nextDouble();
                    double rad = r * Math.cbrt(u1);
                    double dx = rad * sint * Math.cos(phi);
                    double dy = rad * cost;
                    double dz = rad * sint * Math.sin(phi);
                    double px = center.field_1352 + dx;
                    double py = center.field_1351 + dy;
                    double pz = center.field_1350 + dz;
                    if (py < minY) continue; // não colocar abaixo do chão real
                    if (Math.abs(py - center.field_1351) > 40.0) continue; // limita preenchimento em colunas muito altas
                    double rr = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    class_2394 eff;
                    if (rr < 7) {
                         eff = class_2398.field_23114;
                     } else if (rr < 13) {
                        eff = class_2398.field_28478;
                     } else if (rr < 18) {
                        eff = class_2398.field_11211;
                     } else {
                        eff = class_2398.field_28803;
                     }
                     spawnType(world, eff, px, py, pz, 1, 0, 0, 0, 0.0);
                     
                 }
             }
 
             // Raios radiais de faíscas a cada 0.5s
             if (age % 10 == 0 && r > 2.0) {
                 for (int a = 0; a < 24; a++) {
                     double udir = random.nextDouble();
                     double phiA = Math.acos(1.0 - 2.0 * udir);
                     double thetaA = 2.0 * Math.PI * random.nextDouble();
                     double nx = Math.sin(phiA) * Math.cos(thetaA);
                     double ny = Math.cos(phiA);
                     double nz = Math.sin(phiA) * Math.sin(thetaA);
                     int segs = 20;
                     for (int s = 0; s <= segs; s++) {
                         double g = (double) s / segs; // 0..1 ao longo do raio atual
                         double px = center.field_1352 + nx * r * g;
                         double py = center.field_1351 + ny * r * g;
                         double pz = center.field_1350 + nz * r * g;
                         if ((s & 1) == 0) spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0);
                     }
                 }
             }
 
             double rotInner = Math.toRadians(-30.0) * sec; // anti-horário
             double rotOuter = Math.toRadians(45.0) * sec;   // horário
             // Bandas radiais (raio mínimo, raio máximo limitado ao raio atual)
             double[][] bands = new double[][]{
                 {0, Math.min(10, r)},
                 {10, Math.min(15, r)},
                 {15, Math.min(20, r)},
                 {20, Math.min(24, r)},
                 {24, Math.min(27, r)},
                 {27, Math.min(29.5, r)},
                 {Math.max(29.5, r - 0.5), r} // frente de onda
             };
             for (int b = 0; b < bands.length; b++) {
                 double rMin = bands[b][0], rMax = bands[b][1];
                 if (rMax - rMin <= 0.05) continue;
 
                 int samples = 0;
                 for (int s = 0; s < samples; s++) {
                     double u1 = random.nextDouble();
                     double v1 = random.nextDouble();
                     double thetaL = 2.0 * Math.PI * u1 + (b <= 2 ? rotInner : rotOuter);
                     double phiL = Math.acos(1.0 - 2.0 * v1);
                     double rad = rMin + (rMax - rMin) * random.nextDouble();
                     double nx = Math.sin(phiL) * Math.cos(thetaL);
                     double ny = Math.cos(phiL);
                     double nz = Math.sin(phiL) * Math.sin(thetaL);
                     double px = center.field_1352 + rad * nx;
                     double py = center.field_1351 + rad * ny;
                     double pz = center.field_1350 + rad * nz;
                     int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                     if (py < top + 0.5) continue;
                     if (Math.abs(py - center.field_1351) > 40.0) continue;
                     if (random.nextInt(20) == 0) {
                         spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0);
                     } else {
                         spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0);
                     }
                 }
             }

            // Perfis adaptativos por jogador: densidade conforme o jogador mais próximo
            double minDist = Double.MAX_VALUE;
            for (class_3222 p : world.method_18456()) {
                double d = p.method_19538().method_1022(center);
                if (d < minDist) minDist = d;
            }
            int rho;
            if (minDist < 50.0) rho = 12;      // jogador muito perto: mais denso
            else if (minDist < 150.0) rho = 8; // perto: médio
            else rho = 4;                      // longe: esparso
            // alterna o tipo de partícula da casca por tick
            class_2394 shellType = ((world.method_8510() & 1L) == 0L) ? class_2398.field_11211 : class_2398.field_28478;
            spawnFibonacciShellNatural(world, r, rho, shellType);

        }

        // Fase 3 — Gravidade da Névoa (12–17s): cilindro de anéis que se contrai + arcos espirais
        private void phaseSphere(class_3218 world, float progress) {
            // sec = (age - 240) / 20. r = 30·(1 - tnorm^4) stays wide and then collapses: sec 2.5
            // gives 28.125, sec 4.5 gives about 10.32, sec 5 gives 0.
            double sec = Math.max(0, Math.min(1, progress)) * 5.0; // 0..5s
            double tnorm = (sec / 5.0);
            // Parâmetros: raio decai de 30 a 0; yMin..yMax fixos com número de camadas constante
            double r = 30.0 * (1.0 - Math.pow(tnorm, 4.0));
            double yMin = -40.0, yMax = +40.0;
            // 60 layers from 40 below to 40 above the centre, 1.333 blocks apart. Layers under the
            // centre column's top are raised to top + 0.5, so several of them can share one
            // height.
            int layers = 60; // passes discretos ao longo do eixo y
            double dy = (yMax - yMin) / layers;
            int Ni = 180; // número de amostras angulares por anel
            long time = world.method_8510();
            // Even ticks draw two 180-point rings per layer, 21600 requests for 60 layers, beyond
            // the 18000 limit, so the loops stop on the budget check and the upper layers get
            // nothing that tick. Odd ticks draw the 0.7r ring; world ticks divisible by 3 add the
            // 0.5r and 0.25r rings.
            boolean even = (time & 1L) == 0L;
            boolean odd = !even;
            boolean third = time % 3L == 0L;
            for (int li = 0; li < layers && BudgetedParticles.remaining(world) > 0; li++) {
                double yLocal = yMin + li * dy;
                double py = center.field_1351 + yLocal;
                int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1350));
                if (py < top + 0.5) py = top + 0.5; // não cavar abaixo da superfície
                // anel de borda para definir o contorno do túnel (ticks pares)
                if (even) {
                    for (int j = 0; j < Ni && BudgetedParticles.remaining(world) > 0; j++) {
                        double th = 2.0 * Math.PI * j / Ni;
                        double px = center.field_1352 + r * Math.cos(th);
                        double pz = center.field_1350 + r * Math.sin(th);
                        spawnType(world, class_2398.field_28803, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                // anel a 0.85r (ticks pares)
                if (even) {
                    double rho = 0.85 * r;
                    for (int k = 0; k < Ni && BudgetedParticles.remaining(world) > 0; k++) {
                        double th = 2.0 * Math.PI * k / Ni;
                        double px = center.field_1352 + rho * Math.cos(th);
                        double pz = center.field_1350 + rho * Math.sin(th);
                        spawnType(world, class_2398.field_11211, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                // anel a 0.7r (ticks ímpares)
                if (odd) {
                    double rho = 0.7 * r;
                    for (int k = 0; k < Ni && BudgetedParticles.remaining(world) > 0; k++) {
                        double th = 2.0 * Math.PI * k / Ni;
                        double px = center.field_1352 + rho * Math.cos(th);
                        double pz = center.field_1350 + rho * Math.sin(th);
                        spawnType(world, class_2398.field_28478, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                // anéis internos a cada 3 ticks
                if (third) {
                    double rho = 0.5 * r;
                    for (int k = 0; k < Ni && BudgetedParticles.remaining(world) > 0; k++) {
                        double th = 2.0 * Math.PI * k / Ni;
                        double px = center.field_1352 + rho * Math.cos(th);
                        double pz = center.field_1350 + rho * Math.sin(th);
                        spawnType(world, class_2398.field_23114, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
                if (third) {
                    double rho = 0.25 * r;
                    for (int k = 0; k < Ni && BudgetedParticles.remaining(world) > 0; k++) {
                        double th = 2.0 * Math.PI * k / Ni;
                        double px = center.field_1352 + rho * Math.cos(th);
                        double pz = center.field_1350 + rho * Math.sin(th);
                        spawnType(world, class_2398.field_23114, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
            }

            // Espinha dorsal vertical central contínua para "ler" o volume
            for (double y = -40; y <= 40; y += 1.0) {
                double py = center.field_1351 + y;
                int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1350));
                if (py < top + 0.5) py = top + 0.5;
                spawnType(world, class_2398.field_23114, center.field_1352, py, center.field_1350, 1, 0, 0, 0, 0.0);
            }

            // Arcos de Purga Espelhados: quando sec >= 3s, varreduras simétricas, raio 30→0, contração cúbica
            if (sec >= 3.0) {
                double t2 = (sec - 3.0) / 2.0; // 0..1
                double rSpiral = 30.0 * (1.0 - Math.pow(t2, 3.0));
                int bands = 8;
                for (int b = 0; b < bands; b++) {
                    for (int j = 0; j < 72; j++) {
                        double ang = ((j / 180.0) * 10.0 * Math.PI) * t2 + (b * (Math.PI / 10.0));
                        double px = center.field_1352 + rSpiral * Math.cos(ang);
                        double pz = center.field_1350 + rSpiral * Math.sin(ang);
                        int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                        double py = Math.max(center.field_1351, top + 0.5);
                        spawnType(world, class_2398.field_11211, px, py, pz, 1, 0, 0, 0, 0.0);
                        if ((j & 15) == 0) spawnType(world, class_2398.field_11211, px, py, pz, 1, 0, 0, 0, 0.0);
                    }
                }
            }
        }

        // Fase de implosão (duração atual zero): som ocasional
        private void phaseImplode(class_3218 world, float progress) {
            // A random 1-in-20 chance per call to play the sound.
            if (random.nextInt(20) == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_23117.comp_349(), class_3419.field_15251, 0.5f, 0.8f);
        }

        /**
         * sec = (age - 340) / 20, 0 to 13 s. Sub-stages: growing shells for ages 340 to 379, the
         * core collision for 380 to 391, then the torus, fire column and spirals from age 392.
         */
        private void phaseApocalypse(class_3218 world, float progress) {
            // Aniquilação Celestial: fase 5 mapeada para 0..13s
            double sec = Math.max(0, Math.min(1, progress)) * 13.0;

            // Aplica a cratera uma única vez
            if (!craterApplied) {
                // The flag is set before the crater call, so the crater is attempted once even if
                // it throws.
                craterApplied = true;
                applyImpactCrater(world, class_2338.method_49638(center));
            }

            // Onda de vibração pós-impacto
            groundUndulationWave(world, sec);

            // 2) Construção Celeste Fibonacci até o impacto (0..2s)
            if (sec < 2.0) {
                 if (age % 2 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14946, class_3419.field_15248, 0.6f, 0.5f);
                 if (age % 2 == 0) playSoundAt(world, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38831, class_3419.field_15248, 0.7f, 0.5f);
                 // r reaches 55 at 2 s while the shells are capped at 15, 35 and 45. Example sec
                 // 1.5: r = 41.25, giving shells of 15, 35 and 41.25 with 300, 1000 and 600·0.625²
                 // = 234 points, 1534 sparks.
                 double r = 55.0 * (sec / 2.0);
                 // 3 cascas concêntricas
                 double[] shells = new double[]{Math.min(r, 15.0), Math.max(0.0, Math.min(r, 35.0)), Math.max(0.0, Math.min(r, 45.0))};
                 for (int s = 0; s < 3; s++) {
                     double rr = shells[s];
                     if (rr <= 0.1) continue;
                     int N;
                     if (s == 0) {
                         N = (int)(300 * Math.pow(rr/15.0, 2.0));
                     } else if (s == 1) {
                         N = (int)(1000 * Math.pow(Math.max(0.0, rr-15.0) / 20.0, 2.0));
                     } else {
                         N = (int)(600 * Math.pow(Math.max(0.0, rr-35.0) / 10.0, 2.0));
                     }
                     N = Math.max(0, N);
                     for (int i = 0; i < N; i++) {
                         double u = (i + 0.5) / Math.max(1, N);
                         double phi = Math.acos(1.0 - 2.0 * u);
                        // The golden angle, about 2.39996 rad, spreads consecutive points around
                        // the sphere.
                        double theta = Math.PI * (3.0 - Math.sqrt(5.0)) * i;
                         double nx = Math.sin(phi) * Math.cos(theta);
                         double ny = Math.cos(phi);
                         double nz = Math.sin(phi) * Math.sin(theta);
                         double px = center.field_1352 + rr * nx;
                         double py = center.field_1351 + rr * ny;
                         double pz = center.field_1350 + rr * nz;
                         // não abaixo do chão
                         int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                         // Points under the local column's top are lifted to it rather than
                         // skipped, which flattens the lower part of each shell onto the ground.
                         py = Math.max(py, top + 0.5);
                         if (s == 0) spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0);
                         else if (s == 1) { if ((i & 1) == 0) spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0); else spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0); }
                         else spawnFlameSpark(world, px, py, pz, 1, 0,0,0,0.0);
                     }
                 }
                 return;
            }

             // 3) Colisão (local 0..0.6s): núcleo em camadas Fibonacci
             double local = sec - 2.0;
             if (local < 0.60) {
                 double x2 = Math.max(0, Math.min(1, local / 0.60));
                 double smooth = x2 * x2 * (3 - 2 * x2);
                 double rCore = 35.0 * smooth;
                 int N = Math.max(300, (int)(4.0 * Math.PI * rCore * rCore * 1.8));
                 double[] layers = new double[]{rCore, Math.max(0.1, rCore*0.85), Math.max(0.1, rCore*0.65), Math.max(0.1, rCore*0.45)};
                 class_2394[] fx = new class_2394[]{ class_2398.field_11240, class_2398.field_11239, class_2398.field_17430, class_2398.field_11251 };
                 for (int L = 0; L < layers.length; L++) {
                     double rad = layers[L];
                     // At local 0 rCore is 0, and every layer is at most 0.1, so all are skipped
                     // here before rad / rCore could divide by zero.
                     if (rad <= 0.2) continue;
                     int n = (int)(N * Math.pow(rad / rCore, 2.0));
                     fibonacciLayer(world, fx[L], rad, n);
                 }
                 return;
             }

            // 4) Pós-impacto: toro, coluna de fogo e espirais

            // toro
            double R = 20.0, rMinor = 8.0;
            for (double uu = 0; uu < 2 * Math.PI; uu += Math.PI / 30) {
                 for (double vv = 0; vv < 2 * Math.PI; vv += Math.PI / 30) {
                     double xh = (R + rMinor * Math.cos(vv)) * Math.cos(uu);
                     double yh = 30 + rMinor * Math.sin(vv);
                     double zh = (R + rMinor * Math.cos(vv)) * Math.sin(uu);
                    double px = center.field_1352 + xh;
                    double py = center.field_1351 + yh;
                    double pz = center.field_1350 + zh;
                    spawnFlameSpark(world, px, py, pz, 1, 0.15, 0.02, 0.15, 0.01);
                    // faísca extra pontual
                    if (((int)(uu * 1000) + (int)(vv * 1000) + age) % 7 == 0) {
                        spawnFlameSpark(world, px, py + 0.03, pz, 1, 0, 0, 0, 0.0);
                    }
                 }
            }

            // amostragem aleatória extra do toro
            for (int i = 0; i < 1200 && BudgetedParticles.remaining(world) > 0; i++) {
                double uu = 2 * Math.PI * random.nextDouble();
                double vv = 2 * Math.PI * random.nextDouble();
                double xh = (R + rMinor * Math.cos(vv)) * Math.cos(uu);
                double yh = 30 + rMinor * Math.sin(vv);
                double zh = (R + rMinor * Math.cos(vv)) * Math.sin(uu);
                double px = center.field_1352 + xh;
                double py = center.field_1351 + yh;
                double pz = center.field_1350 + zh;
                spawnFlameSpark(world, px, py, pz, 1, 0.2, 0.02, 0.2, 0.01);
            }

            // coluna de fogo no centro
            for (int i = 0; i < 1200 && BudgetedParticles.remaining(world) > 0; i++) {
                double ry = 30.0 * (random.nextDouble());
                double ang = 2 * Math.PI * random.nextDouble();
                double rad = 4.0 * Math.sqrt(random.nextDouble());
                double px = center.field_1352 + rad * Math.cos(ang);
                double pz = center.field_1350 + rad * Math.sin(ang);
                double py = center.field_1351 + ry;
                spawnFlameSpark(world, px, py, pz, 1, 0.15, 0.05, 0.15, 0.015);
            }

            // espirais
            for (int m = 0; m < 12; m++) {
                 for (double tt = 0; tt <= 1.0; tt += 0.1) {
                     double xh = 30.0 * tt * Math.cos(4 * Math.PI * tt + m * Math.PI / 6);
                     double yh = 20.0 * tt;
                     double zh = 30.0 * tt * Math.sin(4 * Math.PI * tt + m * Math.PI / 6);
                    double px = center.field_1352 + xh;
                    double py = center.field_1351 + yh;
                    double pz = center.field_1350 + zh;
                    spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    if ((int)(tt * 100) % 3 == 0) spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                 }
            }

        }

        // Chão queimando (anel expandindo) e debris caindo após a detonação
        private void tickPostImpactVisuals(class_3218 world) {
            // The ring radius follows 80·(1 - cos(π(1 - frac)))/2: 50 ticks left gives 0, 25 left
            // gives 40, 1 left gives about 79.9, so it starts and ends slowly.
            if (postImpactTicksRemaining > 0) {
                double frac = postImpactTicksRemaining / 50.0;
                double rMax = 80.0;
                double r = rMax * (1.0 - Math.cos(Math.PI * (1.0 - frac))) * 0.5;
                int pts = 1200;
                for (int i = 0; i < pts && BudgetedParticles.remaining(world) > 0; i++) {
                    double ang = (double) i / pts * Math.PI * 2.0;
                    double x = center.field_1352 + r * Math.cos(ang);
                    double z = center.field_1350 + r * Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(x), class_3532.method_15357(z));
                    double y = Math.max(center.field_1351, top + 0.5);
                    if ((i & 1) == 0) {
                        spawnFlameSpark(world, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                    } else {
                        spawnFlameSpark(world, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                // Three bursts of 450, 360 and 240 sparks; spawnFlameSpark sends them as
                // single-particle calls, so the 9000 large-request gate never applies to them.
                spawnFlameSpark(world, center.field_1352, center.field_1351, center.field_1350, 450, 6.0, 4.0, 6.0, 0.2);
                spawnFlameSpark(world, center.field_1352, center.field_1351 + 0.2, center.field_1350, 360, 5.2, 3.5, 5.2, 0.18);
                spawnFlameSpark(world, center.field_1352, center.field_1351 + 0.5, center.field_1350, 240, 8.0, 5.0, 8.0, 0.25);
                postImpactTicksRemaining--;
            }
            // Runs only while debrisTicksRemaining is positive: 200 random points within 20
            // blocks, 10 to 18 blocks above the ground, with extra particles on every eighth point
            // and where the block below reports method_26215 false.
            if (debrisTicksRemaining > 0) {
                int count = 200;
                for (int i = 0; i < count; i++) {
                    double r = 20.0 * Math.sqrt(random.nextDouble());
                    double ang = random.nextDouble() * Math.PI * 2.0;
                    double x = center.field_1352 + r * Math.cos(ang);
                    double z = center.field_1350 + r * Math.sin(ang);
                    int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(x), class_3532.method_15357(z));
                    double y = top + 10.0 + random.nextDouble() * 8.0;
                    if ((i & 7) == 0) {
                        spawnFlameSpark(world, x, y, z, 1, 0.0, -0.05, 0.0, 0.0);
                    }
                    spawnFlameSpark(world, x, y, z, 1, 0.0, -0.06, 0.0, 0.0);
                    class_2338 fp = class_2338.method_49637(x, y, z);
                    class_2680 fs = world.method_8320(fp.method_10074());
                    if (!fs.method_26215()) {
                        spawnParticlesBudgeted(world, class_2398.field_22248, x, y, z, 1, 0.0, -0.02, 0.0, 0.0);
                    }
                }
                debrisTicksRemaining--;
            }
        }

        // Três ondas de choque esféricas com atraso, decaimento e som com Doppler por jogador
        private void tickShockwaves(class_3218 world) {
            // Runs only once shockStartTick is zero or more; each wave then counts its own time
            // from that tick plus its start delay.
            if (shockStartTick < 0) return;
            int ticksFromImpact = age - shockStartTick;
            if (ticksFromImpact < 0) return;
            double currentSec = ticksFromImpact / 20.0;
            for (int w = 0; w < 3; w++) {
                double t0 = waveOffsetsSec[w];
                double local = currentSec - t0;
                if (local < 0.0) continue;
                double c = waveSpeeds[w];
                double r = c * local;
                if (r <= 0.1) continue;
                // Amplitude falls exponentially. Example wave 0 at 1 s: radius 16, A = e^-2.2 ≈
                // 0.111; the equator ring gets max(600, 16·90) = 1440 points, and the 60° ring has
                // radius 8 at 13.86 blocks height with 720.
                double A = Math.exp(-waveK[w] * local);
                // latitudes: -60°, -30°, 0°, 30°, 60°
                double[] lats = new double[]{-1.0471975511965976, -0.5235987755982988, 0.0, 0.5235987755982988, 1.0471975511965976};
                for (double phi : lats) {
                    double ringR = r * Math.cos(phi);
                    double yOff = r * Math.sin(phi);
                    int pts = Math.max(600, (int) (ringR * 90.0));
                    for (int i = 0; i < pts && BudgetedParticles.remaining(world) > 0; i++) {
                        double ang = (double) i / pts * Math.PI * 2.0;
                        double px = center.field_1352 + ringR * Math.cos(ang);
                        double pz = center.field_1350 + ringR * Math.sin(ang);
                        double py = center.field_1351 + yOff;
                        int top = world.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(px), class_3532.method_15357(pz));
                        py = Math.max(py, top + 0.5);
                        if (w == 0) {
                            if ((i & 1) == 0) spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                            spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        } else if (w == 1) {
                            spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                            if ((i & 3) == 0) spawnFlameSpark(world, px, py + 0.02, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        } else {
                            spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                            if ((i & 7) == 0) spawnFlameSpark(world, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                }
                // Som quando a frente da onda passa pelo jogador
                for (class_3222 p : world.method_18456()) {
                    double dx = p.method_23317() - center.field_1352;
                    double dz = p.method_23321() - center.field_1350;
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // The wave is heard when the front reaches a player's horizontal distance and
                    // for 0.1 s after. Volume 4 / max(4, d²) is clamped to 0.1 to 1: d = 1 gives
                    // 1.0, d = 4 gives 0.25.
                    double t_delay = d / c;
                    double window = 0.1;
                    double diff = local - t_delay;
                    if (diff >= 0.0 && diff < window) {
                        float baseVol = (float) Math.max(0.1, Math.min(1.0, 4.0 / Math.max(4.0, d * d)));
                        float vol = (float) (baseVol * Math.max(0.2, Math.min(1.0, A)));
                        // Uses the speed magnitude times 20, so any movement raises the factor.
                        // Example wave 0 at 16 blocks/s and a player moving 0.2 per tick: (16 + 4)
                        // / 16 = 1.25, pitch 1.6·1.25 = 2.0.
                        double vr_sec = p.method_18798().method_37267() * 20.0;
                        double doppler = (c + vr_sec) / c;
                        float pitch = w == 0 ? (float) (1.6 * doppler) : (w == 1 ? (float) (1.0 * doppler) : (float) (0.6 * doppler));
                        // The sound is placed 5% of the horizontal offset back toward the centre;
                        // a player 40 blocks east hears it 2 blocks toward the impact.
                        double panX = p.method_23317() - dx * 0.05;
                        double panZ = p.method_23321() - dz * 0.05;
                        if (w == 0) {
                            playSoundAt(world, panX, p.method_23318(), panZ, class_3417.field_38830, class_3419.field_15248, vol * 1.3f, pitch);
                            // Jumps to the next player so each player gets only this wave's own
                            // sound.
                            continue;
                        }
                        if (w == 1) {
                            playSoundAt(world, panX, p.method_23318(), panZ, class_3417.field_14865, class_3419.field_15248, vol * 1.1f, pitch * 0.85f);
                            continue;
                        }
                        playSoundAt(world, panX, p.method_23318(), panZ, class_3417.field_23792.comp_349(), class_3419.field_15248, vol, pitch * 0.7f);
                    }
                }
            }
        }

    }

    // Helper RNG
    private static final Random RAND = new Random();

    private static final class_2390 S_DUST_GREEN = new class_2390(new Vector3f(0.0f,1.0f,0.0f), 2.0f);
    private static final class_2390 S_DUST_CYAN = new class_2390(new Vector3f(0.0f,0.93f,0.0f), 2.0f);
    private static final class_2390 S_DUST_DARK = new class_2390(new Vector3f(0.0f,0.40f,0.0f), 2.0f);
    private static final class_2390 S_DUST_WHITE = new class_2390(new Vector3f(0.2f, 0.8f, 1.0f), 2.0f);
    private static final class_2390 S_DUST_BLUE_RING = new class_2390(new Vector3f(0.2f,0.8f,1.0f), 2.0f);
    private static final class_5743 S_DUST_TRANSITION = new class_5743(new Vector3f(0.0f,0.66f,0.0f), new Vector3f(0.0f,1.0f,0.66f), 2.0f);

    // Chave NBT para estado de carga
    private static final String CHARGING_KEY = "Charging";
    private static final String CHARGE_TIME_KEY = "ChargeTime"; // tempo de carga em ticks
    // Chave NBT para estado ativo
    private static final String ACTIVE_KEY = "Active";
    /**
     * Returned by method_7881 as the use duration; a hold this long ends through method_7861
     * instead of release.
     */
    private static final int MAX_USE_TIME = 72000; // duração muito longa para simular uso contínuo

    // Tempo de carga necessário (em ticks) - 2 segundos = 40 ticks
    private static final int CHARGE_DURATION = 40;

    // Raio de destruição
    private static final float DESTRUCTION_RADIUS = 30.0f;

    // Cooldown global para os itens sincronizados (em ticks)
    private static final int COOLDOWN_TICKS = 240;

    // ===== Helpers de partículas =====
    private static void spawnEndRodOverlay(class_3218 world, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        for (int i = 0; i < count; i++) {
            spawnParticlesBudgeted(world, class_2398.field_11207, x, y, z, 1, dx, dy, dz, speed);
        }
    }

    // Faíscas de fogo: mistura quatro tipos de partícula com pesos 55/25/12/8
    private static void spawnFlameSpark(class_3218 world, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // RAND.nextInt(100) picks the type: 0 to 54 field_11240, 55 to 79 field_11239, 80 to 91
        // field_17430 with motion scaled by 0.4, 92 to 99 field_22248 with 0.2. Each particle is
        // its own budgeted call with count 1.
        for (int i = 0; i < count; i++) {
            int roll = RAND.nextInt(100);
            if (roll < 55) {
                spawnParticlesBudgeted(world, class_2398.field_11240, x, y, z, 1, dx, dy, dz, speed);
            } else if (roll < 80) {
                spawnParticlesBudgeted(world, class_2398.field_11239, x, y, z, 1, dx, dy, dz, speed);
            } else if (roll < 92) {
                spawnParticlesBudgeted(world, class_2398.field_17430, x, y, z, 1, dx * 0.4, dy * 0.4, dz * 0.4, speed * 0.5);
            } else {
                spawnParticlesBudgeted(world, class_2398.field_22248, x, y, z, 1, dx * 0.2, dy * 0.2, dz * 0.2, speed * 0.4);
            }
        }
    }

    // Mistura dois tipos de partícula por ponto
    private static void spawnCyanMix(class_3218 world, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        for (int i = 0; i < count; i++) {
            BudgetedParticles.spawn(world, class_2398.field_11211, x, y, z, 1, dx, dy, dz, speed);
            BudgetedParticles.spawn(world, class_2398.field_28478, x, y, z, 1, 0, 0, 0, 0.0);
        }
    }

    // Spawn de um único tipo com contagem não negativa
    private static void spawnType(class_3218 world, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Negative counts become 0, which spawn rejects straight away.
        BudgetedParticles.spawn(world, type, x, y, z, Math.max(0, count), dx, dy, dz, speed);
    }

    /**
     * Plays at each listening player's own position, so the sound reaches each of them unaffected
     * by distance to the source, and one call produces one sound per player within range. Range is
     * checked with squared distances; every caller here passes 400.
     */
    private static void playInRange(class_3218 world, class_243 at, double maxRange, class_3414 sound, class_3419 cat, float vol, float pitch) {
        for (class_3222 p : world.method_18456()) {
            double d2 = p.method_19538().method_1025(at);
            if (d2 <= maxRange * maxRange) {
                playSoundAt(world, p.method_23317(), p.method_23318(), p.method_23321(), sound, cat, vol, pitch);
            }
        }
    }
    // Overload para RegistryEntry<SoundEvent>
    private static void playInRange(class_3218 world, class_243 at, double maxRange, class_6880<class_3414> soundRef, class_3419 cat, float vol, float pitch) {
        // Unwraps the entry with comp_349 and forwards to the plain overload.
        playInRange(world, at, maxRange, soundRef.comp_349(), cat, vol, pitch);
    }

    public CelestialSwordsItem(class_1792.class_1793 settings) {
        // The superclass receives the fixed values 10 and -2.4f; the tooltip's base figure 14 is a
        // separate literal, so changing these leaves the tooltip text as it is.
        super(class_1834.field_22033, 10, -2.4f, settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // During the cooldown set by fireOrbitalStrike the use is refused and no NBT changes.
        if (user.method_7357().method_7904(this)) {
            return class_1271.method_22431(stack);
        }

        // Se já estava ativo, resetar antes de iniciar um novo carregamento
        if (isActive(stack)) {
            setActive(stack, false);
            setCharging(stack, false);
            setChargeTime(stack, 0);
        }

        // Toggle ON
        setActive(stack, true);
        setCharging(stack, true);
        setChargeTime(stack, 0);
        user.method_6019(hand);
        if (!world.field_9236) {
            // Som de início de carregamento
            playSoundAt(world, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_14703, class_3419.field_15248, 0.8f, 0.5f);
        }

        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        // Only players charge; the cooldown check also stops charge progress if a cooldown begins
        // mid-hold.
        if (!(user instanceof class_1657 player)) return;

        // Em cooldown: não simular carga nem partículas
        if (player.method_7357().method_7904(this)) {
            return;
        }

        if (isCharging(stack)) {
            // Incrementa o tempo de carga
            int chargeTime = getChargeTime(stack) + 1;
            setChargeTime(stack, chargeTime);

            // Efeitos visuais de carregamento
            float ct = Math.min(1.0f, chargeTime / (float) CHARGE_DURATION);
            // Smoothstep of the charge fraction. Example chargeTime 20: ct = 0.5, s = 0.75 - 0.25
            // = 0.5, so the second sound's pitch is 0.75.
            float s = 3.0f * ct * ct - 2.0f * ct * ct * ct; // smoothstep

            // Sons contínuos que ficam mais intensos durante a carga
            if (!world.field_9236 && chargeTime % 10 == 0) { // A cada meio segundo (10 ticks)
                float basePitch = 0.5f + 0.5f * s; // de 0.5 até 1.0
                playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_23792.comp_349(), class_3419.field_15248, 0.4f + 0.3f * s, 0.55f);
                playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15045, class_3419.field_15248, 0.6f + 0.4f * s, basePitch);
                // Chiado variando para dar tensão
                if ((chargeTime / 10) % 2 == 0) {
                    playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_26980, class_3419.field_15248, 0.5f + 0.3f * s, 1.25f + 0.2f * s);
                }
            }

            // Overlay VFX no item (espiral em volta do cabo) nos primeiros ticks
            if (!world.field_9236) {
                if (chargeTime <= 10) {
                    // The origin approximates the hand: eye height minus 0.6, 0.6 ahead along the
                    // look vector and 0.35 to the right from yaw, right = (-sin yaw, 0, cos yaw).
                    // The ring radius grows from 0.37 at tick 1 to 1.45 at tick 10, spinning 0.35
                    // rad per tick.
                    class_243 fwd = player.method_5720().method_1029();
                    double yawRad = Math.toRadians(player.method_36454());
                    class_243 right = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad));
                    // Origem no punho (deslocada à frente e para a direita do jogador)
                    class_243 origin = player.method_19538()
                            .method_1031(0, player.method_5751() - 0.4, 0)
                            .method_1019(fwd.method_1021(0.6))
                            .method_1019(right.method_1021(0.35))
                            .method_1031(0, -0.2, 0);
                    double r = 0.25 + 0.12 * chargeTime;
                    int steps = 56;
                    double spin = chargeTime * 0.35;
                    for (int i = 0; i < steps; i++) {
                        double ang = (2 * Math.PI * i) / steps + spin;
                        double cx = origin.field_1352 + r * Math.cos(ang);
                        double cz = origin.field_1350 + r * Math.sin(ang);
                        double cy = origin.field_1351 + 0.02 * Math.sin(i * 0.5);
                        spawnFlameSpark((class_3218)world, cx, cy, cz, 1, 0.02 * Math.cos(ang), 0.01, 0.02 * Math.sin(ang), 0.0);
                        if ((i & 3) == 0) {
                            double ox = 0.04 * Math.cos(ang), oz = 0.04 * Math.sin(ang);
                            spawnFlameSpark((class_3218)world, cx, cy + 0.02, cz, 1, ox, 0.01, oz, 0.0);
                        }
                    }
                    // Anel externo em ticks pares
                    if ((chargeTime & 1) == 0) {
                        double r2 = r * 1.3;
                        int s2 = 48;
                        for (int i = 0; i < s2; i++) {
                            double ang = (2 * Math.PI * i) / s2 - spin * 0.6;
                            double cx = origin.field_1352 + r2 * Math.cos(ang);
                            double cz = origin.field_1350 + r2 * Math.sin(ang);
                            double cy = origin.field_1351;
                        spawnFlameSpark((class_3218)world, cx, cy, cz, 1, 0.0, 0.01, 0.0, 0.0);
                        }
                    }
                }
            }

            // Após carregado, manter ativo até soltar; indicar pronto via som único
            if (chargeTime >= CHARGE_DURATION) {
                setCharging(stack, false);
                if (!world.field_9236) {
                    playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14703, class_3419.field_15248, 0.9f, 1.2f);
                }
            }
        }
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // Tempo de uso esgotado: dispara se já carregado
        if (user instanceof class_1657 player && !isCharging(stack) && isActive(stack)) {
            fireOrbitalStrike(world, player, stack);
        }
        return stack;
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) return;
        // Disparar orbital strike se já carregado
        if (!isCharging(stack) && isActive(stack)) {
            fireOrbitalStrike(world, player, stack);
        } else {
            // Carga incompleta: cancelar e resetar estado
            setActive(stack, false);
            setCharging(stack, false);
            setChargeTime(stack, 0);
        }
    }

    /**
     * Dispara um ataque orbital no bloco que o jogador está olhando
     */
    private void fireOrbitalStrike(class_1937 world, class_1657 player, class_1799 stack) {
        // Raycast para encontrar o bloco alvo
        class_3965 hitResult = world.method_17742(new class_3959(
                player.method_33571(),
                player.method_33571().method_1019(player.method_5720().method_1021(100)),
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                player
        ));

        // The ray runs 100 blocks from method_33571 along the look vector; only hits whose type is
        // field_1332 trigger anything. On a miss only the reset at the end runs, so the charge is
        // spent with no cooldown or durability cost.
        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            class_2338 targetPos = hitResult.method_17777();

            if (!world.field_9236) {
                // Som de início de disparo
                playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14833, class_3419.field_15248, 0.9f, 0.7f);
                playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_26980, class_3419.field_15248, 0.7f, 1.8f);
                playSoundAt(world, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14606, class_3419.field_15248, 0.6f, 0.9f);

                // Partículas de disparo saindo do item
                class_243 fwd = player.method_5720().method_1029();
                double yawRad = Math.toRadians(player.method_36454());
                class_243 right = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad));
                class_243 origin = player.method_19538()
                        .method_1031(0, player.method_5751() - 0.4, 0)
                        .method_1019(fwd.method_1021(0.6))
                        .method_1019(right.method_1021(0.35))
                        .method_1031(0, -0.2, 0);
                class_3218 sw = (class_3218) world;
                // Anéis ao redor da origem
                double r0 = 0.9;
                int rings = 3;
                // Three rings of radius 0.9, 1.44 and 1.98 with 72, 96 and 120 points, each
                // rotated 0.8 rad further; with every fourth point doubled that is 360 sparks.
                for (int ri = 0; ri < rings; ri++) {
                    double r = r0 * (1.0 + ri * 0.6);
                    int steps = 72 + ri * 24;
                    double spin = ri * 0.8;
                    for (int i = 0; i < steps; i++) {
                        double ang = (2 * Math.PI * i) / steps + spin;
                        double cx = origin.field_1352 + r * Math.cos(ang);
                        double cz = origin.field_1350 + r * Math.sin(ang);
                        double cy = origin.field_1351 + 0.02 * Math.sin(i * 0.5 + ri);
                        spawnFlameSpark(sw, cx, cy, cz, 1, 0.02 * Math.cos(ang), 0.01, 0.02 * Math.sin(ang), 0.0);
                        if ((i & 3) == 0) {
                            double ox = 0.05 * Math.cos(ang), oz = 0.05 * Math.sin(ang);
                            spawnFlameSpark(sw, cx, cy + 0.02, cz, 1, ox, 0.01, oz, 0.0);
                        }
                    }
                }

                // Disco à frente para enfatizar o disparo
                double r = 2.6;
                int steps = 64;
                for (int i = 0; i < steps; i++) {
                    double ang = (2 * Math.PI * i) / steps;
                    double cx = origin.field_1352 + r * Math.cos(ang);
                    double cz = origin.field_1350 + r * Math.sin(ang);
                    double cy = origin.field_1351;
                        spawnFlameSpark(sw, cx, cy, cz, 1, 0.0, 0.01, 0.0, 0.0);
                }

                // Som de lançamento no alvo
                playSoundAt(world, targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260(), class_3417.field_23116, class_3419.field_15251, 1.3f, 0.6f);
                playSoundAt(world, targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260(), class_3417.field_14703, class_3419.field_15251, 0.9f, 0.7f);

                // Inicia efeitos sequenciais de destruição celestial antes do ataque final
                spawnOrbitalStrikeSequence(sw, targetPos);

                // Avisar se rodando em modo seguro (sem dano ao mundo)
                if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) {
                    player.method_7353(class_2561.method_43470("Modo seguro: sem dano ao mundo.").method_27692(class_124.field_1054), true);
                }

                // Mensagem de feedback ao jogador que disparou (ação local)
                player.method_7353(class_2561.method_43470("Orbital strike inbound!").method_27692(class_124.field_1076), true);

                // Cooldown para ambos os itens (controlado aqui e não no tick)
                class_1796 cooldowns = player.method_7357();
                cooldowns.method_7906(CelestialSwords.CELESTIAL_SWORDS_ITEM, COOLDOWN_TICKS);
                try {
                    cooldowns.method_7906(CelestialSwords.KUROZAI_ITEM, COOLDOWN_TICKS);
                } catch (Throwable ignored) {}

                // Consome durabilidade do item
                stack.method_7956(10, player, e -> e.method_20236(player.method_6058()));
            }
        }

        // Reset state
        setActive(stack, false);
        setCharging(stack, false);
        setChargeTime(stack, 0);
    }

    /**
     * Sequência de efeitos antes do impacto final
     */
    private void spawnOrbitalStrikeSequence(class_3218 world, class_2338 targetPos) {
        // delega ao sequenciador compartilhado
        addSequence(world, new class_243(targetPos.method_10263() + 0.5, targetPos.method_10264() + 0.5, targetPos.method_10260() + 0.5));
    }

    /**
     * Explosão do ataque orbital: sons, partículas, destruição limitada de terreno (se permitida)
     * e dano letal às entidades na área.
     */
    private static void createOrbitalExplosion(class_3218 world, class_2338 center) {
        // Spawns 2000 single sparks, then, only with BLEACH_WORLD_DAMAGE on, reworks a vertical
        // cylinder: radius 24 and 32 blocks up and down, about 1800 columns times 65 levels, each
        // position checked with method_24794.
        playSoundAt(world, center.method_10263(), center.method_10264(), center.method_10260(), class_3417.field_14981, class_3419.field_15251, 4.6f, 1.05f);
        playSoundAt(world, center.method_10263(), center.method_10264(), center.method_10260(), class_3417.field_23117.comp_349(), class_3419.field_15251, 4.0f, 0.65f);
        playSoundAt(world, center.method_10263(), center.method_10264(), center.method_10260(), class_3417.field_23792.comp_349(), class_3419.field_15251, 3.5f, 0.55f);

        // Explosão de partículas massiva
        spawnFlameSpark(world, center.method_10263(), center.method_10264(), center.method_10260(), 1000, 5.0, 5.0, 5.0, 0.1);
        spawnFlameSpark(world, center.method_10263(), center.method_10264(), center.method_10260(), 600, 3.5, 3.5, 3.5, 0.15);
        spawnFlameSpark(world, center.method_10263(), center.method_10264(), center.method_10260(), 400, 6.0, 6.0, 6.0, 0.2);

        // Raio e altura limitados
        int rMax = 24;
        int yRange = 32;

        // Destruir terreno
        boolean worldDamage = world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE);
        class_2338.class_2339 mutable = new class_2338.class_2339();
        if (worldDamage) {
        for (int dx = -rMax; dx <= rMax; dx++) {
            for (int dz = -rMax; dz <= rMax; dz++) {
                int r2 = dx * dx + dz * dz;
                if (r2 > rMax * rMax) continue;
                for (int dy = -yRange; dy <= yRange; dy++) {
                    mutable.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                     if (world.method_24794(mutable)) {
                         // The floored distance ranges 0 to 24 here: 0 to 10 is set to
                         // field_10124, 11 to 20 and 21 to 24 convert only blocks reporting
                         // method_26215 false. Example dx = 15, dz = 8: r2 = 289, dist 17, middle
                         // band.
                         int dist = (int) Math.sqrt(r2);
                        if (dist <= 10) {
                            world.method_8652(mutable, class_2246.field_10124.method_9564(), 3);
                        } else if (dist <= 20) {
                            if (!world.method_8320(mutable).method_26215()) {
                                world.method_8652(mutable, class_2246.field_10092.method_9564(), 3);
                            }
                        } else if (dist <= 26) {
                            if (!world.method_8320(mutable).method_26215()) {
                                world.method_8652(mutable, class_2246.field_22423.method_9564(), 3);
                            }
                        } else if (dist <= 30) {
                            if (!world.method_8320(mutable).method_26215()) {
                                world.method_8652(mutable, class_2246.field_10540.method_9564(), 3);
                            }
                        }
                    }
                }
            }
        }
        }

        // Entidades na área recebem dano letal
        class_238 aabb = new class_238(center.method_10263() - rMax, center.method_10264() - yRange, center.method_10260() - rMax,
                center.method_10263() + rMax + 1, center.method_10264() + yRange + 1, center.method_10260() + rMax + 1);
        world.method_18467(class_1309.class, aabb).forEach(e -> {
            double dx = (e.method_23317() - (center.method_10263() + 0.5));
            double dz = (e.method_23321() - (center.method_10260() + 0.5));
            double r2e = dx * dx + dz * dz;
            // The box query is narrowed to the same cylinder, measured from the block's middle.
            // The damage entry is looked up per entity with orElseThrow, so the orbital_strike
            // type has to exist in the world's registry or this throws.
            if (r2e <= rMax * rMax && Math.abs(e.method_23318() - (center.method_10264() + 0.5)) <= yRange) {
                // Fonte de dano do tipo orbital
                class_6880.class_6883<class_8110> entry = world.method_30349().method_30530(class_7924.field_42534).method_40264(ORBITAL_DAMAGE).orElseThrow();
                e.method_5643(new class_1282(entry), Float.MAX_VALUE);
            }
        });
    }


    @Override
    public int method_7881(class_1799 stack) {
        return MAX_USE_TIME;
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return isActive(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        tooltip.add(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".ixvavik.tooltip").method_27692(class_124.field_1064));
        // Mostrar dano atual com bônus por mortes (base 14)
        double bonusNow = computeBonus(stack);
        // Example 12 kills: bonus 2 gives "14 + 2 = 16". Casting to int drops nothing since the
        // bonus is always a whole number of steps.
        tooltip.add(class_2561.method_43470("Dano atual: 14 + " + (int) bonusNow + " = " + (14 + (int) bonusNow)).method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".ixvavik.tooltip.charge").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item." + CelestialSwords.MOD_ID + ".ixvavik.tooltip.warning").method_27692(class_124.field_1061));
        // Progresso de absorção de mortes
        int kills = getKillCount(stack);
        // kills % 5 == 0 shows 5 rather than 0, e.g. 10 kills reads "5 para +1"; 12 kills reads 3.
        // From 50 kills the bonus equals the cap and the text switches to "máximo".
        int toNext = Math.max(0, KILLS_PER_BONUS - (kills % KILLS_PER_BONUS));
        tooltip.add(class_2561.method_43470("Absorção: +" + (int) bonusNow + " dano").method_27692(class_124.field_1065));
        if (bonusNow < BONUS_CAP) {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (" + toNext + " para +1)").method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43470("Abates: " + kills + " (máximo)").method_27692(class_124.field_1080));
        }
    }

    private boolean isActive(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        // Each getter and setter fetches the compound afresh through method_7948, so they can be
        // called in any order without caching.
        return nbt.method_10577(ACTIVE_KEY);
    }

    private void setActive(class_1799 stack, boolean active) {
        class_2487 nbt = stack.method_7948();
        nbt.method_10556(ACTIVE_KEY, active);
    }

    private boolean isCharging(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        return nbt.method_10577(CHARGING_KEY);
    }

    private void setCharging(class_1799 stack, boolean charging) {
        class_2487 nbt = stack.method_7948();
        nbt.method_10556(CHARGING_KEY, charging);
    }

    private int getChargeTime(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        return nbt.method_10550(CHARGE_TIME_KEY);
    }

    private void setChargeTime(class_1799 stack, int time) {
        class_2487 nbt = stack.method_7948();
        // Stored as given with no clamp; the only writers pass 0 or the previous value plus 1.
        nbt.method_10569(CHARGE_TIME_KEY, time);
    }

    /**
     * Cria uma cratera esférica de raio 20 e converte os blocos da borda,
     * se o dano ao mundo estiver ativo.
     */
    static void applyImpactCrater(class_3218 world, class_2338 center) {
        // Returns before touching anything when BLEACH_WORLD_DAMAGE is off. The first pass scans a
        // 41 by 41 by 41 cube (68921 positions) and sets every checked position within radius 20
        // to field_10124.
        if (!world.method_8450().method_8355(CelestialSwords.BLEACH_WORLD_DAMAGE)) return;
        int r = 20;
        int r2 = r * r;
        // 1) Cratera: escavar esfera de raio r centrada em center
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    int d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > r2) continue;
                    m.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    if (world.method_24794(m)) {
                        world.method_8652(m, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }

        // 2) Borda (casca de ±1.5 blocos): certos blocos são sempre convertidos; os demais têm 20% de chance
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                for (int dy = -r - 1; dy <= r + 1; dy++) {
                    int d2 = dx * dx + dy * dy + dz * dz;
                    if (Math.abs(Math.sqrt(d2) - r) > 1.5) continue;
                    m.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    if (!world.method_24794(m)) continue;
                    class_2680 st = world.method_8320(m);
                    if (st.method_26215()) continue;
                    // Four block types are always turned into field_10416; any other non-empty rim
                    // block has a 20% chance, via the world's own random source, of becoming
                    // field_10092.
                    if (st.method_27852(class_2246.field_10340) || st.method_27852(class_2246.field_28888) || st.method_27852(class_2246.field_23869) || st.method_27852(class_2246.field_22091)) {
                        world.method_8652(m, class_2246.field_10416.method_9564(), 3);
                    } else {
                        float chance = world.method_8409().method_43057();
                        if (chance < 0.2f) {
                            world.method_8652(m, class_2246.field_10092.method_9564(), 3);
                        }
                    }
                }
            }
        }
    }
}
