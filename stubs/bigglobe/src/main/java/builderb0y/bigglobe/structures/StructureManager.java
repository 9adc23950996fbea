// Stand-in for Big Globe's StructureManager: computes starts, drops intersecting ones, names structures.
package builderb0y.bigglobe.structures;

import builderb0y.bigglobe.chunkgen.BigGlobeScriptedChunkGenerator;
import builderb0y.bigglobe.scripting.wrappers.StructureStartWrapper;
import builderb0y.bigglobe.util.LinkedArrayList;

import net.minecraft.class_1923;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3449;
import net.minecraft.class_5281;
import net.minecraft.class_5539;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7923;

public class StructureManager {
    public record StructureGenerationParams(BigGlobeScriptedChunkGenerator generator, class_5539 heightLimitView,
                                            class_5281 world, class_7138 noise, class_1923 chunkPos) {
    }

    /** The start of the entry's structure in the chunk, or null when its biome is not one of the structure's. */
    public StructureStartWrapper computeStructureStart(StructureGenerationParams params, class_7059.class_7060 entry) {
        class_3449 start = entry.structure().value().createStart(
            new class_3195.class_7149(params.world(), params.generator(), params.noise(), params.chunkPos()));
        return start == null ? null : new StructureStartWrapper(start);
    }

    /**
     * Keeps the starts in order, dropping each one that intersects a start already kept. Each pair
     * is asked in both orders, and both questions are always asked.
     */
    public static LinkedArrayList<SectionSortedStructurePieces> removeIntersections(StructureGenerationParams params,
                                                                                  LinkedArrayList<SectionSortedStructurePieces> structures) {
        LinkedArrayList<SectionSortedStructurePieces> kept = new LinkedArrayList<>();
        next:
        for (SectionSortedStructurePieces candidate : structures) {
            for (SectionSortedStructurePieces other : kept) {
                if (SectionSortedStructurePieces.intersects(other, candidate)
                        | SectionSortedStructurePieces.intersects(candidate, other)) continue next;
            }
            kept.add(candidate);
        }
        return kept;
    }

    public static String structureName(class_3195 structure) {
        class_2960 id = class_7923.STRUCTURE.method_10221(structure);
        if (id == null) throw new IllegalStateException("structure without a registry id: " + structure.getClass().getName());
        return id.toString();
    }

    public static class SectionSortedStructurePieces {
        public final StructureStartWrapper startWrapper;

        public SectionSortedStructurePieces(StructureStartWrapper startWrapper) {
            this.startWrapper = startWrapper;
        }

        public static boolean intersects(SectionSortedStructurePieces a, SectionSortedStructurePieces b) {
            return a.startWrapper.start().method_14969().intersects(b.startWrapper.start().method_14969());
        }
    }
}
