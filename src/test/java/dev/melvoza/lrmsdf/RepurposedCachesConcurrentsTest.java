/*
 * Starts a server with the repurposed-structures mod jar, then one without it. After startup it
 * waits up to 5 seconds for the log lines saying either that both piece-count caches became
 * ConcurrentHashMaps or that the patch is not needed.
 */
package dev.melvoza.lrmsdf;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 17: the Repurposed Structures cache patch at start. */
class RepurposedCachesConcurrentsTest {
    @Test
    void lesDeuxCachesDeviennentConcurrentsQuandLeModEstCharge() throws Exception {
        Path d = ServeurDeTest.dossier("repurposed", "bigglobe", "repurposed-structures");
        // Try-with-resources stops the server even when a wait fails the test.
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.attendre("cachedRequirePiecesMap is now a ConcurrentHashMap", 5);
            s.attendre("cachedMaxCountPiecesMap is now a ConcurrentHashMap", 5);
        }
    }

    @Test
    void sansLeModLePatchNEstPasNecessaire() throws Exception {
        try (ServeurDeTest s = new ServeurDeTest(ServeurDeTest.dossier("sans-repurposed", "bigglobe"))) {
            s.attendre("repurposed_structures absent: piece-count cache patch not needed", 5);
        }
    }
}
