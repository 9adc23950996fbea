// Stand-in for BetterEnd's LakePiece (4.0.12+): a column belongs to the lake when its surface
// lies within 8 blocks of the centre's y.
package org.betterx.betterend.world.structures.piece;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

public class LakePiece extends BasePiece {
    private final Map<Integer, Byte> heightmap;
    private final class_2338 center;
    private final int radius;

    public LakePiece(class_2338 center, int radius) {
        super(new class_3341(center.getX() - radius, center.method_10264() - 8, center.getZ() - radius,
            center.getX() + radius, center.method_10264(), center.getZ() + radius));
        this.center = center;
        this.radius = radius;
        this.heightmap = new HashMap<>();
        heightmap.put(columnKey(center.getX(), center.getZ()), (byte) 0);
    }

    private int getHeight(class_5281 world, int x, int z) {
        int h = worldgenSurfaceHeight(world, x, z);
        if (Math.abs(h - center.method_10264()) > 8) return Integer.MIN_VALUE;
        heightmap.put(columnKey(x, z), (byte) (h - center.method_10264()));
        return h;
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        int kept = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius && getHeight(world, center.getX() + x, center.getZ() + z) != Integer.MIN_VALUE) kept++;
            }
        }
        // BetterEnd's lake piece shapes the lake in the world. This stub only counts qualifying
        // columns and records a line.
        world.notePlacement(describe("betterend:lake", boundingBox, getHeight(world, center.getX(), center.getZ()), kept, heightmap));
    }
}
