// Stand-in for BetterEnd's base of terrain pieces: the worldgen surface height and the column key.
package org.betterx.betterend.world.structures.piece;

import net.minecraft.class_2902;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5281;

public abstract class BasePiece extends class_3443 {
    protected BasePiece(class_3341 boundingBox) {
        super(boundingBox);
    }

    protected static int worldgenSurfaceHeight(class_5281 world, int x, int z) {
        return world.method_8624(class_2902.class_2903.WORLD_SURFACE_WG, x, z);
    }

    protected static int columnKey(int x, int z) {
        return x << 16 | z & 0xFFFF;
    }

    /** The placement line: piece id, box, the y used at the centre, columns kept, height cache class. */
    protected static String describe(String id, class_3341 box, int y, int kept, Object heightmap) {
        return "piece " + id + " " + box + " y=" + y + " kept=" + kept + " heightmap=" + heightmap.getClass().getSimpleName();
    }
}
