// Stand-in for BetterEnd's MountainPiece (4.0.12+): a column takes part when its surface lies
// within 4 blocks of the centre's y.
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

public class MountainPiece extends BasePiece {
    protected class_2338 center;
    protected float height;
    protected int radius;
    protected Map<Integer, Integer> heightmap;

    public MountainPiece(class_2338 center, int radius, float height) {
        super(new class_3341(center.getX() - radius, center.method_10264(), center.getZ() - radius,
            center.getX() + radius, center.method_10264() + (int) height, center.getZ() + radius));
        this.center = center;
        this.radius = radius;
        this.height = height;
        this.heightmap = new HashMap<>();
        heightmap.put(columnKey(center.getX(), center.getZ()), center.method_10264());
    }

    protected int getWorldgenSurface(class_5281 world, int x, int z) {
        return worldgenSurfaceHeight(world, x, z);
    }

    protected int getHeight(class_5281 world, int x, int z) {
        int h = getWorldgenSurface(world, x, z);
        if (Math.abs(h - center.method_10264()) > 4) return Integer.MIN_VALUE;
        heightmap.put(columnKey(x, z), h);
        return h;
    }

    protected String id() {
        return "betterend:mountain";
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        int kept = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (getHeight(world, center.getX() + x, center.getZ() + z) != Integer.MIN_VALUE) kept++;
            }
        }
        // BetterEnd's mountain piece builds the mountain's blocks. This stub only counts columns
        // within 4 of the centre's y and records a line.
        world.notePlacement(describe(id(), boundingBox, getWorldgenSurface(world, center.getX(), center.getZ()), kept, heightmap));
    }
}
