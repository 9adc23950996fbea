package dev.melvoza.lrmsdf.mixin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// =====================================================================
//  CACHE DE HAUTEUR THREAD-SAFE DU LAC (LakePiece)
//
//  A la construction, le heightmap de LakePiece est remplacé par une
//  ConcurrentHashMap (contenu existant conservé).
// =====================================================================

@Pseudo
@Mixin(targets = "org.betterx.betterend.world.structures.piece.LakePiece", remap = false)
public abstract class LakePieceThreadSafeMixin {

	// @Mutable permet de remplacer le champ final par une version thread-safe.
	@Shadow @Final @Mutable
	private Map<Integer, Byte> heightmap;

	/**
	 * Runs after each constructor returns, once the original map is assigned; require = 0 lets
	 * loading continue if no constructor matches.
	 */
	@Inject(method = "<init>", at = @At("RETURN"), require = 0)
	private void lrmsdf$cacheDeHauteurThreadSafe(CallbackInfo ci) {
		Map<Integer, Byte> ancien = this.heightmap;
		// Deja corrigée : inutile d'y retoucher.
		if (ancien instanceof ConcurrentHashMap) return;

		// ConcurrentHashMap rejects null keys and values, so putAll throws if the old map holds
		// any.
		Map<Integer, Byte> sur = new ConcurrentHashMap<>();
		if (ancien != null && !ancien.isEmpty()) {
			sur.putAll(ancien);
		}
		// A null field also ends up as an empty ConcurrentHashMap.
		this.heightmap = sur;
	}
}
