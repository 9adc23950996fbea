package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** SolSansNuage.hauteur, the ground under clouds (jobs 14 and 15). */
class SolSansNuageTest {
    private static final class_2680 NUAGE = class_7923.field_41175.register("test:sky_cloud", new class_2248()).getDefaultState();
    private static final class_2680 PIERRE = class_2246.STONE.getDefaultState();

    /** A column: ground up to y 50 (inclusive), then the given blocks by height. */
    private static class_1922 colonne(Map<Integer, class_2680> dessus) {
        return pos -> pos.method_10264() <= 50 ? PIERRE
            : dessus.getOrDefault(pos.method_10264(), class_2246.AIR.getDefaultState());
    }

    @Test
    void leSolSousLesNuagesEtCeQuiPoseDessus() {
        assertEquals(51, SolSansNuage.hauteur(colonne(Map.of()), 0, 0, 100, 0));
        assertEquals(51, SolSansNuage.hauteur(colonne(Map.of(60, NUAGE)), 0, 0, 100, 0));
        // A block within three above a cloud sits on it and is not ground either.
        assertEquals(51, SolSansNuage.hauteur(colonne(Map.of(60, NUAGE, 63, PIERRE)), 0, 0, 100, 0));
        assertEquals(65, SolSansNuage.hauteur(colonne(Map.of(60, NUAGE, 64, PIERRE)), 0, 0, 100, 0));
    }

    @Test
    void queDuCielOuPlancherAuDessusDuPlafondDonnentLePlancher() {
        assertEquals(55, SolSansNuage.hauteur(colonne(Map.of(60, NUAGE)), 0, 0, 100, 55));
        assertEquals(70, SolSansNuage.hauteur(colonne(Map.of()), 0, 0, 60, 70));
    }
}
