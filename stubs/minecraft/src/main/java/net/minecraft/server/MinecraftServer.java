// Stand-in for Minecraft's dedicated server: server.properties, three worlds, the spawn area, a
// tick thread at 20 ticks a second, and a console (stop, save-all, every other line a command).
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_3949;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

public class MinecraftServer {
    private static final String[] DIMENSIONS = {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"};

    private final Path runDir;
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();
    private String levelName = "world";
    private long seed;
    private class_2170 commandManager;
    private volatile boolean running = true;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    public void run() throws IOException {
        Properties properties = new Properties();
        Path file = runDir.resolve("server.properties");
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                properties.load(in);
            }
        }
        levelName = properties.getProperty("level-name", "world");
        seed = seedOf(properties.getProperty("level-seed", ""));
        commandManager = new class_2170(class_2170.class_5364.DEDICATED, new class_7157());
        loadWorld();
        Thread ticker = new Thread(this::tickLoop, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        log("Done! Type stop, save-all or a command.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            execute(line.trim());
        }
        execute("stop");
    }

    /** The seed kept in the world folder; a new world takes level-seed, or a random one. */
    private long seedOf(String levelSeed) throws IOException {
        // The seed lives in seed.txt in the world folder here, where the game keeps it in
        // level.dat.
        Path file = runDir.resolve(levelName).resolve("seed.txt");
        if (Files.exists(file)) return Long.parseLong(Files.readString(file).trim());
        long s;
        if (levelSeed.isBlank()) s = new Random().nextLong();
        else {
            try {
                s = Long.parseLong(levelSeed.trim());
            } catch (NumberFormatException e) {
                s = levelSeed.hashCode();
            }
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, Long.toString(s));
        return s;
    }

    public void loadWorld() {
        createWorlds(pos -> { });
        class_3218 overworld = method_30002();
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                overworld.method_14178().generateChunk(x, z);
            }
        }
        log("Spawn area of minecraft:overworld generated (529 chunks)");
    }

    public void createWorlds(class_3949 listener) {
        // The listener is ignored, unlike the game, which passes it on to report chunk progress.
        for (String dimension : DIMENSIONS) {
            class_1966 source = new class_1966(dimension);
            Function<class_1966, class_2794> factory = class_2794.DIMENSION_GENERATORS.get(dimension);
            class_2794 generator = factory != null ? factory.apply(source) : new class_2794(source, class_2794.Terrain.of(dimension));
            worlds.put(dimension, new class_3218(class_5321.<class_1937>of(dimension), generator, seed));
        }
    }

    public Path method_27050(class_5218 path) {
        return runDir.resolve(levelName).resolve(path.getRelativePath()).normalize();
    }

    public class_3218 method_30002() {
        return worlds.get("minecraft:overworld");
    }

    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(worlds.values());
    }

    public class_3218 getWorld(String id) {
        return worlds.get(id);
    }

    public boolean save(boolean suppressLogs, boolean flush, boolean force) {
        // flush and force change nothing here; unlike the game, saving only writes each world's
        // placements under the world folder.
        try {
            for (class_3218 world : method_3738()) world.savePlacements(method_27050(class_5218.field_24188));
        } catch (IOException e) {
            log("Could not save: " + e);
            return false;
        }
        if (!suppressLogs) log("Saved the game");
        return true;
    }

    public void shutdown() {
        running = false;
        log("Stopping the server");
        save(false, true, false);
    }

    private void execute(String line) {
        if (line.startsWith("/")) line = line.substring(1);
        if (line.isEmpty()) return;
        if (line.equals("stop")) {
            shutdown();
            System.exit(0);
        } else if (line.equals("save-all")) {
            save(false, true, true);
        } else {
            try {
                commandManager.getDispatcher().execute(line, new class_2168(this, method_30002(), 4));
            } catch (CommandSyntaxException e) {
                System.out.println("[error] " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
    }

    private void tickLoop() {
        while (running) {
            for (class_3218 world : method_3738()) world.tick(() -> true);
            try {
                // A fixed 50 ms sleep follows each round, so slow ticks lower the rate below 20 a
                // second; the game shortens its wait to catch up.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void log(String message) {
        System.out.println("[Server] " + message);
    }
}
