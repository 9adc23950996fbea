package dev.melvoza.lrmsdf;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

/**
 * Mesure le sol du terrain en ignorant les blocs de nuage.
 */
public final class SolSansNuage {

    private SolSansNuage() {
    }

    private static final Set<String> TEMOINS = ConcurrentHashMap.newKeySet();

    // Journalise une seule fois le premier appel de chaque point d'accroche.
    public static void temoin(final String point) {
        if (TEMOINS.add(point)) {
            LrmStructureDistanceFix.LOGGER.info("[lrmsdf] cloud-free ground: {} hooked (first call)", point);
        }
    }

    // Un bloc est un nuage si le chemin de son identifiant contient "cloud".
    public static boolean estNuage(final class_2680 etat) {
        // Only the path is tested and the namespace is ignored. Any path containing "cloud"
        // counts.
        return class_7923.field_41175.method_10221(etat.method_26204()).method_12832().contains("cloud");
    }

    /**
     * Hauteur juste au-dessus du premier bloc solide trouve en descendant de
     * {@code plafond} a {@code plancher}. Les nuages sont ignores, ainsi que
     * tout bloc pose sur un nuage a trois blocs ou moins en dessous.
     */
    public static int hauteur(final class_1922 blocs, final int x, final int z, final int plafond, final int plancher) {
        // One mutable position is reused for every block read.
        final class_2338.class_2339 pos = new class_2338.class_2339(x, plafond, z);
        int y = plafond;
        while (y >= plancher) {
            pos.method_33098(y);
            final class_2680 etat = blocs.method_8320(pos);
            if (!etat.method_26215() && !estNuage(etat)) {
                int nuageDessous = -1;
                // Looks at most three blocks down, and never below plancher.
                for (int k = 1; k <= 3 && y - k >= plancher; k++) {
                    pos.method_33098(y - k);
                    if (estNuage(blocs.method_8320(pos))) {
                        nuageDessous = y - k;
                        break;
                    }
                }

                if (nuageDessous < 0) {
                    return y + 1; // solide dur: vraie surface
                }

                // pose sur un nuage: on descend sous le nuage et on reprend
                y = nuageDessous - 1;
                continue;
            }
            y--;
        }

        // Also returned when plafond is below plancher.
        return plancher; // que du ciel
    }
}
