/*
 * Starts one host and reads what the mod registered from its answers: each sword's max damage, the
 * mod's tab and the items added to the combat tab, the bleachKatanaWorldDamage rule before and
 * after a change, and a data generation run that writes no file.
 */
package ixvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import org.junit.jupiter.api.Test;

/** The mod starts from its fabric.mod.json and registers its items, tab and game rule. */
class CelestialSwordsTest {

    @Test
    void loaderRegistersTheItemsTabAndRule() {
        ExampleHost host = new ExampleHost();
        assertEquals("gave celestial-swords-m7xbyfsr:ixvavik x1, damage 0/1200 (max damage 1200)", host.run("give celestial-swords-m7xbyfsr:ixvavik"));
        assertTrue(host.run("give celestial-swords-m7xbyfsr:kurozai").endsWith("(max damage 1000)"));
        assertTrue(host.run("give celestial-swords-m7xbyfsr:snowglacial").endsWith("(max damage 1000)"));
        String all = "[celestial-swords-m7xbyfsr:ixvavik, celestial-swords-m7xbyfsr:kurozai, celestial-swords-m7xbyfsr:snowglacial]";
        assertEquals("tab celestial-swords-m7xbyfsr:espadas_celestiais \"Espadas Celestiais\" icon celestial-swords-m7xbyfsr:ixvavik: " + all
                + "\nadded to minecraft:combat: " + all, host.run("tabs"));
        // No tick has run yet, so time is 0 and the rule still holds its default, true.
        assertTrue(host.run("status").startsWith("time 0; game rules: bleachKatanaWorldDamage=true\n"));
        assertEquals("game rules: bleachKatanaWorldDamage=false", host.run("gamerule bleachKatanaWorldDamage false"));
        assertEquals("data generation done: 0 files written", host.run("datagen"));
    }
}
