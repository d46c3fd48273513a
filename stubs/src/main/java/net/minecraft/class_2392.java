// Stand-in for Minecraft 1.20.1's ItemStackParticleEffect: a particle type showing an item stack.
package net.minecraft;

public record class_2392(class_2400 type, class_1799 stack) implements class_2394 {
    @Override
    public String typeName() { return type.typeName(); }
}
