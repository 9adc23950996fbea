// Stand-in for Minecraft's ChunkGenerator: terrain heights from the noise config, the structures
// whose biomes grow in its biome source, placed the vanilla way, then its features.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class class_2794 {
    /** Stand-in for world presets: generator factories by dimension id, put by mods at start. */
    public static final Map<String, Function<class_1966, class_2794>> DIMENSION_GENERATORS = new ConcurrentHashMap<>();

    /** Shape of the terrain: islands leave void between them; cloud, when set, lies a few blocks above the ground in places. */
    public record Terrain(int base, int amplitude, boolean islands, class_2248 block, class_2248 cloud) {
        public static Terrain of(String dimension) {
            return switch (dimension) {
                case "minecraft:the_nether" -> new Terrain(40, 16, false, class_2246.NETHERRACK, null);
                case "minecraft:the_end" -> new Terrain(50, 16, true, class_2246.END_STONE, null);
                default -> new Terrain(64, 24, false, class_2246.STONE, null);
            };
        }
    }

    protected final class_1966 biomeSource;
    private final Terrain terrain;
    public final List<class_3031.Placed> features = new CopyOnWriteArrayList<>();
    private volatile List<class_7059.class_7060> structures;

    public class_2794(class_1966 biomeSource, Terrain terrain) {
        this.biomeSource = biomeSource;
        this.terrain = terrain;
    }

    public class_1966 method_12098() {
        return biomeSource;
    }

    public Terrain terrain() {
        return terrain;
    }

    public int groundHeight(class_7138 noise, int x, int z) {
        if (terrain.islands() && noise.noise(4, x / 160.0, z / 160.0) < -0.1) return class_2791.NONE;
        return terrain.base() + (int) Math.round(terrain.amplitude() * noise.noise(3, x / 96.0, z / 96.0));
    }

    public int cloudHeight(class_7138 noise, int x, int z, int ground) {
        return terrain.cloud() != null && ground != class_2791.NONE && noise.noise(5, x / 48.0, z / 48.0) > 0.2 ? ground + 4 : class_2791.NONE;
    }

    /** Every registered structure with a biome of this generator's source. */
    public List<class_7059.class_7060> structureEntries() {
        if (structures == null) {
            List<class_7059.class_7060> list = new ArrayList<>();
            for (class_3195 s : class_7923.STRUCTURE.values()) {
                if (s.growsIn(biomeSource)) {
                    list.add(new class_7059.class_7060(new class_6880<>(class_5321.of(class_7923.STRUCTURE.method_10221(s).toString()), s), 1));
                }
            }
            structures = list;
        }
        return structures;
    }

    public void generate(class_3218 world, class_2791 chunk) {
        class_1923 pos = chunk.method_12004();
        class_5819 random = new class_5819(world.method_8412() ^ pos.field_9181 * 341873128712L ^ pos.field_9180 * 132897987541L);
        placeStructures(world, pos, random);
        for (class_3031.Placed placed : features) {
            placed.place(world, this, random, pos);
        }
    }

    /** The vanilla way: each candidate start is placed through StructureStart.place. */
    protected void placeStructures(class_3218 world, class_1923 pos, class_5819 random) {
        class_3195.class_7149 context = new class_3195.class_7149(world, this, world.method_14178().method_41248(), pos);
        for (class_7059.class_7060 entry : structureEntries()) {
            class_3195 structure = entry.structure().value();
            if (!structure.isCandidate(world.method_8412(), pos)) continue;
            class_3449 start = structure.createStart(context);
            if (start == null) continue;
            world.noteStart(start);
            start.place(world, new class_5138(), this, random, start.method_14969(), pos);
        }
    }
}
