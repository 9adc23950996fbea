// Stand-in for Minecraft's Registries. STRUCTURE and BIOME are dynamic registries in the game;
// here they are static like the others.
package net.minecraft;

import java.util.List;
import java.util.Set;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_3195> STRUCTURE = new class_2378<>();
    public static final class_2378<class_1959> BIOME = new class_2378<>();

    static {
        // Each structure here carries its own spacing, biome set and fixed piece list, whereas in
        // the game spacing belongs to the structure set and biomes and start pools come from data
        // packs.
        Set<String> overworld = Set.of("minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:snowy_plains", "minecraft:jungle");
        Set<String> nether = Set.of("minecraft:nether_wastes", "minecraft:crimson_forest", "minecraft:soul_sand_valley");
        STRUCTURE.register("minecraft:village_plains", new class_3195(8, Set.of("minecraft:plains", "minecraft:snowy_plains", "minecraft:desert"),
            List.of("minecraft:village/plains/town_centers/plains_fountain_01", "minecraft:village/plains/houses/plains_small_house_1",
                "minecraft:village/plains/houses/plains_small_house_1", "minecraft:village/plains/streets/straight_01"), true, null));
        STRUCTURE.register("minecraft:pillager_outpost", new class_3195(10, overworld,
            List.of("minecraft:pillager_outpost/base_plate", "minecraft:pillager_outpost/watchtower"), true, null));
        STRUCTURE.register("minecraft:mineshaft", new class_3195(6, overworld,
            List.of("minecraft:mineshaft/corridor", "minecraft:mineshaft/crossing", "minecraft:mineshaft/corridor"), false, 20));
        STRUCTURE.register("minecraft:ancient_city", new class_3195(12, Set.of("minecraft:forest", "minecraft:jungle", "minecraft:plains"),
            List.of("minecraft:ancient_city/city_center/city_center_1", "minecraft:ancient_city/structures/tall_ruin_1"), true, -40));
        STRUCTURE.register("minecraft:fortress", new class_3195(8, nether,
            List.of("minecraft:fortress/bridge_crossing", "minecraft:fortress/corridor", "minecraft:fortress/corridor"), false, 48));
        STRUCTURE.register("minecraft:bastion_remnant", new class_3195(9, Set.of("minecraft:nether_wastes", "minecraft:crimson_forest"),
            List.of("minecraft:bastion/units/center_pieces/center_0", "minecraft:bastion/treasure/big_air_full"), true, 40));
        STRUCTURE.register("minecraft:end_city", new class_3195(10, Set.of("minecraft:end_highlands", "minecraft:end_midlands"),
            List.of("minecraft:end_city/base_floor", "minecraft:end_city/tower_piece", "minecraft:end_city/tower_piece", "minecraft:end_city/bridge_piece"), false, null));
    }
}
