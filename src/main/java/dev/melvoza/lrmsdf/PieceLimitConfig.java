package dev.melvoza.lrmsdf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Liste des pièces jigsaw limitées à UNE apparition par structure, chargée
 * depuis {@code lrm-structure-piece-limit.txt} (un id de pièce de pool par ligne, {@code #} en
 * commentaire).
 *
 * <p>Sans fichier, un fichier d'en-tête est écrit et la liste est vide.
 */
public final class PieceLimitConfig {

    private static final String ENTETE =
            "# lrm-structure-distance-fix: jigsaw pieces limited to ONE per structure.\n" +
            "# One pool element id per line, for example: supplementaries:way_sign\n" +
            "# Empty lines and lines starting with # are ignored.\n" +
            "# Removing a line lets that piece appear several times in the same structure again.\n";

    /** Lue une fois, gardée en mémoire. */
    private static volatile Set<String> limitees;

    private PieceLimitConfig() {}

    /** La liste, chargée au premier appel. */
    public static Set<String> limitees() {
        // Lazy load without a lock. Two threads may both read the file, each getting a complete
        // set, and one of them is kept. The volatile field publishes the fully built set.
        Set<String> l = limitees;
        if (l == null) {
            l = charger();
            limitees = l;
        }
        return l;
    }

    /** Cette clé de pièce est-elle à limiter à une apparition par structure ? */
    public static boolean estLimitee(String id) {
        // A null id returns false without triggering a load.
        return id != null && limitees().contains(id);
    }

    private static Set<String> charger() {
        // The file is read at most once per session. Later edits need a restart.
        Path p = FabricLoader.getInstance().getConfigDir().resolve("lrm-structure-piece-limit.txt");
        try {
            if (!Files.exists(p)) {
                // Ensures the config directory exists before the header file is written.
                Files.createDirectories(p.getParent());
                Files.writeString(p, ENTETE, StandardCharsets.UTF_8);
                LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] piece-limit: wrote an empty {} (no piece is limited until one is listed).", p);
                return new LinkedHashSet<>();
            }
            // Lines are trimmed first, so an indented "#" line is still a comment. Duplicate ids
            // collapse.
            Set<String> out = Files.readAllLines(p, StandardCharsets.UTF_8).stream()
                    .map(String::trim)
                    .filter(s -> !s.isEmpty() && !s.startsWith("#"))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] piece-limit: {} piece(s) limited to one per structure: {}", out.size(), out);
            return out;
        } catch (IOException e) {
            LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] piece-limit: could not read {} ({}), no piece is limited this session.",
                    p, e.toString());
            // The empty result is cached by limitees(), so no piece is limited until the next
            // session.
            return new LinkedHashSet<>();
        }
    }
}
