// Stand-in for Chunky's command registration: a mixin of its own on the CommandManager.
package org.popcraft.chunky.mixin;

import net.minecraft.class_2170;
import net.minecraft.class_7157;

import org.popcraft.chunky.ChunkyProvider;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public class CommandManagerMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void chunky$registerCommands(class_2170.class_5364 environment, class_7157 access, CallbackInfo ci) {
        if (ChunkyProvider.get() != null) ChunkyProvider.get().registerCommands(((class_2170) (Object) this).getDispatcher());
    }
}
