// Stand-in for Minecraft's NoiseConfig: seeded value noise for climate and terrain.
package net.minecraft;

public final class class_7138 {
    private final long seed;
    private final class_6544.class_6552 sampler;

    /**
     * Here the seed is the only input; the game builds this from noise settings as well.
     */
    public class_7138(long seed) {
        this.seed = seed;
        this.sampler = new class_6544.class_6552(this);
    }

    public long seed() {
        return seed;
    }

    public class_6544.class_6552 method_42371() {
        return sampler;
    }

    /** Smooth noise in [-1, 1], on a grid of unit cells. */
    public double noise(int salt, double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = smooth(x - x0);
        double fz = smooth(z - z0);
        double a = lerp(fx, corner(salt, x0, z0), corner(salt, x0 + 1, z0));
        double b = lerp(fx, corner(salt, x0, z0 + 1), corner(salt, x0 + 1, z0 + 1));
        return lerp(fz, a, b);
    }

    private double corner(int salt, int x, int z) {
        long h = seed ^ (salt * 0x9E3779B97F4A7C15L) ^ (x * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
