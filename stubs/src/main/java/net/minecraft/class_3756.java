// Stand-in for Minecraft 1.20.1's PerlinNoiseSampler: the mod only constructs one, so it only keeps its random.
package net.minecraft;

public class class_3756 {
    final class_5819 random;

    public class_3756(class_5819 random) { this.random = random; }
}
