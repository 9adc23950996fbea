/*
 * Exposes the private `chunk` field of class_2902 through the lrmsdf$chunk accessor.
 */
package dev.melvoza.lrmsdf.mixin;

import net.minecraft.class_2791;
import net.minecraft.class_2902;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2902.class)
public interface HeightmapAccessor {
    @Accessor("chunk")
    class_2791 lrmsdf$chunk();
}
