// Stand-in for Minecraft's StructureWorldAccess, with a log of what generation placed.
package net.minecraft;

public interface class_5281 extends class_1922 {
    int method_8624(class_2902.class_2903 type, int x, int z);

    class_2791 method_8392(int chunkX, int chunkZ);

    /** Records one placement line for the world's placement file. */
    void notePlacement(String line);
}
