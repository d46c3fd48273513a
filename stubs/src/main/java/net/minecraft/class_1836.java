// Stand-in for Minecraft 1.20.1's TooltipContext: the mod passes it on unread.
package net.minecraft;

public class class_1836 {
}
