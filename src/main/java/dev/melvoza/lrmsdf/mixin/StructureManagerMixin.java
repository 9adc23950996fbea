/*
 * Adds a minimum spacing between structure starts, driven by each dimension's configuration. After
 * computeStructureStart returns, a non-null start is named and centred, then passed with its
 * dimension-and-layer space to StructureCache, which keeps it or reports a conflict. On a conflict
 * the return value becomes null, so nothing is generated there. During removeIntersections, two
 * structures of the same chunk also count as intersecting when their centres are too close under a
 * same-layer or neighbouring-band rule. That redirect gets its dimension from a thread-local set
 * when removeIntersections starts and cleared when it returns.
 */
package dev.melvoza.lrmsdf.mixin;

import builderb0y.bigglobe.scripting.wrappers.StructureStartWrapper;
import builderb0y.bigglobe.structures.StructureManager;
import builderb0y.bigglobe.util.LinkedArrayList;

import dev.melvoza.lrmsdf.CoucheTable;
import dev.melvoza.lrmsdf.DimensionParGenerateur;
import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.Stats;
import dev.melvoza.lrmsdf.StructureCache;
import dev.melvoza.lrmsdf.TierTable;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_7059;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StructureManager.class, remap = false)
public class StructureManagerMixin {
    // Dimension en cours, posée au début de removeIntersections et retirée à la fin, pour le
    // redirect d'intersects qui n'en reçoit pas les paramètres.
    @Unique
    private static final ThreadLocal<String> CURRENT_DIMENSION = new ThreadLocal<>();

    /**
     * Dimension de la génération : celle du générateur, sinon celle que l'on associe au
     * générateur, sinon celle du monde serveur.
     */
    @Unique
    private static String lrmsdf$dimensionDe(StructureManager.StructureGenerationParams params) {
        // Fallback order: the generator's reload_dimension, then DimensionParGenerateur, then the
        // world's registry key when heightLimitView is a class_3218; the result is null if none of
        // these gives a value.
        var generateur = params.generator();
        String dimension = generateur.reload_dimension;
        if (dimension == null) dimension = DimensionParGenerateur.de(generateur);
        if (dimension == null) {
            if (params.heightLimitView() instanceof class_3218 monde) {
                dimension = monde.method_27983().method_29177().toString();
            }
        }
        return dimension;
    }

    // Compteurs de la sonde : appels et retours null.
    @Unique
    private static final AtomicLong APPELS = new AtomicLong();

    /**
     * Counts the calls whose computed start was null before any filtering, not the starts this
     * mixin rejects.
     */
    @Unique
    private static final AtomicLong NULS = new AtomicLong();

    /**
     * Après le calcul d'un départ de structure, le rejette s'il est trop près d'une structure déjà
     * gardée dans le même espace (dimension et couche).
     */
    @Inject(method = "computeStructureStart(Lbuilderb0y/bigglobe/structures/StructureManager$StructureGenerationParams;Lnet/minecraft/class_7059$class_7060;)Lbuilderb0y/bigglobe/scripting/wrappers/StructureStartWrapper;", at = @At("RETURN"), cancellable = true)
    private void lrmsdf$filtreApresLeTestDeBiome(StructureManager.StructureGenerationParams params, class_7059.class_7060 structure, CallbackInfoReturnable<StructureStartWrapper> cir) {
        long n = APPELS.incrementAndGet();
        StructureStartWrapper resultat = cir.getReturnValue();
        if (resultat == null) NULS.incrementAndGet();
        // Logs on the first call, then on calls 501, 1001 and so on, but only while logging is on.
        if (n == 1 || (LrmSdfConfig.isLogging() && n % 500 == 1)) {
            LrmStructureDistanceFix.LOGGER.info("[lrmsdf] probe: {} call(s), {} null return(s)", n, NULS.get());
        }

        if (resultat == null) return;

        class_3449 start = resultat.start();
        if (start == null) return;

        String dim = lrmsdf$dimensionDe(params);
        LrmSdfConfig.DimensionConfig cfg = LrmSdfConfig.getDimensionConfig(dim);
        // A missing or disabled configuration, or a distance of 0 or less, keeps the start as
        // computed.
        if (cfg == null || !cfg.enabled || cfg.minimumDistance <= 0) {
            return;
        }

        try {
            String name = StructureManager.structureName(start.method_16656());
            if (name == null) {
                return;
            }
            if (cfg.excludeStructures.contains(name)) {
                return;
            }

            // Centre de la boîte de la structure.
            class_3341 box = start.method_14969();
            // Integer midpoint of the box: minX 10 and maxX 25 give 17.
            int cx = (box.method_35415() + box.method_35418()) / 2;
            int cz = (box.method_35417() + box.method_35420()) / 2;
            int cy = (box.method_35416() + box.method_35419()) / 2;

            String layer = CoucheTable.coucheDe(name);

            // Espace = dimension + "#" + couche.
            String espace = dim + "#" + layer;

            Stats.notePropose(name);

            // Squared in long because a distance of 50000 squared, 2.5 billion, exceeds the int
            // range.
            long minDistSq = (long) cfg.minimumDistance * cfg.minimumDistance;
            // The same-type distance comes from TierTable for this name, with the dimension's
            // minimumSameDistance passed along.
            int minSame = TierTable.distanceMemeTypeDe(name, cfg.minimumSameDistance);
            long minSameSq = (long) minSame * minSame;

            class_1923 debutCalculChunk = start.method_34000();
            // Bande verticale, seulement si la couche participe au voisinage ; -1 sinon.
            int bande = cfg.participeVoisinage(layer) ? cfg.bandeDe(cy) : -1;
            // Checks the centre against the structures already held for this space and stores it
            // when kept; a null conflit in the result means the start stays.
            StructureCache.Resultat r = StructureCache.checkAndPutTiered(
                espace,
                dim,
                cx, cy, cz,
                debutCalculChunk.field_9181,
                debutCalculChunk.field_9180,
                name,
                minDistSq,
                minSameSq,
                bande
            );

            String conflit = r.conflit();
            if (conflit == null) {
                Stats.noteGarde(name);
                if (r.revue()) Stats.noteRevisite(name);
                // Starts that come back with revue() set are only counted, not logged again.
                if (LrmSdfConfig.logGardes() && !r.revue()) {
                    LrmStructureDistanceFix.LOGGER.info("[lrmsdf] kept {} at {},{} layer {} band {} y {} start {},{}", name, cx, cz, layer, bande, cy, debutCalculChunk.field_9181, debutCalculChunk.field_9180);
                }
                return;
            }

            if (r.revue()) Stats.noteRejetRevisite(name);
            // The conflit prefix picks the counter: same_type|, then voisine|, and any other text
            // counts as a plain distance rejection.
            if (conflit.startsWith("same_type|")) Stats.noteRejetMemeType(name);
            else if (conflit.startsWith("voisine|")) Stats.noteRejetVoisine(name);
            else Stats.noteRejetDistance(name);
            if (LrmSdfConfig.isLogging()) {
                LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] rejected {} at ({},{}) layer {} tier {} same-distance {} band {} y {}: {}",
                    name, cx, cz, layer, TierTable.tierDe(name), minSame, bande, cy, conflit
                );
            }

            // Départ rejeté : aucune structure ici.
            cir.setReturnValue(null);
        } catch (Exception e) {
            // On any exception the return value is left as computed, so the start is kept.
            LrmStructureDistanceFix.LOGGER.warn("[lrmsdf] error at the decision point: {}", e.toString());
        }
    }

    @Inject(method = "removeIntersections", at = @At("HEAD"))
    private static void lrmsdf$captureParams(StructureManager.StructureGenerationParams params,
            LinkedArrayList<StructureManager.SectionSortedStructurePieces> structures,
            CallbackInfoReturnable<LinkedArrayList<StructureManager.SectionSortedStructurePieces>> cir) {
        // Stored for lrmsdf$intersectsOrTooClose, which only receives the two piece groups.
        CURRENT_DIMENSION.set(lrmsdf$dimensionDe(params));
    }

    @Inject(method = "removeIntersections", at = @At("RETURN"))
    private static void lrmsdf$clearParams(StructureManager.StructureGenerationParams params,
            LinkedArrayList<StructureManager.SectionSortedStructurePieces> structures,
            CallbackInfoReturnable<LinkedArrayList<StructureManager.SectionSortedStructurePieces>> cir) {
        // Cleared so a later intersects call on the same thread without a captured dimension falls
        // back to the real overlap test alone.
        CURRENT_DIMENSION.remove();
    }

    /*
     * Dans un même chunk, deux structures qui ne se chevauchent pas sont aussi traitées comme en
     * intersection si elles sont trop proches : même couche, ou couches du voisinage dans des
     * bandes voisines.
     */
    @Redirect(method = "removeIntersections", at = @At(value = "INVOKE", target = "Lbuilderb0y/bigglobe/structures/StructureManager$SectionSortedStructurePieces;intersects(Lbuilderb0y/bigglobe/structures/StructureManager$SectionSortedStructurePieces;Lbuilderb0y/bigglobe/structures/StructureManager$SectionSortedStructurePieces;)Z"))
    private static boolean lrmsdf$intersectsOrTooClose(StructureManager.SectionSortedStructurePieces pieceA, StructureManager.SectionSortedStructurePieces pieceB) {
        // A real overlap is always kept as an intersection; the checks below can only add
        // intersections.
        if (StructureManager.SectionSortedStructurePieces.intersects(pieceA, pieceB)) return true;

        String dim = CURRENT_DIMENSION.get();
        // Without a captured dimension, only the original overlap test applies.
        if (dim == null) return false;
        LrmSdfConfig.DimensionConfig config = LrmSdfConfig.getDimensionConfig(dim);
        if (config == null || !config.enabled || config.minimumDistance <= 0) return false;

        try {
            class_3449 startA = pieceA.startWrapper.start();
            class_3449 startB = pieceB.startWrapper.start();
            String nameA = StructureManager.structureName(startA.method_16656());
            String nameB = StructureManager.structureName(startB.method_16656());
            if (nameA == null || nameB == null) return false;
            if (config.excludeStructures.contains(nameA) || config.excludeStructures.contains(nameB)) return false;

            String coucheA = CoucheTable.coucheDe(nameA);
            String coucheB = CoucheTable.coucheDe(nameB);
            class_3341 boxA = startA.method_14969();
            class_3341 boxB = startB.method_14969();
            // Distances use horizontal centres only; y plays no part in the squared distance.
            int dx = (boxA.method_35415() + boxA.method_35418()) / 2 - (boxB.method_35415() + boxB.method_35418()) / 2;
            int dz = (boxA.method_35417() + boxA.method_35420()) / 2 - (boxB.method_35417() + boxB.method_35420()) / 2;
            long distSq = (long) dx * dx + (long) dz * dz;
            // Deux règles : "density" pour la même couche, "band" pour des couches du voisinage
            // dans des bandes voisines.
            int minimum = 0;
            String regle = null;
            // Density rule: the same layer and centres closer than minimumDistance.
            if (coucheA.equals(coucheB) && distSq < (long) config.minimumDistance * config.minimumDistance) {
                minimum = config.minimumDistance;
                regle = "density";
            }
            // Band rule, tried only when density did not match: both layers take part in the
            // neighbourhood, both bands are 0 or more and differ by at most 1. Bands 2 and 3
            // match, bands 2 and 4 do not.
            if (regle == null && config.participeVoisinage(coucheA) && config.participeVoisinage(coucheB)) {
                int bandeA = config.bandeDe((boxA.method_35416() + boxA.method_35419()) / 2);
                int bandeB = config.bandeDe((boxB.method_35416() + boxB.method_35419()) / 2);
                if (bandeA >= 0 && bandeB >= 0 && Math.abs(bandeA - bandeB) <= 1 && distSq < (long) config.minimumDistance * config.minimumDistance) {
                    minimum = config.minimumDistance;
                    regle = "band b" + bandeA + "/b" + bandeB;
                }
            }
            if (regle == null) return false;

            // Une ligne par paire : seulement dans l'ordre alphabétique des noms.
            if (LrmSdfConfig.isLogging() && nameA.compareTo(nameB) <= 0) {
                LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] intra-chunk ({}): {} and {} are {} blocks apart (min {})",
                    regle, nameA, nameB, (int) Math.sqrt(distSq), minimum
                );
            }
            // Returning true makes removeIntersections treat the pair as an intersection.
            return true;
        } catch (Exception e) {
            LrmStructureDistanceFix.LOGGER.warn("[lrmsdf] intra-chunk error: {}", e.toString());
            // An error leaves the pair as non-intersecting.
            return false;
        }
    }
}
