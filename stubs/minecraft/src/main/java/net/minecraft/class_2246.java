// Stand-in for Minecraft's Blocks: the few the stand-in terrain uses.
package net.minecraft;

/**
 * Defines only four blocks, unlike Minecraft's Blocks, which holds every vanilla block.
 */
public final class class_2246 {
    private class_2246() {}

    public static final class_2248 AIR = class_7923.field_41175.register("minecraft:air", new class_2248());
    public static final class_2248 STONE = class_7923.field_41175.register("minecraft:stone", new class_2248());
    public static final class_2248 NETHERRACK = class_7923.field_41175.register("minecraft:netherrack", new class_2248());
    public static final class_2248 END_STONE = class_7923.field_41175.register("minecraft:end_stone", new class_2248());
}
