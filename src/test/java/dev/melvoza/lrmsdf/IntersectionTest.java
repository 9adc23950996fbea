package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Job 4: two starts of one chunk that are too close count as intersecting, so Big Globe keeps one. */
class IntersectionTest {
    private static final String CONFIG = "{\"logging\": true, \"dimensions\": {\"minecraft:overworld\": {\"enabled\": true, \"minimumDistance\": %d}}}";

    private static List<ServeurDeTest.Depart> generer(Path d, int distance, List<String> lignes) throws Exception {
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), CONFIG.formatted(distance));
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.pregenerer("minecraft:overworld", 1000);
            if (distance == 300) assertFalse(s.lignes("intra-chunk error").size() > 0);
            lignes.addAll(s.lignes("intra-chunk ("));
            return s.departs("minecraft:overworld");
        }
    }

    @Test
    void deDeuxDepartsTropProchesDUnChunkUnSeulReste() throws Exception {
        Path d = ServeurDeTest.dossier("intersection");
        // Kept under a distance of 16, the verdicts are remembered; under 300 only the
        // intra-chunk rule can still part them.
        Map<String, List<ServeurDeTest.Depart>> avant = generer(d, 16, new ArrayList<>()).stream().collect(Collectors.groupingBy(ServeurDeTest.Depart::chunk));
        List<String> chunksTropPleins = avant.entrySet().stream()
            .filter(e -> FiltreDEspacementTest.unePaire(e.getValue(), (a, b) -> FiltreDEspacementTest.distance(a, b) < 300))
            .map(Map.Entry::getKey).toList();
        assertFalse(chunksTropPleins.isEmpty());

        List<String> lignes = new ArrayList<>();
        Map<String, List<ServeurDeTest.Depart>> apres = generer(d, 300, lignes).stream().collect(Collectors.groupingBy(ServeurDeTest.Depart::chunk));
        for (String chunk : chunksTropPleins) {
            assertTrue(apres.get(chunk).size() == 1, chunk + ": " + apres.get(chunk));
            // Each chunk that lost a start gives one line, naming its pair in alphabetical order.
            List<String> paire = avant.get(chunk).stream().map(ServeurDeTest.Depart::id).sorted().toList();
            assertTrue(lignes.stream().anyMatch(l -> l.contains(": " + paire.get(0) + " and " + paire.get(1) + " are ")), chunk + ": " + lignes);
        }
        assertEquals(chunksTropPleins.size(), lignes.size(), lignes.toString());
    }
}
