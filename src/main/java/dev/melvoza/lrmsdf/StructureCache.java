package dev.melvoza.lrmsdf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-dimension cache of placed structures, used to reject placements that are too close
 * to structures already accepted.
 *
 * Each dimension key has its own spatial grid, so structures of one dimension never block
 * those of another. The cache is persisted to lrm-sdf-cache.json in the world data directory.
 */
public class StructureCache {

    /** Cell size of the spatial grid, in the same units as the cached coordinates. */
    private static final int GRID_SIZE = 512;

    /**
     * Placed structures per dimension key: packed position to structure name. Each position holds
     * one name, so a later accept at the same position replaces the earlier name.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<Long, String>> PLACED_BY_DIM = new ConcurrentHashMap<>();

    /**
     * Spatial grid per dimension key: grid cell to packed positions. Positions are appended and
     * never removed, except by load or clear.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<Long, List<Long>>> GRID_BY_DIM = new ConcurrentHashMap<>();

    // Per-name grid: dimension -> structure -> grid cell -> coordinates.
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, List<Long>>>> GRID_BY_NAME = new ConcurrentHashMap<>();

    /**
     * Band index for dimensions that define bands: plain dimension -> grid cell -> poses.
     * Each pose keeps its coordinates, band and structure name.
     */
    public record PoseBande(int x, int z, int bande, String name) {}
    /**
     * Keyed by the plain dimension (the part before '#'), so every cache key of the same dimension
     * shares one band index.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<Long, List<PoseBande>>> INDEX_BANDE = new ConcurrentHashMap<>();

    /** Height of each accepted structure, per dimension. */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<Long, Integer>> Y_BY_DIM = new ConcurrentHashMap<>();

    /**
     * Tiered decisions: dimension -> "structure@cx,cz" -> verdict, "ok" if accepted,
     * otherwise the rejection reason. Only the rejections are written to disk; accepted
     * entries are rebuilt from the placed structures on load.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> DECISIONS = new ConcurrentHashMap<>();

    /**
     * Decisions by start chunk: dimension -> "structure@sx,sz" -> verdict. Repeated checks
     * for the same start chunk are answered from here without a new distance check.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> DECISIONS_PAR_DEPART = new ConcurrentHashMap<>();

    /** Marker for an unknown start chunk coordinate. */
    public static final int DEPART_INCONNU = Integer.MIN_VALUE;
    /**
     * Key per start chunk, for example name "a" at start chunk 3,-2 gives "a@3,-2".
     */
    private static String cleDepart(String name, int sx, int sz) {
        return name + "@" + sx + "," + sz;
    }
    /**
     * Keyed by the full cache key, like DECISIONS, not by the plain dimension.
     */
    private static ConcurrentHashMap<String, String> getOrCreateDecisionsParDepart(String espace) {
        return DECISIONS_PAR_DEPART.computeIfAbsent(espace, k -> new ConcurrentHashMap<>());
    }

    /** Key of the DECISIONS map: name + centre chunk ("structure@cx,cz"). */
    private static String cleDecision(String name, int cx, int cz) {
        // For example "a@10,-4". The same format is rebuilt by load for accepted positions.
        return name + "@" + cx + "," + cz;
    }

    private static ConcurrentHashMap<String, String> getOrCreateDecisions(String dimension) {
        return DECISIONS.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>());
    }

    /** Verdict stored as "ok": the chunk accepts the name offered. */
    private static final String VERDICT_OK = "ok";
    
    /**
     * Guards each read-then-write sequence, so two concurrent checks cannot both accept positions
     * that are too close to each other.
     */
    private static final Object VERROU = new Object();
    /**
     * Stays null until load sets it; save does nothing while it is null.
     */
    private static Path savePath = null;

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Packs X and Z into one 64-bit long.
     * - X: high 32 bits (bits 32 to 63)
     * - Z: low 32 bits (bits 0 to 31)
     */
    public static long packPos(int x, int z) {
        // The mask keeps a negative z from sign-extending over the x bits. For x=1, z=-1 the
        // result is 0x00000001FFFFFFFF; without the mask the OR would give -1 and x would be lost.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int unpackX(long packed) {
        // 1. (packed >> 32): shifts the long right by 32 bits. '>>' is an arithmetic shift,
        // so a negative X keeps its sign.
        // 2. (int): the cast keeps only the low 32 bits, which is exactly where X now lies.
        return (int) (packed >> 32);
    }

    public static int unpackZ(long packed) {
        // Z already lies in bits 0-31, so the (int) cast extracts it directly.
        return (int) packed;
    }
    
    /**
     * Calculate the grid of the cell for a position of the chunk.
     * Positions are divided in contiguous blocks of GRID_SIZE x GRID_SIZE.
     */
    private static long gridCell(int x, int z) {
        // floorDiv rounds toward negative infinity: x=-1 is in cell -1 and x=-513 in cell -2.
        // Plain division would put both -511 and 511 in cell 0, making that cell twice as wide.
        int gx = Math.floorDiv(x, GRID_SIZE);
        int gz = Math.floorDiv(z, GRID_SIZE);
        return packPos(gx, gz);
    }

    private static ConcurrentHashMap<Long, String> getOrCreateDimMap(String dimension) {
        return PLACED_BY_DIM.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>());
    }

    private static ConcurrentHashMap<Long, List<Long>> getOrCreateGrid(String dimension) {
        return GRID_BY_DIM.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>());
    }

    /**
     * Registers coordinates in the spatial grid of the given dimension.
     */
    private static void addToGrid(String dimension, int x, int z) {
        long cell = gridCell(x, z);
        ConcurrentHashMap<Long, List<Long>> grid = getOrCreateGrid(dimension);
        // Entries are appended without a duplicate check.
        grid.computeIfAbsent(cell, k -> new ArrayList<>()).add(packPos(x, z));
    }

    /**
     * Whether this exact structure was already placed at this position of the dimension.
     * Respects the VERROU.
     */
    public static boolean dejaPlacee(String dimension, int cx, int cz, String name) {
        // For an unknown dimension this creates an empty map and returns false.
        synchronized (VERROU) {
            ConcurrentHashMap<Long, String> placed = getOrCreateDimMap(dimension);
            return name.equals(placed.get(packPos(cx, cz)));
        }
    }

    /**
     * Outcome of a tiered check: the conflict reason, or null when accepted, and whether
     * the verdict was already known or the same structure already stood at that position.
     */
    public record Resultat(String conflit, boolean revue) {}


    /**
     * Overload without band: height 0, band -1, start chunk unknown.
     */
    public static Resultat checkAndPutTiered(String dimension, int cx, int cz, String name, long minDistSq, long minSameSq) {
        // The dimension key doubles as the cache key; its part before '#' is used for the band
        // index.
        return checkAndPutTiered(dimension, dimensionDe(dimension), cx, 0, cz, name, minDistSq, minSameSq, -1);
    }

    /** Part of the key before '#'; without '#' the key itself is the dimension. */
    private static String dimensionDe(String espace) {
        // Only the first '#' counts, so "a#b#c" gives "a".
        int i = espace.indexOf('#');
        return i < 0 ? espace : espace.substring(0, i);
    }

    public static Resultat checkAndPutTiered(String espace, String dimension, int cx, int cy, int cz, String name, long minDistSq, long minSameSq, int bande) {
        // start chunk unknown
        return checkAndPutTiered(espace, dimension, cx, cy, cz, DEPART_INCONNU, DEPART_INCONNU, name, minDistSq, minSameSq, bande);
    }

    /**
     * Tiered decision, remembered per position and, when known, per start chunk.
     *
     * @param espace    cache key the structures are stored under
     * @param dimension plain dimension used for the band index
     * @param minSameSq squared minimum distance to the same structure; not checked if <= 0
     * @param bande     band of the structure, or -1 when the dimension has no bands
     * @param sx        start chunk X, or DEPART_INCONNU
     * @param sz        start chunk Z, or DEPART_INCONNU
     */
    public static Resultat checkAndPutTiered(String espace, String dimension, int cx, int cy, int cz, int sx, int sz, String name, long minDistSq, long minSameSq, int bande) {
        synchronized (VERROU) {
            ConcurrentHashMap<String, String> deja = getOrCreateDecisions(espace);
            String cle = cleDecision(name, cx, cz);
            // a verdict for the start chunk takes precedence over the one for the position
            boolean departConnu = sx != DEPART_INCONNU && sz != DEPART_INCONNU;
            ConcurrentHashMap<String, String> decisionsDepart = departConnu ? getOrCreateDecisionsParDepart(espace) : null;
            String cleDepart = departConnu ? cleDepart(name, sx, sz) : null;
            String verdict = departConnu ? decisionsDepart.get(cleDepart) : null;
            if (verdict == null) {
                // Fallback to the verdict stored for the centre position.
                verdict = deja.get(cle);
            }
            if (verdict != null) {
                // known verdict: answered again, marked as seen before
                if (departConnu) decisionsDepart.putIfAbsent(cleDepart, verdict);
                // A known verdict is never re-evaluated. "ok" turns into a null conflict.
                return new Resultat(VERDICT_OK.equals(verdict) ? null : verdict, true);
            }
            // Re-enters VERROU; Java monitors are reentrant, so this cannot deadlock.
            Resultat r = trancher(espace, dimension, cx, cy, cz, name, minDistSq, minSameSq, bande);
            String v = r.conflit() == null ? VERDICT_OK : r.conflit();
            // Rejections and acceptances are both kept until load or clear. A position rejected
            // once stays rejected, even if the situation around it changes later.
            deja.put(cle, v);
            if (departConnu) decisionsDepart.put(cleDepart, v);
            return r;
        }
    }

    /** Full check against the placed structures; records the structure when it fits. */
    private static Resultat trancher(String dimension, String dimensionNue, int cx, int cy, int cz, String name, long minDistSq, long minSameSq, int bande) {
        // Same cell computation as gridCell, so the scan is centred on the cell that holds cx, cz.
        int gx = Math.floorDiv(cx, GRID_SIZE);
        int gz = Math.floorDiv(cz, GRID_SIZE);

        synchronized (VERROU) {
            ConcurrentHashMap<Long, String> placed = getOrCreateDimMap(dimension);
            ConcurrentHashMap<Long, List<Long>> grid = getOrCreateGrid(dimension);
            
            // Enough cells to cover every point within sqrt(minDistSq) of any position in the
            // centre cell. With minDistSq = 1000² the radius is ceil(1000/512) = 2, so a 5x5 block
            // of cells is scanned. The minimum of 1 still scans 3x3 when minDistSq is 0, but d < 0
            // never matches.
            int rayonD = (int) Math.max(1, Math.ceil(Math.sqrt(minDistSq) / GRID_SIZE));
            // Checks against structures of any name. It returns the first match in scan order,
            // which is not necessarily the nearest one.
            String conflit = plusProcheDans(grid, placed, gx, gz, cx, cz, minDistSq, rayonD, name);
            // Reason format: "densite|name|x|z|distance".
            if (conflit != null) return new Resultat("densite|" + conflit, false);

            // same structure closer than minSameSq
            if (minSameSq > 0) {
                // Per-name grid, so only structures with this exact name are compared.
                ConcurrentHashMap<Long, List<Long>> gridNom = GRID_BY_NAME
                        .computeIfAbsent(dimension, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent(name, k -> new ConcurrentHashMap<>());
                int rayon = (int) Math.max(1, Math.ceil(Math.sqrt(minSameSq) / GRID_SIZE));
                // Reason built as "same_type|name|x|z|distance".
                String meme = plusProcheDansRayon(gridNom, gx, gz, cx, cz, minSameSq, rayon);
                if (meme != null) return new Resultat("same_type|" + name + "|" + meme, false);
            }

            // structure of a band within +/-1 closer than minDistSq
            if (bande >= 0 && minDistSq > 0) {
                int rayon = (int) Math.max(1, Math.ceil(Math.sqrt(minDistSq) / GRID_SIZE));
                // Searches the plain dimension, so neighbours placed under other cache keys of
                // that dimension also count.
                String proche = plusProcheEnBande(dimensionNue, gx, gz, cx, cz, minDistSq, rayon, bande, name);
                if (proche != null) return new Resultat("voisine|" + proche, false);
            }

            // accepted: put() returns the previous name at this position
            long pos = packPos(cx, cz);
            // revue is true only when this same name already stood at this position.
            String ancien = placed.put(pos, name);
            boolean revue = name.equals(ancien);
            addToGrid(dimension, cx, cz);
            ajouterAuNom(dimension, name, cx, cz);
            // The two-argument overload always stores height 0.
            Y_BY_DIM.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>()).put(pos, cy);
            // band index entry, only once per position
            if (bande >= 0 && !revue) {
                // Without the !revue guard, a repeated accept would add a second band entry for
                // the same position.
                ajouterEnBande(dimensionNue, cx, cz, bande, name);
            }
            return new Resultat(null, revue);
        }
    }

    /**
     * First indexed pose within +/-1 band of {@code bande} closer than minSq, or null.
     */
    private static String plusProcheEnBande(String dimension, int gx, int gz, int cx, int cz, long minSq, int rayon, int bande, String name) {
        ConcurrentHashMap<Long, List<PoseBande>> index = INDEX_BANDE.get(dimension);
        if (index == null) return null;
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                List<PoseBande> cellule = index.get(packPos(gx + dx, gz + dz));
                if (cellule == null) continue;
                for (PoseBande p : cellule) {
                    // Only bands within one step are compared: band 3 sees bands 2, 3 and 4.
                    if (Math.abs(p.bande() - bande) > 1) continue;
                    // Differences are squared in long, so a gap of 50000 (2.5e9 when squared) does
                    // not overflow.
                    long ddx = cx - p.x(), ddz = cz - p.z();
                    long d = ddx * ddx + ddz * ddz;
                    // the same structure at the same position is not a conflict
                    if (d == 0 && name.equals(p.name())) continue;
                    if (d < minSq) {
                        // '|' in names is replaced with '_' so the '|'-separated reason keeps its
                        // fields, for example "a|100|-40|b2|311". The distance is truncated to an
                        // int.
                        return p.name().replace("|", "_") + "|" + p.x() + "|" + p.z() + "|b" + p.bande() + "|" + (int) Math.sqrt(d);
                    }
                }
            }
        }
        return null;
    }

    private static void ajouterEnBande(String dimension, int x, int z, int bande, String name) {
        INDEX_BANDE.computeIfAbsent(dimension, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(gridCell(x, z), k -> new ArrayList<>())
                .add(new PoseBande(x, z, bande, name));
    }

    private static String plusProcheDans(ConcurrentHashMap<Long, List<Long>> grid, ConcurrentHashMap<Long, String> placed, int gx, int gz, int cx, int cz, long minSq, int rayon, String name) {
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                List<Long> cellule = grid.get(packPos(gx + dx, gz + dz));
                if (cellule == null) continue;
                for (Long packed : cellule) {
                    long d = distSq(cx, cz, packed);
                    // the same structure at the same position is not a conflict
                    String n0 = placed.get(packed);
                    if (d == 0 && name.equals(n0)) continue;
                    if (d < minSq) {
                        // "?" when the grid holds a position that has no name in placed.
                        String n = (n0 == null ? "?" : n0).replace("|", "_");
                        return n + "|" + unpackX(packed) + "|" + unpackZ(packed) + "|" + (int) Math.sqrt(d);
                    }
                }
            }
        }
        return null;
    }

    private static String plusProcheDansRayon(ConcurrentHashMap<Long, List<Long>> grid, int gx, int gz, int cx, int cz, long minSq, int rayon) {
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                List<Long> cellule = grid.get(packPos(gx + dx, gz + dz));
                if (cellule == null) continue;
                for (Long packed : cellule) {
                    long d = distSq(cx, cz, packed);
                    // This grid holds only one name, so a hit at distance 0 is the structure
                    // itself.
                    if (d == 0) continue;
                    if (d < minSq) return unpackX(packed) + "|" + unpackZ(packed) + "|" + (int) Math.sqrt(d);
                }
            }
        }
        return null;
    }

    /**
     * Squares are computed in long so large gaps do not overflow int.
     */
    private static long distSq(int cx, int cz, long packed) {
        long ddx = cx - unpackX(packed);
        long ddz = cz - unpackZ(packed);
        return ddx * ddx + ddz * ddz;
    }

    private static void ajouterAuNom(String dimension, String name, int x, int z) {
        GRID_BY_NAME
                .computeIfAbsent(dimension, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(name, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(gridCell(x, z), k -> new ArrayList<>())
                .add(packPos(x, z));
    }

    /* -------------------------------------------------------------------------- */
    /*                                 PERSISTENCE                                */
    /* -------------------------------------------------------------------------- */

    public static void load(Path worldDataDir) {
        // Load replaces all state, so any structures in memory from a previous world are dropped.
        PLACED_BY_DIM.clear();
        GRID_BY_DIM.clear();
        GRID_BY_NAME.clear();
        DECISIONS.clear();
        DECISIONS_PAR_DEPART.clear();
        INDEX_BANDE.clear();
        Y_BY_DIM.clear();
        // Set before reading, so save works even when the file is missing or cannot be read.
        savePath = worldDataDir.resolve("lrm-sdf-cache.json");

        if (Files.exists(savePath)) {
            try {
                String json = Files.readString(savePath);
                // Gson returns null for an empty file; the null check below treats that as
                // "nothing to load".
                JsonObject root = GSON.fromJson(json, JsonObject.class);
                if (root != null && root.has("dimensions") && root.get("dimensions").isJsonObject()) {
                    JsonObject dims = root.getAsJsonObject("dimensions");
                    int total = 0;
                    for (Map.Entry<String, JsonElement> dimEntry : dims.entrySet()) {
                        String dim = dimEntry.getKey();
                        if (!dimEntry.getValue().isJsonArray()) continue;
                        ConcurrentHashMap<Long, String> dimMap = getOrCreateDimMap(dim);
                        for (JsonElement el : dimEntry.getValue().getAsJsonArray()) {
                            if (!el.isJsonObject()) continue;
                            JsonObject obj = el.getAsJsonObject();
                            // Objects missing x, z or name are skipped. Bad values throw and are
                            // dropped by the catch below.
                            if (obj.has("x") && obj.has("z") && obj.has("name")) {
                                try {
                                    int x = obj.get("x").getAsInt();
                                    int z = obj.get("z").getAsInt();
                                    String sName = obj.get("name").getAsString();
                                    dimMap.put(packPos(x, z), sName);
                                    addToGrid(dim, x, z);
                                    ajouterAuNom(dim, sName, x, z);
                                    if (obj.has("y")) {
                                        int y = obj.get("y").getAsInt();
                                        Y_BY_DIM.computeIfAbsent(dim, k -> new ConcurrentHashMap<>()).put(packPos(x, z), y);
                                        // rebuild the band index from the stored height
                                        String dimNue = dimensionDe(dim);
                                        // The band is not stored; it is recomputed from the
                                        // current config and the stored height. Entries without
                                        // "y" get no band entry.
                                        LrmSdfConfig.DimensionConfig cfg = LrmSdfConfig.getDimensionConfig(dimNue);
                                        if (cfg != null && cfg.participeVoisinage(CoucheTable.coucheDe(sName))) {
                                            int b = cfg.bandeDe(y);
                                            if (b >= 0) ajouterEnBande(dimNue, x, z, b, sName);
                                        }
                                    }
                                    // a placed structure counts as an accepted decision
                                    getOrCreateDecisions(dim).put(cleDecision(sName, x, z), VERDICT_OK);
                                    // Counts every structure entry loaded, summed over all
                                    // dimension keys.
                                    total++;
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // rejections are stored apart; accepted ones come from "dimensions"
                    int rejets = 0;
                    if (root.has("rejets") && root.get("rejets").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> dimEntry : root.getAsJsonObject("rejets").entrySet()) {
                            if (!dimEntry.getValue().isJsonObject()) continue;
                            ConcurrentHashMap<String, String> journal = getOrCreateDecisions(dimEntry.getKey());
                            for (Map.Entry<String, JsonElement> d : dimEntry.getValue().getAsJsonObject().entrySet()) {
                                try {
                                    // getAsString throws on a non-primitive value, and that single
                                    // entry is skipped.
                                    journal.put(d.getKey(), d.getValue().getAsString());
                                    rejets++;
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // verdicts per start chunk
                    int departs = 0;
                    if (root.has("departs") && root.get("departs").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> dimEntry : root.getAsJsonObject("departs").entrySet()) {
                            if (!dimEntry.getValue().isJsonObject()) continue;
                            ConcurrentHashMap<String, String> journal = getOrCreateDecisionsParDepart(dimEntry.getKey());
                            for (Map.Entry<String, JsonElement> d : dimEntry.getValue().getAsJsonObject().entrySet()) {
                                try {
                                    journal.put(d.getKey(), d.getValue().getAsString());
                                    departs++;
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    LrmStructureDistanceFix.LOGGER.info("[lrmsdf] Cache loaded: {} structures across {} dimensions, {} remembered rejection(s), {} start chunk decision(s)", total, PLACED_BY_DIM.size(), rejets, departs);
                } else if (root != null && root.has("structures") && root.get("structures").isJsonArray()) {
                    // old cache without dimensions: nothing is loaded from it
                    LrmStructureDistanceFix.LOGGER.info("[lrmsdf] Migrating legacy cache (discarding cross-dimension data)");
                }
            } catch (Exception e) {
                LrmStructureDistanceFix.LOGGER.error("[lrmsdf] Failed to load cache, starting fresh", e);
                PLACED_BY_DIM.clear();
                GRID_BY_DIM.clear();
                GRID_BY_NAME.clear();
            }
        } else {
            LrmStructureDistanceFix.LOGGER.info("[lrmsdf] No cache file found, starting fresh");
        }
    }

    public static void save() {
        // Local copy so that a concurrent clear cannot null the path between the check and the
        // write.
        Path cible = savePath;
        if (cible == null) return;

        Map<String, Map<Long, String>> copie = new HashMap<>();
        Map<String, Map<Long, Integer>> copieY = new HashMap<>();
        Map<String, Map<String, String>> copieRejets = new HashMap<>();
        Map<String, Map<String, String>> copieDeparts = new HashMap<>();
        // Snapshot taken under VERROU. The JSON is then built and written outside the lock, so
        // disk I/O does not block checks.
        synchronized (VERROU) {
            for (Map.Entry<String, ConcurrentHashMap<Long, String>> e : PLACED_BY_DIM.entrySet()) {
                copie.put(e.getKey(), new HashMap<>(e.getValue()));
            }
            for (Map.Entry<String, ConcurrentHashMap<Long, Integer>> e : Y_BY_DIM.entrySet()) {
                copieY.put(e.getKey(), new HashMap<>(e.getValue()));
            }
            // rejections only: the "ok" ones are rebuilt from the placed structures
            for (Map.Entry<String, ConcurrentHashMap<String, String>> e : DECISIONS.entrySet()) {
                Map<String, String> rejetsSeuls = new HashMap<>();
                for (Map.Entry<String, String> d : e.getValue().entrySet()) {
                    if (!VERDICT_OK.equals(d.getValue())) rejetsSeuls.put(d.getKey(), d.getValue());
                }
                if (!rejetsSeuls.isEmpty()) copieRejets.put(e.getKey(), rejetsSeuls);
            }
            // all start chunk verdicts, accepted ones included
            for (Map.Entry<String, ConcurrentHashMap<String, String>> e : DECISIONS_PAR_DEPART.entrySet()) {
                copieDeparts.put(e.getKey(), new HashMap<>(e.getValue()));
            }
        }

        JsonObject root = new JsonObject();
        JsonObject dims = new JsonObject();
        for (Map.Entry<String, Map<Long, String>> dimEntry : copie.entrySet()) {
            JsonArray arr = new JsonArray();
            Map<Long, Integer> ys = copieY.get(dimEntry.getKey());
            for (Map.Entry<Long, String> entry : dimEntry.getValue().entrySet()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("x", unpackX(entry.getKey()));
                obj.addProperty("z", unpackZ(entry.getKey()));
                obj.addProperty("name", entry.getValue());
                // Height may be missing for a position; "y" is then left out, and load will not
                // rebuild a band entry for it.
                Integer y = ys == null ? null : ys.get(entry.getKey());
                if (y != null) obj.addProperty("y", y);
                arr.add(obj);
            }
            dims.add(dimEntry.getKey(), arr);
        }
        root.add("dimensions", dims);

        JsonObject rejets = new JsonObject();
        for (Map.Entry<String, Map<String, String>> dimEntry : copieRejets.entrySet()) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, String> e : dimEntry.getValue().entrySet()) {
                obj.addProperty(e.getKey(), e.getValue());
            }
            rejets.add(dimEntry.getKey(), obj);
        }
        root.add("rejets", rejets);

        JsonObject departs = new JsonObject();
        for (Map.Entry<String, Map<String, String>> dimEntry : copieDeparts.entrySet()) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, String> e : dimEntry.getValue().entrySet()) {
                obj.addProperty(e.getKey(), e.getValue());
            }
            departs.add(dimEntry.getKey(), obj);
        }
        root.add("departs", departs);

        try {
            Files.createDirectories(cible.getParent());
            // Rewrites the whole file on every save.
            Files.writeString(cible, GSON.toJson(root));
        } catch (IOException e) {
            LrmStructureDistanceFix.LOGGER.error("[lrmsdf] Failed to save cache", e);
        }
    }

    /**
     * Clears all cached state and forgets the save path.
     */
    public static void clear() {
        PLACED_BY_DIM.clear();
        GRID_BY_DIM.clear();
        GRID_BY_NAME.clear();
        DECISIONS.clear();
        DECISIONS_PAR_DEPART.clear();
        INDEX_BANDE.clear();
        Y_BY_DIM.clear();
        // With the path cleared, save does nothing until the next load.
        savePath = null;
    }

    /**
     * Counts positions over every dimension key. It reads without VERROU.
     */
    public static int size() {
        int total = 0;
        for (ConcurrentHashMap<Long, String> dimMap : PLACED_BY_DIM.values()) {
            total += dimMap.size();
        }
        return total;
    }
}
