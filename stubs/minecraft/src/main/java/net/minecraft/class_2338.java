// Stand-in for Minecraft's BlockPos, with its Mutable variant.
package net.minecraft;

/**
 * It has no equals or hashCode, unlike Minecraft's, so two positions with the same coordinates are
 * not equal.
 */
public class class_2338 {
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public static class class_2339 extends class_2338 {
        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339 method_33098(int y) {
            this.y = y;
            return this;
        }
    }
}
