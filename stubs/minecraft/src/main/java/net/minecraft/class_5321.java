// Stand-in for Minecraft's RegistryKey.
package net.minecraft;

/**
 * Holds no registry id, unlike the game's RegistryKey.
 */
public record class_5321<T>(class_2960 method_29177) {
    public static <T> class_5321<T> of(String id) {
        return new class_5321<>(new class_2960(id));
    }
}
