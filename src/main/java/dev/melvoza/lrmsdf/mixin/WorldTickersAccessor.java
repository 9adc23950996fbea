/*
 * Exposes the world's blockEntityTickers list; ServerWorldPregenMixin logs its size during a
 * pregen.
 */
package dev.melvoza.lrmsdf.mixin;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_5562;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1937.class)
public interface WorldTickersAccessor {
    @Accessor("blockEntityTickers")
    List<class_5562> lrmsdf$blockEntityTickers();
}
