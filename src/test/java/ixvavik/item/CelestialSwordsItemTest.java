/*
 * Plays the Ixvavik orbital strike through host moves and checks the server side: the stack's
 * Active, Charging and ChargeTime flags, what a release fires or refuses, and the cooldowns,
 * durability and packet it costs. It also checks the crater and the grass swap, which mobs die,
 * and what the bleachKatanaWorldDamage rule, a player who leaves and the per-tick particle count
 * do to the strike. charged() leaves a full charge that most tests then release.
 */
package ixvavik.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import ixvavik.CelestialSwords;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** The orbital strike: charge, release, and the 600-tick sequence. */
class CelestialSwordsItemTest {

    private static ExampleHost charged() {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:ixvavik");
        // The strike lands near z 31, so this mob is close to it, while the next one, about 49
        // blocks past it, is out of reach.
        host.run("summon 0.5 64 33.5");
        host.run("summon 0.5 64 80.5");
        host.run("look 0 3");
        host.run("use");
        // 45 ticks run past the 40-tick charge, which stops counting at 40.
        host.run("tick 45");
        return host;
    }

    private static class_2248 block(ExampleHost host, int x, int y, int z) {
        return host.world.method_8320(new class_2338(x, y, z)).method_26204();
    }

    private static String nbt(ExampleHost host) {
        // give fills the selected slot, and no test here moves off slot 0.
        return host.player.method_31548().method_5438(0).method_7948().toString();
    }

    /** The grass block hit, about 31 ahead: the view shakes while charging, so it may be a block off. */
    private static int targetZ(ExampleHost host) {
        // From sequence_start [0.5, 63.5, 31.5, 600, 0] the regex leaves 0.5, 63.5, 31.5, 600, 0;
        // item 2 is 31.5, which floors to block 31.
        String[] sent = host.client.received.get(0).replaceAll(".*\\[|]", "").split(", ");
        return (int) Math.floor(Double.parseDouble(sent[2]));
    }

    @Test
    void chargedReleaseStrikesWhereThePlayerLooks() {
        ExampleHost host = charged();
        assertEquals("{Active=true, Charging=false, ChargeTime=40}", nbt(host));
        host.run("release");
        // A release puts both Ixvavik and Kurozai on cooldown and costs 10 durability.
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.CELESTIAL_SWORDS_ITEM));
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.KUROZAI_ITEM));
        assertEquals(10, host.player.method_31548().method_5438(0).getDamage());
        String packet = host.client.received.get(0);
        // Type byte 0, 600 ticks, and a target on the middle of a grass block at a z in the 30s.
        assertTrue(packet.matches("sequence_start \\[0\\.5, 63\\.5, 3\\d\\.5, 600, 0]"), packet);
        int z = targetZ(host);
        assertTrue(host.player.messages.contains("[action bar] Orbital strike inbound!"));
        host.run("tick 600");
        // At the end of the sequence, the block hit and the one 18 below it are both field_10124.
        assertSame(class_2246.field_10124, block(host, 0, 63, z));
        assertSame(class_2246.field_10124, block(host, 0, 45, z));
        class_1309 near = host.mobs.get(0), far = host.mobs.get(1);
        assertFalse(near.method_5805());
        // The near mob died of orbital_strike, the far one keeps its 20 health, and the player,
        // some 31 blocks back, is still alive.
        assertEquals("celestial-swords-m7xbyfsr:orbital_strike", near.lastDamageType().toString());
        assertEquals(20f, far.method_6032());
        assertTrue(host.player.method_5805());
    }

    @Test
    void chargeCountsUpUntilFortyTicks() {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:ixvavik");
        host.run("use");
        host.run("tick 10");
        assertEquals("{Active=true, Charging=true, ChargeTime=10}", nbt(host));
    }

    @Test
    void incompleteChargeOrSkyFiresNothing() {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:ixvavik");
        host.run("look 0 3");
        host.run("use");
        // 10 ticks fall short of the charge, and looking 30 up finds no block, so neither release
        // fires or costs anything.
        host.run("tick 10");
        host.run("release");
        host.run("look 0 -30");
        host.run("use");
        host.run("tick 45");
        host.run("release");
        assertFalse(host.player.method_7357().method_7904(CelestialSwords.CELESTIAL_SWORDS_ITEM));
        assertEquals(0, host.player.method_31548().method_5438(0).getDamage());
        assertTrue(host.client.received.isEmpty());
        assertEquals("{Active=false, Charging=false, ChargeTime=0}", nbt(host));
    }

    @Test
    void useOnCooldownIsRefused() {
        ExampleHost host = charged();
        host.run("release");
        assertEquals("use: FAIL", host.run("use"));
    }

    @Test
    void phaseOneSwapsTheGrassAndPhaseTwoRevertsIt() {
        ExampleHost host = charged();
        host.run("release");
        host.run("tick 21");
        int z = targetZ(host);
        // 21 ticks after release, the grass 3 blocks out has been swapped but the grass 6 out has
        // not; 60 ticks later every swapped block is back.
        assertSame(class_2246.field_28681, block(host, 3, 63, z));
        assertSame(class_2246.field_10219, block(host, 6, 63, z));
        host.run("tick 60");
        assertTrue(host.world.changedBlocks().isEmpty());
    }

    @Test
    void bleachedGrassIsPutBackWhenThePlayerLeaves() {
        ExampleHost host = charged();
        host.run("release");
        host.run("tick 21");
        assertFalse(host.world.changedBlocks().isEmpty());
        host.world.method_18456().clear(); // the player goes to another dimension
        // Even without the player, the grass is put back by tick 81.
        host.run("tick 60");
        assertTrue(host.world.changedBlocks().isEmpty());
    }

    @Test
    void safeModeChangesNoBlockButStillKills() {
        ExampleHost host = charged();
        // The rule is turned off before the release, so it governs this strike.
        host.run("gamerule bleachKatanaWorldDamage false");
        host.run("release");
        host.run("tick 600");
        assertTrue(host.world.changedBlocks().isEmpty());
        assertFalse(host.mobs.get(0).method_5805());
        assertTrue(host.player.messages.contains("[action bar] Modo seguro: sem dano ao mundo."));
    }

    @Test
    void noTickSpawnsMoreThanTheParticleBudget() {
        ExampleHost host = charged();
        host.run("release");
        long most = 0, before = 0;
        for (int i = 0; i < 600; i++) {
            host.run("tick 1");
            // particles holds running totals, so the rise in the sum from one tick to the next is
            // what that tick spawned.
            long now = host.world.particles.values().stream().mapToLong(Long::longValue).sum();
            most = Math.max(most, now - before);
            before = now;
        }
        assertTrue(most <= 18000 && most > 0, "most particles in a tick: " + most);
    }
}
