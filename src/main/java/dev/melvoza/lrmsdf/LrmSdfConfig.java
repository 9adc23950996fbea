package dev.melvoza.lrmsdf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Static configuration shared by the whole mod. load() fills it from the JSON file and then
 * rewrites that file, unless it fails to parse. Keys that are absent leave the current value in
 * place unless noted otherwise.
 */
public class LrmSdfConfig {

    private static boolean logging = false;
    /**
     * Detailed trace of the structures that are KEPT (other dimension / other
     * layer). Very verbose, reserved for debugging; off by default.
     */
    private static boolean logGardes = false;
    /**
     * Statistics active (key {@code stats}, old name {@code statistiques} still read).
     * Off by default.
     */
    private static boolean statistiques = false;
    /**
     * BetterEnd biome buildings to block, read from `blockedEndBuildings`. load() clears this set
     * and refills it, and its getter hands out this same live set.
     */
    private static final Set<String> batimentsEndBloques = new LinkedHashSet<>();
    /**
     * Per-structure TERRAIN MARGIN: structure id mapped to a number of blocks
     * (0..2048). Entries outside that range or not integers are ignored at load.
     *
     * <p>Empty by default.
     */
    private static final Map<String, Integer> margesDeTerrain = new LinkedHashMap<>();
    /**
     * BetterEnd terrain pieces: ignore void clouds. Off by default.
     */
    private static boolean betterEndSolSansNuage = false;
    /**
     * BetterEnd mountain tolerance, in blocks, 1..256. Default: {@code 4}.
     */
    private static int betterEndToleranceMontagne = 4;
    /**
     * BetterEnd lake tolerance, in blocks, 1..256. Default: {@code 8}.
     */
    private static int betterEndToleranceLac = 8;
    /**
     * BetterEnd structures allowed to start without ground. Empty by default:
     * the key {@code betterEndGroundlessStructures} is written empty.
     */
    private static final Set<String> betterEndSansSol = new LinkedHashSet<>();
    /**
     * Keep-awake of the pregeneration. Off by default; the absent key keeps it off.
     */
    private static boolean pregenKeepAwake = false;
    /**
     * Insertion-ordered. Re-putting a built-in id keeps its first position, so save writes the
     * three built-ins first and then the file's other ids in the order they were read.
     */
    private static final Map<String, DimensionConfig> dimensions = new LinkedHashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Filtering data per dimension.
     */
    public static class DimensionConfig {
        public final boolean enabled;
        public final int minimumDistance;
        public final int minimumSameDistance;
        /**
         * The set is stored as passed, without a copy.
         */
        public final Set<String> excludeStructures;
        /**
         * Boundaries of contiguous Y bands (at least 2, strictly increasing).
         * Empty = no band grouping, {@code minimumDistance} applies as it is.
         */
        public final int[] bandes;
        /**
         * Layers that do not take part in the band grouping.
         * <p>Ignored if {@link #bandes} is empty.
         */
        public final Set<String> couchesHorsVoisinage;

        /**
         * Three-parameter constructor for programmatic configuration. The "same
         * type" distance is absent = inactive rule.
         */
        public DimensionConfig(boolean enabled, int minimumDistance, Set<String> excludeStructures) {
            // A same-type distance of 0 makes the same-type rule inactive.
            this(enabled, minimumDistance, 0, excludeStructures);
        }

        public DimensionConfig(boolean enabled, int minimumDistance, int minimumSameDistance,
                               Set<String> excludeStructures) {
            this(enabled, minimumDistance, minimumSameDistance, excludeStructures,
                 new int[0], new LinkedHashSet<>());
        }

        public DimensionConfig(boolean enabled, int minimumDistance, int minimumSameDistance,
                               Set<String> excludeStructures, int[] bandes,
                               Set<String> couchesHorsVoisinage) {
            this.enabled = enabled;
            // 0 (or negative) = rule inactive. Anything else is clamped to [16, 2048]
            // (same type: [16, 16384]).
            this.minimumDistance = minimumDistance <= 0 ? 0 : Math.max(16, Math.min(2048, minimumDistance));
            this.minimumSameDistance = minimumSameDistance <= 0 ? 0 : Math.max(16, Math.min(16384, minimumSameDistance));
            this.excludeStructures = excludeStructures;
            // A null bands array becomes empty. couchesHorsVoisinage is not null-checked, and
            // participeVoisinage calls contains on it whenever there are at least 2 boundaries.
            this.bandes = bandes == null ? new int[0] : bandes;
            this.couchesHorsVoisinage = couchesHorsVoisinage;
        }

        /**
         * Band of {@code y} (index in {@link #bandes}), or {@code -1} if
         * the dimension has no grouping or if {@code y} is outside of it.
         */
        public int bandeDe(int y) {
            // Bands are half-open: lower boundary inclusive, upper exclusive. With {-64, 0, 320},
            // y=-64 gives 0, y=0 gives 1, and y=320 gives -1. With fewer than 2 boundaries the
            // loop never runs. This method does not check ordering; only load does.
            for (int i = 0; i + 1 < bandes.length; i++) {
                if (y >= bandes[i] && y < bandes[i + 1]) return i;
            }
            return -1;
        }

        /**
         * Does this layer take part in the band grouping of the dimension?
         */
        public boolean participeVoisinage(String couche) {
            return bandes.length >= 2 && !couchesHorsVoisinage.contains(couche);
        }
    }

    /**
     * Default for Overworld: no exclusions.
     */
    private static Set<String> defaultOverworldExclude() {
        return new LinkedHashSet<>();
    }

    /**
     * Loads or creates the config file.
     */
    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("lrm-structure-distance-fix.json");

        // A reload drops every dimension that is no longer in the file. logging, logKeptStructures
        // and stats are not reset here, so an absent key keeps its previous value.
        dimensions.clear();

        // Always create default entries for all built-in dimensions BEFORE parsing file.
        // This ensures that lookups will always find something, even if parsing fails or dimensions object is missing.
        dimensions.put("minecraft:overworld", new DimensionConfig(false, 0, 0, new LinkedHashSet<>()));
        dimensions.put("minecraft:the_nether", new DimensionConfig(false, 0, 0, new LinkedHashSet<>()));
        dimensions.put("minecraft:the_end", new DimensionConfig(false, 0, 0, new LinkedHashSet<>()));

        // With no file, nothing is parsed and save creates the file from the defaults.
        // A file that fails to parse is left as it is, so the user's settings in it are kept.
        boolean illisible = false;
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                // An empty file gives a null root. The root.has call below then throws, and the
                // outer catch handles it.
                JsonObject root = GSON.fromJson(json, JsonObject.class);
                if (root.has("logging")) {
                    logging = root.get("logging").getAsBoolean();
                }
                if (root.has("logKeptStructures")) {
                    logGardes = root.get("logKeptStructures").getAsBoolean();
                }
                // `stats` wins when both names are present.
                if (root.has("stats")) {
                    statistiques = root.get("stats").getAsBoolean();
                } else if (root.has("statistiques")) {
                    statistiques = root.get("statistiques").getAsBoolean();
                }
                // Optional list: absent key = empty set = no BetterEnd building
                // blocked. Cleared and re-read at every load.
                batimentsEndBloques.clear();
                // An array element that is an object or an array makes getAsString throw. That
                // aborts the whole parse through the outer catch.
                batimentsEndBloques.addAll(parseStringSet(root, "blockedEndBuildings"));
                if (!batimentsEndBloques.isEmpty()) {
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] {} BetterEnd biome building(s) will be blocked: {}",
                        batimentsEndBloques.size(), batimentsEndBloques);
                }

                // Optional map: an entry is only kept if it is an integer in 0..2048,
                // anything else is ignored with a warning.
                margesDeTerrain.clear();
                if (root.has("terrainMargins") && root.get("terrainMargins").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("terrainMargins").entrySet()) {
                        try {
                            // Each entry has its own catch, so one bad margin is skipped without
                            // affecting the others.
                            int marge = e.getValue().getAsInt();
                            if (marge < 0 || marge > 2048) {
                                LrmStructureDistanceFix.LOGGER.warn(
                                    "[lrmsdf] terrainMargins: {} = {} is outside 0..2048, entry ignored",
                                    e.getKey(), marge);
                                continue;
                            }
                            margesDeTerrain.put(e.getKey(), marge);
                        } catch (RuntimeException ex) {
                            LrmStructureDistanceFix.LOGGER.warn(
                                "[lrmsdf] terrainMargins: {} = {} is not an integer, entry ignored",
                                e.getKey(), e.getValue());
                        }
                    }
                }
                if (!margesDeTerrain.isEmpty()) {
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] {} structure(s) with a terrain margin: {}",
                        margesDeTerrain.size(), margesDeTerrain);
                }

                // BetterEnd keys: the new name is read, the old French name is still
                // accepted when only it is present. Save writes the new names only.
                String cleNuage = cleLue(root, "betterEndIgnoreVoidClouds", "betterEndSolSansNuage");
                // An absent key means false, even on reload.
                betterEndSolSansNuage = root.has(cleNuage) && root.get(cleNuage).getAsBoolean();
                betterEndToleranceMontagne = lireEntier(root, cleLue(root, "betterEndMountainTolerance",
                        "betterEndToleranceMontagne"), 4, 1, 256);
                betterEndToleranceLac = lireEntier(root, cleLue(root, "betterEndLakeTolerance",
                        "betterEndToleranceLac"), 8, 1, 256);
                betterEndSansSol.clear();
                betterEndSansSol.addAll(parseStringSet(root, cleLue(root,
                        "betterEndGroundlessStructures", "betterEndSansSol")));
                if (!betterEndSansSol.isEmpty()) {
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] BetterEnd structures allowed to start without ground ({}): {}",
                        betterEndSansSol.size(), betterEndSansSol);
                }
                // This only logs when something differs from the defaults (false, 4, 8).
                if (betterEndSolSansNuage || betterEndToleranceMontagne != 4
                        || betterEndToleranceLac != 8) {
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] BetterEnd terrain pieces: ignore void clouds {}, "
                            + "mountain tolerance {}, lake tolerance {}",
                        betterEndSolSansNuage, betterEndToleranceMontagne,
                        betterEndToleranceLac);
                }
                // Absent key: keep-awake stays off.
                pregenKeepAwake = root.has("pregenKeepAwake") && root.get("pregenKeepAwake").getAsBoolean();

                // Filtering Data per dimension: only parse, the disabled default entries already exist
                if (root != null && root.has("dimensions") && root.get("dimensions").isJsonObject()) {
                    JsonObject dims = root.getAsJsonObject("dimensions");
                    for (Map.Entry<String, JsonElement> entry : dims.entrySet()) {
                        try {
                            String dimId = entry.getKey();
                            // A non-object value is skipped silently, and any built-in default for
                            // that id stays.
                            if (!entry.getValue().isJsonObject()) continue;
                            JsonObject dimObj = entry.getValue().getAsJsonObject();

                            boolean enabled = dimObj.has("enabled") && dimObj.get("enabled").getAsBoolean();
                            // Raw values are stored here. The DimensionConfig constructor clamps
                            // them.
                            int minDist = dimObj.has("minimumDistance") ? dimObj.get("minimumDistance").getAsInt() : 0;
                            int minSame = dimObj.has("minimumSameDistance") ? dimObj.get("minimumSameDistance").getAsInt() : 0;

                            Set<String> exclude = parseStringSet(dimObj, "excludeStructures");

                            int[] bandes = new int[0];
                            Set<String> horsVoisinage = new LinkedHashSet<>();
                            // `bands`, with the old name `bandes` still read.
                            String cleBandes = cleLue(dimObj, "bands", "bandes");
                            if (dimObj.has(cleBandes) && dimObj.get(cleBandes).isJsonArray()) {
                                JsonArray arr = dimObj.getAsJsonArray(cleBandes);
                                int[] lues = new int[arr.size()];
                                boolean croissant = true;
                                for (int i = 0; i < arr.size(); i++) {
                                    // A non-numeric boundary throws. The per-dimension catch then
                                    // keeps the previous entry for this id: the built-in default,
                                    // or nothing for other ids.
                                    lues[i] = arr.get(i).getAsInt();
                                    // Equal neighbours count as not increasing. [-64, 0, 0]
                                    // disables grouping, while [-64, 320] gives one band.
                                    if (i > 0 && lues[i] <= lues[i - 1]) croissant = false;
                                }
                                // An empty array is ignored without a warning. A single value or
                                // an unordered list warns and turns grouping off.
                                if (lues.length >= 2 && croissant) {
                                    bandes = lues;
                                } else if (lues.length > 0) {
                                    LrmStructureDistanceFix.LOGGER.warn(
                                        "[lrmsdf] {}: `bands` needs at least 2 STRICTLY increasing "
                                            + "boundaries, read {} value(s) -> band grouping OFF for this dimension",
                                        dimId, lues.length);
                                }
                            }
                            // Read even when bands are off. save only writes this list when there
                            // are at least 2 boundaries, so otherwise it is lost on rewrite.
                            horsVoisinage = parseStringSet(dimObj,
                                    cleLue(dimObj, "layersOutsideBands", "couchesHorsVoisinage"));

                            // The entry is built completely before being put, so a failure earlier
                            // in this block never leaves a half-parsed dimension.
                            dimensions.put(dimId, new DimensionConfig(enabled, minDist, minSame, exclude, bandes, horsVoisinage));
                            if (bandes.length >= 2) {
                                StringBuilder sb = new StringBuilder();
                                // Shows consecutive pairs. [-64, 0, 320] prints "-64..0, 0..320"
                                // as 2 bands. The distances logged are the unclamped values as
                                // read.
                                for (int i = 0; i + 1 < bandes.length; i++) {
                                    sb.append(i > 0 ? ", " : "").append(bandes[i]).append("..").append(bandes[i + 1]);
                                }
                                LrmStructureDistanceFix.LOGGER.info(
                                    "[lrmsdf] {}: {} band(s) [{}], NEIGHBOURING bands count as ONE layer "
                                        + "(flat distance {}, same type {}), layers outside the grouping {}",
                                    dimId, bandes.length - 1, sb, minDist, minSame, horsVoisinage);
                            }
                        } catch (Exception e) {
                            // The built-in default, or absence for other ids, stays in place for
                            // this dimension.
                            illisible = true;
                            LrmStructureDistanceFix.LOGGER.warn("[lrmsdf] Failed to parse dimension {}, using default", entry.getKey());
                        }
                    }
                }

            } catch (Exception e) {
                // Fields read before the failure keep their new values, and the rest keep their
                // previous ones. Only an empty file is still rewritten from that state.
                illisible = configPath.toFile().length() > 0;
                LrmStructureDistanceFix.LOGGER.error("[lrmsdf] Failed to load config, using defaults", e);
            }
        }

        // Saves the config unless it failed to parse: rewrites the file with the values read and
        // defaults for the rest, under the current key names.
        if (!illisible) save(configPath);
    }

    /**
     * The name under which a key is read: its new name if it is present, its
     * old name if only that one is present.
     */
    private static String cleLue(JsonObject obj, String cle, String ancienne) {
        // When both names are present, the new one wins and the old one is ignored.
        return !obj.has(cle) && obj.has(ancienne) ? ancienne : cle;
    }

    /**
     * An integer read with its default and its range. A value that is not an
     * integer, or outside of {@code [min, max]}, keeps the default with a warning.
     */
    private static int lireEntier(JsonObject obj, String cle, int defaut, int min, int max) {
        // An absent key returns the default without any warning.
        if (!obj.has(cle)) return defaut;
        try {
            int v = obj.get(cle).getAsInt();
            if (v < min || v > max) {
                LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] {} = {} is outside {}..{}, default {} kept", cle, v, min, max, defaut);
                return defaut;
            }
            return v;
        } catch (RuntimeException e) {
            LrmStructureDistanceFix.LOGGER.warn(
                "[lrmsdf] {} = {} is not an integer, default {} kept", cle, obj.get(cle), defaut);
            return defaut;
        }
    }

    /**
     * An absent key or a non-array value gives an empty set. Duplicates collapse, and first-seen
     * order is kept.
     */
    private static Set<String> parseStringSet(JsonObject obj, String key) {
        Set<String> set = new LinkedHashSet<>();
        if (obj.has(key) && obj.get(key).isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray(key)) {
                set.add(el.getAsString());
            }
        }
        return set;
    }

    /**
     * Saves the config to file.
     */
    private static void save(Path configPath) {
        // Only current key names are written, so old names disappear from the file after the first
        // load.
        JsonObject root = new JsonObject();
        root.addProperty("logging", logging);
        root.addProperty("logKeptStructures", logGardes);
        root.addProperty("stats", statistiques);
        JsonArray batArr = new JsonArray();
        for (String s : batimentsEndBloques) batArr.add(s);
        root.add("blockedEndBuildings", batArr);
        JsonObject margesObj = new JsonObject();
        for (Map.Entry<String, Integer> e : margesDeTerrain.entrySet()) {
            margesObj.addProperty(e.getKey(), e.getValue());
        }
        root.add("terrainMargins", margesObj);
        root.addProperty("betterEndIgnoreVoidClouds", betterEndSolSansNuage);
        root.addProperty("betterEndMountainTolerance", betterEndToleranceMontagne);
        root.addProperty("betterEndLakeTolerance", betterEndToleranceLac);
        JsonArray sansSolArr = new JsonArray();
        for (String id : betterEndSansSol) sansSolArr.add(id);
        root.add("betterEndGroundlessStructures", sansSolArr);
        root.addProperty("pregenKeepAwake", pregenKeepAwake);

        JsonObject dimsObj = new JsonObject();
        for (Map.Entry<String, DimensionConfig> entry : dimensions.entrySet()) {
            JsonObject dimObj = new JsonObject();
            DimensionConfig cfg = entry.getValue();
            dimObj.addProperty("enabled", cfg.enabled);
            dimObj.addProperty("minimumDistance", cfg.minimumDistance);
            // Clamped values are written back. A configured 10 appears as 16 in the rewritten
            // file.
            dimObj.addProperty("minimumSameDistance", cfg.minimumSameDistance);

            JsonArray exArr = new JsonArray();
            for (String s : cfg.excludeStructures) exArr.add(s);
            dimObj.add("excludeStructures", exArr);

            // Without at least 2 boundaries, both `bands` and `layersOutsideBands` are left out.
            if (cfg.bandes.length >= 2) {
                JsonArray bandesArr = new JsonArray();
                for (int b : cfg.bandes) bandesArr.add(b);
                dimObj.add("bands", bandesArr);
                JsonArray horsArr = new JsonArray();
                for (String s : cfg.couchesHorsVoisinage) horsArr.add(s);
                dimObj.add("layersOutsideBands", horsArr);
            }

            dimsObj.add(entry.getKey(), dimObj);
        }
        root.add("dimensions", dimsObj);

        try {
            // A failed write is only logged. The values already loaded remain in effect.
            Files.writeString(configPath, GSON.toJson(root));
        } catch (IOException e) {
            LrmStructureDistanceFix.LOGGER.error("[lrmsdf] Failed to save config", e);
        }
    }

    // --- Getters ---

    public static DimensionConfig getDimensionConfig(String dimensionId) {
        // Null for an unknown id, and for any id before load(). After load() the three built-ins
        // are always present.
        return dimensions.get(dimensionId);
    }

    public static boolean isLogging() {
        return logging;
    }

    /** BetterEnd biome buildings blocked via the config. */
    public static Set<String> batimentsEndBloques() {
        // Returns the live set, which the next load() clears and refills.
        return batimentsEndBloques;
    }

    /** Detailed trace of kept structures (other dimension / layer). */
    public static boolean logGardes() {
        return logGardes;
    }

    /** Ignore void clouds for the BetterEnd terrain pieces. */
    public static boolean betterEndSolSansNuage() {
        return betterEndSolSansNuage;
    }

    /** Mountain tolerance (blocks). */
    public static int betterEndToleranceMontagne() {
        return betterEndToleranceMontagne;
    }

    /** Lake tolerance (blocks). */
    public static int betterEndToleranceLac() {
        return betterEndToleranceLac;
    }

    /** Is this BetterEnd structure allowed to start without ground? */
    public static boolean betterEndSansSol(String structureId) {
        return betterEndSansSol.contains(structureId);
    }

    /** True if at least one BetterEnd structure is in the list of groundless ones. */
    public static boolean aDesStructuresSansSol() {
        return !betterEndSansSol.isEmpty();
    }

    /**
     * Is there at least one structure listed with a terrain margin?
     */
    public static boolean aDesMargesDeTerrain() {
        return !margesDeTerrain.isEmpty();
    }

    /**
     * Terrain margin of a structure in blocks, or {@code 0} if it has none.
     */
    public static int margeDeTerrain(String structureId) {
        Integer marge = margesDeTerrain.get(structureId);
        return marge == null ? 0 : marge;
    }

    /** Are the statistics active? */
    public static boolean statsActives() {
        return statistiques;
    }

    /**
     * Keep-awake of the pregeneration, as requested in the config.
     */
    public static boolean pregenKeepAwake() {
        return pregenKeepAwake;
    }
}
