package dev.melvoza.lrmsdf;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Correspondance instance de générateur → identifiant de dimension (par identité d'objet).
 */
public final class DimensionParGenerateur {
    /**
     * Keyed by reference, so two equal but distinct generators get separate entries. Entries are
     * never removed here.
     */
    private static final Map<Object, String> TABLE = new IdentityHashMap<>();

    private DimensionParGenerateur() {
}

    public static synchronized void enregistrer(Object generateur, String dimension) {
        // Null arguments are ignored; registering the same instance again replaces its dimension.
        if (generateur != null && dimension != null) {
            TABLE.put(generateur, dimension);
        }
    }

    /** L'identifiant de dimension de cette instance de générateur, ou null si jamais capturée. */
    public static synchronized String de(Object generateur) {
        return generateur == null ? null : TABLE.get(generateur);
    }

    public static synchronized int taille() {
        return TABLE.size();
    }
}
