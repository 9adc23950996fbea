// Stand-in for BetterEnd's FeatureBaseStructure: one terrain piece on the ground at the chunk's
// centre; a start whose ground is below 10 is refused.
package org.betterx.betterend.world.structures.features;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiFunction;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3443;

import org.betterx.betterend.BetterEnd;

public class FeatureBaseStructure extends class_3195 {
    private final BiFunction<class_2338, Random, class_3443> piece;

    public FeatureBaseStructure(int spacing, BiFunction<class_2338, Random, class_3443> piece) {
        super(spacing, BetterEnd.END, List.of(), false, null);
        this.piece = piece;
    }

    @Override
    public Optional<class_2338> method_38676(class_7149 context) {
        int x = context.chunkPos().method_8326() + 8;
        int z = context.chunkPos().method_8328() + 8;
        int y = context.world().method_8624(class_2902.class_2903.WORLD_SURFACE_WG, x, z);
        if (y < 10) return Optional.empty();
        return Optional.of(new class_2338(x, y, z));
    }

    @Override
    protected void addPieces(class_7149 context, class_2338 at, List<class_3443> pieces) {
        pieces.add(piece.apply(at, new Random(context.noise().seed() ^ at.getX() * 31L ^ at.getZ())));
    }
}
