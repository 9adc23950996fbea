/*
 * Counts, per structure key, how many placements were proposed, kept and rejected while counting
 * is armed, and writes the counters as JSON into the world data directory. armer clears the
 * counters, sets the output path and turns counting on. The note methods each increment one
 * counter, creating the structure's Compteurs on first use, and do nothing while disarmed. ecrire
 * writes the current values, and desarmer turns counting off and drops the path and the counters.
 */
package dev.melvoza.lrmsdf;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Les stats de LRM Structure Distance Fix
 */
public class Stats {

    /**
     * Each counter is a separate AtomicLong, so ecrire reads them one by one and does not get a
     * single snapshot across them.
     */
    public static class Compteurs {
        //Combien de positions ont ete proposees
        public final AtomicLong proposes = new AtomicLong();
        //Combien en a-t-on garde
        public final AtomicLong gardes = new AtomicLong();
        //Part des gardes qui etaient un placement deja connu
        public final AtomicLong revisites = new AtomicLong();

        //Causes de rejet. La somme des trois suivantes doit egaler proposes-gardes.
        public final AtomicLong rejetDistance = new AtomicLong();
        public final AtomicLong rejetMemeType = new AtomicLong();
        public final AtomicLong rejetVoisine = new AtomicLong();
        //Rejet d'une revisite, compte a part (hors controle de coherence)
        public final AtomicLong rejetRevisite = new AtomicLong();
    }

    private static final ConcurrentHashMap<String, Compteurs> PAR_STRUCTURE = new ConcurrentHashMap<>();

    /**
     * Volatile so that hook threads see armer and desarmer without locking.
     */
    private static volatile boolean actif = false;
    private static volatile Path chemin = null;

    /**
     * Clearing first keeps counts from an earlier world out of this one. Example: worldDataDir
     * /w/data gives /w/data/lrm-sdf-stats.json.
     */
    public static void armer(Path worldDataDir) {
        PAR_STRUCTURE.clear();
        chemin = worldDataDir.resolve("lrm-sdf-stats.json");
        actif = true;
    }

    public static void desarmer() {
        // Cleared first so that later note calls stop adding entries before the map is emptied.
        actif = false;
        chemin = null;
        PAR_STRUCTURE.clear();
    }

    public static boolean estActif() {
        return actif;
    }

    private static Compteurs de(String structure) {
        // computeIfAbsent creates at most one Compteurs per key; a null key throws
        // NullPointerException in ConcurrentHashMap.
        return PAR_STRUCTURE.computeIfAbsent(structure, c -> new Compteurs());
    }

    public static void notePropose(String structure) {
        if (actif) de(structure).proposes.incrementAndGet();
    }

    public static void noteGarde(String structure) {
        if (actif) de(structure).gardes.incrementAndGet();
    }

    public static void noteRevisite(String structure) {
        if (actif) de(structure).revisites.incrementAndGet();
    }

    public static void noteRejetDistance(String structure) {
        if (actif) de(structure).rejetDistance.incrementAndGet();
    }

    public static void noteRejetMemeType(String structure) {
        if (actif) de(structure).rejetMemeType.incrementAndGet();
    }

    public static void noteRejetVoisine(String structure) {
        if (actif) de(structure).rejetVoisine.incrementAndGet();
    }

    public static void noteRejetRevisite(String structure) {
        if (actif) de(structure).rejetRevisite.incrementAndGet();
    }

    /**
     * Ecrit les compteurs par structure dans le fichier de stats, si actif.
     */
    public static void ecrire() {
        // Local copy, so a concurrent desarmer cannot null the path between the check and the
        // write.
        final Path p = chemin;
        if (!actif || p == null) return;

        final JsonObject root = new JsonObject();

        final JsonObject parStructure = new JsonObject();
        for (final var e : PAR_STRUCTURE.entrySet()) {
            final Compteurs c = e.getValue();
            final long prop = c.proposes.get();
            final long gard = c.gardes.get();
            final long rd = c.rejetDistance.get();
            final long rm = c.rejetMemeType.get();
            final long rv = c.rejetVoisine.get();

            final JsonObject o = new JsonObject();
            o.addProperty("proposes", prop);
            o.addProperty("gardes", gard);
            o.addProperty("revisites", c.revisites.get());
            // New placements are kept minus revisits, e.g. 10 kept with 3 revisits gives 7.
            o.addProperty("poses_neuves", gard - c.revisites.get());
            o.addProperty("rejet_distance", rd);
            o.addProperty("rejet_meme_type", rm);
            o.addProperty("rejet_voisine", rv);
            o.addProperty("rejet_revisite", c.rejetRevisite.get());
            // rejetRevisite is left out of this check. Example: proposed 20, kept 12, distance 5,
            // same type 2, neighbour 1 gives true. A write during concurrent counting can show
            // false for a moment.
            o.addProperty("coherent", gard + rd + rm + rv == prop);

            parStructure.add(e.getKey(), o);
        }

        root.add("parStructure", parStructure);

        try {
            Files.createDirectories(p.getParent());
            // Default options create the file or truncate it, so each call replaces the previous
            // contents.
            Files.write(p, root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // Only IOException is caught here; a write failure is logged and counting goes on.
            LrmStructureDistanceFix.LOGGER.error("[lrmsdf] cannot write stats ({}): {}", p, ex.toString());
        }
    }
}
