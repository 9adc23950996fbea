/*
 * Changes what the building-list config's getRandom returns. If the template drawn has a path on
 * EndBuildingFiltre's blocked list, the first unblocked entry of the config's own list is returned
 * instead. If the blocked list is empty, or no entry in the list is unblocked, the original draw
 * stands. The mixin is pseudo and uses require = 0, so it is skipped when the target class or
 * method is absent.
 */
package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.EndBuildingFiltre;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.features.BuildingListFeatureConfig", remap = false)
public abstract class EndBuildingFilterMixin {
    @Shadow
    protected List list;
    /**
     * Counts replacements per blocked path, so that each path is logged only on its first
     * replacement, even across threads.
     */
    private static final ConcurrentHashMap<String, AtomicLong> lrmsdf$bloques =
            new ConcurrentHashMap<>();
    @Inject(method = "getRandom", at = @At("RETURN"), cancellable = true, require = 0)
    private void lrmsdf$ecarterLesBatimentsPromus(
            CallbackInfoReturnable<Object> cir
    ) {
        Set<String> bloquer = EndBuildingFiltre.listeBloquee();
        if (bloquer.isEmpty()) return;
        Object tire = cir.getReturnValue();
        String chemin = EndBuildingFiltre.cheminDe(tire);
        if (!EndBuildingFiltre.estBloque(bloquer, chemin)) return;
        // Swap in the first template of the list that is not blocked.
        Object remplacant = null;
        List liste = this.list;
        if (liste != null) {
            for (Object autre : liste) {
                if (!EndBuildingFiltre.estBloque(bloquer, EndBuildingFiltre.cheminDe(autre))) {
                    remplacant = autre;
                    break;
                }
            }
        }
        // If every entry is blocked, the blocked template is returned unchanged;
        // EndBuildingRefusMixin refuses placements in that case.
        if (remplacant == null) return;
        long n = lrmsdf$bloques.computeIfAbsent(chemin, k -> new AtomicLong())
                .incrementAndGet();
        if (n == 1) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] biome building BLOCKED (it is now a structure): {}"
                            + " -> replaced by {}",
                    chemin, EndBuildingFiltre.cheminDe(remplacant));
        }
        cir.setReturnValue(remplacant);
    }
}
