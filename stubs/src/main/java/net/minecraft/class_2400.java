// Stand-in for Minecraft 1.20.1's DefaultParticleType: a particle type, named by its ParticleTypes field.
package net.minecraft;

public record class_2400(String typeName) implements class_2394 {
}
