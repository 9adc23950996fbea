/*
 * Builds three End worlds by pregeneration, each under its own config and piece-limit file, and
 * checks the placed-structure lines that each run writes. The @BeforeAll method runs all three
 * once, and every test only reads the shared lists avec, sans and serre. Helpers turn those lines
 * into data: pieces maps each start's chunk to the piece line after it, valeur reads a key=value
 * field, compare sets two runs against each other on the starts they share, compter counts
 * matching lines and villes groups pieces under each end city start.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 8 and 11 to 16: the End generated the vanilla way with the BetterEnd stand-in, by Chunky. */
class BetterEndTest {
    /** Hooks on; hooks off; hooks on with tight tolerances. */
    private static List<String> avec;
    private static List<String> sans;
    private static List<String> serre;
    /**
     * Full server log of the hooks-on run, kept only so that job 12 can look for the refusal line.
     */
    private static List<String> journalAvec;

    /**
     * Writes both config files into a fresh folder, pregenerates the End to radius 800 and returns
     * the placed file. The file is read after the try block, so after the server has been closed.
     * A null journal skips copying the log.
     */
    private static List<String> generer(String nom, String config, String limites, List<String> journal) throws Exception {
        Path d = ServeurDeTest.dossier(nom);
        Files.writeString(d.resolve("config/lrm-structure-distance-fix.json"), config);
        Files.writeString(d.resolve("config/lrm-structure-piece-limit.txt"), limites);
        try (ServeurDeTest s = new ServeurDeTest(d)) {
            s.pregenerer("minecraft:the_end", 800);
            if (journal != null) journal.addAll(s.lignes());
        }
        return Files.readAllLines(d.resolve("world/placed-minecraft_the_end.txt"));
    }

    @BeforeAll
    static void generer() throws Exception {
        journalAvec = new java.util.ArrayList<>();
        // The hooks-on run skips void clouds, blocks two building names, treats megalake as
        // groundless and limits the end city tower_piece to one per structure.
        avec = generer("end-avec", """
            {"betterEndIgnoreVoidClouds": true, "blockedEndBuildings": ["ruined_tower", "old_obelisk"],
             "betterEndGroundlessStructures": ["betterend:megalake"]}""", "minecraft:end_city/tower_piece\n", journalAvec);
        // Hooks-off baseline: an empty config object and an empty limit file.
        sans = generer("end-sans", "{}", "", null);
        // Same cloud setting with both tolerances lowered (lake 2, mountain 1), compared with avec
        // on the kept count.
        serre = generer("end-serre", "{\"betterEndIgnoreVoidClouds\": true, \"betterEndLakeTolerance\": 2, \"betterEndMountainTolerance\": 1}", "", null);
    }

    /** Terrain pieces of one kind by start chunk: the line of the piece following each start. */
    private static Map<String, String[]> pieces(List<String> lignes, String id) {
        Map<String, String[]> parDepart = new java.util.HashMap<>();
        // The bound i + 1 < size stops one line early, so a start on the last line, which has no
        // following piece, is skipped. When a chunk key repeats, the later start wins.
        for (int i = 0; i + 1 < lignes.size(); i++) {
            String[] m = lignes.get(i).split(" ");
            if (m[0].equals("start") && m[1].equals(id)) parDepart.put(m[2], lignes.get(i + 1).split(" "));
        }
        return parDepart;
    }

    /**
     * Matches only the whole key followed by =, so y does not match a field such as yz=5. A
     * missing key throws, so every compared piece line must carry the key.
     */
    private static int valeur(String[] piece, String cle) {
        for (String m : piece) if (m.startsWith(cle + "=")) return Integer.parseInt(m.substring(cle.length() + 1));
        throw new IllegalArgumentException(cle);
    }

    /** Compares a value of the same pieces between two runs: {some lower, none higher}. */
    private static boolean[] compare(List<String> a, List<String> b, String id, String cle) {
        Map<String, String[]> pa = pieces(a, id);
        Map<String, String[]> pb = pieces(b, id);
        boolean plusBas = false;
        boolean plusHaut = false;
        // Only chunks present in both runs are compared; with none shared, both flags stay false
        // and the callers' assertions fail. Example: a at y=62 against b at y=90 sets plusBas, and
        // any chunk where a is higher sets plusHaut.
        for (Map.Entry<String, String[]> e : pb.entrySet()) {
            if (!pa.containsKey(e.getKey())) continue;
            int va = valeur(pa.get(e.getKey()), cle);
            int vb = valeur(e.getValue(), cle);
            plusBas |= va < vb;
            plusHaut |= va > vb;
        }
        return new boolean[]{plusBas, plusHaut};
    }

    private static long compter(List<String> lignes, String texte) {
        return lignes.stream().filter(l -> l.contains(texte)).count();
    }

    @Test
    void job8UnePieceListeeUneFoisParStructure() {
        // With hooks on, the line after every end city start is the base_floor piece.
        for (String[] p : pieces(avec, "minecraft:end_city").values()) assertEquals("minecraft:end_city/base_floor", p[1]);
        List<List<String>> villes = villes(avec);
        // Guards against a vacuous pass when no end city was generated.
        assertFalse(villes.isEmpty());
        villes.forEach(v -> assertEquals(1, Collections.frequency(v, "minecraft:end_city/tower_piece"), v.toString()));
        // Without the limit file each city holds exactly two tower_piece entries, so the
        // one-per-city count above comes from the limit.
        villes(sans).forEach(v -> assertEquals(2, Collections.frequency(v, "minecraft:end_city/tower_piece")));
    }

    /**
     * Every start opens a slot. Other structures get a null slot so that their pieces are not
     * counted, and the nulls are removed at the end. A piece line before any start would index
     * slot -1 and throw, so the file must begin with a start.
     */
    private static List<List<String>> villes(List<String> lignes) {
        List<List<String>> villes = new java.util.ArrayList<>();
        for (String l : lignes) {
            if (l.startsWith("start minecraft:end_city")) villes.add(new java.util.ArrayList<>());
            else if (l.startsWith("start")) villes.add(null);
            else if (l.startsWith("piece") && villes.get(villes.size() - 1) != null) villes.get(villes.size() - 1).add(l.split(" ")[1]);
        }
        villes.removeIf(v -> v == null);
        return villes;
    }

    @Test
    void job11UnBatimentBloqueEstRemplaceParLePremierLibre() {
        // The blocked ruined_tower appears in the baseline but nowhere with hooks on, while
        // stone_hut appears more often, as its replacement.
        assertTrue(compter(sans, "end_highlands/ruined_tower.nbt") > 0);
        assertEquals(0, compter(avec, "ruined_tower"));
        assertTrue(compter(avec, "end_highlands/stone_hut.nbt") > compter(sans, "end_highlands/stone_hut.nbt"));
    }

    @Test
    void job12UneListeToutEntiereBloqueeNePoseRien() {
        // old_obelisk is the only name blocked, yet no end_barrens building appears at all, and
        // the log records the refusal for that list.
        assertTrue(compter(sans, "end_barrens/old_obelisk.nbt") > 0);
        assertEquals(0, compter(avec, "end_barrens"));
        assertTrue(journalAvec.stream().anyMatch(l -> l.contains("building placement REFUSED in `end_barrens`")));
    }

    @Test
    void job13SeuleUneStructureSansSolPartAuDessusDuVide() {
        // Counts, per betterend structure, the starts whose fifth field is below 10.
        Map<String, Long> basses = avec.stream().map(l -> l.split(" "))
            .filter(m -> m[0].equals("start") && m[1].startsWith("betterend:") && Integer.parseInt(m[4]) < 10)
            .collect(Collectors.groupingBy(m -> m[1], Collectors.counting()));
        // The expected map is built from basses's own megalake count, so equality fails if any
        // other betterend structure has a low start. The next line then requires at least one low
        // megalake, and the baseline run must have none at all.
        assertEquals(Map.of("betterend:megalake", basses.getOrDefault("betterend:megalake", 0L)), basses);
        assertTrue(basses.get("betterend:megalake") > 0);
        assertFalse(sans.stream().anyMatch(l -> l.startsWith("start betterend:") && Integer.parseInt(l.split(" ")[4]) < 10));
    }

    @Test
    void job14LacsEtMontagnesSurLeSolSousLesNuagesEtTolerances() {
        for (String structure : new String[]{"betterend:megalake", "betterend:mountain"}) {
            // y[0] && !y[1]: some start of this structure sits lower with hooks than without, and
            // none sits higher. The second comparison runs serre against avec on the kept count:
            // tighter tolerances keep fewer columns for some start and more for none.
            boolean[] y = compare(avec, sans, structure, "y");
            assertTrue(y[0] && !y[1], structure + ": under clouds the ground's y, never higher");
            boolean[] gardees = compare(serre, avec, structure, "kept");
            assertTrue(gardees[0] && !gardees[1], structure + ": a tighter tolerance keeps fewer columns");
        }
    }

    @Test
    void job15MontagnesPeintesEtDeCristalSurLeSol() {
        // Same two comparisons as job 14, for the painted and crystal mountains.
        for (String id : new String[]{"betterend:painted_mountain", "betterend:crystal_mountain"}) {
            boolean[] y = compare(avec, sans, id, "y");
            assertTrue(y[0] && !y[1], id);
            boolean[] gardees = compare(serre, avec, id, "kept");
            assertTrue(gardees[0] && !gardees[1], id);
        }
    }

    @Test
    void job16CachesDeHauteurConcurrents() {
        // Every betterend piece line must end with heightmap=ConcurrentHashMap. The emptiness
        // check keeps the loop from passing when there are no lines.
        List<String> terrain = avec.stream().filter(l -> l.startsWith("piece betterend:")).toList();
        assertFalse(terrain.isEmpty());
        terrain.forEach(l -> assertTrue(l.endsWith("heightmap=ConcurrentHashMap"), l));
    }
}
