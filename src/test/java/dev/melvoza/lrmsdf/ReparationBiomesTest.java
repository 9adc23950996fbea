/*
 * Checks ReparationBiomes.biomesReels against two sources. One freezes its biome list in a public
 * cache field holding an empty set and is expected to give 5 biomes back. The other returns a
 * plain empty list and is expected to give nothing.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6880;

import org.junit.jupiter.api.Test;

/** Job 19: ReparationBiomes.biomesReels, the helper with no caller. */
class ReparationBiomesTest {
    /** A list that resolves its biomes once and keeps them in its public cache field. */
    public static class GeleeDelayedEntryList {
        public Set<class_6880<class_1959>> entrySet;
        private final Set<class_6880<class_1959>> vrais;

        GeleeDelayedEntryList(Set<class_6880<class_1959>> dejaLus, Set<class_6880<class_1959>> vrais) {
            this.entrySet = dejaLus;
            this.vrais = vrais;
        }

        Set<class_6880<class_1959>> resoudre() {
            // Falls back to vrais only while entrySet is null. Given Set.of(), entrySet is empty
            // but not null, so vrais stays unread until something sets entrySet to null.
            if (entrySet == null) entrySet = vrais;
            return entrySet;
        }
    }

    public static class SourceGelee extends class_1966 {
        public final GeleeDelayedEntryList biomes;

        SourceGelee(Set<class_6880<class_1959>> dejaLus) {
            super("minecraft:overworld");
            // super.method_28443() is called explicitly because the override reads biomes, which
            // is still null at this point.
            biomes = new GeleeDelayedEntryList(dejaLus, super.method_28443());
        }

        @Override
        public Set<class_6880<class_1959>> method_28443() {
            return biomes.resoudre();
        }
    }

    @Test
    void uneListeFigeeVideEstRelueApresAvoirVideSesCaches() {
        SourceGelee source = new SourceGelee(Set.of());
        // The cache holds an empty set, so a size of 5 means the result was not taken from that
        // cache as it stood.
        assertEquals(5, ReparationBiomes.biomesReels(source).size());
    }

    @Test
    void uneSourceSansListeRetardeeResteVide() {
        class_1966 vide = new class_1966("minecraft:overworld") {
            @Override
            public Set<class_6880<class_1959>> method_28443() {
                return Set.of();
            }
        };
        assertTrue(ReparationBiomes.biomesReels(vide).isEmpty());
    }
}
