/*
 * Pregenerates a Big Globe overworld with the spacing filter on, then checks the rejection log
 * lines, the positions of the kept starts and the stats file. Layers come from COUCHES, bands from
 * the config and a same-type distance from the tiers file. distance and unePaire are also reused
 * by IntersectionTest to search pairs of starts.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

/** Jobs 3 and 6: the spacing filter on Big Globe's starts during a Chunky pregeneration, with stats. */
class FiltreDEspacementTest {
    /**
     * village_plains and pillager_outpost share the surface layer, so each counts against the
     * other's 300-block spacing.
     */
    private static final Map<String, String> COUCHES = Map.of("minecraft:village_plains", "surface",
        "minecraft:pillager_outpost", "surface", "minecraft:mineshaft", "mines", "minecraft:ancient_city", "deep");

    /**
     * Horizontal distance between start centres; height is ignored.
     */
    static double distance(ServeurDeTest.Depart a, ServeurDeTest.Depart b) {
        return Math.hypot(a.centreX() - b.centreX(), a.centreZ() - b.centreZ());
    }

    /**
     * Tests each unordered pair once (j > i), so a predicate that is not symmetric must cover both
     * orders itself, as the village/mineshaft check below does.
     */
    static boolean unePaire(List<ServeurDeTest.Depart> departs, BiPredicate<ServeurDeTest.Depart, ServeurDeTest.Depart> test) {
        for (int i = 0; i < departs.size(); i++) {
            for (int j = i + 1; j < departs.size(); j++) {
                if (test.test(departs.get(i), departs.get(j))) return true;
            }
        }
        return false;
    }

    @Test
    void aucunDepartDUneCoucheNeSePoseTropPresDUnAutre() throws Exception {
        Path d = ServeurDeTest.dossier("filtre");
        // Bands [-64, 0, 40, 320] give band 0 for y -64..-1, band 1 for 0..39 and band 2 for
        // 40..319. campfire is excluded from the filter.
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), """
            {"logging": true, "logKeptStructures": true, "stats": true, "dimensions": {"minecraft:overworld": {"enabled": true, "minimumDistance": 300,
             "excludeStructures": ["bigglobe:campfire"], "bands": [-64, 0, 40, 320]}}}""");
        Files.writeString(d.resolve("config/lrm-structure-couches.json"), new com.google.gson.Gson().toJson(Map.of("layerByStructure", COUCHES)));
        // Puts mineshaft in tier 1, whose same-type distance is 1200 instead of the 300 minimum.
        Files.writeString(d.resolve("config/lrm-structure-tiers.json"), """
            {"tierByStructure": {"minecraft:mineshaft": 1}, "sameDistanceByTier": {"1": 1200}}""");
        List<ServeurDeTest.Depart> departs;
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.pregenerer("minecraft:overworld", 1000);
            s.attendre("rejected minecraft:\\S+ at .* layer surface .*: densite\\|", 1);
            // The awaited lines are a surface density rejection, a mineshaft rejected by its 1200
            // same-type rule, a neighbouring-band rejection and a kept village in band 2.
            s.attendre("rejected minecraft:mineshaft at .* tier 1 same-distance 1200 .*: same_type\\|minecraft:mineshaft\\|", 1);
            s.attendre("rejected .*: voisine\\|", 1);
            s.attendre("kept minecraft:village_plains at -?\\d+,-?\\d+ layer surface band 2 y \\d+ start", 1);
            // The excluded campfire is never rejected.
            assertTrue(s.lignes("rejected bigglobe:campfire").isEmpty());
            departs = s.departs("minecraft:overworld");
        }
        // No two starts of the same layer may lie closer than 300 blocks, and no two mineshafts
        // closer than 1200.
        assertFalse(unePaire(departs, (a, b) -> COUCHES.containsKey(a.id()) && COUCHES.get(a.id()).equals(COUCHES.get(b.id())) && distance(a, b) < 300));
        assertFalse(unePaire(departs, (a, b) -> a.id().equals("minecraft:mineshaft") && b.id().equals(a.id()) && distance(a, b) < 1200));
        // Surface (band 2) and mines (band 1) are neighbouring bands.
        assertFalse(unePaire(departs, (a, b) -> a.id().contains("village") != b.id().contains("village")
            && (a.id().contains("mineshaft") || b.id().contains("mineshaft")) && distance(a, b) < 300));
        // At least one pair of campfires closer than 300 must exist, which proves that the
        // exclusion let them through.
        assertTrue(unePaire(departs, (a, b) -> a.id().equals("bigglobe:campfire") && b.id().equals(a.id()) && distance(a, b) < 300));

        JsonObject stats = JsonParser.parseString(Files.readString(d.resolve("world/data/lrm-sdf-stats.json"))).getAsJsonObject().getAsJsonObject("parStructure");
        JsonObject mines = stats.getAsJsonObject("minecraft:mineshaft");
        // The mineshaft stats must be coherent and count both same-type rejections and kept
        // starts; the excluded campfire gets no entry.
        assertTrue(mines.get("coherent").getAsBoolean());
        assertTrue(mines.get("rejet_meme_type").getAsLong() > 0 && mines.get("gardes").getAsLong() > 0, mines.toString());
        assertFalse(stats.has("bigglobe:campfire"));
    }
}
