package dev.melvoza.lrmsdf;

import net.fabricmc.loader.api.FabricLoader;

import org.popcraft.chunky.Chunky;
import org.popcraft.chunky.ChunkyProvider;

/**
 * Pont mince vers Chunky, pour le keep-awake.
 *
 * <p>Les appels à l'API de Chunky sont isolés dans une classe interne, qui
 * n'est chargée que si Chunky est présent.
 */
public final class PregenChunky {

    /**
     * Evaluated once at class initialisation. Loading or unloading Chunky later is not seen.
     */
    private static final boolean CHUNKY_PRESENT =
            FabricLoader.getInstance().isModLoaded("chunky");

    /** Passe à {@code true} si le pont casse, pour un seul rapport par session. */
    private static volatile boolean pontCasse = false;

    private PregenChunky() {}

    /**
     * Chunky est chargé et le pont n'a pas cassé.
     */
    public static boolean disponible() {
        return CHUNKY_PRESENT && !pontCasse;
    }

    public static boolean pregenEnCours(String mondeId) {
        if (!CHUNKY_PRESENT || pontCasse) return false;
        try {
            // Pont is only loaded on this first call, after the presence check. This keeps Chunky
            // classes from being resolved when Chunky is absent.
            return Pont.enCours(mondeId);
        } catch (Throwable t) {
            // Le pont reste coupé pour la session : on ne réessaie pas à chaque appel.
            pontCasse = true;
            LrmStructureDistanceFix.LOGGER.error(
                    "[lrmsdf] Chunky bridge failed, pregen detection is OFF for this session (Chunky API changed?)", t);
            return false;
        }
    }

    /**
     * Le seul endroit où une classe Chunky est utilisée.
     */
    private static final class Pont {

        static boolean enCours(String mondeId) {
            Chunky chunky = ChunkyProvider.get();
            // A null provider means Chunky is not ready yet, which counts as no pregeneration.
            // Tasks are looked up by world id.
            return chunky != null && chunky.getGenerationTasks().containsKey(mondeId);
        }
    }
}
