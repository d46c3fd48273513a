// Stand-in for Minecraft 1.20.1's SoundEvent: a named sound; the stand-in only counts what is played.
package net.minecraft;

public record class_3414(String id) {
}
