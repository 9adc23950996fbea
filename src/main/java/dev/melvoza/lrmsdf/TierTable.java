package dev.melvoza.lrmsdf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Rarity tiers per structure, read from config/lrm-structure-tiers.json:
 * a tier for each structure and, optionally, a minimum distance between two
 * structures of the same type for each tier.
 *
 * Without the file every structure gets the default tier.
 */
public class TierTable {

    /** structure -> tier. */
    private static final Map<String, Integer> TIER = new HashMap<>();

    /** Minimum distance between two structures of the same type, by tier. */
    private static final Map<Integer, Integer> DISTANCE_MEME = new HashMap<>();

    /**
     * Tier used for structures that are not in the table, and for every structure when the file is
     * missing or unreadable.
     */
    private static final int TIER_DEFAUT = 3;

    public static void load(Path configDir) {
        // Cleared first, so a reload drops tiers that were removed from the file.
        TIER.clear();
        DISTANCE_MEME.clear();
        Path p = configDir.resolve("lrm-structure-tiers.json");
        if (!Files.exists(p)) {
            LrmStructureDistanceFix.LOGGER.warn("[lrmsdf] {} missing: every structure will use tier {}, so NO rarity hierarchy at all.", p.getFileName(), TIER_DEFAUT);
            return;
        }
        try {
            String txt = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(txt).getAsJsonObject();
            // Either key name is accepted. getAsJsonObject gives null when the key is absent,
            // which the check below handles.
            JsonObject ts = o.has("tierByStructure") ? o.getAsJsonObject("tierByStructure")
                          : o.getAsJsonObject("tierParStructure");
            if (ts != null) {
                for (Map.Entry<String, JsonElement> e : ts.entrySet())
                    TIER.put(e.getKey(), e.getValue().getAsInt());
            }
            JsonObject ds = o.has("sameDistanceByTier") ? o.getAsJsonObject("sameDistanceByTier") : null;
            if (ds != null) {
                for (Map.Entry<String, JsonElement> e : ds.entrySet())
                    DISTANCE_MEME.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
            }
            LrmStructureDistanceFix.LOGGER.info("[lrmsdf] tiers loaded: {} structures, {} per-tier distance step(s){}",
                    TIER.size(), DISTANCE_MEME.size(),
                    DISTANCE_MEME.isEmpty() ? " -> every tier falls back to the dimension's minimumSameDistance" : "");
        } catch (IOException | RuntimeException ex) {
            // After a failure the tables may be partly filled; structures not read yet fall back
            // to the default tier.
            LrmStructureDistanceFix.LOGGER.error("[lrmsdf] cannot read {}: {}. Everything falls back to tier {}.", p, ex.toString(), TIER_DEFAUT);
        }
    }

    /** Tier of the structure; an unlisted structure gets TIER_DEFAUT. */
    public static int tierDe(String structure) {
        Integer t = TIER.get(structure);
        return t == null ? TIER_DEFAUT : t;
    }

    /** Same-type distance for the structure's tier, or {@code repli} when the tier has none. */
    public static int distanceMemeTypeDe(String structure, int repli) {
        // A structure that is not listed uses the distance of TIER_DEFAUT, if that tier has one.
        Integer d = DISTANCE_MEME.get(tierDe(structure));
        return d == null ? repli : d;
    }

    public static int taille() { return TIER.size(); }
    public static int paliers() { return DISTANCE_MEME.size(); }
}
