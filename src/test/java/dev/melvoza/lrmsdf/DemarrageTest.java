/*
 * Starts a server over an old-format config and checks the startup log, then the files rewritten
 * on disk. The first test awaits one log line per dimension, the layers summary, Chunky detection
 * and command registration, then stops the server and reads the config back. The second test
 * checks the keep-awake warning when Chunky is not loaded.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 1: start of the mod in the stand-in server. */
class DemarrageTest {
    @Test
    void laConfigAncienneEstReecriteEtChaqueDimensionAnnonceeAuDemarrage() throws Exception {
        Path d = ServeurDeTest.dossier("demarrage");
        // Uses the old key statistiques. the_end is not listed, and the_nether is enabled without
        // a minimumDistance.
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), """
            {"statistiques": true, "pregenKeepAwake": true,
             "dimensions": {"minecraft:overworld": {"enabled": true, "minimumDistance": 300},
                            "minecraft:the_nether": {"enabled": true}}}""");
        Files.writeString(d.resolve("config/lrm-structure-couches.json"), """
            {"layerByStructure": {"minecraft:village_plains": "surface", "minecraft:mineshaft": "underground"}}""");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            // Each awaited pattern is a regular expression, hence the escaped parentheses.
            // the_nether is reported as enabled but at distance 0, and the unlisted the_end as
            // disabled.
            s.attendre("minecraft:overworld: ACTIVE, 300 blocks to another structure, no rule blocks before the same one, 0 exclusion", 5);
            s.attendre("minecraft:the_nether: enabled but minimumDistance=0", 5);
            s.attendre("minecraft:the_end: disabled", 5);
            s.attendre("layers loaded \\(2 structures\\); tiers 0 .* stats on", 5);
            s.attendre("pregen keep-awake on \\(Chunky found\\)", 5);
            s.attendre("command /lrmsdf biomemap registered", 5);
            // No log line may mention mixin/; on failure the whole log is printed.
            assertTrue(s.lignes("mixin/").isEmpty(), String.join("\n", s.lignes()));
            // arreter returns the exit status, which must be 0.
            assertEquals(0, s.arreter());
        }
        JsonObject cfg = JsonParser.parseString(Files.readString(d.resolve("config/lrm-structure-distance-fix.json"))).getAsJsonObject();
        // The rewrite moved statistiques to stats and dropped the old key.
        assertTrue(cfg.get("stats").getAsBoolean());
        assertFalse(cfg.has("statistiques"));
        // The piece-limit file was not written beforehand, so it was created on startup with its
        // header comment.
        assertTrue(Files.readString(d.resolve("config/lrm-structure-piece-limit.txt")).startsWith("# lrm-structure-distance-fix: jigsaw pieces limited to ONE per structure."));
    }

    @Test
    void sansChunkyLeMaintienEveilleEstInerte() throws Exception {
        // Keep-awake is requested here, but the awaited line reports Chunky as not loaded, so the
        // feature stays inert.
        Path d = ServeurDeTest.dossier("sans-chunky", "bigglobe", "betterend");
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), "{\"pregenKeepAwake\": true}");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.attendre("pregen keep-awake REQUESTED BUT INERT: Chunky is not loaded", 5);
        }
    }
}
