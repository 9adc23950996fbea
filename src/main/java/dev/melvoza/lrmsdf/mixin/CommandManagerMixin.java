/*
 * Hooks the end of the class_2170 constructor to add the /lrmsdf biomemap command to its
 * dispatcher, then logs the environment that instance was built for.
 */
package dev.melvoza.lrmsdf.mixin;

import com.mojang.brigadier.CommandDispatcher;

import dev.melvoza.lrmsdf.BiomeMapCommande;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public class CommandManagerMixin {
    @Shadow
    @Final
    private CommandDispatcher<class_2168> field_9832;

    @Inject(method = "<init>", at = @At("TAIL"))

    private void lrmsdf$enregistrerCommandes(
            class_2170.class_5364 environment, class_7157 access, CallbackInfo ci
    ) {
        // Running at TAIL means field_9832 is already assigned when BiomeMapCommande registers
        // onto it, and each class_2170 that is constructed gets its own registration.
        BiomeMapCommande.enregistrer(this.field_9832);
        LrmStructureDistanceFix.LOGGER.info(
                "[lrmsdf] command /lrmsdf biomemap registered ({})", environment);
    }
}
