package ixvavik;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Client-side initializer for the Celestial Swords mod.
 * <p>
 * Annotated with {@code @Environment(EnvType.CLIENT)} so it is only loaded on the client.
 * <p>
 * Purpose:
 * - Receives the {@code sequence_start} packet (center, duration and sword type), stores a lightweight
 * {@link ClientEffect} entry and starts the matching cinematic HUD overlay and activation sounds.
 * - Applies a small screen shake while effects are active or while the sword is being charged.
 * - Draws the scope overlay while charging and a cooldown bar above the selected hotbar slot.
 */

@Environment(EnvType.CLIENT)
public class CelestialSwordsClient implements ClientModInitializer {

    // local client-side list of active sequence effects (center, duration, age)
    private static final java.util.List<ClientEffect> ACTIVE = new java.util.ArrayList<>();
    // previous yaw/pitch offsets applied last tick (used to un-apply previous frame's shake before applying a new one)
    private static float prevYawOffset = 0f;
    private static float prevPitchOffset = 0f;

    // local charge tracking for client-side crosshair indicator
    private static int chargeTicksClient = 0;
    // track last selected hotbar slot so we can reset charge when the player switches items
    private static int lastSelectedSlot = -1;
    // track holding state to play pickup/putaway nuances
    private static boolean wasHolding = false;

    // client-side cinematic watchdog for zanpaktou activation (short-lived)
    private static int spiritualCineTicks = 0; // counts down when active
    private static int lensFlareTicks = 0; // one-time flare
    private static int titleTicks = 0; // title flourish (fade)
    private static int flashTicks = 0; // distortion flash at very start
    // void variant cinematic tracking
    private static int spiritualVoidTicks = 0;
    private static int voidLensFlareTicks = 0;
    private static int voidTitleTicks = 0;
    private static int voidFlashTicks = 0;
    // frost variant cinematic
    private static int spiritualFrostTicks = 0;
    private static int frostLensFlareTicks = 0;
    private static int frostTitleTicks = 0;
    private static int frostFlashTicks = 0;

    // shared cinematic runes state
    private static final java.util.List<Rune> RUNES = new java.util.ArrayList<>();
    private static final java.util.Random RNG = new java.util.Random();
    private static final java.util.Random TITLE_RNG = new java.util.Random();

    @Environment(EnvType.CLIENT)
    private static class Rune {
        float nx, ny; // normalized screen coords [0..1]
        float vx, vy; // drift velocity in normalized units per tick
        float size; // size as a fraction of the screen's smaller dimension
        int life; // ticks remaining
        Rune(float nx, float ny, float vx, float vy, float size, int life) {
            this.nx = nx; this.ny = ny; this.vx = vx; this.vy = vy; this.size = size; this.life = life;
        }
    }

    /**
     * Starts the base cinematic: 50 ticks of vignette, a 12-tick lens flare, an 18-tick flash, and
     * 36 freshly seeded runes.
     */
    private static void startSpiritualCinematic() {
        // Activate and set durations
        spiritualCineTicks = 50; // ~2.5s main vignette
        lensFlareTicks = 12;
        // The title starts at the full 50 ticks. The HUD divides by 50, so it starts fully opaque
        // and fades out linearly.
        titleTicks = spiritualCineTicks;
        flashTicks = 18; // quick flash into vignette
        // seed floating runes
        RUNES.clear();
        int count = 36;
        for (int i = 0; i < count; i++) {
            float nx = RNG.nextFloat();
            float ny = RNG.nextFloat();
            float ang = RNG.nextFloat() * (float)Math.PI * 2f;
            // Speed lies between 0.0008 and 0.0023 normalized units per tick. At the top speed a
            // rune crosses the full screen width in about 435 ticks.
            float speed = 0.0008f + RNG.nextFloat() * 0.0015f; // subtle drift
            float vx = (float)Math.cos(ang) * speed;
            float vy = (float)Math.sin(ang) * speed;
            float size = 0.006f + RNG.nextFloat() * 0.012f;
            // Runes live 50 to 69 ticks, so most of them outlast the 50-tick main vignette. The
            // tick loop re-seeds a rune whenever its life runs out.
            int life = spiritualCineTicks + RNG.nextInt(20);
            RUNES.add(new Rune(nx, ny, vx, vy, size, life));
        }
    }

    // simple helpers for client-side sounds
    private static void playClientSound(class_310 client, class_3414 sound, float vol, float pitch) {
        // No sound is played without a client and a player, so these helpers can be called before
        // a world is loaded.
        if (client == null || client.field_1724 == null) return;
        client.field_1724.method_5783(sound, vol, pitch);
    }

    private static void playActivationClientSounds() {
        class_310 c = class_310.method_1551();
        // layered activation sounds
        playClientSound(c, class_3417.field_15119, 0.9f, 1.3f);
        playClientSound(c, class_3417.field_15152, 0.55f, 1.7f);
        playClientSound(c, class_3417.field_14632, 0.7f, 0.8f);
    }

    // Void variant client sounds (lower pitch)
    private static void playVoidActivationClientSounds() {
        class_310 c = class_310.method_1551();
        playClientSound(c, class_3417.field_14981, 0.9f, 0.8f);
        playClientSound(c, class_3417.field_23792.comp_349(), 0.7f, 0.6f);
        playClientSound(c, class_3417.field_38068, 0.55f, 0.8f);
    }

    private static void startVoidCinematic() {
        spiritualVoidTicks = 50;
        voidLensFlareTicks = 10;
        voidTitleTicks = spiritualVoidTicks;
        voidFlashTicks = 16;
        RUNES.clear();
        int count = 36;
        for (int i = 0; i < count; i++) {
            float nx = RNG.nextFloat();
            float ny = RNG.nextFloat();
            float ang = RNG.nextFloat() * (float)Math.PI * 2f;
            float speed = 0.0008f + RNG.nextFloat() * 0.0015f;
            float vx = (float)Math.cos(ang) * speed;
            float vy = (float)Math.sin(ang) * speed;
            float size = 0.006f + RNG.nextFloat() * 0.012f;
            int life = spiritualVoidTicks + RNG.nextInt(20);
            RUNES.add(new Rune(nx, ny, vx, vy, size, life));
        }
    }

    // frost variant sounds (high pitch)
    private static void playFrostActivationClientSounds() {
        class_310 c = class_310.method_1551();
        playClientSound(c, class_3417.field_26980, 0.9f, 1.9f);
        playClientSound(c, class_3417.field_14946, 0.5f, 1.8f);
        playClientSound(c, class_3417.field_14843, 0.7f, 1.6f);
    }

    private static void startFrostCinematic() {
        spiritualFrostTicks = 50;
        frostLensFlareTicks = 12;
        frostTitleTicks = spiritualFrostTicks;
        frostFlashTicks = 16;
        RUNES.clear();
        int count = 36;
        for (int i = 0; i < count; i++) {
            float nx = RNG.nextFloat();
            float ny = RNG.nextFloat();
            float ang = RNG.nextFloat() * (float)Math.PI * 2f;
            float speed = 0.0007f + RNG.nextFloat() * 0.0012f;
            float vx = (float)Math.cos(ang) * speed;
            float vy = (float)Math.sin(ang) * speed;
            float size = 0.006f + RNG.nextFloat() * 0.012f;
            int life = spiritualFrostTicks + RNG.nextInt(20);
            RUNES.add(new Rune(nx, ny, vx, vy, size, life));
        }
    }

    /**
     * Called when the client mod is initialized.
     * Registers a global receiver for the {@code sequence_start} packet which stores a {@link ClientEffect}
     * and starts a cinematic, plus the client tick handler and the HUD overlay. All three share
     * the static state above, which is accessed only from the client thread apart from the raw
     * packet reads.
     */
    @Override
    public void onInitializeClient() {
        // register the client-side receiver for sequence start packets
        ClientPlayNetworking.registerGlobalReceiver(new class_2960(CelestialSwords.MOD_ID, "sequence_start"), (client, handler, buf, responseSender) -> {
            // Read starting parameters from the packet buffer
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            int duration = buf.readInt();
            // Any value other than 0 or 1 falls through to the frost branch below.
            byte source = buf.readByte();

            // The packet is read on the calling thread, but ACTIVE and RUNES are plain lists that
            // the tick and HUD callbacks use on the client thread. All changes to them are
            // therefore deferred through client.execute.
            client.execute(() -> {
                // Every packet adds a new entry, so overlapping sequences stack. Their shake
                // intensities add up until they reach the 0.8 cap.
                ACTIVE.add(new ClientEffect(new class_243(x, y, z), duration));
                // start cinematic according to sword type: 0=normal,1=void,otherwise frost
                if (source == 0) {
                    startSpiritualCinematic();
                    playActivationClientSounds();
                } else if (source == 1) {
                    startVoidCinematic();
                    playVoidActivationClientSounds();
                } else {
                    startFrostCinematic();
                    playFrostActivationClientSounds();
                }
            });
        });

        // Tick handler: advance cinematics, age active effects and apply screen shake
        ClientTickEvents.END_CLIENT_TICK.register(client -> { // run every client tick
            if (client.field_1724 == null) return;

                // keep track of player's selected hotbar slot and reset charge when they change slots
                int sel = client.field_1724.method_31548().field_7545;
                // -1 means no slot has been seen yet. The first tick with a player adopts the
                // current slot instead of treating it as a change.
                if (lastSelectedSlot == -1) lastSelectedSlot = sel;
                if (sel != lastSelectedSlot) {
                    chargeTicksClient = 0;
                    lastSelectedSlot = sel;
                }

            // client-side long-range effects (guarded)
            try { clientParticlesTick(client); } catch (Throwable ignored) {}

            // pick/putaway sounds when entering/leaving the slot while holding one of the swords
            class_1799 heldNow = client.field_1724.method_5998(class_1268.field_5808);
            boolean holdingThis = heldNow != null && !heldNow.method_7960() && (heldNow.method_31574(CelestialSwords.CELESTIAL_SWORDS_ITEM) || heldNow.method_31574(CelestialSwords.KUROZAI_ITEM));
            // holdingThis is compared with the value from the previous tick, so each sound fires
            // once on the edge of a change and not on every tick.
            if (holdingThis && !wasHolding) {
                // just picked up / selected
                playClientSound(client, class_3417.field_14706, 0.9f, 1.2f);
                playClientSound(client, class_3417.field_14606, 0.6f, 1.6f);
            } else if (!holdingThis && wasHolding) {
                // just put away or switched away
                playClientSound(client, class_3417.field_14962, 0.8f, 1.4f);
            }
            wasHolding = holdingThis;

            // periodic ambient cues during cinematic (low-frequency)
            if (spiritualCineTicks > 0 && client.field_1687 != null) {
                // Ambient cues are keyed to the world time value. Each modulus sets an interval in
                // ticks: every 10 and every 18 here, with both sounds on ticks where both match.
                long t = client.field_1687.method_8510();
                if (t % 10L == 0L) playClientSound(client, class_3417.field_14946, 0.25f, 1.5f);
                if (t % 18L == 0L) playClientSound(client, class_3417.field_38068, 0.35f, 0.8f);
            }

            // periodic ambient cues for void cinematic (low pitch)
            if (spiritualVoidTicks > 0 && client.field_1687 != null) {
                long t = client.field_1687.method_8510();
                if (t % 9L == 0L) playClientSound(client, class_3417.field_23792.comp_349(), 0.25f, 0.6f);
                if (t % 14L == 0L) playClientSound(client, class_3417.field_14632, 0.3f, 0.7f);
                if (t % 22L == 0L) playClientSound(client, class_3417.field_38068, 0.25f, 0.7f);
            }

            if (spiritualFrostTicks > 0 && client.field_1687 != null) {
                long t = client.field_1687.method_8510();
                if (t % 8L == 0L) playClientSound(client, class_3417.field_14946, 0.25f, 1.9f);
                if (t % 16L == 0L) playClientSound(client, class_3417.field_26980, 0.35f, 1.9f);
                if (t % 20L == 0L) playClientSound(client, class_3417.field_14583, 0.25f, 1.6f);
            }

            // animate cinematic runes and watchdog timers
            if (spiritualCineTicks > 0) {
                // The runes move only while a cinematic is counting down. If two variants are
                // active at once, the shared runes are advanced once per active variant in the
                // same tick.
                for (int i = 0; i < RUNES.size(); i++) {
                    Rune r = RUNES.get(i);
                    r.nx += r.vx;
                    r.ny += r.vy;
                    r.life--;
                    // wrap around edges to keep screen populated
                    if (r.nx < 0f) r.nx += 1f;
                    if (r.nx > 1f) r.nx -= 1f;
                    if (r.ny < 0f) r.ny += 1f;
                    if (r.ny > 1f) r.ny -= 1f;
                    if (r.life <= 0) {
                        // slight re-seed to avoid stale patterns
                        r.nx = RNG.nextFloat(); r.ny = RNG.nextFloat();
                        // The new life is based on the ticks still remaining, so runes re-seeded
                        // late in the cinematic are short-lived.
                        r.life = spiritualCineTicks + RNG.nextInt(20);
                    }
                }
                spiritualCineTicks--;
                if (lensFlareTicks > 0) lensFlareTicks--;
                if (titleTicks > 0) titleTicks--;
                if (flashTicks > 0) flashTicks--;
            }

            // advance void cinematic runes
            if (spiritualVoidTicks > 0) {
                for (int i = 0; i < RUNES.size(); i++) {
                    Rune r = RUNES.get(i);
                    // The 1.05 factor makes void runes drift 5% faster. It is applied per tick and
                    // is never stored in vx or vy.
                    r.nx += r.vx * 1.05f; r.ny += r.vy * 1.05f; // slightly faster drift
                    r.life--;
                    if (r.nx < 0f) r.nx += 1f; if (r.nx > 1f) r.nx -= 1f;
                    if (r.ny < 0f) r.ny += 1f; if (r.ny > 1f) r.ny -= 1f;
                    if (r.life <= 0) { r.nx = RNG.nextFloat(); r.ny = RNG.nextFloat(); r.life = spiritualVoidTicks + RNG.nextInt(20); }
                }
                spiritualVoidTicks--;
                if (voidLensFlareTicks > 0) voidLensFlareTicks--;
                if (voidTitleTicks > 0) voidTitleTicks--;
                if (voidFlashTicks > 0) voidFlashTicks--;
            }

            // advance frost cinematic runes (reuse RUNES)
            if (spiritualFrostTicks > 0) {
                for (int i = 0; i < RUNES.size(); i++) {
                    Rune r = RUNES.get(i);
                    r.nx += r.vx * 1.0f; r.ny += r.vy * 1.0f;
                    r.life--;
                    if (r.nx < 0f) r.nx += 1f; if (r.nx > 1f) r.nx -= 1f;
                    if (r.ny < 0f) r.ny += 1f; if (r.ny > 1f) r.ny -= 1f;
                    if (r.life <= 0) { r.nx = RNG.nextFloat(); r.ny = RNG.nextFloat(); r.life = spiritualFrostTicks + RNG.nextInt(20); }
                }
                spiritualFrostTicks--;
                if (frostLensFlareTicks > 0) frostLensFlareTicks--;
                if (frostTitleTicks > 0) frostTitleTicks--;
                if (frostFlashTicks > 0) frostFlashTicks--;
            }

            // undo last tick's shake offsets before applying new ones
            client.field_1724.method_36456(client.field_1724.method_36454() - prevYawOffset);
            client.field_1724.method_36457(client.field_1724.method_36455() - prevPitchOffset);
            // Both offsets are cleared here so that a tick with no effects and no charging leaves
            // them at zero, and the next tick then undoes nothing.
            prevYawOffset = 0f; prevPitchOffset = 0f;

            // update ActiveEffects entries and remove expired ones
            var it = ACTIVE.iterator();
            while (it.hasNext()) {
                ClientEffect e = it.next();
                e.age++;
                if (e.age >= e.duration) it.remove();
            }

            // compute activation shake intensity from the active effects and apply it to the player's rotation
            if (!ACTIVE.isEmpty()) {
                float total = 0f;
                for (ClientEffect e : ACTIVE) {
                    // The min clamp keeps t within 0..1. Because of the removal above, t stays
                    // below 1 in practice.
                    float t = Math.min(1f, (float) e.age / e.duration);
                    // 62.83185307179586 is 20π, so over an effect's lifetime sin makes ten full
                    // cycles. Each effect adds between 0 and 0.2; for example t = 0.025 gives
                    // sin(π/2) = 1, which adds 0.2.
                    float intensity = 0.1f * (1f + (float)Math.sin(62.83185307179586 * t));
                    total += intensity;
                }
                // The cap holds the summed intensity at 0.8, which four overlapping effects at
                // their peak already reach. The offsets below are (rand - 0.5) * total, so each
                // axis moves at most ±0.4 per tick.
                total = Math.min(0.8f, total);

                // The shake draws its random numbers from the world's random source, not from RNG.
                prevYawOffset = (client.field_1687.field_9229.method_43057() - 0.5f) * total;
                prevPitchOffset = (client.field_1687.field_9229.method_43057() - 0.5f) * total;

                client.field_1724.method_36456(client.field_1724.method_36454() + prevYawOffset);
                client.field_1724.method_36457(client.field_1724.method_36455() + prevPitchOffset);
            }

            // charge shake: when player holds a sword and is using it, add a charge-scaled shake
            class_1799 main = client.field_1724.method_5998(class_1268.field_5808);
            // The shake applies to either sword. The scope overlay in the HUD checks only for
            // CELESTIAL_SWORDS_ITEM.
            boolean using = client.field_1724.method_6115() && (main.method_31574(CelestialSwords.CELESTIAL_SWORDS_ITEM) || main.method_31574(CelestialSwords.KUROZAI_ITEM));
            if (using) chargeTicksClient++;
            // reset on item cooldown or not using
            if (using && client.field_1724.method_7357().method_7904(main.method_7909())) chargeTicksClient = 0;
            if (!using) chargeTicksClient = 0;

                if (using) {
                    // Charge ramps over 40 ticks. For example, 20 ticks gives ct = 0.5, and the
                    // quadratic then yields an intensity of 0.025 against a maximum of 0.1.
                    float ct = Math.min(1f, chargeTicksClient / 40f);
                    // subtle, quadratic ease to avoid snap
                    float intensity = 0.1f * (ct * ct);
                    float addYaw = (client.field_1687.field_9229.method_43057() - 0.5f) * intensity;
                    float addPitch = (client.field_1687.field_9229.method_43057() - 0.5f) * intensity;
                    // The charge shake is added to the same stored offsets as the activation
                    // shake. The undo at the top of the next tick therefore removes both together;
                    // applying it without recording it here would leave a lasting rotation.
                    prevYawOffset += addYaw;
                    prevPitchOffset += addPitch;

                    // apply to player rotation
                    client.field_1724.method_36456(client.field_1724.method_36454() + addYaw);
                    client.field_1724.method_36457(client.field_1724.method_36455() + addPitch);
                }
        });

        // HUD overlay: cinematic overlays for each sword type, the scope overlay while charging and a
        // cooldown bar above the selected hotbar slot.
        HudRenderCallback.EVENT.register((draw, tickCounter) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null) return;

            // ensure resets happen on hotbar slot changes
            int sel = client.field_1724.method_31548().field_7545;
            if (lastSelectedSlot == -1) lastSelectedSlot = sel;
            if (sel != lastSelectedSlot) {
                chargeTicksClient = 0;
                lastSelectedSlot = sel;
            }

            int w = draw.method_51421();
            int h = draw.method_51443();

            // track the player's current main-hand item for HUD logic
            class_1799 main = client.field_1724.method_5998(class_1268.field_5808);

            // ===== FROST SPIRITUAL BURST HUD =====
            if (spiritualFrostTicks > 0) {
                int cx = w / 2, cy = h / 2;
                int dark = 0xAA000000;
                int hazeDeep = 0x22102248, hazeBlue = 0x3320A0E0;
                draw.method_25294(0, 0, w, h, dark);
                draw.method_25294(0, 0, w, h, hazeDeep);
                draw.method_25294(0, 0, w, h, hazeBlue);

                // The border bands scale with the shorter side of the screen. For min(w,h) = 240:
                // band = 17, band/6 = 2 raised to 3, so band2 = 20 and band3 = 23. The three
                // frames are nested strips that do not overlap.
                int band = Math.max(6, Math.min(w, h) / 14);
                int band2 = band + Math.max(3, band / 6);
                int band3 = band2 + Math.max(3, band / 6);
                int edge1 = 0x66202860;
                int edge2 = 0x44101840;
                int edge3 = 0x22101030;
                draw.method_25294(0, 0, w, band, edge1);
                draw.method_25294(0, h - band, w, h, edge1);
                draw.method_25294(0, 0, band, h, edge1);
                draw.method_25294(w - band, 0, w, h, edge1);
                draw.method_25294(0, band, w, band2, edge2);
                draw.method_25294(0, h - band2, w, h - band, edge2);
                draw.method_25294(band, 0, band2, h, edge2);
                draw.method_25294(w - band2, 0, w - band, h, edge2);
                draw.method_25294(0, band2, w, band3, edge3);
                draw.method_25294(0, h - band3, w, h - band2, edge3);
                draw.method_25294(band2, 0, band3, h, edge3);
                draw.method_25294(w - band3, 0, w - band2, h, edge3);

                int runeCyan = 0xCC40E0FF;
                int runeIce = 0xCCB0E6FF;
                for (int i = 0; i < RUNES.size(); i++) {
                    Rune r = RUNES.get(i);
                    // Positions are scaled by width and height, but size uses the smaller
                    // dimension. This keeps the diamond's shape independent of aspect ratio.
                    int rx = (int)(r.nx * w), ry = (int)(r.ny * h);
                    int sz = Math.max(2, (int)(r.size * Math.min(w, h)));
                    int col = (i % 2 == 0) ? runeCyan : runeIce;
                    // For each d from -sz to sz, one pixel is drawn at distance |d| above and one
                    // below, which traces a diamond outline of half-width sz.
                    for (int d = -sz; d <= sz; d++) {
                        int off = Math.abs(d);
                        draw.method_25294(rx + d, ry - off, rx + d + 1, ry - off + 1, col);
                        draw.method_25294(rx + d, ry + off, rx + d + 1, ry + off + 1, col);
                    }
                    draw.method_25294(rx - 1, ry - 1, rx + 2, ry + 2, 0x88E0F8FF);
                }

                // For min(w,h) = 240, ringR is 26 and innerR is 23. innerR never goes below 4
                // pixels, even on tiny screens.
                int ringR = Math.min(w, h) / 9;
                int steps = 64;
                int eyeC = 0xCC40E0FF;
                for (int i = 0; i < steps; i++) {
                    double ang = 2 * Math.PI * i / steps;
                    int px = cx + (int)(ringR * Math.cos(ang));
                    int py = cy + (int)(ringR * Math.sin(ang));
                    draw.method_25294(px - 1, py - 1, px + 1, py + 1, eyeC);
                }
                int innerR = Math.max(4, ringR - 3);
                int innerSteps = 48;
                int innerC = 0xCCB0E6FF;
                for (int i = 0; i < innerSteps; i++) {
                    double ang = 2 * Math.PI * i / innerSteps;
                    int px = cx + (int)(innerR * Math.cos(ang));
                    int py = cy + (int)(innerR * Math.sin(ang));
                    draw.method_25294(px - 1, py - 1, px + 1, py + 1, innerC);
                }
                draw.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF000000);

                // The rotation comes from wall-clock milliseconds, not from ticks. One turn takes
                // 4 s regardless of frame rate or tick rate.
                double rot = (System.currentTimeMillis() % 4000L) / 4000.0 * 2 * Math.PI;
                int swirlR = ringR + Math.max(6, Math.min(w, h) / 40);
                int swirlSteps = 72;
                int v1 = 0xAA40E0FF, v2 = 0xAA90D8FF;
                for (int i = 0; i < swirlSteps; i++) {
                    double a = 2 * Math.PI * i / swirlSteps + rot;
                    int px1 = cx + (int)(swirlR * Math.cos(a));
                    int py1 = cy + (int)(swirlR * Math.sin(a));
                    // Only even indices draw a dot, so each arm shows 36 of the 72 positions. The
                    // second arm sits π away, opposite the first.
                    if (i % 2 == 0) draw.method_25294(px1 - 1, py1 - 1, px1 + 1, py1 + 1, v1);
                    double bx = a + Math.PI;
                    int px2 = cx + (int)(swirlR * Math.cos(bx));
                    int py2 = cy + (int)(swirlR * Math.sin(bx));
                    if (i % 2 == 0) draw.method_25294(px2 - 1, py2 - 1, px2 + 1, py2 + 1, v2);
                }

                int edgePad = Math.max(6, Math.min(w, h) / 40);
                int talW = Math.max(10, Math.min(w, h) / 24);
                // The talisman height is half the screen, at least 40 pixels. It is also capped so
                // it fits inside the padded top and bottom, with 20 pixels to spare.
                int talH = Math.min(h - edgePad * 2 - 20, Math.max(40, h / 2));
                int talY = cy - talH / 2;
                int leftX = edgePad + 8;
                int rightX = w - edgePad - 8 - talW;
                int talBody = 0xAA103048;
                int talInk = 0xCCB0E6FF;
                draw.method_25294(leftX, talY, leftX + talW, talY + talH, talBody);
                draw.method_25294(rightX, talY, rightX + talW, talY + talH, talBody);
                for (int s = 0; s < 6; s++) {
                    // Six ink lines are spaced evenly inside a 6-pixel margin. For talH = 120 they
                    // fall at offsets 6, 24, 42, 60, 78 and 96.
                    int oy = talY + 6 + s * (talH - 12) / 6;
                    draw.method_25294(leftX + 3, oy, leftX + talW - 3, oy + 1, talInk);
                    draw.method_25294(rightX + 3, oy, rightX + talW - 3, oy + 1, talInk);
                }

                if (frostLensFlareTicks > 0) {
                    int len = Math.min(w, h) / 3;
                    int flareC = 0x66A0E8FF;
                    for (int i = -len; i <= len; i++) {
                        draw.method_25294(cx + i, cy - 1, cx + i + 1, cy + 1, flareC);
                        draw.method_25294(cx - 1, cy + i, cx + 1, cy + i + 1, flareC);
                    }
                }

                String title = "❄️ SNOWGLACIAL — FROST SURGE";
                class_327 tr = client.field_1772;
                int tw = tr.method_1727(title);
                // t runs from 1 down to 0 over the 50 title ticks. It sets the alpha (255 * t) and
                // also the jitter, which grows with (1 - t) squared.
                float t = frostTitleTicks / 50f; t = Math.max(0f, Math.min(1f, t));
                int alpha = (int)(255 * t);
                int cyan = (alpha & 0xFF) << 24 | 0x40E0FF;
                int x0 = cx - tw / 2, y0 = cy - ringR - 12 - 9;
                for (int i = 0; i < title.length(); i++) {
                    char ch = title.charAt(i);
                    String s = String.valueOf(ch);
                    int cw = tr.method_1727(s);
                    // The seed is fixed per character, so each glyph keeps the same jitter
                    // direction on every frame and only its size changes. The titles have their
                    // own random source, so the runes' RNG is not reset each frame.
                    TITLE_RNG.setSeed(2211L + i * 79L);
                    float off = (1f - t);
                    // The largest jitter is ±6 pixels horizontally and ±5 vertically, reached when
                    // t = 0. At t = 0.5 it shrinks to a quarter of that.
                    int ox = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 12f) * off * off);
                    int oy = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 10f) * off * off);
                    draw.method_51439(tr, class_2561.method_43470(s), x0 + ox, y0 + oy, cyan, true);
                    // Advancing by each glyph's own width keeps the characters drawn one at a time
                    // aligned with the width measured for the whole title.
                    x0 += cw;
                }

                if (frostFlashTicks > 0) {
                    // With 16 flash ticks the overlay alpha falls from 110 to about 7 on the last
                    // visible frame.
                    float f = frostFlashTicks / 16f;
                    int flash = (int)(110 * f) << 24 | 0x40A0FF;
                    draw.method_25294(0, 0, w, h, flash);
                }
            }
            // ===== END FROST BURST =====

            // ===== VOID SPIRITUAL BURST HUD (purple/violet) =====
            if (spiritualVoidTicks > 0) {
                int cx = w / 2, cy = h / 2;
                int dark = 0xAA000000;
                int hazeDeep = 0x22110033, hazeViolet = 0x3324005A;
                draw.method_25294(0, 0, w, h, dark);
                draw.method_25294(0, 0, w, h, hazeDeep);
                draw.method_25294(0, 0, w, h, hazeViolet);

                int band = Math.max(6, Math.min(w, h) / 14);
                int band2 = band + Math.max(3, band / 6);
                int band3 = band2 + Math.max(3, band / 6);
                int edge1 = 0x66220044;
                int edge2 = 0x44110033;
                int edge3 = 0x22110022;
                draw.method_25294(0, 0, w, band, edge1);
                draw.method_25294(0, h - band, w, h, edge1);
                draw.method_25294(0, 0, band, h, edge1);
                draw.method_25294(w - band, 0, w, h, edge1);
                draw.method_25294(0, band, w, band2, edge2);
                draw.method_25294(0, h - band2, w, h - band, edge2);
                draw.method_25294(band, 0, band2, h, edge2);
                draw.method_25294(w - band2, 0, w - band, h, edge2);
                draw.method_25294(0, band2, w, band3, edge3);
                draw.method_25294(0, h - band3, w, h - band2, edge3);
                draw.method_25294(band2, 0, band3, h, edge3);
                draw.method_25294(w - band3, 0, w - band2, h, edge3);

                int runePurple = 0xCC8A2BE2;
                int runeMagenta = 0xCCCC00FF;
                for (int i = 0; i < RUNES.size(); i++) {
                    Rune r = RUNES.get(i);
                    int rx = (int)(r.nx * w), ry = (int)(r.ny * h);
                    int sz = Math.max(2, (int)(r.size * Math.min(w, h)));
                    int col = (i % 2 == 0) ? runePurple : runeMagenta;
                    for (int d = -sz; d <= sz; d++) {
                        int off = Math.abs(d);
                        draw.method_25294(rx + d, ry - off, rx + d + 1, ry - off + 1, col);
                        draw.method_25294(rx + d, ry + off, rx + d + 1, ry + off + 1, col);
                    }
                    draw.method_25294(rx - 1, ry - 1, rx + 2, ry + 2, 0x88C0B0FF);
                }

                int ringR = Math.min(w, h) / 9;
                int steps = 64;
                int eyeC = 0xCC8A2BE2;
                for (int i = 0; i < steps; i++) {
                    double ang = 2 * Math.PI * i / steps;
                    int px = cx + (int)(ringR * Math.cos(ang));
                    int py = cy + (int)(ringR * Math.sin(ang));
                    draw.method_25294(px - 1, py - 1, px + 1, py + 1, eyeC);
                }
                int innerR = Math.max(4, ringR - 3);
                int innerSteps = 48;
                int innerC = 0xCC6A00FF;
                for (int i = 0; i < innerSteps; i++) {
                    double ang = 2 * Math.PI * i / innerSteps;
                    int px = cx + (int)(innerR * Math.cos(ang));
                    int py = cy + (int)(innerR * Math.sin(ang));
                    draw.method_25294(px - 1, py - 1, px + 1, py + 1, innerC);
                }
                draw.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF000000);

                // swirl
                double rot = (System.currentTimeMillis() % 4000L) / 4000.0 * 2 * Math.PI;
                int swirlR = ringR + Math.max(6, Math.min(w, h) / 40);
                int swirlSteps = 72;
                int v1 = 0xAA8A2BE2, v2 = 0xAA6A00FF;
                for (int i = 0; i < swirlSteps; i++) {
                    double a = 2 * Math.PI * i / swirlSteps + rot;
                    int px1 = cx + (int)(swirlR * Math.cos(a));
                    int py1 = cy + (int)(swirlR * Math.sin(a));
                    if (i % 2 == 0) draw.method_25294(px1 - 1, py1 - 1, px1 + 1, py1 + 1, v1);
                    double bx = a + Math.PI;
                    int px2 = cx + (int)(swirlR * Math.cos(bx));
                    int py2 = cy + (int)(swirlR * Math.sin(bx));
                    if (i % 2 == 0) draw.method_25294(px2 - 1, py2 - 1, px2 + 1, py2 + 1, v2);
                }

                // vertical talismans
                int edgePad = Math.max(6, Math.min(w, h) / 40);
                int talW = Math.max(10, Math.min(w, h) / 24);
                int talH = Math.min(h - edgePad * 2 - 20, Math.max(40, h / 2));
                int talY = cy - talH / 2;
                int leftX = edgePad + 8;
                int rightX = w - edgePad - 8 - talW;
                int talBody = 0xAA1A0A2A;
                int talInk = 0xCCB0B0FF;
                draw.method_25294(leftX, talY, leftX + talW, talY + talH, talBody);
                draw.method_25294(rightX, talY, rightX + talW, talY + talH, talBody);
                for (int s = 0; s < 6; s++) {
                    int oy = talY + 6 + s * (talH - 12) / 6;
                    draw.method_25294(leftX + 3, oy, leftX + talW - 3, oy + 1, talInk);
                    draw.method_25294(rightX + 3, oy, rightX + talW - 3, oy + 1, talInk);
                }

                // flare
                if (voidLensFlareTicks > 0) {
                    int len = Math.min(w, h) / 3;
                    int flareC = 0x668A2BE2;
                    for (int i = -len; i <= len; i++) {
                        draw.method_25294(cx + i, cy - 1, cx + i + 1, cy + 1, flareC);
                        draw.method_25294(cx - 1, cy + i, cx + 1, cy + i + 1, flareC);
                    }
                }

                // title text
                String title = "🗡️ KUROZAI — VOID SINGULARITY";
                class_327 tr = client.field_1772;
                int tw = tr.method_1727(title);
                float t = voidTitleTicks / 50f; t = Math.max(0f, Math.min(1f, t));
                int alpha = (int)(255 * t);
                int purple = (alpha & 0xFF) << 24 | 0x8A2BE2;
                int x0 = cx - tw / 2, y0 = cy - ringR - 12 - 9;
                for (int i = 0; i < title.length(); i += Character.charCount(title.codePointAt(i))) {
                    int ch = title.codePointAt(i);
                    String s = Character.toString(ch);
                    int cw = tr.method_1727(s);
                    TITLE_RNG.setSeed(3217L + i * 97L);
                    float off = (1f - t);
                    int ox = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 12f) * off * off);
                    int oy = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 10f) * off * off);
                    draw.method_51439(tr, class_2561.method_43470(s), x0 + ox, y0 + oy, purple, true);
                    x0 += cw;
                }

                if (voidFlashTicks > 0) {
                    float f = voidFlashTicks / 16f;
                    int flash = (int)(120 * f) << 24 | 0x400080;
                    draw.method_25294(0, 0, w, h, flash);
                }
            }
            // ===== END VOID BURST =====

                // ===== SPIRITUAL BURST HUD (glyphs + seal glow) =====
                if (spiritualCineTicks > 0) {
                    int cx = w / 2, cy = h / 2;
                    int dark = 0xAA000000;
                    int hazeCrimson = 0x22B71C1C, hazeOrange = 0x11FF6A00;
                    draw.method_25294(0, 0, w, h, dark);
                    draw.method_25294(0, 0, w, h, hazeCrimson);
                    draw.method_25294(0, 0, w, h, hazeOrange);

                    // stronger cinematic borders
                    int band = Math.max(6, Math.min(w, h) / 14);
                    int band2 = band + Math.max(3, band / 6);
                    int band3 = band2 + Math.max(3, band / 6);
                    int edge1 = 0x662A0000;
                    int edge2 = 0x442A0000;
                    int edge3 = 0x222A0000;
                    draw.method_25294(0, 0, w, band, edge1);
                    draw.method_25294(0, h - band, w, h, edge1);
                    draw.method_25294(0, 0, band, h, edge1);
                    draw.method_25294(w - band, 0, w, h, edge1);
                    draw.method_25294(0, band, w, band2, edge2);
                    draw.method_25294(0, h - band2, w, h - band, edge2);
                    draw.method_25294(band, 0, band2, h, edge2);
                    draw.method_25294(w - band2, 0, w - band, h, edge2);
                    draw.method_25294(0, band2, w, band3, edge3);
                    draw.method_25294(0, h - band3, w, h - band2, edge3);
                    draw.method_25294(band2, 0, band3, h, edge3);
                    draw.method_25294(w - band3, 0, w - band2, h, edge3);

                    // floating runes/glyph blocks (square bursts) twinkling across
                    int runeGold = 0xCCFFD700;
                    int runeRed = 0xCCFF3C1E;
                    for (int i = 0; i < RUNES.size(); i++) {
                        Rune r = RUNES.get(i);
                        int rx = (int)(r.nx * w), ry = (int)(r.ny * h);
                        int sz = Math.max(2, (int)(r.size * Math.min(w, h)));
                        int col = (i % 2 == 0) ? runeGold : runeRed;
                        for (int d = -sz; d <= sz; d++) {
                            int off = Math.abs(d);
                            draw.method_25294(rx + d, ry - off, rx + d + 1, ry - off + 1, col);
                            draw.method_25294(rx + d, ry + off, rx + d + 1, ry + off + 1, col);
                        }
                        // tiny core to make them pop
                        draw.method_25294(rx - 1, ry - 1, rx + 2, ry + 2, 0xCCFFE0B0);
                    }

                    // center seal rings
                    int ringR = Math.min(w, h) / 9;
                    int steps = 64;
                    int eyeC = 0xCCFFE0B0;
                    for (int i = 0; i < steps; i++) {
                        double ang = 2 * Math.PI * i / steps;
                        int px = cx + (int)(ringR * Math.cos(ang));
                        int py = cy + (int)(ringR * Math.sin(ang));
                        draw.method_25294(px - 1, py - 1, px + 1, py + 1, eyeC);
                    }
                    int innerR = Math.max(4, ringR - 3);
                    int innerSteps = 48;
                    int emberC = 0xCCFF3C1E;
                    for (int i = 0; i < innerSteps; i++) {
                        double ang = 2 * Math.PI * i / innerSteps;
                        int px = cx + (int)(innerR * Math.cos(ang));
                        int py = cy + (int)(innerR * Math.sin(ang));
                        draw.method_25294(px - 1, py - 1, px + 1, py + 1, emberC);
                    }
                    draw.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xFFFFFFFF);

                    // slow rotating swirl
                    double rot = (System.currentTimeMillis() % 4000L) / 4000.0 * 2 * Math.PI;
                    int swirlR = ringR + Math.max(6, Math.min(w, h) / 40);
                    int swirlSteps = 72;
                    int yinCol = 0xCCFF3C1E;  // yin
                    int yangCol = 0xCCFFD700; // yang
                    for (int i = 0; i < swirlSteps; i++) {
                        double a = 2 * Math.PI * i / swirlSteps + rot;
                        int px1 = cx + (int)(swirlR * Math.cos(a));
                        int py1 = cy + (int)(swirlR * Math.sin(a));
                        if (i % 2 == 0) draw.method_25294(px1 - 1, py1 - 1, px1 + 1, py1 + 1, yinCol);
                        double bx = a + Math.PI;
                        int px2 = cx + (int)(swirlR * Math.cos(bx));
                        int py2 = cy + (int)(swirlR * Math.sin(bx));
                        if (i % 2 == 0) draw.method_25294(px2 - 1, py2 - 1, px2 + 1, py2 + 1, yangCol);
                    }

                    // subtle mercury ring accents
                    int merSteps = 56;
                    for (int j = 0; j < 3; j++) {
                        double rr = ringR + 8 + j * 6;
                        int cArc = (j==0) ? 0x55FF4500 : (j==1) ? 0x55FFD700 : 0x55FF8C00; // orange-red, gold, orange
                        for (int i = 0; i < merSteps; i++) {
                            // Each arc covers a half circle (π across 56 steps). The middle ring
                            // turns in the opposite direction to the other two.
                            double ang = (Math.PI * i / merSteps) + rot * (j==1?-1:1);
                            int px = cx + (int)(rr * Math.cos(ang));
                            int py = cy + (int)(rr * Math.sin(ang));
                            draw.method_25294(px, py, px + 1, py + 1, cArc);
                        }
                    }

                    // vertical talismans on edges with ink lines
                    int edgePad = Math.max(6, Math.min(w, h) / 40);
                    int talW = Math.max(10, Math.min(w, h) / 24);
                    int talH = Math.min(h - edgePad * 2 - 20, Math.max(40, h / 2));
                    int talY = cy - talH / 2;
                    int leftX = edgePad + 8;
                    int rightX = w - edgePad - 8 - talW;
                    int talBody = 0xCCAA1010;
                    int talGold = 0xCCFFD700;
                    draw.method_25294(leftX, talY, leftX + talW, talY + talH, talBody);
                    // top/bottom seals
                    draw.method_25294(leftX, talY, leftX + talW, talY + 4, talGold);
                    draw.method_25294(leftX, talY + talH - 4, leftX + talW, talY + talH, talGold);
                    draw.method_25294(rightX, talY, rightX + talW, talY + talH, talBody);
                    draw.method_25294(rightX, talY, rightX + talW, talY + 4, talGold);
                    draw.method_25294(rightX, talY + talH - 4, rightX + talW, talY + talH, talGold);
                    // simple kanji-like strokes (drawn as small horizontal marks)
                    for (int s = 0; s < 6; s++) {
                        int oy = talY + 6 + s * (talH - 12) / 6;
                        draw.method_25294(leftX + 3, oy, leftX + talW - 3, oy + 1, talGold);
                        draw.method_25294(rightX + 3, oy, rightX + talW - 3, oy + 1, talGold);
                    }

                    // floating kanji/glyph symbols drifting in the void
                    String[] glyphs = new String[]{"魂", "灵", "气", "破", "斩", "神", "道"};
                    class_327 tr = client.field_1772;
                    for (int i = 0; i < glyphs.length; i++) {
                        // Adding spiritualCineTicks to the seed gives each glyph a new random
                        // position on every tick. The upward offset below is based on titleTicks,
                        // so they rise up to 8 pixels as the title fades.
                        long seed = 1337L * (i + 1) + spiritualCineTicks;
                        java.util.Random rr = new java.util.Random(seed);
                        // The max(1, …) keeps nextInt's bound positive on screens too small for
                        // the 2 * (edgePad + 40) margin.
                        int gx = edgePad + 40 + rr.nextInt(Math.max(1, w - 2 * (edgePad + 40)));
                        int gy = edgePad + 30 + rr.nextInt(Math.max(1, h - 2 * (edgePad + 30)));
                        // slow float upward
                        gy -= (int)(8.0f * (1.0f - Math.max(0f, Math.min(1f, titleTicks / 50f))));
                        int col = 0x66FFD700;
                        draw.method_51439(tr, class_2561.method_43470(glyphs[i]), gx, gy, col, false);
                    }

                    // lens flare
                    if (lensFlareTicks > 0) {
                        int len = Math.min(w, h) / 3;
                        int flareC = 0x66FFE0B0;
                        for (int i = -len; i <= len; i++) {
                            draw.method_25294(cx + i, cy - 1, cx + i + 1, cy + 1, flareC);
                            draw.method_25294(cx - 1, cy + i, cx + 1, cy + i + 1, flareC);
                        }
                    }

                    // spirit title
                    String title = "⚔️ ZANPAKUTŌ — SPIRITUAL BURST";
                    int tw = tr.method_1727(title);
                    float t = titleTicks / 50f; t = Math.max(0f, Math.min(1f, t));
                    int alpha = (int)(255 * t);
                    int gold = (alpha & 0xFF) << 24 | 0xFFD700;
                    int x0 = cx - tw / 2, y0 = cy - ringR - 12 - 9;
                    for (int i = 0; i < title.length(); i++) {
                        char ch = title.charAt(i);
                        String s = String.valueOf(ch);
                        int cw = tr.method_1727(s);
                        TITLE_RNG.setSeed(9871L + i * 131L);
                        float off = (1f - t);
                        int ox = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 12f) * off * off);
                        int oy = (int)(((TITLE_RNG.nextFloat() - 0.5f) * 10f) * off * off);
                        draw.method_51439(tr, class_2561.method_43470(s), x0 + ox, y0 + oy, gold, true);
                        x0 += cw;
                    }

                    // initial anime-style spiritual pressure flash
                    if (flashTicks > 0) {
                        // The base variant uses 18 flash ticks, so the alpha falls from 120 toward
                        // 0 over those ticks.
                        float f = flashTicks / 18f;
                        int flash = (int)(120 * f) << 24 | 0xFF9640;
                        draw.method_25294(0, 0, w, h, flash);
                    }
                }
                // ===== END CINEMATIC =====

                // enhanced scope cinematic (only when holding Celestial Swords and using/aiming)
                boolean scoping = client.field_1724.method_6115() && main.method_31574(CelestialSwords.CELESTIAL_SWORDS_ITEM);
                // The scope overlay is hidden while the base cinematic is running. It is not
                // hidden for the void or frost cinematics.
                if (scoping && spiritualCineTicks <= 0) {
                    int cx = w / 2, cy = h / 2;
                    int len = Math.min(w, h) / 10;
                    // background haze
                    int haze1 = 0x33B71C1C; // soft crimson
                    int haze2 = 0x22FF6A00; // faint orange
                    draw.method_25294(0, 0, w, h, haze1);
                    draw.method_25294(0, 0, w, h, haze2);

                    // letterboxing
                    int band = Math.max(6, Math.min(w, h) / 14);
                    int band2 = band + Math.max(3, band / 6);
                    int band3 = band2 + Math.max(3, band / 6);
                    int edge1 = 0x662A0000; // darkest
                    int edge2 = 0x442A0000; // warm ember
                    int edge3 = 0x222A0000; // subtle glow
                    draw.method_25294(0, 0, w, band, edge1);
                    draw.method_25294(0, h - band, w, h, edge1);
                    draw.method_25294(0, 0, band, h, edge1);
                    draw.method_25294(w - band, 0, w, h, edge1);
                    draw.method_25294(0, band, w, band2, edge2);
                    draw.method_25294(0, h - band2, w, h - band, edge2);
                    draw.method_25294(band, 0, band2, h, edge2);
                    draw.method_25294(w - band2, 0, w - band, h, edge2);
                    draw.method_25294(0, band2, w, band3, edge3);
                    draw.method_25294(0, h - band3, w, h - band2, edge3);
                    draw.method_25294(band2, 0, band3, h, edge3);
                    draw.method_25294(w - band3, 0, w - band2, h, edge3);

                    // rotating seal ring (alternating red/gold dots)
                    int ringR = Math.min(w, h) / 9;
                    int steps = 96;
                    int runeRed = 0xCCFF3C1E;
                    int runeGold = 0xCCFFD700;
                    // The scope ring uses a 6 s period, slower than the 4 s swirl of the
                    // cinematics.
                    double rot = (System.currentTimeMillis() % 6000L) / 6000.0 * 2 * Math.PI;
                    for (int i = 0; i < steps; i++) {
                        double ang = 2 * Math.PI * i / steps + rot;
                        int px = cx + (int)(ringR * Math.cos(ang));
                        int py = cy + (int)(ringR * Math.sin(ang));
                        int col = (i % 2 == 0) ? runeRed : runeGold;
                        draw.method_25294(px - 1, py - 1, px + 1, py + 1, col);
                    }
                    // center seal core
                    draw.method_25294(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF);

                    // orbiting petals (four lines)
                    int petR = ringR + Math.max(6, Math.min(w, h) / 40);
                    int petLen = Math.max(8, Math.min(w, h) / 22);
                    int petTh = Math.max(2, petLen / 6);
                    for (int k = 0; k < 4; k++) {
                        double a = rot + k * (Math.PI / 2);
                        int px = cx + (int)(petR * Math.cos(a));
                        int py = cy + (int)(petR * Math.sin(a));
                        // draw a simple petal with gold tips
                        int ox = (int)(Math.cos(a) * petLen * 0.5);
                        int oy = (int)(Math.sin(a) * petLen * 0.5);
                        draw.method_25294(px - ox - petTh, py - oy - petTh, px + ox + petTh, py + oy + petTh, 0x55AA1010);
                        draw.method_25294(px - ox - petTh, py - oy - petTh, px - ox + petTh, py - oy + petTh, runeGold);
                        draw.method_25294(px + ox - petTh, py + oy - petTh, px + ox + petTh, py + oy + petTh, runeGold);
                    }

                    // charge arc progress (uses local chargeTicksClient)
                    float pwr = Math.min(1f, chargeTicksClient / 40f);
                    int arcSteps = 96; // high res ring progress
                    int progress = (int)(arcSteps * pwr);
                    int flame = 0xCCFF4D00;
                    for (int i = 0; i < progress; i++) {
                        double ang = 2 * Math.PI * i / arcSteps - Math.PI/2; // start at top
                        int px = cx + (int)((ringR+3) * Math.cos(ang));
                        int py = cy + (int)((ringR+3) * Math.sin(ang));
                        // bigger, flame-like segments
                        draw.method_25294(px - 1, py - 1, px + 2, py + 2, flame);
                        // Every fourth segment gets a gold highlight pixel.
                        if ((i & 3) == 0) draw.method_25294(px, py, px+1, py+1, 0xAAFFD700);
                    }

                    // vertical talismans (scroll-like) on left and right
                    int edgePad = Math.max(6, Math.min(w, h) / 40);
                    int talW = Math.max(10, Math.min(w, h) / 24);
                    int talH = Math.min(h - edgePad * 2 - 20, Math.max(40, h / 2));
                    int talY = cy - talH / 2;
                    int leftX = edgePad + 8;
                    int rightX = w - edgePad - 8 - talW;
                    int talBody = 0xAA7A1A1A;
                    int talInk = runeGold;
                    draw.method_25294(leftX, talY, leftX + talW, talY + talH, talBody);
                    draw.method_25294(rightX, talY, rightX + talW, talY + talH, talBody);
                    // ink lines
                    for (int s = 0; s < 6; s++) {
                        int oy = talY + 6 + s * (talH - 12) / 6;
                        draw.method_25294(leftX + 3, oy, leftX + talW - 3, oy + 1, talInk);
                        draw.method_25294(rightX + 3, oy, rightX + talW - 3, oy + 1, talInk);
                    }

                    // light shimmer overlay (very subtle)
                    int shimmer = 0x11FF6A00;
                    draw.method_25294(0, 0, w, h, shimmer);
                }

            // cooldown bar above the selected hotbar slot, only for the Celestial Swords item
            int selIdx = client.field_1724.method_31548().field_7545;
            class_1799 selStack = client.field_1724.method_31548().method_5438(selIdx);
            if (!selStack.method_7960() && selStack.method_31574(CelestialSwords.CELESTIAL_SWORDS_ITEM)) {
                // prog is 0 when the item is not cooling down, so no bar is drawn then.
                float prog = client.field_1724.method_7357().method_7905(selStack.method_7909(), 0f);
                if (prog > 0f) {
                    // vanilla hotbar layout: 9 slots centered at bottom; each slot is 20px wide
                    int baseX = (w / 2) - 91;
                    int baseY = h - 22;
                    int sx = baseX + selIdx * 20;
                    int sy = baseY; // place strictly above the slot's top edge
                    int bw = 20; // slot width matches exactly
                    int th = 2; // 2px thin bar
                    // Gradient: green (0) -> yellow (0.5) -> red (1).
                    int r, g;
                    // prog 0.25 gives red 127 and green 255. prog 0.75 gives red 255 and green
                    // 127. Blue is always 0 and alpha is fixed at 0xC8.
                    if (prog < 0.5f) { // green -> yellow
                        r = (int)(255 * (prog * 2));
                        g = 255;
                    } else { // yellow -> red
                        r = 255;
                        g = (int)(255 * (1 - (prog - 0.5f) * 2));
                    }
                    int barColor = 0xC8000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8;
                    // The bar's length is proportional to the remaining progress and is truncated
                    // toward zero. For example, prog 0.75 gives 15 of the 20 pixels.
                    int lenPx = (int)(bw * prog);
                    // draw bar strictly within slot width
                    draw.method_25294(sx, sy - th, sx + lenPx, sy, barColor);
                }
            }
        });
    }

    /**
     * No-op hook for client-side particle logic, called every client tick.
     */
    private static void clientParticlesTick(class_310 client) {
        // Both the world and the player are checked, although the method does nothing further
        // after the check.
        if (client.field_1687 == null || client.field_1724 == null) return;
        // intentionally empty
        return;
    }

    // --- utility helpers
    /**
     * Return a point on the unit sphere using a Fibonacci lattice for an approx-uniform sampling.
     *
     * @param i   index of the point
     * @param n   total number of points
     * @param phi golden ratio constant
     * @return unit vector corresponding to index i
     */
    private static class_243 fibPoint(int i, int n, double phi) {
        // This spreads the heights evenly through cell centers. For n = 4 the y values are 0.75,
        // 0.25, -0.25 and -0.75. max(1, n) avoids dividing by zero when n is 0.
        double yi = 1.0 - (2.0 * i + 1.0) / Math.max(1.0, n);
        // The max(0, …) stops rounding from passing a small negative number to sqrt.
        double r = Math.sqrt(Math.max(0.0, 1.0 - yi * yi));
        double theta = 2.0 * Math.PI * i / phi;
        double x = Math.cos(theta) * r;
        double z = Math.sin(theta) * r;
        return new class_243(x, yi, z);
    }

    // Hilbert curve index -> point [-1,1]x[-1,1]
    /**
     * Map a 1D index to a 2D point on a Hilbert curve and return normalized [-1,1] coords.
     * The returned vector has y=0 so it can be treated as a planar sample.
     *
     * @param index integer index along the curve
     * @param order curve order (grid size = 2^order)
     * @return point on the plane with x,z in [-1,1]
     */
    private static class_243 hilbert2DPoint(int index, int order) {
        // The grid is 2^order on each side. Indices from 0 to 4^order - 1 map to distinct cells.
        int n = 1 << order;
        int x = 0, y = 0;
        int t = index;
        for (int s = 1; s < n; s <<= 1) {
            // Each pass reads two bits of the index to choose a quadrant. When ry is 0 the
            // sub-square is reflected and transposed, so that neighbouring indices stay in
            // neighbouring cells.
            int rx = 1 & (t / 2);
            int ry = 1 & (t ^ rx);
            if (ry == 0) {
                if (rx == 1) {
                    x = s - 1 - x;
                    y = s - 1 - y;
                }
                // swap
                int tmp = x; x = y; y = tmp;
            }
            x += s * rx;
            y += s * ry;
            t >>= 2;
        }
        // Cell centers are mapped onto -1..1. For order 2, cell 0 becomes -0.75 and cell 3 becomes
        // 0.75.
        double fx = (x + 0.5) / n * 2.0 - 1.0;
        double fz = (y + 0.5) / n * 2.0 - 1.0;
        return new class_243(fx, 0.0, fz);
    }

    /**
     * Returns true if the point `p` lies in the forward hemisphere from `eye` along `view`.
     *
     * @param p   world position
     * @param eye camera eye position
     * @param view camera view direction
     */
    private static boolean inFrontOfCamera(class_243 p, class_243 eye, class_243 view) {
        class_243 to = p.method_1020(eye);
        // The sign of the dot product alone decides the result. A point exactly beside the camera,
        // with a dot product of 0, counts as not in front.
        return to.method_1026(view) > 0.0;
    }

        /**
         * Conservative visibility check: cast a ray from the camera eye to the world position p
         * and return true when there are no block hits earlier than p (or when the ray is skipped
         * on some ticks to limit cost).
         *
         * @param client the client instance
         * @param p      target world position
         * @return true when the player should see the position
         */
        private static boolean isVisibleToPlayer(class_310 client, class_243 p) {
            if (client.field_1687 == null || client.field_1724 == null) return false;
            // Use a cheap subsampling to keep cost down: perform the expensive raycast only
            // for a fraction of positions (deterministic-ish by position + tick).
            long worldTime = client.field_1687.method_8510();
            // Coordinates are weighted and truncated to a long, then added to the world time
            // value. A given position therefore falls into the tested third on different ticks.
            long mix = worldTime + (long) (p.field_1352 * 13 + p.field_1351 * 7 + p.field_1350 * 3);
            // A negative mix can give a negative remainder, which is also non-zero, so that
            // position skips the raycast as well.
            if ((mix % 3) != 0) return true; // roughly 1/3 of positions get a real occlusion test

            class_243 eye = client.field_1724.method_33571();
            class_3959 ctx = new class_3959(eye, p, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724);
            class_3965 hit = client.field_1687.method_17742(ctx);
            if (hit == null) return true; // no hit -> clear line

            // A miss-type result means nothing was hit along the segment.
            if (hit.method_17783() == class_239.class_240.field_1333) return true;
            // if the hit is beyond p (allow small epsilon), treat as visible; otherwise occluded
            // (both values are squared distances)
            double hitDist = hit.method_17784().method_1025(eye);
            double pDist = p.method_1025(eye);
            // Both distances are squared, so the 0.25 tolerance is measured in squared blocks and
            // not in a linear distance.
            return hitDist >= pDist - 0.25; // small tolerance for edge alignment
        }

        /**
         * Simple mutable client-side effect container.
         * <p>
         * Stores the center of the spawn, total duration, and an incrementing age which is compared against
         * the duration to determine when to remove this effect from the active list.
         */
        @Environment(EnvType.CLIENT)
        private static class ClientEffect {
        /**
         * The center is stored but is never read. Only age and duration take part in expiry.
         */
        final class_243 center;
        final int duration;
        /**
         * age goes up once per client tick. The entry is dropped on the tick that age reaches
         * duration, so a duration of 0 or less lasts exactly one tick.
         */
        int age;

        ClientEffect(class_243 c, int d) {
            this.center = c;
            this.duration = d;
            this.age = 0;
        }
    }
}
