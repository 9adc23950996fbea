// Stand-in for BetterEnd's BuildingListFeatureConfig: the templates a building feature picks from.
package org.betterx.betterend.world.features;

import java.util.List;

import net.minecraft.class_3037;
import net.minecraft.class_5819;

public class BuildingListFeatureConfig implements class_3037 {
    protected List<StructureInfo> list;

    public BuildingListFeatureConfig(List<StructureInfo> list) {
        this.list = list;
    }

    public StructureInfo getRandom(class_5819 random) {
        return list.get(random.nextInt(list.size()));
    }

    public static class StructureInfo {
        public final String structurePath;

        public StructureInfo(String structurePath) {
            this.structurePath = structurePath;
        }
    }
}
