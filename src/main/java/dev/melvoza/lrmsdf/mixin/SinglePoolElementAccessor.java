/*
 * Exposes the location field of class_3781 as an Either; PieceLimitMixin reads its left side as
 * the piece identifier.
 */
package dev.melvoza.lrmsdf.mixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.class_2960;
import net.minecraft.class_3499;
import net.minecraft.class_3781;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3781.class)
public interface SinglePoolElementAccessor {
    @Accessor("location")
    Either<class_2960, class_3499> lrmsdf$getLocation();
}
