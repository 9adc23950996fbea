// Stand-in for Minecraft's PoolStructurePiece: places its pool element's template.
package net.minecraft;

public class class_3790 extends class_3443 {
    private final class_3784 poolElement;

    public class_3790(class_3784 poolElement, class_3341 boundingBox) {
        super(boundingBox);
        this.poolElement = poolElement;
    }

    public class_3784 method_16644() {
        return poolElement;
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Places no blocks, unlike the game; it only records a line.
        world.notePlacement("piece " + poolElement.describe() + " " + boundingBox + " y=" + boundingBox.method_35416());
    }
}
