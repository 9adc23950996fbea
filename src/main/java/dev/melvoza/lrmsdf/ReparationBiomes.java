package dev.melvoza.lrmsdf;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6880;

/**
 * Repare la liste de biomes d'une source figee VIDE par une lecture trop
 * precoce : on annule les champs de cache de chaque {@code DelayedEntryList}
 * trouve sur la source, puis on relit la liste.
 *
 * <ul>
 *   <li>si la lecture renvoie des biomes : rien a reparer ;</li>
 *   <li>si elle renvoie 0 : on vide les caches et on relit. Si la relecture
 *       renvoie des biomes, la liste est reparee ; sinon on le signale une
 *       seule fois pour cette source.</li>
 * </ul>
 */
public final class ReparationBiomes {

    private ReparationBiomes() {
    }

    private static final Set<String> ECHECS = ConcurrentHashMap.newKeySet();

    private static final Set<String> SUCCES = ConcurrentHashMap.newKeySet();

    /**
     * Liste de biomes d'une source, reparee au besoin.
     */
    public static Set<class_6880<class_1959>> biomesReels(class_1966 source) {
        // Only an empty first read leads to a repair. A non-empty set is returned as is, with no
        // reflection.
        final Set<class_6880<class_1959>> avant = source.method_28443();
        if (!avant.isEmpty()) {
            return avant;
        }

        // Cle identifiant cette INSTANCE : inutile de recommencer a chaque
        // appel si le premier essai a echoue.
        final String cle = source.getClass().getSimpleName() + "#" + System.identityHashCode(source);
        // Once a key is in ECHECS, this instance is never retried. The failing reflection and its
        // error log happen at most once per key.
        if (ECHECS.contains(cle)) {
            return avant;
        }

        // Zero means either no public field held a DelayedEntryList, or none of their cache fields
        // could be cleared. In both cases a second read would change nothing.
        final int caches = viderLesCaches(source);
        if (caches == 0) {
            ECHECS.add(cle);
            LrmStructureDistanceFix.LOGGER.error(
                "[lrmsdf] {} reports 0 biomes and has no DelayedEntryList field: it cannot be repaired. "
                    + "The vanilla biome filter will reject every structure in this dimension.", cle);
            return avant;
        }

        // This second read is only done after at least one cache was cleared.
        final Set<class_6880<class_1959>> apres = source.method_28443();
        if (apres.isEmpty()) {
            ECHECS.add(cle);
            LrmStructureDistanceFix.LOGGER.error(
                "[lrmsdf] {}: {} cache(s) cleared, and the second resolution STILL returns 0 biomes. "
                    + "The tags are not bound yet at this point. No structure will generate in this dimension.", cle, caches);
            return apres;
        }

        // SUCCES.add returns false for a key already seen, so the warning is logged once per
        // instance. The recovered set is still returned on every call.
        if (SUCCES.add(cle)) {
            LrmStructureDistanceFix.LOGGER.warn(
                "[lrmsdf] {}: biome list was frozen EMPTY by a too-early read (bclib). "
                    + "Forced re-resolution on {} cache(s): {} biome(s) recovered. "
                    + "The vanilla biome filter works again.", cle, caches, apres.size());
        }

        return apres;
    }

    /**
     * Annule les caches de CHAQUE champ public de type
     * {@code DelayedEntryList} trouve sur la source, quel que soit son nom.
     *
     * @return le nombre de listes dont au moins un cache a ete remis a zero.
     */
    private static int viderLesCaches(class_1966 source) {
        int remises = 0;
        // getFields lists public fields only, inherited ones included. Private or protected fields
        // holding a list are never examined.
        for (final Field champ : source.getClass().getFields()) {
            final Object valeur;
            try {
                valeur = champ.get(source);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] cannot read field {} on {}: {}",
                    champ.getName(), source.getClass().getSimpleName(), e.toString());
                continue;
            }
            // The match is on the end of the class name, so a class with that name in any package
            // qualifies.
            if (valeur != null && valeur.getClass().getName().endsWith("DelayedEntryList")) {
                if (annulerCaches(valeur)) {
                    remises++;
                }
            }
        }
        return remises;
    }

    /**
     * Champs de cache mis a zero par {@link #annulerCaches}.
     */
    private static final String[] CACHES = {
        "entrySet", "objectList", "objectSet", "tag", "entryList"
    };

    /**
     * Annule chaque champ de {@link #CACHES} trouve sur {@code liste}. Un
     * champ absent ou inaccessible est journalise puis ignore, la suite
     * continue.
     *
     * @return {@code true} si au moins un champ a bien ete trouve et remis a
     *     zero.
     */
    private static boolean annulerCaches(Object liste) {
        boolean touche = false;
        for (final String nom : CACHES) {
            try {
                final Field f = liste.getClass().getField(nom);
                // A missing or final field throws here; the error is logged and the remaining
                // names are still tried.
                f.set(liste, null);
                touche = true;
            } catch (ReflectiveOperationException | RuntimeException e) {
                LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] cannot reach cache field {} on {}: {}",
                    nom, liste.getClass().getName(), e.toString()
                );
            }
        }
        // True even if only one of the five names was found and cleared.
        return touche;
    }
}
