// Stand-in for Minecraft 1.20.1's DustColorTransitionParticleEffect: dust fading from one colour to another.
package net.minecraft;

import org.joml.Vector3f;

/**
 * Scale is kept as given; the game clamps it to 0.01–4.
 */
public record class_5743(Vector3f from, Vector3f to, float scale) implements class_2394 {
    @Override
    public String typeName() { return "dust_color_transition"; }
}
