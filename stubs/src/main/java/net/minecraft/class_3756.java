// Stand-in for Minecraft 1.20.1's PerlinNoiseSampler: the mod only constructs one, so it holds nothing.
package net.minecraft;

public class class_3756 {
    /**
     * Ignores the random; the game's sampler draws from it.
     */
    public class_3756(class_5819 random) {}
}
