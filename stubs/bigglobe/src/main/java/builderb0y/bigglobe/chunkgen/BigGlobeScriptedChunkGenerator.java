// Stand-in for Big Globe's chunk generator: for each candidate chunk, computeStructureStart, then
// removeIntersections over the chunk's starts, then generateStructures.
package builderb0y.bigglobe.chunkgen;

import builderb0y.bigglobe.scripting.wrappers.StructureStartWrapper;
import builderb0y.bigglobe.structures.StructureManager;
import builderb0y.bigglobe.util.LinkedArrayList;

import net.minecraft.class_1923;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_5138;
import net.minecraft.class_5819;
import net.minecraft.class_7059;

public class BigGlobeScriptedChunkGenerator extends class_2794 {
    public String reload_dimension;
    private final StructureManager structureManager = new StructureManager();

    public BigGlobeScriptedChunkGenerator(class_1966 biomeSource, Terrain terrain) {
        super(biomeSource, terrain);
    }

    @Override
    protected void placeStructures(class_3218 world, class_1923 pos, class_5819 random) {
        StructureManager.StructureGenerationParams params = new StructureManager.StructureGenerationParams(
            this, world.method_14178().terrain(pos.field_9181, pos.field_9180), world, world.method_14178().method_41248(), pos);
        LinkedArrayList<StructureManager.SectionSortedStructurePieces> starts = new LinkedArrayList<>();
        for (class_7059.class_7060 entry : structureEntries()) {
            if (!entry.structure().value().isCandidate(world.method_8412(), pos)) continue;
            StructureStartWrapper start = structureManager.computeStructureStart(params, entry);
            if (start != null) starts.add(new StructureManager.SectionSortedStructurePieces(start));
        }
        starts = StructureManager.removeIntersections(params, starts);
        generateStructures(world, starts, random);
    }

    public void generateStructures(class_3218 world, LinkedArrayList<StructureManager.SectionSortedStructurePieces> starts, class_5819 random) {
        for (StructureManager.SectionSortedStructurePieces pieces : starts) {
            class_3449 start = pieces.startWrapper.start();
            world.noteStart(start);
            class_3341 box = start.method_14969();
            for (class_3443 piece : start.method_14963()) {
                class_3341 b = piece.getBoundingBox();
                // Passes the start's whole box as the chunk box, so no piece is clipped to one
                // chunk; Minecraft passes the box of the chunk being decorated.
                piece.method_14931(world, new class_5138(), this, random, box, start.method_34000(),
                    new class_2338(b.method_35415(), b.method_35416(), b.method_35417()));
            }
        }
    }
}
