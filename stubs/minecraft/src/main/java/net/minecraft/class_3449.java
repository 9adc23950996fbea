// Stand-in for Minecraft's StructureStart.
package net.minecraft;

import java.util.List;

public class class_3449 {
    private final class_3195 structure;
    private final class_1923 pos;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, class_1923 pos, List<class_3443> children) {
        this.structure = structure;
        this.pos = pos;
        this.children = children;
    }

    public class_3195 method_16656() {
        return structure;
    }

    public class_1923 method_34000() {
        return pos;
    }

    public List<class_3443> method_14963() {
        return children;
    }

    public class_3341 method_14969() {
        return structure.expandBoxIfShouldAdaptNoise(class_3341.encompass(children.stream().map(class_3443::getBoundingBox).toList()));
    }

    public void place(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos) {
        // The game places only pieces meeting chunkBox; here every piece is placed, each pivoting
        // on its own minimum corner.
        for (class_3443 piece : children) {
            class_3341 b = piece.getBoundingBox();
            piece.method_14931(world, accessor, generator, random, chunkBox, chunkPos,
                new class_2338(b.method_35415(), b.method_35416(), b.method_35417()));
        }
    }
}
