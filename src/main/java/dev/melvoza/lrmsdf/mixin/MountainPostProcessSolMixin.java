package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.SolSansNuage;

import net.minecraft.class_1923;
import net.minecraft.class_2791;
import net.minecraft.class_2902;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Ré-ancre la pose de la Painted Mountain et de la Crystal Mountain (Better End) sur le sol.
 *
 * La cible est nommée par {@code targets=} : ces classes ne sont pas importables ici.
 * {@code @Pseudo} et {@code require = 0} font du mixin un no-op si ces classes ou ces points
 * d'injection n'existent pas.
 */
@Pseudo
@Mixin(targets = {
        "org.betterx.betterend.world.structures.piece.PaintedMountainPiece",
        "org.betterx.betterend.world.structures.piece.CrystalMountainPiece"
}, remap = false)
public abstract class MountainPostProcessSolMixin {

    /**
     * Remplace la hauteur lue dans la heightmap par la hauteur du sol donnée par
     * {@link SolSansNuage}, cherchée entre un plafond et un plancher tirés de la pièce.
     */
    @Redirect(method = "method_14931", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2902;method_12603(II)I",
            remap = false
    ), require = 0)
    private int lrmsdf$solDuChunk(class_2902 heightmap, int lx, int lz) {
        // The probe is recorded before the option check, so it counts calls even when the feature
        // is off.
        SolSansNuage.temoin("MountainPiece.postProcess");
        if (!LrmSdfConfig.betterEndSolSansNuage()) {
            // With the option off, the original heightmap read is returned unchanged.
            return heightmap.method_12603(lx, lz);
        }

        // lx and lz are relative to the chunk; the chunk position turns them into world
        // coordinates for SolSansNuage.
        class_2791 chunk = ((HeightmapAccessor) heightmap).lrmsdf$chunk();
        class_1923 pos = chunk.method_12004();
        MountainPieceAccesseur piece = (MountainPieceAccesseur) this;

        // Plafond : centre de la pièce plus sa hauteur, avec 16 blocs de marge.
        int centreY = piece.lrmsdf$center().method_10264();
        // Example: centre Y 70 and height 40 give a ceiling of 126, while the floor is 6.
        int plafond = centreY + (int) piece.lrmsdf$height() + 16;
        // Plancher : 64 blocs sous le centre.
        int plancher = centreY - 64;

        return SolSansNuage.hauteur(
                chunk, pos.method_8326() + lx, pos.method_8328() + lz,
                plafond, plancher
        );
    }

    /**
     * Remplace la première constante 8 de la pose par la tolérance configurée pour les montagnes.
     */
    @ModifyConstant(method = "method_14931", constant = @Constant(intValue = 8, ordinal = 0), require = 0)
    private int lrmsdf$plancherDePose(int huit) {
        // Only the first constant 8 (ordinal 0) is replaced; with the option off the original 8 is
        // kept.
        return LrmSdfConfig.betterEndSolSansNuage()
                ? LrmSdfConfig.betterEndToleranceMontagne()
                : huit;
    }
}
