/*
 * Loads the tier and layer JSON tables from a temporary folder. It checks lookups when the file is
 * valid, uses other keys, holds bad values, is not JSON, or is gone.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tier and layer tables: present, missing, empty or bad files (job 3). */
class TablesTest {
    @TempDir
    Path dir;

    @Test
    void tiersLusPuisRepliQuandLeFichierManqueOuEstIllisible() throws Exception {
        Path f = dir.resolve("lrm-structure-tiers.json");
        Files.writeString(f, "{\"tierParStructure\": {\"a\": 1, \"b\": 2}, \"sameDistanceByTier\": {\"1\": 900, \"3\": 400}}");
        TierTable.load(dir);
        assertEquals(1, TierTable.tierDe("a"));
        // a is tier 1, listed at 900. b is tier 2, which has no distance, so the caller's 50 comes
        // back.
        assertEquals(900, TierTable.distanceMemeTypeDe("a", 50));
        assertEquals(50, TierTable.distanceMemeTypeDe("b", 50));
        // An unlisted structure takes the default tier 3 and its distance.
        assertEquals(400, TierTable.distanceMemeTypeDe("z", 50));

        Files.writeString(f, "{\"tierByStructure\": {\"a\": \"high\"}}");
        TierTable.load(dir);
        // With the key tierByStructure and a string value, a is expected at the default tier 3.
        assertEquals(3, TierTable.tierDe("a"));
        Files.delete(f);
        TierTable.load(dir);
        // With the file gone the table is empty and a's distance falls back to the caller's 50.
        assertEquals(0, TierTable.taille());
        assertEquals(50, TierTable.distanceMemeTypeDe("a", 50));
    }

    @Test
    void couchesLuesSinonUneSeuleCouchePourTous() throws Exception {
        Path f = dir.resolve("lrm-structure-couches.json");
        Files.writeString(f, "{\"layerByStructure\": {\"a\": \"surface\"}, \"coucheParStructure\": {\"b\": \"mines\"}}");
        CoucheTable.load(dir);
        assertTrue(CoucheTable.estChargee());
        assertEquals("surface", CoucheTable.coucheDe("a"));
        // b, listed only under coucheParStructure, comes back as inconnue.
        assertEquals("inconnue", CoucheTable.coucheDe("b"));

        // An empty map, a non-string value beside a valid entry, and non-JSON text each leave the
        // table unloaded, with every structure in COUCHE_UNIQUE.
        for (String contenu : new String[]{"{\"layerByStructure\": {}}", "{\"layerByStructure\": {\"a\": \"s\", \"b\": {}}}", "not json"}) {
            Files.writeString(f, contenu);
            CoucheTable.load(dir);
            assertFalse(CoucheTable.estChargee(), contenu);
            assertEquals(CoucheTable.COUCHE_UNIQUE, CoucheTable.coucheDe("a"));
        }
        Files.delete(f);
        CoucheTable.load(dir);
        assertEquals(CoucheTable.COUCHE_UNIQUE, CoucheTable.coucheDe("a"));
    }
}
