// Stand-in for BetterEnd's entrypoint: the End's terrain with its cloud layer, its structures
// (lakes and mountains) and its building features, generated the vanilla way.
package org.betterx.betterend;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2794;
import net.minecraft.class_3031;
import net.minecraft.class_7923;

import org.betterx.betterend.world.features.BuildingListFeatureConfig;
import org.betterx.betterend.world.features.NBTFeature;
import org.betterx.betterend.world.structures.features.FeatureBaseStructure;
import org.betterx.betterend.world.structures.piece.CrystalMountainPiece;
import org.betterx.betterend.world.structures.piece.LakePiece;
import org.betterx.betterend.world.structures.piece.MountainPiece;
import org.betterx.betterend.world.structures.piece.PaintedMountainPiece;

/**
 * Registers only four structures, one cloud block and three building lists, while BetterEnd itself
 * registers far more blocks, biomes, structures and features than this.
 */
public class BetterEnd implements ModInitializer {
    public static final Set<String> END = Set.of("minecraft:end_highlands", "minecraft:end_midlands", "minecraft:end_barrens");

    @Override
    public void onInitialize() {
        class_2248 cloud = class_7923.field_41175.register("betterend:void_cloud", new class_2248());
        class_7923.STRUCTURE.register("betterend:megalake", new FeatureBaseStructure(6, (at, r) -> new LakePiece(at, 10 + r.nextInt(6))));
        class_7923.STRUCTURE.register("betterend:mountain", new FeatureBaseStructure(7, (at, r) -> new MountainPiece(at, 10, 20 + r.nextInt(20))));
        class_7923.STRUCTURE.register("betterend:painted_mountain", new FeatureBaseStructure(8, (at, r) -> new PaintedMountainPiece(at, 10, 20 + r.nextInt(20))));
        class_7923.STRUCTURE.register("betterend:crystal_mountain", new FeatureBaseStructure(9, (at, r) -> new CrystalMountainPiece(at, 10, 20 + r.nextInt(20))));
        NBTFeature<BuildingListFeatureConfig> buildings = new NBTFeature<>();
        class_2794.DIMENSION_GENERATORS.put("minecraft:the_end", source -> {
            class_2794 end = new class_2794(source, new class_2794.Terrain(50, 16, true, class_2246.END_STONE, cloud));
            end.features.add(class_3031.Placed.of(buildings, buildingList("end_highlands", "ruined_tower", "stone_hut", "light_tower"), 0.3));
            end.features.add(class_3031.Placed.of(buildings, buildingList("end_midlands", "fallen_pillar", "small_ruin"), 0.3));
            end.features.add(class_3031.Placed.of(buildings, buildingList("end_barrens", "old_obelisk"), 0.3));
            return end;
        });
    }

    private static BuildingListFeatureConfig buildingList(String biome, String... names) {
        return new BuildingListFeatureConfig(List.of(names).stream()
            .map(n -> new BuildingListFeatureConfig.StructureInfo("structures/buildings/" + biome + "/" + n + ".nbt")).toList());
    }
}
