// Stand-in for Minecraft's StructurePiece.
package net.minecraft;

public abstract class class_3443 {
    protected class_3341 boundingBox;

    /**
     * Takes only a bounding box; the game's StructurePiece constructor also takes a piece type and
     * a chain length.
     */
    protected class_3443(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
    }

    public class_3341 getBoundingBox() {
        return boundingBox;
    }

    public abstract void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random,
                                      class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);
}
