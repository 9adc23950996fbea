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

public class CoucheTable {
    /** Couche neutre utilisée si la table des couches est absente ou vide (= un seul grand ensemble). */
    public static final String COUCHE_UNIQUE = "toutes";
    /** structure → couche. */
    private static final Map<String, String> COUCHE = new HashMap<>();
    /**
     * true SEULEMENT si la table a réellement été chargée (fichier présent + JSON valide + entrées).
     * Faux ⇒ on applique COUCHE_UNIQUE pour tout le monde, et le log l'a signalé.
     */
    private static volatile boolean chargee = false;

    public static void load(Path configDir) {
        COUCHE.clear();
        chargee = false; // repart pur à chaque (re)chargement : une table absente ne garde PAS l'ancien état
        Path p = configDir.resolve("lrm-structure-couches.json");
        if (!Files.exists(p)) {
            LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] {} missing: every structure will be handled as ONE single layer. "
                            + "The filter would then compare a cave to a surface village, which is not what we want to measure.",
                    p.getFileName());
            return; // chargee reste false ⇒ couche unique pour tous
        }
        try {
            String txt = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(txt).getAsJsonObject();
            // The English key wins when present. If neither key exists, cs is null and the table
            // stays unloaded. A key holding a non-object throws and lands in the catch.
            JsonObject cs = o.has("layerByStructure")
                    ? o.getAsJsonObject("layerByStructure")
                    : o.getAsJsonObject("coucheParStructure");
            if (cs != null) {
                for (Map.Entry<String, JsonElement> e : cs.entrySet()) {
                    // A non-string value throws mid-loop. Entries already put stay in the map and
                    // are counted by taille, but chargee stays false, so coucheDe ignores them.
                    COUCHE.put(e.getKey(), e.getValue().getAsString());
                }
            }
            // Set only after the map is filled, so a reader that sees true through the volatile
            // also sees the entries. An empty table counts as not loaded.
            chargee = !COUCHE.isEmpty();
            LrmStructureDistanceFix.LOGGER.info("[lrmsdf] layers loaded: {} structures", COUCHE.size());
        } catch (IOException | RuntimeException ex) {
            LrmStructureDistanceFix.LOGGER.error(
                    "[lrmsdf] cannot read {}: {}. Falling back to a single layer.", p, ex.toString());
            // chargee reste false ⇒ couche unique pour tous
        }
    }

    /**
     * Couche d'une structure. Si la table n'a PAS été chargée (fichier absent / invalide / vide), renvoie la
     * couche neutre unique pour TOUT ; une structure absente d'une table chargée est « inconnue ».
     */
    public static String coucheDe(String structure) {
        if (!chargee) {
            return COUCHE_UNIQUE;
        }
        String c = COUCHE.get(structure);
        // A loaded table with no entry for the structure yields "inconnue", not the neutral layer.
        return c != null ? c : "inconnue";
    }

    /** true si une table de couches réelle a été chargée (sinon tout est « une seule couche »). */
    public static boolean estChargee() {
        return chargee;
    }

    public static int taille() {
        return COUCHE.size();
    }
}
