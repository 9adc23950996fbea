// Stand-in for Minecraft's StructureSet, with its weighted entry.
package net.minecraft;

public final class class_7059 {
    private class_7059() {}

    public record class_7060(class_6880<class_3195> structure, int weight) {
    }
}
