/*
 * When terrain margins are configured, the result of expandBoxIfShouldAdaptNoise is replaced by
 * the piece box passed in, grown by method_35410 with the margin LrmSdfConfig gives for this
 * structure's registry name. A margin of 0 or less keeps the result as computed. If no registry
 * name can be found, a warning is logged once per runtime class, tracked in a concurrent set, and
 * the result is left unchanged.
 */
package dev.melvoza.lrmsdf.mixin;

import builderb0y.bigglobe.structures.StructureManager;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3195;
import net.minecraft.class_3341;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Agrandit la boîte d'adaptation du terrain d'une structure de la marge configurée pour elle.
 */
@Mixin(class_3195.class)
public abstract class TerrainMargeMixin {
    // Classes déjà signalées sans identifiant de registre, pour ne les signaler qu'une fois.
    @Unique
    private static final Set<String> lrmsdf$dejaSignalees =
        ConcurrentHashMap.newKeySet();

    @Inject(
        method = "expandBoxIfShouldAdaptNoise",
        at = @At("RETURN"),
        cancellable = true,
        require = 1
    )
    private void lrmsdf$margeDeTerrain(class_3341 boitePieces, CallbackInfoReturnable<class_3341> cir) {
        // Without any configured margin, the method returns before the name lookup.
        if (!LrmSdfConfig.aDesMargesDeTerrain()) return;

        String nom;
        try {
            nom = StructureManager.structureName((class_3195) (Object) this);
        } catch (RuntimeException e) {
            // add returns true only the first time a class name enters the set, so each class
            // warns once.
            if (lrmsdf$dejaSignalees.add(getClass().getName())) {
                LrmStructureDistanceFix.LOGGER.warn(
                    "[lrmsdf] terrain margin: no registry id found for {} ({})",
                    getClass().getName(), e.toString()
                );
            }
            return;
        }

        int marge = LrmSdfConfig.margeDeTerrain(nom);
        if (marge > 0) {
            // Built from boitePieces, the argument, and not from the value the method returned.
            cir.setReturnValue(boitePieces.method_35410(marge));
        }
    }
}
