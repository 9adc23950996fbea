/*
 * Swaps the height that BetterEnd's mountain piece reads for SolSansNuage.hauteur while
 * LrmSdfConfig.betterEndSolSansNuage() is on. The window runs from 64 below the piece center up to
 * the mountain height plus 16 above it. It also replaces the tolerance literal 4 in getHeight with
 * a configured value. The older hook targets getHeight and the newer one targets
 * getWorldgenSurface; require = 0 lets either match nothing without failing.
 */
package dev.melvoza.lrmsdf.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.SolSansNuage;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_5281;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

// SOL SANS NUAGE : ciblage sur la MÉTHODE getHeight(...).

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.structures.piece.MountainPiece", remap = false)
public abstract class MountainPieceSolMixin {

	@Shadow(remap = false) protected class_2338 center;
	/**
	 * Read only to raise the top of the window; the int cast truncates toward zero, so a height of
	 * 20.9 adds 20.
	 */
	@Shadow(remap = false) protected float height;

	// getHeight BetterEnd < 4.0.12 (world, type, x, z).
	@Redirect(
		method = "getHeight",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5281;method_8624(Lnet/minecraft/class_2902$class_2903;II)I", remap = false),
		require = 0
	)
	private int lrmsdf$solSansNuage(class_5281 world, class_2902.class_2903 type, int x, int z) {
		// Runs before the option check, so every intercepted call reaches it, even with the option
		// off.
		SolSansNuage.temoin("MountainPiece.getHeight");
		if (!LrmSdfConfig.betterEndSolSansNuage()) return world.method_8624(type, x, z);
		// Example: method_10264 = 70 and height = 20.9 give plafond 70 + 20 + 16 = 106 and
		// plancher 6.
		int plafond = this.center.method_10264() + (int) this.height + 16;
		int plancher = this.center.method_10264() - 64;
		// x >> 4 floors toward negative infinity, so x = -1 gives -1 rather than 0, and x = 17
		// gives 1.
		return SolSansNuage.hauteur(world.method_8392(x >> 4, z >> 4), x, z, plafond, plancher);
	}

	// getWorldgenSurface BetterEnd 4.0.12+ : la hauteur passe par worldgenSurfaceHeight(world, x, z).
	@WrapOperation(
		method = "getWorldgenSurface",
		at = @At(value = "INVOKE", target = "Lorg/betterx/betterend/world/structures/piece/MountainPiece;worldgenSurfaceHeight(Lnet/minecraft/class_5281;II)I", remap = false),
		require = 0,
		remap = false
	)
	private int lrmsdf$solSansNuage4012(class_5281 world, int x, int z, Operation<Integer> original) {
		SolSansNuage.temoin("MountainPiece.getWorldgenSurface (BetterEnd 4.0.12+)");
		// With the option off, the wrapped worldgenSurfaceHeight call runs with the same
		// arguments, leaving its result untouched.
		if (!LrmSdfConfig.betterEndSolSansNuage()) return original.call(world, x, z);
		int plafond = this.center.method_10264() + (int) this.height + 16;
		int plancher = this.center.method_10264() - 64;
		return SolSansNuage.hauteur(world.method_8392(x >> 4, z >> 4), x, z, plafond, plancher);
	}

	// Passe de tolerance de la montagne.
	@ModifyConstant(method = "getHeight", constant = @Constant(intValue = 4), require = 0)
	private int lrmsdf$toleranceMontagne(int quatre) {
		// No ordinal is given, so this applies to every int literal 4 in getHeight; constants in
		// getWorldgenSurface are not targeted.
		return LrmSdfConfig.betterEndToleranceMontagne();
	}
}
