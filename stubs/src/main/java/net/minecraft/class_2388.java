// Stand-in for Minecraft 1.20.1's BlockStateParticleEffect: a particle type showing a block state.
package net.minecraft;

public record class_2388(class_2400 type, class_2680 state) implements class_2394 {
    @Override
    public String typeName() { return type.typeName(); }
}
