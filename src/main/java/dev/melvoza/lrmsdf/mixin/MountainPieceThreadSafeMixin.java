package dev.melvoza.lrmsdf.mixin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// =====================================================================
//  CACHE DE HAUTEUR THREAD-SAFE DE LA MONTAGNE (MountainPiece)
//
//  Ce mixin rend la CACHE de hauteur thread-safe (ConcurrentHashMap) à
//  l'instanciation.
// =====================================================================

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.structures.piece.MountainPiece", remap = false)
public abstract class MountainPieceThreadSafeMixin {

	// -- Cache de hauteur : ConcurrentHashMap pour la sûreté entre threads --
	@Shadow protected Map<Integer, Integer> heightmap;

	/**
	 * Runs after each constructor returns, so entries already written are copied, not lost.
	 */
	@Inject(method = "<init>", at = @At("RETURN"), require = 0)
	private void lrmsdf$cacheDeHauteurThreadSafe(CallbackInfo ci) {
		Map<Integer, Integer> ancien = this.heightmap;
		// Deja corrigée : inutile d'y retoucher.
		if (ancien instanceof ConcurrentHashMap) return;

		// Garder le contenu existant.
		Map<Integer, Integer> sur = new ConcurrentHashMap<>();
		// putAll throws if the old map has a null key or value, since ConcurrentHashMap rejects
		// them.
		if (ancien != null && !ancien.isEmpty()) {
			sur.putAll(ancien);
		}
		// A null field becomes an empty map.
		this.heightmap = sur;
	}
}
