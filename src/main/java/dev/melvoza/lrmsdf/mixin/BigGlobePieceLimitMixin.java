/*
 * Filters the child pieces that a structure start hands to the scripted chunk generator during
 * generateStructures, so that a piece whose template id PieceLimitConfig marks as limited appears
 * at most once per start. The redirect replaces the getChildren call and walks the children in
 * order. It keeps its own results and builds a filtered list only when needed. Two static
 * counters, shared by all threads, count the lists seen and the pieces dropped, and the log lines
 * report them.
 */
package dev.melvoza.lrmsdf.mixin;

import builderb0y.bigglobe.chunkgen.BigGlobeScriptedChunkGenerator;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.PieceLimitConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2960;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3781;
import net.minecraft.class_3784;
import net.minecraft.class_3790;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(BigGlobeScriptedChunkGenerator.class)
public abstract class BigGlobePieceLimitMixin {
    @Unique
    private static final AtomicLong LRMSDF$LISTES = new AtomicLong();
    @Unique
    private static final AtomicLong LRMSDF$RETIREES = new AtomicLong();

    /**
     * Returns a template id as text only for a class_3790 whose element is a class_3781 with a
     * value on the left side of its location. Any other piece, or one whose location is on the
     * right side, gives null and is never limited.
     */
    @Unique
    private static String lrmsdf$identifiant(class_3443 piece) {
        if (piece instanceof class_3790 poolPiece) {
            class_3784 element = poolPiece.method_16644();
            if (element instanceof class_3781 single) {
                Optional<class_2960> id = ((SinglePoolElementAccessor) single).lrmsdf$getLocation().left();
                return id.map(class_2960::toString).orElse(null);
            }
        }
        return null;
    }

    // Keeps only the first occurrence of each limited piece; the list is copied only once a duplicate shows up.
    @Redirect(
            method = "generateStructures",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/structure/StructureStart;getChildren()Ljava/util/List;"),
            require = 1
    )
    private List<class_3443> lrmsdf$enfantsSansDoublon(class_3449 start) {
        List<class_3443> pieces = start.method_14963();
        Set<String> vus = null;
        List<class_3443> gardees = null;
        for (int i = 0; i < pieces.size(); i++) {
            class_3443 piece = pieces.get(i);
            String id = lrmsdf$identifiant(piece);
            if (id != null && PieceLimitConfig.estLimitee(id)) {
                if (vus == null) {
                    vus = new HashSet<>();
                }
                if (vus.add(id)) {
                    if (gardees != null) {
                        gardees.add(piece);
                    }
                } else {
                    if (gardees == null) {
                        // At the first duplicate, found at index i, every earlier piece was kept,
                        // so copying pieces[0, i) restores that prefix, and each later kept piece
                        // is appended. Example: ids A, B, A, C with A limited copy [A, B] at i =
                        // 2, skip the second A, then add C.
                        gardees = new ArrayList<>(pieces.subList(0, i));
                    }
                    long retirees = LRMSDF$RETIREES.incrementAndGet();
                    // The very first drop is always logged, and later drops are logged only when
                    // logging is on.
                    if (retirees == 1L || LrmSdfConfig.isLogging()) {
                        LrmStructureDistanceFix.LOGGER.info(
                                "[lrmsdf] piece-limit: dropped a duplicate {} from a Big Globe structure ({} so far).",
                                id, retirees);
                    }
                }
            } else if (gardees != null) {
                gardees.add(piece);
            }
        }
        long n = LRMSDF$LISTES.incrementAndGet();
        // With logging on, a summary is printed for the 1st, 2001st, 4001st list and so on.
        if (LrmSdfConfig.isLogging() && n % 2000L == 1L) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] piece-limit (Big Globe): {} structure piece list(s) seen, {} piece(s) dropped",
                    n, LRMSDF$RETIREES.get());
        }
        // Without any duplicate the original list comes back as it is, with no allocation.
        return gardees != null ? gardees : pieces;
    }

}
