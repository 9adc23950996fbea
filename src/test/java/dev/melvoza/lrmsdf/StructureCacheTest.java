/*
 * Exercises StructureCache through checkAndPutTiered. It covers density and same-type distances
 * within a space, conflicts between neighbouring bands across spaces, and verdicts remembered by
 * position and by start chunk. It also covers save and load, including absent, empty or broken
 * cache files. Each test starts from a load of its own temporary folder.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the spacing filter rests on (jobs 3 and 5). */
class StructureCacheTest {
    /**
     * Distances are passed squared: 90 000 is a 300-block density distance, just as 1000L * 1000
     * is a 1000-block same-type distance.
     */
    private static final long D300 = 300L * 300;
    private static final int INCONNU = StructureCache.DEPART_INCONNU;

    @TempDir
    Path data;

    @BeforeEach
    void vider() {
        StructureCache.load(data);
    }

    private static StructureCache.Resultat poser(String espace, int x, int z, String nom, long minSame, int bande) {
        return StructureCache.checkAndPutTiered(espace, "ow", x, 64, z, INCONNU, INCONNU, nom, D300, minSame, bande);
    }

    @Test
    void densiteMemeTypeEtBandesVoisines() {
        assertNull(poser("ow#surface", 0, 0, "a", 0, -1).conflit());
        // b lies 100 from a, under 300. The conflict reads rule, other structure, its x and z,
        // then the distance.
        assertEquals("densite|a|0|0|100", poser("ow#surface", 100, 0, "b", 0, -1).conflit());
        // Another layer is another space: no density rule between them.
        assertNull(poser("ow#cave", 100, 0, "b", 0, -1).conflit());
        assertNull(poser("ow#surface", 400, 0, "b", 0, -1).conflit());
        // This a at (0, 500) is 500 from the a at the origin, within the 1000 same-type distance.
        // The nearest other structure, b at (400, 0), is 640 away, beyond 300.
        assertEquals("same_type|a|0|0|500", poser("ow#surface", 0, 500, "a", 1000L * 1000, -1).conflit());

        assertNull(poser("ow#haut", 5000, 0, "h", 0, 1).conflit());
        // Bands 2 and 1 neighbour each other, so g clashes with h 100 away even from another
        // space. k in band 3, two bands from h, is expected to pass.
        assertEquals("voisine|h|5000|0|b1|100", poser("ow#bas", 5100, 0, "g", 0, 2).conflit());
        assertNull(poser("ow#bas", 5100, 0, "k", 0, 3).conflit());
    }

    @Test
    void lesVerdictsSontRetenusParPositionEtParChunkDeDepart() {
        assertNull(poser("ow#s", 0, 0, "a", 0, -1).conflit());
        StructureCache.Resultat r = poser("ow#s", 100, 0, "b", 0, -1);
        assertFalse(r.revue());
        // Asked again after the neighbour left the picture, the position keeps its verdict.
        StructureCache.Resultat encore = poser("ow#s", 100, 0, "b", 0, -1);
        assertEquals(r.conflit(), encore.conflit());
        assertTrue(encore.revue());
        assertTrue(poser("ow#s", 0, 0, "a", 0, -1).revue());

        assertNull(StructureCache.checkAndPutTiered("ow#s", "ow", 2000, 64, 0, 10, 10, "c", D300, 0, -1).conflit());
        // Same start chunk, other centre (the box moved): answered from the start chunk.
        StructureCache.Resultat depart = StructureCache.checkAndPutTiered("ow#s", "ow", 2100, 64, 0, 10, 10, "c", D300, 0, -1);
        // 2100 is only 100 from c at 2000, yet there is no conflict, because start chunk (10, 10)
        // already has its verdict.
        assertNull(depart.conflit());
        assertTrue(depart.revue());
        // Answering from the start chunk does not record the new centre as placed.
        assertFalse(StructureCache.dejaPlacee("ow#s", 2100, 0, "c"));
    }

    @Test
    void sauvegardeEtRechargementGardentPosesRejetsEtDeparts() {
        poser("ow#s", 0, 0, "a", 0, -1);
        String rejet = poser("ow#s", 100, 0, "b", 0, -1).conflit();
        StructureCache.checkAndPutTiered("ow#s", "ow", 9000, 64, 0, 5, 5, "c", D300, 0, -1);
        StructureCache.save();

        StructureCache.clear();
        StructureCache.load(data);
        // a and c were kept and b was rejected, and two entries are expected after reload.
        assertEquals(2, StructureCache.size());
        assertTrue(StructureCache.dejaPlacee("ow#s", 0, 0, "a"));
        StructureCache.Resultat r = poser("ow#s", 100, 0, "b", 0, -1);
        assertEquals(rejet, r.conflit());
        assertTrue(r.revue());
        assertTrue(StructureCache.checkAndPutTiered("ow#s", "ow", 9100, 64, 0, 5, 5, "c", D300, 0, -1).revue());
        // A kept structure read from the file still blocks its neighbours.
        assertEquals("densite|a|0|0|200", poser("ow#s", 0, 200, "d", 0, -1).conflit());
    }

    @Test
    void unFichierAbsentVideOuCorrompuDonneUnCacheNeufQuiSeSauvegarde() throws Exception {
        Path fichier = data.resolve("lrm-sdf-cache.json");
        // null marks the absent-file case. Absent, empty and non-JSON contents each load as an
        // empty cache, and the next save writes a readable file.
        for (String contenu : new String[]{null, "", "{not json"}) {
            if (contenu == null) Files.deleteIfExists(fichier);
            else Files.writeString(fichier, contenu);
            StructureCache.load(data);
            assertEquals(0, StructureCache.size());
            poser("ow#s", 0, 0, "a", 0, -1);
            StructureCache.save();
            assertTrue(Files.readString(fichier).contains("\"name\":\"a\""));
        }
    }
}
