// Stand-in for Minecraft 1.20.1's RaycastContext (plain, written from the mod's calls): a segment to walk.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    /**
     * Ignores shape, fluid and entity, unlike the game.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** Every stand-in block is a full cube, so both shapes are the same. */
    public enum class_3960 { field_17558, field_17559 }

    /** The stand-in world has no fluids, so fluids are never hit. */
    public enum class_242 { field_1348 }
}
