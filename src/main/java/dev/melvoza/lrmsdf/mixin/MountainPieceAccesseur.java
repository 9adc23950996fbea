/*
 * Reads the center position and the height of a MountainPiece class that is loaded by name. With
 * remap = false the field names are used as written, and @Pseudo tolerates a missing target.
 */
package dev.melvoza.lrmsdf.mixin;

import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.structures.piece.MountainPiece", remap = false)
public interface MountainPieceAccesseur {
    @Accessor(value = "center", remap = false)
    class_2338 lrmsdf$center();
    @Accessor(value = "height", remap = false)
    float lrmsdf$height();
}
