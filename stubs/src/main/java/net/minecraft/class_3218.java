// Stand-in for Minecraft 1.20.1's ServerWorld (plain, written from the mod's calls): the world with its
// entities and players; particles are counted by type, not rendered.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();
    private final List<class_3222> players = new ArrayList<>();
    /** Particles spawned in this world, counted by type. */
    public final Map<String, Long> particles = new TreeMap<>();

    public class_3218() { super(null); }

    public void spawnEntity(class_1297 entity) {
        entities.add(entity);
        if (entity instanceof class_3222 player) players.add(player);
    }

    public int method_14199(class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.merge(effect.typeName(), (long) count, Long::sum);
        // The real ServerWorld answers how many players were sent the particles, not the count.
        return count;
    }

    public List<class_3222> method_18456() { return players; }

    public List<class_3222> method_18766(Predicate<? super class_3222> filter) { return players.stream().filter(filter).toList(); }

    /** The entities of that class still in the world whose position lies in the box. */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.method_5805() && box.contains(e.method_19538())).toList();
    }
}
