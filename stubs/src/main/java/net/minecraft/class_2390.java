// Stand-in for Minecraft 1.20.1's DustParticleEffect: a coloured dust particle.
package net.minecraft;

import org.joml.Vector3f;

public record class_2390(Vector3f color, float scale) implements class_2394 {
    @Override
    public String typeName() { return "dust"; }
}
