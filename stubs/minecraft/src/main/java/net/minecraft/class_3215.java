// Stand-in for Minecraft's ServerChunkManager: terrain chunks on demand, full generation once each.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3215 {
    private final class_3218 world;
    private final class_2794 generator;
    private final class_7138 noise;
    private final Map<Long, class_2791> chunks = new ConcurrentHashMap<>();

    public class_3215(class_3218 world, class_2794 generator, class_7138 noise) {
        this.world = world;
        this.generator = generator;
        this.noise = noise;
    }

    public class_2794 method_12129() {
        return generator;
    }

    public class_7138 method_41248() {
        return noise;
    }

    /** The chunk with its terrain only. */
    public class_2791 terrain(int x, int z) {
        return chunks.computeIfAbsent((long) x << 32 | (z & 0xFFFFFFFFL), k -> new class_2791(new class_1923(x, z), generator, noise));
    }

    /** The chunk, with its structures and features generated once; each adds one removed block entity ticker. */
    public synchronized class_2791 generateChunk(int x, int z) {
        class_2791 chunk = terrain(x, z);
        if (!chunk.generated) {
            chunk.generated = true;
            generator.generate(world, chunk);
            world.addBlockEntityTicker(() -> true);
        }
        return chunk;
    }
}
