// Stand-in for Minecraft 1.20.1's Entity (plain, written from the mod's calls): a position, a velocity that is
// kept (the stand-in does not move entities), a rotation and whether it is still in the world.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public class class_1297 {
    protected final class_1937 world;
    protected class_243 pos;
    private class_243 velocity = class_243.ZERO;
    private float yaw;
    private float pitch;
    private boolean removed;
    public boolean field_6037;
    /** Ticks of hurt immunity left after a hit. */
    public int field_6008;
    /** Sounds played at this entity, counted by id. */
    public final Map<String, Integer> sounds = new TreeMap<>();

    public class_1297(class_1937 world, double x, double y, double z) {
        this.world = world;
        this.pos = new class_243(x, y, z);
    }

    public class_1937 method_37908() { return world; }
    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    public double method_5707(class_243 other) { return pos.method_1025(other); }
    public class_243 method_18798() { return velocity; }
    public void method_5762(double x, double y, double z) { velocity = velocity.method_1031(x, y, z); }
    public boolean method_5805() { return !removed; }
    public void method_31472() { removed = true; }
    public class_8109 method_48923() { return world.getDamageSources(); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** The look direction: yaw 0 faces +z, yaw 90 faces -x, and a positive pitch looks down. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /**
     * Volume and pitch are ignored: Minecraft plays the sound, while this stub only counts it.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) { sounds.merge(sound.id(), 1, Integer::sum); }
}
