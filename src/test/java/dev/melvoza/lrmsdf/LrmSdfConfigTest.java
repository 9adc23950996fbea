/*
 * Writes config files, calls LrmSdfConfig.load and checks both the file rewritten on disk and the
 * values load left in memory. charger bundles the write, load and read-back. The last test writes
 * and loads by itself because it compares the raw text.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Key migration, clamping and bad entries of the config file (job 1). */
class LrmSdfConfigTest {
    /**
     * The same file that load reads, in the loader's config directory.
     */
    private static final Path FICHIER = FabricLoader.getInstance().getConfigDir().resolve("lrm-structure-distance-fix.json");

    private static JsonObject charger(String json) throws Exception {
        Files.writeString(FICHIER, json);
        LrmSdfConfig.load();
        return JsonParser.parseString(Files.readString(FICHIER)).getAsJsonObject();
    }

    @Test
    void lesAnciensNomsSontRelusPuisReecritsSousLesNomsActuelsBornesEtFiltres() throws Exception {
        // Old keys, out-of-range numbers and bad entries, each traced below to its rewritten form.
        JsonObject cfg = charger("""
            {"statistiques": true, "betterEndToleranceLac": 12, "betterEndMountainTolerance": "abc",
             "betterEndToleranceMontagne": 2, "betterEndSolSansNuage": true, "betterEndSansSol": ["betterend:x"],
             "terrainMargins": {"a": 5000, "b": "wide", "c": 16},
             "dimensions": {
               "minecraft:overworld": {"enabled": true, "minimumDistance": 5, "minimumSameDistance": 99999,
                                       "bandes": [-64, 0, 320], "couchesHorsVoisinage": ["deep"]},
               "minecraft:the_nether": {"enabled": true, "minimumDistance": 100, "bands": [0, 0, 128]},
               "custom:dim": 5}}""");

        assertTrue(cfg.get("stats").getAsBoolean());
        assertFalse(cfg.has("statistiques") || cfg.has("betterEndToleranceLac") || cfg.has("betterEndSansSol"));
        // betterEndToleranceLac 12 moves to betterEndLakeTolerance unchanged.
        assertEquals(12, cfg.get("betterEndLakeTolerance").getAsInt());
        // The new name wins even when its value is bad: the default stays, the old name is ignored.
        assertEquals(4, cfg.get("betterEndMountainTolerance").getAsInt());
        assertTrue(cfg.get("betterEndIgnoreVoidClouds").getAsBoolean());
        assertEquals("[\"betterend:x\"]", cfg.get("betterEndGroundlessStructures").toString());
        // Of the three margins only c: 16 stays; a at 5000 and b with a string value are dropped.
        assertEquals("{\"c\":16}", cfg.get("terrainMargins").toString());

        JsonObject dims = cfg.getAsJsonObject("dimensions");
        JsonObject ow = dims.getAsJsonObject("minecraft:overworld");
        // minimumDistance 5 is raised to 16, and minimumSameDistance 99999 is lowered to 16384.
        assertEquals(16, ow.get("minimumDistance").getAsInt());
        assertEquals(16384, ow.get("minimumSameDistance").getAsInt());
        assertEquals("[-64,0,320]", ow.get("bands").toString());
        // bandes and couchesHorsVoisinage are rewritten as bands and layersOutsideBands.
        assertEquals("[\"deep\"]", ow.get("layersOutsideBands").toString());
        assertFalse(ow.has("bandes"));
        // Equal boundaries turn the grouping off.
        assertFalse(dims.getAsJsonObject("minecraft:the_nether").has("bands"));
        // custom:dim, a number instead of an object, is removed.
        assertFalse(dims.has("custom:dim"));

        LrmSdfConfig.DimensionConfig c = LrmSdfConfig.getDimensionConfig("minecraft:overworld");
        // With bands [-64, 0, 320], -64 opens band 0 and 0 opens band 1. 320, the top boundary,
        // lies outside every band and gives -1.
        assertEquals(0, c.bandeDe(-64));
        assertEquals(1, c.bandeDe(0));
        assertEquals(-1, c.bandeDe(320));
        // deep is listed in layersOutsideBands, so it takes no part in neighbouring-band checks.
        assertFalse(c.participeVoisinage("deep"));
        assertEquals(16, LrmSdfConfig.margeDeTerrain("c"));
    }

    @Test
    void unFichierVideEstRemplaceParLesValeursParDefaut() throws Exception {
        JsonObject cfg = charger("");
        // An empty file is rewritten with the defaults, which list three dimensions with the_end
        // disabled.
        assertEquals(3, cfg.getAsJsonObject("dimensions").size());
        assertFalse(LrmSdfConfig.getDimensionConfig("minecraft:the_end").enabled);
    }

    @Test
    void unFichierQuiNeSeLitPasResteTelQuel() throws Exception {
        // A syntax error fails the whole parse; an object among a dimension's strings fails that
        // dimension, which keeps its built-in default.
        for (String json : List.of(
                "{\"stats\": true, \"dimensions\": {\"minecraft:the_end\": {\"enabled\": true},}}",
                "{\"dimensions\": {\"minecraft:the_end\": {\"enabled\": true, \"excludeStructures\": [{\"id\": \"x\"}]}}}")) {
            Files.writeString(FICHIER, json);
            LrmSdfConfig.load();
            // The file stays byte for byte as written, and the_end stays disabled even though both
            // texts enable it.
            assertEquals(json, Files.readString(FICHIER));
            assertFalse(LrmSdfConfig.getDimensionConfig("minecraft:the_end").enabled);
        }
    }
}
