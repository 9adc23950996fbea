/*
 * While a Chunky pregeneration runs in this world's dimension, each tick begins by zeroing
 * field_13948 and counting awake ticks. PregenChunky says whether Chunky is present and whether a
 * pregen is running for the dimension id. The lrmsdf$eveille flag turns that per-tick state into
 * two transitions, one log line when a pregen is first seen and one when it stops, with a progress
 * line every 6000 awake ticks in between. Each line carries the size of the block entity ticker
 * list read through WorldTickersAccessor.
 */
package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.PregenChunky;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tient le monde éveillé pendant un pregen Chunky : tant qu'il tourne dans ce monde, le compteur
 * d'inactivité est remis à zéro à chaque tick, et le nombre de tickers d'entités de bloc est
 * journalisé.
 */
@Mixin(class_3218.class)
public abstract class ServerWorldPregenMixin {

    /**
     * Set to 0 on every tick while a pregen is active in this world, and left alone otherwise.
     */
    @Shadow
    private int field_13948;

    /** Identifiant de la dimension, pour repérer un pregen, lu une seule fois. */
    @Unique
    private String lrmsdf$mondeId;

    /**
     * True from the first tick that sees a pregen until the first tick that no longer does; it
     * gates the start and end log lines.
     */
    @Unique
    private boolean lrmsdf$eveille = false;

    /**
     * Awake ticks of the current pregen, zeroed only after the end line has reported the total.
     */
    @Unique
    private long lrmsdf$ticksEveille = 0;

    @Inject(method = "tick", at = @At("HEAD"))
    private void lrmsdf$tenirEveillePendantLePregen(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        if (!LrmSdfConfig.pregenKeepAwake() || !PregenChunky.disponible()) return;

        class_3218 monde = (class_3218) (Object) this;
        if (lrmsdf$mondeId == null) {
            lrmsdf$mondeId = monde.method_27983().method_29177().toString();
        }
        boolean actif = PregenChunky.pregenEnCours(lrmsdf$mondeId);

        if (actif) {
            field_13948 = 0;
            // Incremented before the checks below, so the first awake tick already counts as 1 and
            // the progress line fires at 6000, 12000 and so on.
            lrmsdf$ticksEveille += 1;
            if (!lrmsdf$eveille) {
                lrmsdf$eveille = true;
                LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] pregen detected in {}: world kept awake (idle gate bypassed, block entity tickers purged every tick), {} ticker(s) now",
                    lrmsdf$mondeId,
                    lrmsdf$tickers(monde)
                );
            } else if (lrmsdf$ticksEveille % 6000 == 0) {
                LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] {} awake for {} ticks, {} block entity ticker(s)",
                    lrmsdf$mondeId, lrmsdf$ticksEveille, lrmsdf$tickers(monde)
                );
            }
        } else if (lrmsdf$eveille) {
            lrmsdf$eveille = false;
            LrmStructureDistanceFix.LOGGER.info(
                "[lrmsdf] pregen ended in {} after {} tick(s) awake: idle gate restored, {} ticker(s) left",
                lrmsdf$mondeId, lrmsdf$ticksEveille, lrmsdf$tickers(monde)
            );
            lrmsdf$ticksEveille = 0;
        }
    }

    @Unique
    private static int lrmsdf$tickers(class_3218 monde) {
        return ((WorldTickersAccessor) monde).lrmsdf$blockEntityTickers().size();
    }
}
