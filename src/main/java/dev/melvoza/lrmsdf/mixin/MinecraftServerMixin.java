/*
 * Ties the mod's persisted data to the server lifecycle. At the start of loadWorld, the structure
 * cache is loaded from the world's data folder, and stats are armed there if they are enabled. At
 * the end of loadWorld, the overworld seed is logged. After createWorlds, each level's chunk
 * generator is paired with its dimension id in DimensionParGenerateur. After every save, and when
 * shutdown begins, the cache and the stats are written back.
 */
package dev.melvoza.lrmsdf.mixin;

import dev.melvoza.lrmsdf.DimensionParGenerateur;
import dev.melvoza.lrmsdf.LrmSdfConfig;
import dev.melvoza.lrmsdf.LrmStructureDistanceFix;
import dev.melvoza.lrmsdf.Stats;
import dev.melvoza.lrmsdf.StructureCache;

import java.nio.file.Path;

import net.minecraft.class_3218;
import net.minecraft.class_3949;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public class MinecraftServerMixin {
    @Inject(method = "loadWorld", at = @At("HEAD"))
    private void lrmsdf$avantLaCreationDesMondes(CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        // The path from method_27050 for field_24188 is resolved to "data", which holds both the
        // cache and lrm-sdf-stats.json.
        Path data = server.method_27050(class_5218.field_24188).resolve("data");
        StructureCache.load(data);
        if (LrmSdfConfig.statsActives()) {
            Stats.armer(data);
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] stats armed -> {}", data.resolve("lrm-sdf-stats.json"));
        }
    }
    @Inject(method = "loadWorld", at = @At("TAIL"))
    private void lrmsdf$onWorldLoad(CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        class_3218 overworld = server.method_30002();
        if (overworld != null) {
            LrmStructureDistanceFix.LOGGER.info(
                    "[lrmsdf] world seed: {}",
                    overworld.method_8412()
            );
        }
    }
    @Inject(method = "createWorlds", at = @At("TAIL"))
    private void lrmsdf$apparierDimensions(class_3949 listener, CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        // This runs at the TAIL of createWorlds, so method_3738 lists every created level. Each
        // generator from method_14178().method_12129() is keyed to the text of that level's
        // dimension id.
        for (class_3218 monde : server.method_3738()) {
            DimensionParGenerateur.enregistrer(
                    monde.method_14178().method_12129(),
                    monde.method_27983().method_29177().toString());
        }
        LrmStructureDistanceFix.LOGGER.info(
                "[lrmsdf] {} generator(s) paired to their dimension",
                DimensionParGenerateur.taille());
    }

    /**
     * Data is written after each save and once more as shutdown starts.
     */
    @Inject(method = "shutdown", at = @At("HEAD"))
    private void lrmsdf$onShutdown(CallbackInfo ci) {
        StructureCache.save();
        Stats.ecrire();
    }
    @Inject(method = "save", at = @At("TAIL"))
    private void lrmsdf$onSave(boolean suppressLogs, boolean flush, boolean force, CallbackInfoReturnable<Boolean> cir) {
        StructureCache.save();
        Stats.ecrire();
    }
}
