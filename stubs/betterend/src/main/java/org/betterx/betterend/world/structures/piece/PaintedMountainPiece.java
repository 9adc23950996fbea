// Stand-in for BetterEnd's PaintedMountainPiece: sits on the heightmap of the centre's chunk; a
// column takes part when its top is at most 8 blocks below the centre.
package org.betterx.betterend.world.structures.piece;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3341;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

public class PaintedMountainPiece extends MountainPiece {
    public PaintedMountainPiece(class_2338 center, int radius, float height) {
        super(center, radius, height);
    }

    @Override
    protected String id() {
        return "betterend:painted_mountain";
    }

    /**
     * Places no blocks: it only counts the columns of the centre's chunk whose top reaches the
     * floor and reports them through notePlacement, whereas BetterEnd's painted mountain piece
     * builds terrain in the world.
     */
    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        int floor = center.method_10264() - 8;
        class_2791 chunk = world.method_8392(center.getX() >> 4, center.getZ() >> 4);
        class_2902 map = chunk.getHeightmap(class_2902.class_2903.WORLD_SURFACE_WG);
        int kept = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                if (map.method_12603(x, z) >= floor) kept++;
            }
        }
        world.notePlacement(describe(id(), boundingBox, map.method_12603(center.getX() & 15, center.getZ() & 15), kept, heightmap));
    }
}
