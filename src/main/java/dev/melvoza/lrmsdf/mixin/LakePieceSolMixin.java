/*
 * Swaps the height that BetterEnd's lake piece reads inside getHeight for SolSansNuage.hauteur
 * while LrmSdfConfig.betterEndSolSansNuage() is on, limited to a window from 64 below to 48 above
 * the piece center. It also replaces the tolerance literal 8 with a configured value. The two
 * height hooks target the two call shapes getHeight can contain, and require = 0 lets either one
 * match nothing without failing.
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
@Mixin(targets = "org.betterx.betterend.world.structures.piece.LakePiece", remap = false)
public abstract class LakePieceSolMixin {

	/**
	 * Piece center; its method_10264 value anchors both bounds of the height window.
	 */
	@Shadow(remap = false) private class_2338 center;

	// getHeight BetterEnd < 4.0.12 (world, type, x, z).
	@Redirect(
		method = "getHeight",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5281;method_8624(Lnet/minecraft/class_2902$class_2903;II)I", remap = false),
		require = 0
	)
	private int lrmsdf$solSansNuage(class_5281 world, class_2902.class_2903 type, int x, int z) {
		// Called before the option check, so it runs on every intercepted call even when the
		// option is off.
		SolSansNuage.temoin("LakePiece.getHeight");
		if (!LrmSdfConfig.betterEndSolSansNuage()) return world.method_8624(type, x, z);
		// Window example: method_10264 = 70 gives plafond 118 and plancher 6.
		int plafond = this.center.method_10264() + 48;
		int plancher = this.center.method_10264() - 64;
		// x >> 4 is floor division by 16, so x = 17 gives 1 and x = -1 gives -1 rather than 0.
		return SolSansNuage.hauteur(world.method_8392(x >> 4, z >> 4), x, z, plafond, plancher);
	}

	// getHeight BetterEnd 4.0.12+ : la hauteur passe par worldgenSurfaceHeight(world, x, z).
	@WrapOperation(
		method = "getHeight",
		at = @At(value = "INVOKE", target = "Lorg/betterx/betterend/world/structures/piece/LakePiece;worldgenSurfaceHeight(Lnet/minecraft/class_5281;II)I", remap = false),
		require = 0,
		remap = false
	)
	private int lrmsdf$solSansNuage4012(class_5281 world, int x, int z, Operation<Integer> original) {
		SolSansNuage.temoin("LakePiece.getHeight (BetterEnd 4.0.12+)");
		// With the option off, the wrapped worldgenSurfaceHeight call runs with unchanged
		// arguments, so the original result comes back.
		if (!LrmSdfConfig.betterEndSolSansNuage()) return original.call(world, x, z);
		int plafond = this.center.method_10264() + 48;
		int plancher = this.center.method_10264() - 64;
		return SolSansNuage.hauteur(world.method_8392(x >> 4, z >> 4), x, z, plafond, plancher);
	}

	// Passe de tolerance du lac.
	@ModifyConstant(method = "getHeight", constant = @Constant(intValue = 8), require = 0)
	private int lrmsdf$toleranceLac(int huit) {
		// No ordinal is given, so every int literal 8 in getHeight is replaced by this value, not
		// just the first.
		return LrmSdfConfig.betterEndToleranceLac();
	}
}
