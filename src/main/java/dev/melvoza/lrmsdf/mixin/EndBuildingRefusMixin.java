/*
 * Refuses a building feature placement outright when every template in its
 * BuildingListFeatureConfig list is blocked, by returning false from method_13151 before its body
 * runs. The config comes from the class_5821 context through method_33656, and its `list` field is
 * read by reflection with the Field cached across calls. Any failure along the way lets the
 * placement through. Static concurrent sets and a map make three things log only once: each
 * biome's first sighting, each biome's first refusal, and a reflection failure.
 */
package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.EndBuildingFiltre;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_5821;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.features.NBTFeature", remap = false)
public abstract class EndBuildingRefusMixin {
    private static final ConcurrentHashMap<String, AtomicLong> lrmsdf$refus =
            new ConcurrentHashMap<>();
    private static final Set<String> lrmsdf$plaintes =
            ConcurrentHashMap.newKeySet();

    private static final Set<String> lrmsdf$vus =
            ConcurrentHashMap.newKeySet();

    /**
     * A cached reflective handle to `list`. It is volatile so that a handle set by one thread is
     * seen by the others, and it is looked up again when a config of a different class arrives.
     */
    private static volatile Field lrmsdf$champListe = null;
    // The biome is the second-to-last segment of the template path.
    private static String lrmsdf$biomeDe(String chemin) {
        if (chemin == null) return "?";
        // Example: "a/b/c/house" splits into four parts, so the biome is "c"; a path with no slash
        // gives "?".
        String[] m = chemin.split("/");
        return m.length >= 2 ? m[m.length - 2] : "?";
    }
    @Inject(method = "method_13151", at = @At("HEAD"), cancellable = true, require = 0)
    private void lrmsdf$refuserSiToutEstDevenuStructure(
            class_5821<?> ctx, CallbackInfoReturnable<Boolean> cir
    ) {
        Set<String> bloquer = EndBuildingFiltre.listeBloquee();
        if (bloquer == null || bloquer.isEmpty()) return;
        Object cfg;
        try {
            cfg = ctx.method_33656();
        } catch (Throwable t) {
            return;
        }
        if (cfg == null) return;
        // Only configs whose class name ends with BuildingListFeatureConfig are inspected; any
        // other config passes untouched.
        if (!cfg.getClass().getName().endsWith("BuildingListFeatureConfig")) return;
        List<?> liste;
        try {
            Field f = lrmsdf$champListe;
            if (f == null || !f.getDeclaringClass().isInstance(cfg)) {
                f = cfg.getClass().getDeclaredField("list");
                f.setAccessible(true);
                lrmsdf$champListe = f;
            }
            Object v = f.get(cfg);
            liste = v instanceof List<?> l ? l : null;
        } catch (Exception e) {
            if (lrmsdf$plaintes.add("champ-list")) {
                LrmStructureDistanceFix.LOGGER.warn(
                        "[lrmsdf] cannot read field `list` on {} ({}): the placement is"
                                + " let through.", cfg.getClass().getName(), e.toString());
            }
            return;
        }
        if (liste == null || liste.isEmpty()) {
            return;
        }
        // The first non-null path names the biome for logging, and libres counts the templates
        // still allowed; one free template is enough to let the placement run.
        String temoin = null;
        int libres = 0;
        for (Object info : liste) {
            String chemin = EndBuildingFiltre.cheminDe(info);
            if (temoin == null && chemin != null) temoin = chemin;
            if (!EndBuildingFiltre.estBloque(bloquer, chemin)) libres++;
        }
        String biomeVu = lrmsdf$biomeDe(temoin);
        if (lrmsdf$vus.add(biomeVu)) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] building list SEEN in `{}`: {} template(s), {} not blocked",
                    biomeVu, liste.size(), libres);
        }
        if (libres > 0) return;
        long n = lrmsdf$refus.computeIfAbsent(biomeVu, k -> new AtomicLong())
                .incrementAndGet();
        if (n == 1) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] building placement REFUSED in `{}`: all its {} template(s)"
                            + " are now structures.", biomeVu, liste.size());
        }
        // Setting a return value in a cancellable HEAD injection skips the original method.
        cir.setReturnValue(false);
    }
}
