package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 18: an idle world is kept awake while a Chunky task runs in it. */
class PregenEveilTest {
    @Test
    void leMondeInactifEstTenuEveillePendantLaTache() throws Exception {
        Path d = ServeurDeTest.dossier("pregen");
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), "{\"pregenKeepAwake\": true}");
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            // 300 ticks without players: the world is idle and no longer drops removed tickers.
            Thread.sleep(16_000);
            s.commande("chunky radius 1500");
            s.commande("chunky start");
            s.attendre("pregen detected in minecraft:overworld: world kept awake", 60);
            String fin = s.attendre("pregen ended in minecraft:overworld after \\d+ tick\\(s\\) awake: idle gate restored, \\d+ ticker\\(s\\) left", 120);
            Matcher m = Pattern.compile("after (\\d+) tick\\(s\\) awake: idle gate restored, (\\d+) ticker").matcher(fin);
            assertTrue(m.find());
            // 35,344 chunks were generated, one removed ticker each: awake, the world dropped
            // them tick after tick, so only the last tick's remain.
            assertTrue(Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) < 35_344 / 4, fin);
            assertTrue(s.lignes("pregen detected in minecraft:the_nether").isEmpty());
        }
    }
}
