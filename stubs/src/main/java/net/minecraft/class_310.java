// Stand-in for Minecraft 1.20.1's MinecraftClient (plain, written from the mod's calls): the one player, a
// client view of the world, a text renderer and the tasks queued for the next client tick. Nothing is rendered
// to a screen; the host draws the HUD into an image.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class class_310 {
    private static class_310 instance;

    public final class_1657 field_1724;
    public final class_1937 field_1687;
    public final class_327 field_1772 = new class_327();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /** The packets received, with what they carried. */
    public final List<String> received = new ArrayList<>();

    public class_310(class_1657 player, class_1937 world) {
        this.field_1724 = player;
        this.field_1687 = world;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /**
     * Always queued here; the real client runs the task at once on its own thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued before this tick. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.removeFirst().run();
    }
}
