// Stand-in for Big Globe's mod entrypoint: makes Big Globe the generator of the overworld and the
// nether, and registers its structures.
package builderb0y.bigglobe;

import builderb0y.bigglobe.chunkgen.BigGlobeScriptedChunkGenerator;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_7923;

public class BigGlobeMod implements ModInitializer {
    private static final Set<String> OVERWORLD = Set.of("minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:snowy_plains", "minecraft:jungle");

    @Override
    public void onInitialize() {
        for (String dimension : new String[]{"minecraft:overworld", "minecraft:the_nether"}) {
            class_2794.DIMENSION_GENERATORS.put(dimension, source -> new BigGlobeScriptedChunkGenerator(source, class_2794.Terrain.of(dimension)));
        }
        class_7923.STRUCTURE.register("bigglobe:campfire", new class_3195(7, OVERWORLD,
            List.of("bigglobe:campfire/fire", "bigglobe:campfire/log", "bigglobe:campfire/log"), false, null));
        class_7923.STRUCTURE.register("bigglobe:buried_ruin", new class_3195(9, OVERWORLD,
            List.of("bigglobe:buried_ruin/hall", "bigglobe:buried_ruin/tower"), true, 10));
    }
}
