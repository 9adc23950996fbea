/*
 * Replaces two map fields on the singleton of Repurposed Structures' piece-count manager with
 * ConcurrentHashMap copies, using reflection, each time appliquer runs. It checks through Fabric
 * Loader that the mod is loaded, loads the class by name, reads the singleton, then for each
 * listed field it reads the value, writes a copy and reads it back. Every outcome is logged, and
 * reflection errors and runtime exceptions are caught rather than thrown.
 */
package dev.melvoza.lrmsdf;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Remplace les deux caches de {@code StructurePieceCountsManager}
 * (Repurposed Structures) par des {@code ConcurrentHashMap}, pour eviter un
 * crash de concurrence. Le contenu existant est recopie.
 */
public final class RepurposedCachesConcurrents {

    private RepurposedCachesConcurrents() {
    }

    private static final String CLASSE =
        "com.telepathicgrunt.repurposedstructures.misc.structurepiececounter.StructurePieceCountsManager";

    /**
     * Read with get(null), so this must be a public static field; getField only finds public
     * members.
     */
    private static final String SINGLETON = "STRUCTURE_PIECE_COUNTS_MANAGER";

    /**
     * Looked up with getDeclaredField, so they may be private but must be declared on that class
     * itself. A missing name raises NoSuchFieldException, which ends the loop and skips the
     * remaining names.
     */
    private static final String[] CHAMPS = {
        "cachedRequirePiecesMap",
        "cachedMaxCountPiecesMap"
    };

    /**
     * Can be called more than once: on a later call both fields are already ConcurrentHashMap and
     * are left as they are.
     */
    public static void appliquer() {
        // Checked before Class.forName, so an absent mod gives an info line instead of the
        // ClassNotFoundException error below.
        if (!FabricLoader.getInstance().isModLoaded("repurposed_structures")) {
            LrmStructureDistanceFix.LOGGER.info(
                "[lrmsdf] repurposed_structures absent: piece-count cache patch not needed");
            return;
        }

        try {
            final Class<?> c = Class.forName(CLASSE);
            final Object instance = c.getField(SINGLETON).get(null);
            if (instance == null) {
                LrmStructureDistanceFix.LOGGER.error(
                    "[lrmsdf] piece-count cache patch SKIPPED: {}.{} is null", CLASSE, SINGLETON);
                return;
            }

            for (final String nom : CHAMPS) {
                final Field f = c.getDeclaredField(nom);
                // Under module restrictions this can throw a RuntimeException, which the last
                // handler catches and logs as FAILED.
                f.setAccessible(true);

                final Object avant = f.get(instance);
                // Also matches any subclass of ConcurrentHashMap, which is then kept as it is.
                if (avant instanceof ConcurrentHashMap) {
                    // Rien a faire.
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] {} is already concurrent, left untouched", nom);
                    continue;
                }
                // A null field fails this instanceof test as well, so it is logged here as "null".
                if (!(avant instanceof Map<?, ?> ancienne)) {
                    // Pas une Map : on ne remplace rien.
                    LrmStructureDistanceFix.LOGGER.error(
                        "[lrmsdf] piece-count cache patch SKIPPED for {}: expected a Map, found {}",
                        nom, avant == null ? "null" : avant.getClass().getName());
                    continue;
                }

                // The copy constructor takes the current entries. ConcurrentHashMap refuses null
                // keys and values, so a source holding one throws NullPointerException, which the
                // generic handler reports as FAILED.
                @SuppressWarnings({"unchecked", "rawtypes"})
                final ConcurrentHashMap copie = new ConcurrentHashMap((Map) ancienne);
                f.set(instance, copie);

                // Relecture : verifie que l'ecriture a bien pris.
                final Object apres = f.get(instance);
                if (apres instanceof ConcurrentHashMap) {
                    LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] {} is now a ConcurrentHashMap ({} entrie(s) carried over)",
                        nom, ancienne.size());
                } else {
                    LrmStructureDistanceFix.LOGGER.error(
                        "[lrmsdf] piece-count cache patch FAILED for {}: write accepted but field still holds {}",
                        nom, apres == null ? "null" : apres.getClass().getName());
                }
            }

        } catch (ClassNotFoundException e) {
            LrmStructureDistanceFix.LOGGER.error(
                "[lrmsdf] piece-count cache patch SKIPPED: class {} not found. "
                    + "Repurposed Structures is loaded but has moved this class; "
                    + "the concurrency crash is NOT fixed.", CLASSE);
        } catch (NoSuchFieldException e) {
            LrmStructureDistanceFix.LOGGER.error(
                "[lrmsdf] piece-count cache patch SKIPPED: field missing in {} ({}). "
                    + "The concurrency crash is NOT fixed.", CLASSE, e.getMessage());
        } catch (ReflectiveOperationException | RuntimeException e) {
            LrmStructureDistanceFix.LOGGER.error(
                "[lrmsdf] piece-count cache patch FAILED on {}: {}. "
                    + "The concurrency crash is NOT fixed.", CLASSE, e.toString());
        }
    }
}
