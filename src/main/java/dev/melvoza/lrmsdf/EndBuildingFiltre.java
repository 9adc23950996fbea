package dev.melvoza.lrmsdf;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Filtre opt-in des bâtiments selon leur chemin de structure.
 *
 * <p>Les chemins à filtrer viennent de la config, ou à défaut de la clé top-level
 * {@code blockedEndBuildings} (tableau) du lrm-structure-distance-fix.json.
 *
 * <p>Échecs : une erreur de lecture de config ⇒ filtre OFF (logué) ; un champ {@code structurePath}
 * illisible ⇒ la structure passe.
 */
public final class EndBuildingFiltre {

    private EndBuildingFiltre() {
}

    /** null = pas encore chargé. Contenu jamais modifié après publication. */
    private static volatile Set<String> liste = null;
    /** Champ {@code structurePath} mis en cache ; re-résolu si l'objet n'est pas de sa classe. */
    private static volatile Field champChemin = null;
    /** Une seule plainte par message distinct (pas de spam à chaque tentative de placement). */
    private static final Set<String> plaintes = ConcurrentHashMap.newKeySet();

    /** Chemins à filtrer, lus UNE fois ; un échec de lecture donne une liste vide = filtre OFF (tout passe). */
    public static Set<String> listeBloquee() {
        // Fast path without the lock. The volatile read sees a fully built set, since the set is
        // published only after filling.
        Set<String> deja = liste;
        if (deja != null) {
            return deja;
        }
        synchronized (EndBuildingFiltre.class) {
            // Re-checked under the lock so that two first callers cannot both read the config.
            if (liste != null) {
                return liste;
            }
            Set<String> lue = new LinkedHashSet<>();
            // Liste de la config si elle est renseignée ; sinon lecture directe du fichier JSON.
            Set<String> viaConfig = LrmSdfConfig.batimentsEndBloques();
            // A null or an empty list from the config both fall back to reading the file.
            if (viaConfig != null && !viaConfig.isEmpty()) {
                lue.addAll(viaConfig);
                LrmStructureDistanceFix.LOGGER.info("[lrmsdf] biome building filter ON: {} entry(ies) from the config", lue.size());
            } else {
                Path p = FabricLoader.getInstance().getConfigDir().resolve("lrm-structure-distance-fix.json");
                try {
                    JsonObject root = new Gson().fromJson(Files.readString(p), JsonObject.class);
                    // A missing key or a non-array value leaves the set empty, so nothing is
                    // blocked.
                    if (root != null && root.has("blockedEndBuildings") && root.get("blockedEndBuildings").isJsonArray()) {
                        for (JsonElement el : root.getAsJsonArray("blockedEndBuildings")) {
                            lue.add(el.getAsString());
                        }
                    }
                    LrmStructureDistanceFix.LOGGER.info("[lrmsdf] biome building filter ON: {} entry(ies) read directly from {}", lue.size(), p);
                } catch (Exception e) {
                    LrmStructureDistanceFix.LOGGER.error(
                            "[lrmsdf] biome building filter OFF: cannot read {} ({}). No building will be blocked.",
                            p, e.toString());
                }
            }
            // Never reset in this class, so later edits to the config or the file are not seen by
            // this process.
            liste = lue; // publiée même vide : pas de relecture à chaque placement
            return lue;
        }
    }

    /** Chemin de structure lu par réflexion dans le champ public {@code structurePath} de l'objet.
     *  null si illisible (jamais bloquant). */
    public static String cheminDe(Object info) {
        if (info == null) {
            return null;
        }
        try {
            Field f = champChemin;
            // getField finds public fields, inherited ones included. The cache is replaced when an
            // object of another class arrives.
            if (f == null || !f.getDeclaringClass().isInstance(info)) {
                f = info.getClass().getField("structurePath");
                champChemin = f;
            }
            Object v = f.get(info);
            return v instanceof String s ? s : null;
        } catch (Exception e) {
            // The key is fixed, so only the first failure, whatever the class, is logged.
            if (plaintes.add("champ-structurePath")) {
                LrmStructureDistanceFix.LOGGER.warn(
                        "[lrmsdf] cannot read `structurePath` on {} ({}): the filter lets it through.",
                        info.getClass().getName(), e.toString());
            }
            return null;
        }
    }

    /** true si le chemin contient « /<cible>. » ou se termine par une cible non vide de la liste. */
    public static boolean estBloque(Set<String> bloquer, String chemin) {
        if (chemin == null || bloquer == null) {
            return false;
        }
        for (String cible : bloquer) {
            // An empty target would match every path through endsWith.
            if (cible.isEmpty()) {
                continue;
            }
            // Target "tower" blocks "end/tower.nbt" through "/tower." and also "end/bigtower"
            // through the suffix; "end/towers.nbt" passes.
            if (chemin.contains("/" + cible + ".") || chemin.endsWith(cible)) {
                return true;
            }
        }
        return false;
    }
}
