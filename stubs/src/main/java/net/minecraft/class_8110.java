// Stand-in for Minecraft 1.20.1's DamageType: what a data/*/damage_type/*.json file names.
package net.minecraft;

public record class_8110(String messageId) {
}
