// Stand-in for Minecraft 1.20.1's StatusEffectInstance: an effect with its duration and amplifier.
package net.minecraft;

public record class_1293(String effect, int duration, int amplifier, boolean ambient, boolean visible) {
}
