/*
 * Plays the Kurozai black hole through host moves, from the use to the end of its 192 ticks. It
 * checks the use's packet and costs, the blocks the hole lifts and clears, which entities each
 * phase pulls, hurts or removes, and the ring left around the crater. It also checks what the
 * bleachKatanaWorldDamage rule, a player who leaves, the sky and the cooldown change. aimed()
 * places three mobs at set distances from the centre.
 */
package ixvavik.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import ixvavik.CelestialSwords;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** The black hole: opened on the block looked at, 192 ticks, then the implosion. */
class KurozaiItemTest {

    /** Kurozai in hand, mobs about 4, 7 and 3 blocks from where the hole opens, looking 19 blocks ahead. */
    private static ExampleHost aimed() {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:kurozai");
        // The hole opens on x 0, z 19, so these mobs are 4, 7 and about 3.2 blocks from its
        // centre.
        host.run("summon 0.5 64 23.5");
        host.run("summon 0.5 64 26.5");
        host.run("summon 3.5 64 20.5");
        host.run("look 0 5");
        return host;
    }

    private static class_2248 block(ExampleHost host, int x, int y, int z) {
        return host.world.method_8320(new class_2338(x, y, z)).method_26204();
    }

    @Test
    void blackHoleImplodesIntoACaveRingedWithObsidian() {
        ExampleHost host = aimed();
        // Kurozai acts on the use itself: the use answers CONSUME, and the packet is out before
        // any tick runs.
        assertEquals("use: CONSUME", host.run("use"));
        // Type byte 1, 192 ticks, and a centre at y 64.5, one block above the Ixvavik and
        // SnowGlacial targets.
        assertEquals("[sequence_start [0.5, 64.5, 19.5, 192, 1]]", host.client.received.toString());
        assertTrue(host.player.messages.contains("[action bar] Black hole opened!"));
        // Ixvavik is put on cooldown too, and the use costs 4 durability.
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.KUROZAI_ITEM));
        assertTrue(host.player.method_7357().method_7904(CelestialSwords.CELESTIAL_SWORDS_ITEM));
        assertEquals(4, host.player.method_31548().method_5438(0).getDamage());
        host.run("tick 192");
        // At the end, the block hit and the one 5 below it are field_10124, and field_10540 stands
        // 14 blocks out along both x and z.
        assertSame(class_2246.field_10124, block(host, 0, 63, 19));
        assertSame(class_2246.field_10124, block(host, 0, 58, 19));
        assertSame(class_2246.field_10540, block(host, 14, 63, 19));
        assertSame(class_2246.field_10540, block(host, 0, 63, 5));
        class_1309 near = host.mobs.get(0), far = host.mobs.get(1);
        // The mob 4 blocks out dies of void_collapse; the one 7 out keeps about half its 20 health
        // and moves along +z, away from the centre.
        assertFalse(near.method_5805());
        assertEquals("celestial-swords-m7xbyfsr:void_collapse", near.lastDamageType().toString());
        assertEquals(10f, far.method_6032(), 0.5f);
        assertTrue(far.method_18798().field_1350 > 1.5, "knocked away from the centre");
    }

    @Test
    void theHoleLiftsPullsAndCorrodesInItsPhases() {
        ExampleHost host = aimed();
        host.run("use");
        // The item lies 1.5 blocks short of the centre along z, and the orb 0.3 past it.
        class_1542 item = new class_1542(host.world, 0.5, 64.5, 18);
        class_1303 orb = new class_1303(host.world, 0.5, 64.5, 19.8);
        host.world.spawnEntity(item);
        host.world.spawnEntity(orb);
        host.run("tick 10");
        assertFalse(host.world.changedBlocks().isEmpty(), "the cascade lifts blocks");
        // At tick 101 the item moves toward the centre and the orb is gone, while the mob 4 out
        // has not moved and no field_22423 is there yet.
        host.run("tick 91");
        assertTrue(item.method_18798().field_1350 > 0, "items are pulled from phase 2");
        assertFalse(orb.method_5805(), "what reaches the centre is removed");
        assertEquals(0, host.mobs.get(0).method_18798().method_1033(), "phase 3 reaches 3 blocks");
        assertFalse(host.world.changedBlocks().containsKey("field_22423"));
        // At tick 111 that mob moves along -z, toward the centre, and field_22423 has appeared.
        host.run("tick 10");
        assertTrue(host.mobs.get(0).method_18798().field_1350 < 0, "phase 4 pulls toward the centre");
        assertEquals(0, host.mobs.get(1).method_18798().method_1033(), "out of reach");
        assertTrue(host.world.changedBlocks().containsKey("field_22423"), "the surface corrodes from tick 102");
    }

    @Test
    void liftedColumnsSettleBackWhenThePlayerLeaves() {
        ExampleHost host = aimed();
        host.run("use");
        host.run("tick 10");
        assertFalse(host.world.changedBlocks().isEmpty());
        host.world.method_18456().clear(); // the player goes to another dimension
        // 10 + 182 = 192, the whole sequence, run with no player present.
        host.run("tick 182");
        assertTrue(host.world.changedBlocks().isEmpty());
    }

    @Test
    void skyOrCooldownOpensNothing() {
        ExampleHost host = aimed();
        host.run("look 0 -30");
        assertEquals("use: PASS", host.run("use"));
        assertFalse(host.player.method_7357().method_7904(CelestialSwords.KUROZAI_ITEM));
        host.run("look 0 5");
        host.run("use");
        // The second use meets the cooldown, so only the first use sent a packet.
        assertEquals("use: FAIL", host.run("use"));
        assertEquals(1, host.client.received.size());
    }

    @Test
    void safeModeChangesNoBlockButStillDamages() {
        ExampleHost host = aimed();
        host.run("gamerule bleachKatanaWorldDamage false");
        host.run("use");
        host.run("tick 192");
        assertTrue(host.world.changedBlocks().isEmpty());
        assertFalse(host.mobs.get(0).method_5805());
        assertTrue(host.player.messages.contains("[action bar] Modo seguro: sem dano ao mundo."));
    }
}
