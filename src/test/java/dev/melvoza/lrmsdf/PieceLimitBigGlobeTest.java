/*
 * Starts Big Globe overworld servers to check the piece-limit file and per-structure terrain
 * margins on the starts they save. generer writes the config and, when given, the limit file, then
 * saves the world and returns the starts. The first test checks piece counts per structure; the
 * second rebuilds each start's box from its pieces and compares it with the stored box.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 10 in Big Globe's overworld: piece limit and terrain margin. */
class PieceLimitBigGlobeTest {
    private static final String MAISON = "minecraft:village/plains/houses/plains_small_house_1";

    private static List<ServeurDeTest.Depart> generer(String nom, String config, String limites) throws Exception {
        Path d = ServeurDeTest.dossier(nom);
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), config);
        // With limites null, no limit file is written and the drop line is not awaited.
        if (limites != null) Files.writeString(d.resolve("config/lrm-structure-piece-limit.txt"), limites);
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.sauvegarder();
            // Awaited only with a limit file, to show that a duplicated house was actually
            // dropped.
            if (limites != null) s.attendre("dropped a duplicate " + MAISON + " from a Big Globe structure", 1);
            return s.departs("minecraft:overworld");
        }
    }

    @Test
    void unePieceListeeNApparaitQuUneFoisParStructure() throws Exception {
        // The limit text mixes a comment line, an indented entry and a blank line. The house still
        // counts as listed, as the assertions below show.
        List<ServeurDeTest.Depart> departs = generer("limite-bigglobe", "{}", "# limited\n  " + MAISON + "\n\nbigglobe:campfire/log\n");
        List<ServeurDeTest.Depart> villages = departs.stream().filter(s -> s.id().equals("minecraft:village_plains")).toList();
        assertFalse(villages.isEmpty());
        for (ServeurDeTest.Depart v : villages) {
            assertEquals(1, Collections.frequency(v.pieces(), MAISON), v.pieces().toString());
            // Each village keeps exactly one house among its three pieces.
            assertEquals(3, v.pieces().size());
        }
        departs.stream().filter(s -> s.id().equals("bigglobe:campfire"))
            .forEach(c -> assertEquals(List.of("bigglobe:campfire/fire", "bigglobe:campfire/log"), c.pieces()));
        departs.stream().filter(s -> s.id().equals("minecraft:mineshaft"))
            .forEach(m -> assertEquals(2, Collections.frequency(m.pieces(), "minecraft:mineshaft/corridor")));
    }

    @Test
    void laMargeDeTerrainAgranditLaBoiteDesPieces() throws Exception {
        List<ServeurDeTest.Depart> departs = generer("marge", "{\"terrainMargins\": {\"minecraft:pillager_outpost\": 40, \"bigglobe:campfire\": 5}}", null);
        int vus = 0;
        for (ServeurDeTest.Depart dep : departs) {
            // Expected margins per structure: the configured 40 and 5, 12 for the three named
            // structures the config does not mention, and 0 otherwise.
            int marge = switch (dep.id()) {
                case "minecraft:pillager_outpost" -> 40;
                case "bigglobe:campfire" -> 5;
                case "minecraft:village_plains", "minecraft:ancient_city", "bigglobe:buried_ruin" -> 12;
                default -> 0;
            };
            // Starts from a copy of the first box so that the union does not change it. Indices
            // 0–2 hold the minimum corner and 3–5 the maximum corner.
            int[] b = dep.boites().get(0).clone();
            for (int[] p : dep.boites()) {
                for (int i = 0; i < 3; i++) {
                    b[i] = Math.min(b[i], p[i]);
                    b[i + 3] = Math.max(b[i + 3], p[i + 3]);
                }
            }
            // Example: pieces spanning x 10..30 and 25..50 give 10..50, and with a margin of 40
            // the expected x range is -30..90.
            for (int i = 0; i < 3; i++) {
                b[i] -= marge;
                b[i + 3] += marge;
            }
            assertEquals(List.of(b[0], b[1], b[2], b[3], b[4], b[5]), List.of(dep.boite()[0], dep.boite()[1], dep.boite()[2], dep.boite()[3], dep.boite()[4], dep.boite()[5]), dep.id());
            if (marge == 40) vus++;
        }
        // At least one outpost must be seen, so the 40-block margin is really exercised.
        assertFalse(vus == 0);
    }
}
