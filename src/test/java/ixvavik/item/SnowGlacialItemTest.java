/*
 * Plays the SnowGlacial frost field through host moves over its 160 ticks. It checks the use's
 * costs and packet, the ice raised around the block looked at, effects and damage by distance, and
 * frozen water. It also checks that at the end only what was there before the use still differs
 * from the flat world, with or without the player. ice() accepts any of three blocks, so a spot
 * may hold any one of them.
 */
package ixvavik.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import ixvavik.CelestialSwords;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** The frost field: opened on the block looked at, spikes and frost for 160 ticks, then put back. */
class SnowGlacialItemTest {

    /** SnowGlacial in hand, mobs 1, 4 and 20 blocks from the grass block 19 ahead that the player looks at. */
    private static ExampleHost aimed() {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:snowglacial");
        // 100 health lets the near mob show each hit's damage without dying.
        host.run("summon 0.5 64 20.5 100");
        host.run("summon 4.5 64 19.5");
        host.run("summon 20.5 64 19.5");
        host.run("look 0 5");
        return host;
    }

    private static boolean ice(ExampleHost host, int x, int y, int z) {
        class_2248 block = host.world.method_8320(new class_2338(x, y, z)).method_26204();
        return block == class_2246.field_10225 || block == class_2246.field_10295 || block == class_2246.field_10384;
    }

    private static String effects(class_1309 mob) {
        // Each effect's field name and amplifier, in the effect map's own order.
        return mob.effects.values().stream().map(e -> e.effect() + " " + e.amplifier()).toList().toString();
    }

    @Test
    void frostFieldRaisesSpikesThatMeltAway() {
        ExampleHost host = aimed();
        assertEquals("use: CONSUME", host.run("use"));
        assertTrue(host.player.messages.contains("[action bar] Frost field raised!"));
        // All three swords are put on cooldown, and the use costs 3 durability.
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.SNOWGLACIAL_ITEM));
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.CELESTIAL_SWORDS_ITEM));
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.KUROZAI_ITEM));
        assertEquals(3, host.player.method_31548().method_5438(0).getDamage());
        // Unlike Kurozai's, this packet comes a tick after the use: type byte 2, 160 ticks, and a
        // centre at y 63.5.
        host.run("tick 1");
        assertEquals("[sequence_start [0.5, 63.5, 19.5, 160, 2]]", host.client.received.toString());
        // By tick 25 the pillar stands from y 64 to at least 88, the trunk reaches 2 blocks out on
        // both axes, and the ring reaches 3 out.
        host.run("tick 24");
        assertTrue(ice(host, 0, 64, 19) && ice(host, 0, 88, 19), "the central pillar");
        assertTrue(ice(host, 2, 64, 21) && ice(host, -2, 70, 17), "the 5x5 trunk");
        assertTrue(ice(host, 3, 64, 19), "the inner ring");
        class_1309 near = host.mobs.get(0);
        // field_5909 has amplifier 3 at 1 block, 2 at 4 blocks, and is absent at 20.
        assertEquals("[field_5909 3, field_5901 1]", effects(near));
        assertEquals("[field_5909 2, field_5901 1]", effects(host.mobs.get(1)));
        assertEquals("[]", effects(host.mobs.get(2)));
        assertEquals(100f - 4f, near.method_6032(), "frost_burst once: hurt immunity holds off the next five");
        assertEquals("celestial-swords-m7xbyfsr:frost_burst", near.lastDamageType().toString());
        // At tick 160 no block differs from the flat world.
        host.run("tick 135");
        assertEquals("{}", host.world.changedBlocks().toString());
    }

    @Test
    void skyOrCooldownRaisesNothing() {
        ExampleHost host = aimed();
        host.run("look 0 -30");
        assertEquals("use: PASS", host.run("use"));
        assertFalse(host.player.method_7357().method_7904(CelestialSwords.SNOWGLACIAL_ITEM));
        host.run("look 0 5");
        host.run("use");
        assertEquals("use: FAIL", host.run("use"));
    }

    @Test
    void safeModePlacesNoBlockButStillFreezes() {
        ExampleHost host = aimed();
        host.run("gamerule bleachKatanaWorldDamage false");
        host.run("use");
        host.run("tick 25");
        assertTrue(host.world.changedBlocks().isEmpty());
        // Safe mode gives the same effects and 100 - 4 = 96 health, with no block placed.
        assertEquals("[field_5909 3, field_5901 1]", effects(host.mobs.get(0)));
        assertEquals(96f, host.mobs.get(0).method_6032());
        assertTrue(host.player.messages.contains("[action bar] Modo seguro: sem dano ao mundo."));
    }

    @Test
    void theFieldFreezesWaterAndPutsBackOnlyWhatItChanged() {
        ExampleHost host = aimed();
        // 14 blocks of field_10382, two deep at y 62 and 63 along z 16 to 22, 9 blocks out along
        // x.
        for (int z = 16; z <= 22; z++) {
            host.world.method_8652(new class_2338(9, 62, z), class_2246.field_10382.method_9564(), 3);
            host.world.method_8652(new class_2338(9, 63, z), class_2246.field_10382.method_9564(), 3);
        }
        // These are placed before the use, so they count as changes the field must leave alone.
        host.world.method_8652(new class_2338(1, 95, 20), class_2246.field_10295.method_9564(), 3);
        host.world.method_8652(new class_2338(1, 64, 20), class_2246.field_10340.method_9564(), 3);
        host.run("use");
        host.run("tick 25");
        assertFalse(host.world.method_8320(new class_2338(9, 62, 19)).method_27852(class_2246.field_10382), "the stream freezes");
        // At tick 101, every field_10110 at y 62 within 9 blocks of the centre is set to
        // field_10382 by hand, as the message says light would do, and counted.
        host.run("tick 76");
        int melted = 0;
        for (int x = -9; x <= 9; x++) {
            for (int z = 10; z <= 28; z++) {
                class_2338 pos = new class_2338(x, 62, z);
                if (host.world.method_8320(pos).method_27852(class_2246.field_10110)) {
                    host.world.method_8652(pos, class_2246.field_10382.method_9564(), 3);
                    melted++;
                }
            }
        }
        assertTrue(melted > 0, "frosted ground, melted in the light after the last frost at tick 99");
        host.run("tick 59");
        // Only 14 water blocks, the same as the stream's count, and the two blocks placed before
        // the use still differ from the start.
        assertEquals("{field_10295=1, stone=1, water=14}", host.world.changedBlocks().toString(),
                "the ground and the stream are back, the ice and stone that were there stay, and no spike is left");
    }

    @Test
    void aFieldLeftWithoutPlayersStillMeltsAway() {
        ExampleHost host = aimed();
        host.run("use");
        host.run("tick 25");
        host.world.method_18456().clear(); // the player goes to another dimension
        // Tick 25 plus 135 is the full 160, run without the player.
        host.run("tick 135");
        assertEquals("{}", host.world.changedBlocks().toString());
    }
}
