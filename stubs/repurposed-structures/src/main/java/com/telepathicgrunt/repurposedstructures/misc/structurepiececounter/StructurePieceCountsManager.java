// Stand-in for Repurposed Structures' StructurePieceCountsManager: its two piece-count caches.
package com.telepathicgrunt.repurposedstructures.misc.structurepiececounter;

import java.util.HashMap;
import java.util.Map;

public final class StructurePieceCountsManager {
    public static final StructurePieceCountsManager STRUCTURE_PIECE_COUNTS_MANAGER = new StructurePieceCountsManager();

    /**
     * Unlike the mod's, nothing here fills these caches.
     */
    private Map<String, Map<String, Integer>> cachedRequirePiecesMap = new HashMap<>();
    private Map<String, Map<String, Integer>> cachedMaxCountPiecesMap = new HashMap<>();
}
