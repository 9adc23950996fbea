// Stand-in for Minecraft's Structure: one start per spacing region (seeded), a biome test at the
// start position, pieces from its pool, and a box grown by 12 when it adapts the terrain.
package net.minecraft;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

public class class_3195 {
    private final int spacing;
    private final Set<String> biomes;
    private final List<String> pool;
    private final boolean adaptsTerrain;
    private final Integer fixedY;

    /**
     * @param spacing       size of the spacing region, in chunks
     * @param fixedY        start height, or null to start on the ground
     */
    public class_3195(int spacing, Set<String> biomes, List<String> pool, boolean adaptsTerrain, Integer fixedY) {
        this.spacing = spacing;
        this.biomes = biomes;
        this.pool = pool;
        this.adaptsTerrain = adaptsTerrain;
        this.fixedY = fixedY;
    }

    public boolean growsIn(class_1966 source) {
        return source.method_28443().stream().anyMatch(b -> biomes.contains(b.key().method_29177().toString()));
    }

    /** Is this chunk the chosen chunk of its spacing region? */
    public boolean isCandidate(long seed, class_1923 chunk) {
        int rx = Math.floorDiv(chunk.field_9181, spacing);
        int rz = Math.floorDiv(chunk.field_9180, spacing);
        Random random = new Random(seed ^ String.valueOf(class_7923.STRUCTURE.method_10221(this)).hashCode() * 341873128712L
            ^ rx * 132897987541L ^ rz * 42317861L);
        return chunk.field_9181 == rx * spacing + random.nextInt(spacing) && chunk.field_9180 == rz * spacing + random.nextInt(spacing);
    }

    /** Start position at the centre of the chunk, on the ground unless the structure has a fixed y. */
    public Optional<class_2338> method_38676(class_7149 context) {
        int x = context.chunkPos().method_8326() + 8;
        int z = context.chunkPos().method_8328() + 8;
        int y = fixedY != null ? fixedY : context.world().method_8624(class_2902.class_2903.WORLD_SURFACE_WG, x, z);
        return Optional.of(new class_2338(x, y, z));
    }

    /** The start of this structure in the context's chunk, or null when it has no position or the wrong biome. */
    public class_3449 createStart(class_7149 context) {
        Optional<class_2338> position = method_38676(context);
        if (position.isEmpty()) return null;
        class_2338 p = position.get();
        String biome = context.generator().method_12098().biomeAt(p.getX(), p.method_10264(), p.getZ(), context.noise().method_42371());
        if (!biomes.contains(biome)) return null;
        List<class_3443> pieces = new ArrayList<>();
        addPieces(context, p, pieces);
        return new class_3449(this, context.chunkPos(), pieces);
    }

    /** One piece per pool entry, side by side in the start's direction (seeded per start). */
    protected void addPieces(class_7149 context, class_2338 at, List<class_3443> pieces) {
        Random random = new Random(context.noise().seed() ^ context.chunkPos().field_9181 * 73428767L
            ^ context.chunkPos().field_9180 * 912931L ^ pool.hashCode());
        int direction = random.nextInt(4);
        int dx = direction == 0 ? 12 : direction == 1 ? -12 : 0;
        int dz = direction == 2 ? 12 : direction == 3 ? -12 : 0;
        for (int i = 0; i < pool.size(); i++) {
            int x = at.getX() + i * dx;
            int z = at.getZ() + i * dz;
            pieces.add(new class_3790(new class_3781(Either.left(new class_2960(pool.get(i)))),
                new class_3341(x, at.method_10264(), z, x + 8, at.method_10264() + 7, z + 8)));
        }
    }

    public class_3341 expandBoxIfShouldAdaptNoise(class_3341 box) {
        return adaptsTerrain ? box.method_35410(12) : box;
    }

    public record class_7149(class_5281 world, class_2794 generator, class_7138 noise, class_1923 chunkPos) {
    }
}
