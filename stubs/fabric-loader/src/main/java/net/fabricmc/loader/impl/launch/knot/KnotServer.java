// Stand-in for Fabric Loader's server launcher: finds the mods (fabric.mod.json on the classpath
// and in mods/*.jar), boots Mixin and MixinExtras over the transforming loader, adds every mod's
// mixin configs, calls the "main" entrypoints, then runs the game's server main.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotServer {
    private KnotServer() {}

    public static void main(String[] args) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        Path modsDir = Path.of("mods");
        if (Files.isDirectory(modsDir)) {
            try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
                for (Path jar : jars) urls.add(jar.toUri().toURL());
            }
        }
        KnotClassLoader loader = new KnotClassLoader(urls.toArray(new URL[0]), KnotServer.class.getClassLoader());
        MixinServiceKnot.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        // Takes every fabric.mod.json as found, checking no ids, versions or dependencies, which
        // Fabric's loader does.
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.findResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                mods.add(mod);
                FabricLoader.getInstance().addMod(mod.get("id").getAsString());
            }
        }
        System.out.println("[Knot] loading " + mods.size() + " mod(s): "
            + mods.stream().map(m -> m.get("id").getAsString()).toList());

        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (JsonObject mod : mods) {
            for (JsonElement config : array(mod, "mixins")) {
                // Ignores an entry's environment field; Fabric adds a config object only on its
                // side.
                Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Runs the main entrypoints before the game's main starts; Fabric calls them from a hook
        // inside game startup.
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            for (JsonElement main : array(entrypoints, "main")) {
                ModInitializer init = (ModInitializer) loader.loadClass(main.getAsString()).getConstructor().newInstance();
                init.onInitialize();
            }
        }
        // Applies every pending mixin now, so one that fails stops the start with Mixin's error.
        MixinEnvironment.getCurrentEnvironment().audit();

        loader.loadClass("net.minecraft.server.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static Iterable<JsonElement> array(JsonObject obj, String key) {
        return obj.has(key) ? obj.getAsJsonArray(key) : List.of();
    }
}
