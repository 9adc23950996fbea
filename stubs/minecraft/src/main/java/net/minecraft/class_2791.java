// Stand-in for Minecraft's Chunk: ground height and cloud layer per column.
package net.minecraft;

public class class_2791 implements class_1922, class_5539 {
    public static final int NONE = Integer.MIN_VALUE;

    private final class_1923 pos;
    private final int[] ground = new int[256];
    private final int[] cloud = new int[256];
    private final class_2680 solid;
    private final class_2680 cloudState;
    volatile boolean generated;

    public class_2791(class_1923 pos, class_2794 generator, class_7138 noise) {
        this.pos = pos;
        this.solid = generator.terrain().block().getDefaultState();
        this.cloudState = generator.terrain().cloud() == null ? null : generator.terrain().cloud().getDefaultState();
        for (int i = 0; i < 256; i++) {
            int x = pos.method_8326() + (i & 15);
            int z = pos.method_8328() + (i >> 4);
            ground[i] = generator.groundHeight(noise, x, z);
            cloud[i] = generator.cloudHeight(noise, x, z, ground[i]);
        }
    }

    public class_1923 method_12004() {
        return pos;
    }

    /**
     * This is fixed at -64 for every dimension, while Minecraft's chunk takes it from the world's
     * height limits, which start at 0 in the Nether and End.
     */
    @Override
    public int getBottomY() {
        return -64;
    }

    @Override
    public class_2680 method_8320(class_2338 p) {
        int i = (p.getZ() & 15) << 4 | (p.getX() & 15);
        if (p.method_10264() < ground[i]) return solid;
        if (cloudState != null && p.method_10264() == cloud[i]) return cloudState;
        return class_2246.AIR.getDefaultState();
    }

    /** One above the highest non-air block of the column, clouds included. */
    int topY(int lx, int lz) {
        int i = (lz & 15) << 4 | (lx & 15);
        int top = Math.max(ground[i], cloudState != null && cloud[i] != NONE ? cloud[i] + 1 : NONE);
        return top == NONE ? getBottomY() : top;
    }

    /**
     * This ignores the type and builds a fresh view on each call.
     */
    public class_2902 getHeightmap(class_2902.class_2903 type) {
        return new class_2902(this);
    }
}
