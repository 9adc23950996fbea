// Stand-in for Fabric Loader's FabricLoader: the config folder and the set of loaded mods.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ under the working folder, created when missing. */
    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Called by the launcher for every mod it found. */
    public void addMod(String id) {
        mods.add(id);
    }
}
