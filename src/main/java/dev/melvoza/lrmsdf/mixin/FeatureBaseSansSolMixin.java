/*
 * Replaces the constant 10 in method_38676, which SolSansNuage.temoin labels as
 * FeatureBaseStructure.findGenerationPoint. For structures configured as groundless it becomes
 * Integer.MIN_VALUE, so the bound built from it can no longer reject a start. The structure's
 * registry name comes from StructureManager. If the name lookup throws, the class is warned about
 * once and 10 is kept.
 */
package dev.melvoza.lrmsdf.mixin;

import builderb0y.bigglobe.structures.StructureManager;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.SolSansNuage;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3195;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(
        targets = "org.betterx.betterend.world.structures.features.FeatureBaseStructure",
        remap = false
)
public abstract class FeatureBaseSansSolMixin {
    @Unique
    private static final Set<String> lrmsdf$dejaSignalees = ConcurrentHashMap.newKeySet();
    /**
     * With require = 0, a method that contains no 10 leaves the game running unchanged.
     */
    @ModifyConstant(method = "method_38676", constant = @Constant(intValue = 10), require = 0)
    private int lrmsdf$plancherDuStart(int dix) {
        SolSansNuage.temoin("FeatureBaseStructure.findGenerationPoint");

        // When no groundless structure is configured, the name lookup is skipped and 10 is kept.
        if (!LrmSdfConfig.aDesStructuresSansSol()) return dix;

        String nom;
        try {
            nom = StructureManager.structureName((class_3195) (Object) this);
        } catch (RuntimeException e) {
            String classe = this.getClass().getName();
            if (lrmsdf$dejaSignalees.add(classe)) {
                LrmStructureDistanceFix.LOGGER.warn(
                        "[lrmsdf] groundless start: no registry id found for {} ({})",
                        classe, e.toString());
            }
            return dix;
        }
        // Integer.MIN_VALUE removes the minimum ground height check for groundless structures.
        return LrmSdfConfig.betterEndSansSol(nom) ? Integer.MIN_VALUE : dix;
    }
}
