/*
 * Checks the AbsorbKills count each sword keeps on its stack and the damage it adds, as seen in
 * status, the tooltip and the health left after a hit. kill() summons 1-health mobs two blocks
 * ahead, each ended by one attack, and hit() measures damage on a 100-health mob. The host attacks
 * the nearest living mob within 6 blocks, so the order of summons and removals decides what each
 * attack reaches.
 */
package ixvavik.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

/** Each sword counts its kills and hits harder for every 5, up to +10; its tooltip shows it. */
class KillAbsorptionTest {

    private static ExampleHost holding(String sword) {
        ExampleHost host = new ExampleHost();
        host.run("give celestial-swords-m7xbyfsr:" + sword);
        return host;
    }

    private static void kill(ExampleHost host, int kills) {
        for (int i = 0; i < kills; i++) {
            host.run("summon 0.5 64 2.5 1");
            host.run("attack");
        }
    }

    /** Hits a fresh 100-health mob once, answers the health it is left with, and removes it. */
    private static String hit(ExampleHost host) {
        host.run("summon 0.5 64 2.5 100");
        String result = host.run("attack").replaceAll(";.*", "");
        // attack keeps the earlier mob when two are at the same distance, so a surviving mob left
        // here would take the next hits.
        host.mobs.get(host.mobs.size() - 1).method_31472();
        return result;
    }

    @Test
    void killsAreCountedAndAddDamage() {
        ExampleHost host = holding("ixvavik");
        host.run("summon 0.5 64 8.5");
        // 8 blocks away is past the 6-block reach, so this mob is never hit.
        assertEquals("nothing to attack within 6 blocks", host.run("attack"));
        kill(host, 5);
        assertTrue(host.run("status").contains("nbt {AbsorbKills=5}"));
        host.run("summon 0.5 64 2.5 30");
        // Mob 7 comes after the far mob and the five kills; it lost 15 health, the base 14 plus 1.
        assertEquals("hit mob 7: health 15.0", host.run("attack").replaceAll(";.*", ""));
        assertTrue(host.run("status").contains("nbt {AbsorbKills=5}"), "a surviving target is not counted");
    }

    @Test
    void tooltipsShowTheirTextDamageAndKills() {
        assertEquals("Ixvavik\nHold right-click to charge an orbital strike, release to fire it where you look.\n"
                + "Dano atual: 14 + 0 = 14\nCharge: 2 seconds\nWarning: the strike destroys the terrain where it lands.\n"
                + "Absorção: +0 dano\nAbates: 0 (5 para +1)", holding("ixvavik").run("tooltip"));
        assertEquals("Kurozai\nRight-click a block to open a black hole on it.\nDano atual: 14 + 0 = 14\n"
                + "Absorção: +0 dano\nAbates: 0 (5 para +1)", holding("kurozai").run("tooltip"));
        ExampleHost host = holding("snowglacial");
        kill(host, 5);
        assertEquals("SnowGlacial\nRight-click a block to raise a frost field around it.\nDano atual: 14 + 1 = 15\n"
                + "Absorção: +1 dano\nAbates: 5 (5 para +1)", host.run("tooltip"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"ixvavik", "kurozai", "snowglacial"})
    void theBonusStepsEveryFifthKillUpToTen(String sword) {
        ExampleHost host = holding(sword);
        // The bonus is 0 after 4 kills (100 - 14 = 86) and +1 after 5 (85); it is capped at +10
        // from 50 kills, so 55 kills leave 76.
        kill(host, 4);
        assertTrue(hit(host).endsWith("health 86.0"));
        kill(host, 1);
        assertTrue(hit(host).endsWith("health 85.0"));
        kill(host, 45);
        assertTrue(host.run("tooltip").endsWith("Abates: 50 (máximo)"));
        kill(host, 5);
        assertTrue(hit(host).endsWith("health 76.0"));
        assertTrue(host.run("tooltip").contains("Dano atual: 14 + 10 = 24"));
    }
}
