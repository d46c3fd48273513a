// Stand-in for Fabric API's ServerTickEvents: START_WORLD_TICK runs before each server world tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;

public final class ServerTickEvents {
    private ServerTickEvents() {}

    public static final Event<StartWorldTick> START_WORLD_TICK = new Event<>();

    public interface StartWorldTick {
        void onStartTick(class_3218 world);
    }
}
