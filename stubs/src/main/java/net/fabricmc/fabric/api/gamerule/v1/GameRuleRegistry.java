// Stand-in for Fabric API's GameRuleRegistry: adds a rule that every world's game rules then hold.
package net.fabricmc.fabric.api.gamerule.v1;

import net.minecraft.class_1928;

public final class GameRuleRegistry {
    private GameRuleRegistry() {}

    /**
     * Category ignored here, unlike Fabric.
     */
    public static class_1928.class_4313<class_1928.class_4310> register(String name, class_1928.class_5198 category, class_1928.class_4310 defaultRule) {
        return class_1928.register(name, defaultRule);
    }
}
