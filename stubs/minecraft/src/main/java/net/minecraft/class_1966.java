// Stand-in for Minecraft's multi-noise BiomeSource: the nearest biome to the sampled climate.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_1966 {
    private static final Map<String, List<String>> BIOMES_PAR_DIMENSION = Map.of(
        "minecraft:overworld", List.of("minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:snowy_plains", "minecraft:jungle"),
        "minecraft:the_nether", List.of("minecraft:nether_wastes", "minecraft:crimson_forest", "minecraft:soul_sand_valley"),
        "minecraft:the_end", List.of("minecraft:end_highlands", "minecraft:end_midlands", "minecraft:end_barrens"));

    static {
        double[][] climates = {{0, 0}, {-0.2, 0.5}, {0.7, -0.6}, {-0.7, 0}, {0.6, 0.6}};
        for (List<String> ids : BIOMES_PAR_DIMENSION.values()) {
            for (int i = 0; i < ids.size(); i++) {
                class_7923.BIOME.register(ids.get(i), new class_1959(climates[i][0], climates[i][1]));
            }
        }
    }

    private final List<class_6880<class_1959>> biomes = new ArrayList<>();

    public class_1966(String dimension) {
        for (String id : BIOMES_PAR_DIMENSION.get(dimension)) {
            biomes.add(new class_6880<>(class_5321.of(id), class_7923.BIOME.get(id)));
        }
    }

    public Set<class_6880<class_1959>> method_28443() {
        return new LinkedHashSet<>(biomes);
    }

    /**
     * This picks by squared distance over temperature and humidity only, while Minecraft's
     * multi-noise search also weighs continentalness, erosion, depth and weirdness.
     */
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        double t = sampler.temperature(x << 2, z << 2);
        double h = sampler.humidity(x << 2, z << 2);
        class_6880<class_1959> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_6880<class_1959> entry : biomes) {
            double dt = entry.value().temperature() - t;
            double dh = entry.value().humidity() - h;
            if (dt * dt + dh * dh < bestDistance) {
                bestDistance = dt * dt + dh * dh;
                best = entry;
            }
        }
        return best;
    }

    /** Id of the biome at a block position. */
    public String biomeAt(int x, int y, int z, class_6544.class_6552 sampler) {
        // Minecraft's BiomeSource has no such helper.
        return method_38109(x >> 2, y >> 2, z >> 2, sampler).key().method_29177().toString();
    }
}
