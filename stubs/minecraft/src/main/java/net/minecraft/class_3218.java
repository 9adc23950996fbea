// Stand-in for Minecraft's ServerWorld: no players, so the idle counter rises each tick; from
// 300 on the world is idle and skips its block entities.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class class_3218 extends class_1937 implements class_5281 {
    private final class_5321<class_1937> key;
    private final class_3215 chunkManager;
    private final long seed;
    private int field_13948;
    private final List<String> placements = Collections.synchronizedList(new ArrayList<>());

    public class_3218(class_5321<class_1937> key, class_2794 generator, long seed) {
        this.key = key;
        this.seed = seed;
        this.chunkManager = new class_3215(this, generator, new class_7138(seed));
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public long method_8412() {
        return seed;
    }

    /**
     * This ignores shouldKeepTicking and does none of Minecraft's other tick work, such as time,
     * weather or entities.
     */
    public void tick(BooleanSupplier shouldKeepTicking) {
        if (field_13948++ < 300) {
            tickBlockEntities();
        }
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // This reads only terrain chunks, so blocks placed later by structures or features never
        // raise the height, unlike Minecraft's heightmaps.
        return chunkManager.terrain(x >> 4, z >> 4).getHeightmap(type).method_12603(x & 15, z & 15);
    }

    @Override
    public class_2791 method_8392(int chunkX, int chunkZ) {
        return chunkManager.terrain(chunkX, chunkZ);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return method_8392(pos.getX() >> 4, pos.getZ() >> 4).method_8320(pos);
    }

    @Override
    public void notePlacement(String line) {
        placements.add(line);
    }

    public void noteStart(class_3449 start) {
        notePlacement("start " + class_7923.STRUCTURE.method_10221(start.method_16656()) + " " + start.method_34000() + " " + start.method_14969());
    }

    /** Writes what generation placed to placed-<dimension>.txt in the world folder. */
    public void savePlacements(Path worldDir) throws IOException {
        List<String> copy;
        synchronized (placements) {
            copy = new ArrayList<>(placements);
        }
        Files.createDirectories(worldDir);
        Files.write(worldDir.resolve("placed-" + key.method_29177().toString().replace(':', '_') + ".txt"), copy);
    }
}
