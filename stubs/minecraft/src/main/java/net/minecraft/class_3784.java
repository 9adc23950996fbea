// Stand-in for Minecraft's StructurePoolElement.
package net.minecraft;

public abstract class class_3784 {
    /** Id of what this element places, for the placement file. */
    public abstract String describe();
}
