// Stand-in for Minecraft's MultiNoiseUtil: the climate sampler of a world.
package net.minecraft;

public final class class_6544 {
    private class_6544() {}

    /**
     * Gives only temperature and humidity, as 2D noise; the game's sampler works in 3D over six
     * climate parameters.
     */
    public static final class class_6552 {
        private final class_7138 noise;

        class_6552(class_7138 noise) {
            this.noise = noise;
        }

        public double temperature(int x, int z) {
            return noise.noise(1, x / 80.0, z / 80.0);
        }

        public double humidity(int x, int z) {
            return noise.noise(2, x / 80.0, z / 80.0);
        }
    }
}
