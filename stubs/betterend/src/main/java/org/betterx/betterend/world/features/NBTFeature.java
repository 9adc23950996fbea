// Stand-in for BetterEnd's NBTFeature: places the template its building list picks.
package org.betterx.betterend.world.features;

import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_5821;

public class NBTFeature<FC extends class_3037> extends class_3031<FC> {
    @Override
    public boolean method_13151(class_5821<FC> context) {
        BuildingListFeatureConfig.StructureInfo info = ((BuildingListFeatureConfig) context.method_33656()).getRandom(context.random());
        // BetterEnd's NBTFeature places the picked template's blocks. This stub only records a
        // line and returns true.
        context.world().notePlacement("building " + info.structurePath + " at " + context.origin().getX() + " " + context.origin().getZ());
        return true;
    }
}
