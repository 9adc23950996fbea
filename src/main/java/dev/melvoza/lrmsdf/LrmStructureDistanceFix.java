/*
 * Initializes the mod by loading the JSON config and then the tier and layer tables from the same
 * config directory, and switching on the concurrent repurposed caches. It then logs one summary
 * line per built-in dimension, plus lines for layers, tiers, stats and pregen keep-awake. The
 * summaries run last because they read the values those loads set.
 */
package dev.melvoza.lrmsdf;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LrmStructureDistanceFix implements ModInitializer {
	public static final String MOD_ID = "lrm-structure-distance-fix";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LrmSdfConfig.load();

		TierTable.load(FabricLoader.getInstance().getConfigDir());
		CoucheTable.load(FabricLoader.getInstance().getConfigDir());

		// Activation de la variante concurrente des caches de réemplacement.
		RepurposedCachesConcurrents.appliquer();

		for (String dim : new String[]{"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
			LrmSdfConfig.DimensionConfig c = LrmSdfConfig.getDimensionConfig(dim);
			// A distance read as 0 or negative is stored as 0 (rule off), and any other value is
			// clamped to at least 16. So an enabled dimension with 0 filters nothing, which
			// triggers the warning branch.
			if (c != null && c.enabled && c.minimumDistance > 0) {
				LOGGER.info("[lrmsdf] {}: ACTIVE, {} blocks to another structure, {} blocks before the same one, {} exclusion(s)",
					dim, c.minimumDistance,
					c.minimumSameDistance == 0 ? "no rule" : c.minimumSameDistance, c.excludeStructures.size());
			} else if (c != null && c.enabled) {
				LOGGER.warn("[lrmsdf] {}: enabled but minimumDistance=0, so NO filtering at all. This is most likely an incomplete config.", dim);
			} else {
				LOGGER.info("[lrmsdf] {}: disabled", dim);
			}
		}

		LOGGER.info("[lrmsdf] layers {} ({} structures); tiers {} ({} per-tier distance step(s)); stats {}",
			CoucheTable.estChargee() ? "loaded" : "MISSING (single layer)", CoucheTable.taille(),
			TierTable.taille(), TierTable.paliers(), LrmSdfConfig.statsActives() ? "on" : "off");

		// When keep-awake is requested but PregenChunky.disponible() is false, the setting is
		// reported as inert.
		LOGGER.info("[lrmsdf] pregen keep-awake {}",
			!LrmSdfConfig.pregenKeepAwake() ? "off"
				: PregenChunky.disponible() ? "on (Chunky found)" : "REQUESTED BUT INERT: Chunky is not loaded");
	}
}
