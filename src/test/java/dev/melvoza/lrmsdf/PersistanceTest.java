/*
 * Runs servers twice over the same folder to check that the cache and stats written on save are
 * read back on restart. The first test saves, inspects both JSON files in world/data, then
 * restarts and matches the logged cache count to the file. The second test pregenerates twice and
 * compares the starts kept in each run.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 5, 6 and 7: cache and stats written on save and stop, generators paired, seed logged. */
class PersistanceTest {
    /**
     * Stats on and the overworld filter at 300 blocks, shared by both tests.
     */
    private static final String CONFIG = """
        {"stats": true, "dimensions": {"minecraft:overworld": {"enabled": true, "minimumDistance": 300}}}""";

    @Test
    void leCacheEtLesStatsSontEcritsALaSauvegardePuisRelusAuRedemarrage() throws Exception {
        Path d = ServeurDeTest.dossier("persistance");
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), CONFIG);
        // The seed set here is the one the startup log must repeat.
        Files.writeString(d.resolve("server.properties"), "level-seed=12345\n");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            // A fresh folder has no cache yet, and three generators are paired, one per dimension.
            s.attendre("No cache file found, starting fresh", 5);
            s.attendre("stats armed", 5);
            s.attendre("3 generator\\(s\\) paired to their dimension", 5);
            s.attendre("world seed: 12345", 5);
            s.sauvegarder();
        }
        Path data = d.resolve("world/data");
        JsonObject cache = JsonParser.parseString(Files.readString(data.resolve("lrm-sdf-cache.json"))).getAsJsonObject();
        // Sums the entry arrays of every dimension in the cache; the restart must report this same
        // number.
        int poses = cache.getAsJsonObject("dimensions").entrySet().stream().mapToInt(e -> e.getValue().getAsJsonArray().size()).sum();
        assertTrue(poses > 0, cache.toString());
        JsonObject stats = JsonParser.parseString(Files.readString(data.resolve("lrm-sdf-stats.json"))).getAsJsonObject().getAsJsonObject("parStructure");
        assertTrue(stats.size() > 0);
        // Every structure's stats entry must be marked coherent.
        stats.entrySet().forEach(e -> assertTrue(e.getValue().getAsJsonObject().get("coherent").getAsBoolean(), e.toString()));

        try (ServeurDeTest s = new ServeurDeTest(d)) {
            // attendre returns the matched line, so the number in it can be compared with the
            // count taken from the file.
            String ligne = s.attendre("Cache loaded: \\d+ structures", 5);
            assertTrue(ligne.contains("Cache loaded: " + poses + " structures"), ligne);
            assertEquals(0, s.arreter());
        }
    }

    @Test
    void auRedemarrageLesMemesChunksRecoiventLesMemesVerdictsDuCache() throws Exception {
        Path d = ServeurDeTest.dossier("regeneration");
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), CONFIG);
        List<List<String>> placees = new ArrayList<>();
        // Both runs use the same folder, so the second starts with the data the first one saved.
        for (int run = 0; run < 2; run++) {
            try (ServeurDeTest s = new ServeurDeTest(d)) {
                s.pregenerer("minecraft:overworld", 600);
                // Sorting the id@chunk strings makes the comparison independent of generation
                // order.
                placees.add(s.departs("minecraft:overworld").stream().map(x -> x.id() + "@" + x.chunk()).sorted().toList());
            }
        }
        assertEquals(placees.get(0), placees.get(1));
        JsonObject stats = JsonParser.parseString(Files.readString(d.resolve("world/data/lrm-sdf-stats.json"))).getAsJsonObject().getAsJsonObject("parStructure");
        // The second run placed nothing new: every kept start was known from the cache.
        stats.entrySet().forEach(e -> assertEquals(0, e.getValue().getAsJsonObject().get("poses_neuves").getAsLong(), e.toString()));
    }
}
