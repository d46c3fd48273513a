// Stand-in for Minecraft 1.20.1's RegistryKeys: the keys of the registries the mod names.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry("item");
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.ofRegistry("damage_type");
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.ofRegistry("item_group");
}
