// Stand-in for Chunky's ChunkyProvider: null until Chunky's entrypoint registered it.
package org.popcraft.chunky;

public final class ChunkyProvider {
    private static volatile Chunky chunky;

    private ChunkyProvider() {}

    public static Chunky get() {
        return chunky;
    }

    static void register(Chunky instance) {
        chunky = instance;
    }
}
