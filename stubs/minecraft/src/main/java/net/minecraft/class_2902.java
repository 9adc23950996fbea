// Stand-in for Minecraft's Heightmap: the top of each column of one chunk.
package net.minecraft;

public class class_2902 {
    private final class_2791 chunk;

    public class_2902(class_2791 chunk) {
        this.chunk = chunk;
    }

    /** One above the highest non-air block at chunk-local x, z. */
    public int method_12603(int x, int z) {
        return chunk.topY(x, z);
    }

    public enum class_2903 {
        WORLD_SURFACE_WG
    }
}
