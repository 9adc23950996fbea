/*
 * Runs the biomemap console command in a test server and checks the CSV it writes, then checks
 * that out-of-range requests are refused and leave no file. Assertions on files come after the try
 * block, once the server is closed.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 2: /lrmsdf biomemap typed in the stand-in server's console. */
class BiomeMapCommandeTest {
    @Test
    void laCarteEcritUneLigneParPointAvecLesBiomesDuMonde() throws Exception {
        Path d = ServeurDeTest.dossier("biomemap");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.commande("lrmsdf biomemap 100 16");
            // Radius 100, step 16: x and z each run -100, -84, …, 92, which is 13 values, so 13 ×
            // 13 = 169 points.
            s.attendre("biomemap minecraft_overworld: 169 points \\(radius 100, step 16, y 64\\)", 20);
        }
        List<String> csv = Files.readAllLines(d.resolve("config/lrm-biomemap-minecraft_overworld-r100-p16.csv"));
        assertEquals("x;z;biome", csv.get(0));
        // 169 data rows plus the x;z;biome header give 170 lines.
        assertEquals(170, csv.size());
        assertEquals("-100;-100;", csv.get(1).substring(0, 10));
        // More than one distinct biome in the third column shows that real world biomes were
        // sampled.
        assertTrue(csv.stream().skip(1).map(l -> l.split(";")[2]).distinct().count() > 1);
    }

    @Test
    void tropDePointsOuDesArgumentsHorsBornesSontRefuses() throws Exception {
        Path d = ServeurDeTest.dossier("biomemap-refus");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            // 4000 / 4: 2001 values per side, 4,004,001 points.
            s.commande("lrmsdf biomemap 4000 4");
            s.attendre("\\[error\\] \\[lrmsdf\\] biomemap: 4004001 points requested, limit 4000000", 20);
            s.commande("lrmsdf biomemap 10 16");
            // A radius of 10 is under the argument's minimum of 64; the next command's third
            // argument, 2000, is over its maximum of 1024.
            s.attendre("\\[error\\] Integer must not be less than 64, found 10", 20);
            s.commande("lrmsdf biomemap 100 16 2000");
            s.attendre("\\[error\\] Integer must not be more than 1024, found 2000", 20);
        }
        // None of the refused commands may leave an lrm-biomemap file in config.
        try (var fichiers = Files.list(d.resolve("config"))) {
            assertFalse(fichiers.anyMatch(p -> p.getFileName().toString().startsWith("lrm-biomemap")));
        }
    }
}
