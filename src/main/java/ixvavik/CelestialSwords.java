/*
 * Registers the mod's three katana items, a creative tab holding them, their addition to the
 * class_7706.field_40202 tab, a boolean game rule, and a per-world tick hook. onInitialize builds
 * each item through registerItem and stores it in a static field. The tab callbacks read those
 * fields later, when their entries are filled. At the start of every world tick, the three item
 * classes' static tick methods run for worlds where method_8608 is false.
 */
package ixvavik;

import ixvavik.item.CelestialSwordsItem;
import ixvavik.item.KurozaiItem;
import ixvavik.item.SnowGlacialItem;

import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Espadas Celestiais (Celestial Swords) mod — entry point.
 */
public class CelestialSwords implements ModInitializer {

    /**
     * Created when the class loads, before onInitialize runs: a boolean rule named
     * bleachKatanaWorldDamage, defaulting to true, in category field_24100.
     */
    public static final class_1928.class_4313<class_1928.class_4310> BLEACH_WORLD_DAMAGE =
            GameRuleRegistry.register(
                    "bleachKatanaWorldDamage",
                    class_1928.class_5198.field_24100,
                    GameRuleFactory.createBooleanRule(true)
            );

    /**
     * Namespace of every id built below and part of the creative tab's translation key, so
     * changing it changes all the registered ids.
     */
    public static final String MOD_ID = "celestial-swords-m7xbyfsr";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Assigned only inside onInitialize, so null until then; the tab callbacks read these fields
     * when they run.
     */
    public static class_1792 CELESTIAL_SWORDS_ITEM;
    public static class_1792 KUROZAI_ITEM;
    public static class_1792 SNOWGLACIAL_ITEM;

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Bleach Katana Cataclysm Mod!");

        // Ids link with registry keys
        class_2960 celestialId = new class_2960(MOD_ID, "ixvavik");
        class_5321<class_1792> celestialKey = class_5321.method_29179(class_7924.field_41197, celestialId);
        // The factory receives the same settings instance passed as the third argument, so
        // method_7895(1200) is applied to it a second time before the item is constructed.
        CELESTIAL_SWORDS_ITEM = registerItem(celestialKey, settings -> new CelestialSwordsItem(settings.method_7895(1200)), new class_1792.class_1793().method_7895(1200));

        // Kurozai (Black Hole) katana
        class_2960 kurozaiId = new class_2960(MOD_ID, "kurozai");
        class_5321<class_1792> kurozaiKey = class_5321.method_29179(class_7924.field_41197, kurozaiId);
        KUROZAI_ITEM = registerItem(kurozaiKey, settings -> new KurozaiItem(settings.method_7895(1000)), new class_1792.class_1793().method_7895(1000));

        // Snow glacial / frost katana
        class_2960 snowGlacialId = new class_2960(MOD_ID, "snowglacial");
        class_5321<class_1792> snowGlacialKey = class_5321.method_29179(class_7924.field_41197, snowGlacialId);
        SNOWGLACIAL_ITEM = registerItem(snowGlacialKey, settings -> new SnowGlacialItem(settings.method_7895(1000)), new class_1792.class_1793().method_7895(1000));

        // CreativeTab
        class_2960 customTabId = new class_2960(MOD_ID, "espadas_celestiais");
        // The icon is a supplier, so its stack is built only when requested, after
        // CELESTIAL_SWORDS_ITEM has been set.
        class_2378.method_10230(class_7923.field_44687, customTabId, FabricItemGroup.builder()
                .method_47320(() -> new class_1799(CELESTIAL_SWORDS_ITEM))
                .method_47321(class_2561.method_43471("itemGroup." + MOD_ID + ".espadas_celestiais"))
                .method_47317((displayContext, entries) -> {
                    entries.method_45421(CELESTIAL_SWORDS_ITEM);
                    // Only the first item is added without a null check; the other two are skipped
                    // if their fields are still null.
                    if (KUROZAI_ITEM != null) {
                        entries.method_45421(KUROZAI_ITEM);
                    }
                    if (SNOWGLACIAL_ITEM != null) {
                        entries.method_45421(SNOWGLACIAL_ITEM);
                    }
                })
                .method_47324());

        // Add swords to the existing vanilla Combat tab
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
            entries.method_45421(CELESTIAL_SWORDS_ITEM);
            if (KUROZAI_ITEM != null) {
                entries.method_45421(KUROZAI_ITEM);
            }
            if (SNOWGLACIAL_ITEM != null) {
                entries.method_45421(SNOWGLACIAL_ITEM);
            }
        });

        // Tick active katana effects on server worlds
        ServerTickEvents.START_WORLD_TICK.register(world -> {
            // Runs the three tick methods in this fixed order, and only when method_8608 returns
            // false.
            if (!world.method_8608()) {
                CelestialSwordsItem.tickSequences(world);
                KurozaiItem.tickBlackHoles(world);
                SnowGlacialItem.tickFrost(world);
            }
        });
    }

    /**
     * Applies the factory to settings, then registers the result in field_41178 under the key's
     * identifier and returns it typed as T, so callers keep the concrete item class.
     */
    private static <T extends class_1792> T registerItem(class_5321<class_1792> key, Function<class_1792.class_1793, T> function, class_1792.class_1793 settings) {
        T item = function.apply(settings);
        return class_2378.method_10230(class_7923.field_41178, key.method_29177(), item);
    }
}
