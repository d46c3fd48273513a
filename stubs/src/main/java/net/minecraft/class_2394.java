// Stand-in for Minecraft 1.20.1's ParticleEffect: the stand-in world counts spawned particles by type name.
package net.minecraft;

public interface class_2394 {
    String typeName();
}
