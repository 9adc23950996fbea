// Stand-in for Minecraft's BlockBox.
package net.minecraft;

public record class_3341(int method_35415, int method_35416, int method_35417, int method_35418, int method_35419, int method_35420) {
    /** Grown by the given number of blocks on every side. */
    public class_3341 method_35410(int offset) {
        return new class_3341(method_35415 - offset, method_35416 - offset, method_35417 - offset,
            method_35418 + offset, method_35419 + offset, method_35420 + offset);
    }

    public boolean intersects(class_3341 o) {
        return method_35418 >= o.method_35415 && method_35415 <= o.method_35418 && method_35420 >= o.method_35417
            && method_35417 <= o.method_35420 && method_35419 >= o.method_35416 && method_35416 <= o.method_35419;
    }

    /**
     * With no boxes this gives MAX_VALUE minima and MIN_VALUE maxima, while Minecraft's returns an
     * empty Optional.
     */
    public static class_3341 encompass(Iterable<class_3341> boxes) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (class_3341 box : boxes) {
            b[0] = Math.min(b[0], box.method_35415);
            b[1] = Math.min(b[1], box.method_35416);
            b[2] = Math.min(b[2], box.method_35417);
            b[3] = Math.max(b[3], box.method_35418);
            b[4] = Math.max(b[4], box.method_35419);
            b[5] = Math.max(b[5], box.method_35420);
        }
        return new class_3341(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    @Override
    public String toString() {
        return method_35415 + " " + method_35416 + " " + method_35417 + " " + method_35418 + " " + method_35419 + " " + method_35420;
    }
}
