// Stand-in for Minecraft 1.20.1's Vec3d (plain, written from the mod's calls): an immutable 3D vector.
package net.minecraft;

public class class_243 {
    public static final class_243 ZERO = new class_243(0, 0, 0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243 method_1019(class_243 o) { return method_1031(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1020(class_243 o) { return method_1023(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }
    public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
    public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); }
    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; }
    public double method_1025(class_243 o) { class_243 d = method_1020(o); return d.method_1026(d); }
    public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }
    public double method_1033() { return Math.sqrt(method_1026(this)); }
    public double method_37267() { return Math.sqrt(field_1352 * field_1352 + field_1350 * field_1350); }

    public class_243 method_1029() {
        double length = method_1033();
        return length < 1.0E-4 ? ZERO : method_1021(1.0 / length);
    }

    public class_243 method_35590(class_243 to, double delta) { return method_1019(to.method_1020(this).method_1021(delta)); }

    /**
     * Rounds each coordinate to two decimals, unlike Minecraft, whose Vec3d prints the full double
     * values.
     */
    @Override
    public String toString() { return String.format("(%.2f, %.2f, %.2f)", field_1352, field_1351, field_1350); }
}
