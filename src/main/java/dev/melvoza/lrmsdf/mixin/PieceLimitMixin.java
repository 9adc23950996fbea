package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.PieceLimitConfig;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3781;
import net.minecraft.class_3784;
import net.minecraft.class_3790;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Fait sauter les doublons de pièces limitées dans une structure, au placement.
 *
 * Pour une pièce dont l'identifiant est limité par {@link PieceLimitConfig}, seule la première
 * pièce de même identifiant dans la liste de la structure est générée ; les autres sont sautées.
 */
@Mixin(class_3449.class)
public abstract class PieceLimitMixin {

    // Compteurs de la sonde : pièces posées, pièces avec un identifiant, pièces limitées, sauts.
    @Unique
    private static final AtomicLong LRMSDF$POSES = new AtomicLong();

    @Unique
    private static final AtomicLong LRMSDF$AVEC_ID = new AtomicLong();

    @Unique
    private static final AtomicLong LRMSDF$LIMITEES = new AtomicLong();

    @Unique
    private static final AtomicLong LRMSDF$SAUTS = new AtomicLong();

    /**
     * L'identifiant du fichier de la pièce, ou {@code null} si ce n'est pas une pièce de pool
     * portée par un élément simple avec un identifiant.
     */
    @Unique
    private static String lrmsdf$identifiant(class_3443 piece) {
        // Returns null unless the piece is a pool piece whose element is a single pool element.
        if (!(piece instanceof class_3790 poolPiece)) return null;
        class_3784 element = poolPiece.method_16644();
        if (!(element instanceof class_3781 singlePoolElement)) return null;
        // The left side of the Either holds an identifier; a location held on the right side gives
        // an empty Optional, so null.
        Optional<class_2960> id = ((SinglePoolElementAccessor) singlePoolElement).lrmsdf$getLocation().left();
        return id.map(class_2960::toString).orElse(null);
    }

    /**
     * With require = 1, Mixin fails at load if the generate call is not found, instead of silently
     * not limiting anything.
     */
    @Redirect(
            method = "place",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/structure/StructurePiece;generate(Lnet/minecraft/world/StructureWorldAccess;Lnet/minecraft/world/gen/StructureAccessor;Lnet/minecraft/world/gen/chunk/ChunkGenerator;Lnet/minecraft/util/math/random/Random;Lnet/minecraft/util/math/BlockBox;Lnet/minecraft/util/math/ChunkPos;Lnet/minecraft/util/math/BlockPos;)V"
            ),
            require = 1
    )
    private void lrmsdf$sauterLesDoublons(
            class_3443 piece,
            class_5281 world, class_5138 accessor, class_2794 generator,
            class_5819 random, class_3341 box, class_1923 chunkPos, class_2338 pivot
    ) {
        String id = lrmsdf$identifiant(piece);

        // Sonde : journalisée au premier appel, puis tous les 2000 si la journalisation est active.
        long n = LRMSDF$POSES.incrementAndGet();
        if (id != null) LRMSDF$AVEC_ID.incrementAndGet();
        // Logs at call 1 always, then at calls 2001, 4001 and so on, only while logging is
        // enabled.
        if (n == 1 || (LrmSdfConfig.isLogging() && n % 2000 == 1)) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] piece-limit probe: {} piece(s) placed, {} with an id, {} limited, {} skipped",
                    n, LRMSDF$AVEC_ID.get(), LRMSDF$LIMITEES.get(), LRMSDF$SAUTS.get()
            );
        }

        // Pieces without an identifier, or whose identifier is not limited, go straight to
        // generation.
        if (id != null && PieceLimitConfig.estLimitee(id)) {
            LRMSDF$LIMITEES.incrementAndGet();
            List<class_3443> pieces = ((class_3449) (Object) this).method_14963();
            int memeId = 0;
            int rang = -1;
            int i = 0;
            // This first pass only feeds the log line; memeId and rang play no part in the skip
            // decision.
            for (class_3443 autre : pieces) {
                if (id.equals(lrmsdf$identifiant(autre))) {
                    memeId++;
                    if (autre == piece) rang = i;
                }
                i++;
            }
            if (LrmSdfConfig.isLogging()) {
                LrmStructureDistanceFix.LOGGER.info(
                        "[lrmsdf] piece-limit: {} seen, {} piece(s) in the start, {} with the same id, this one at index {}",
                        id, pieces.size(), memeId, rang
                );
            }
            // Seule la première pièce de même identifiant est générée.
            for (class_3443 autre : pieces) {
                // The first piece in list order with this identifier decides. If it is another
                // piece, this one is a duplicate; if it is this one, the loop stops and it
                // generates. The comparison is by reference.
                if (id.equals(lrmsdf$identifiant(autre))) {
                    if (autre != piece) {
                        long sauts = LRMSDF$SAUTS.incrementAndGet();
                        if (sauts == 1 || LrmSdfConfig.isLogging()) {
                            LrmStructureDistanceFix.LOGGER.info(
                                    "[lrmsdf] piece-limit: skipped a duplicate {} in a structure that already has one.",
                                    id
                            );
                        }
                        // Returning without calling generate means this piece places nothing.
                        return;
                    }
                    break;
                }
            }
        }

        // Reached for every unlimited piece and for the first piece of each limited identifier.
        piece.method_14931(world, accessor, generator, random, box, chunkPos, pivot);
    }
}
