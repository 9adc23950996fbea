/*
 * Arms Stats on a temporary folder and feeds it two structures. One has four proposals, each
 * ending kept or rejected, plus revisit counts; the other is left pending. The test then checks
 * the coherent flag and the new-placement count in the written JSON.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stats coherence: kept and rejected add up to proposed, revisits apart (job 6). */
class StatsTest {
    @TempDir
    Path dir;

    @AfterEach
    void desarmer() {
        // Disarming after each test keeps the armed state from leaking into later tests.
        Stats.desarmer();
    }

    @Test
    void coherentQuandChaqueProposeEstGardeOuRejete() throws Exception {
        Stats.armer(dir);
        // For a, 4 proposed against 1 kept and 3 rejected (distance, same type, neighbour)
        // balances at 4. The revisit and the revisit rejection are counted apart.
        for (int i = 0; i < 4; i++) Stats.notePropose("a");
        Stats.noteGarde("a");
        Stats.noteRevisite("a");
        Stats.noteRejetDistance("a");
        Stats.noteRejetMemeType("a");
        Stats.noteRejetVoisine("a");
        Stats.noteRejetRevisite("a");
        Stats.notePropose("b");
        Stats.ecrire();
        JsonObject par = JsonParser.parseString(Files.readString(dir.resolve("lrm-sdf-stats.json"))).getAsJsonObject().getAsJsonObject("parStructure");
        assertTrue(par.getAsJsonObject("a").get("coherent").getAsBoolean());
        assertEquals(0, par.getAsJsonObject("a").get("poses_neuves").getAsLong());
        // b was proposed but neither kept nor rejected: generation is not over.
        assertFalse(par.getAsJsonObject("b").get("coherent").getAsBoolean());
    }
}
