// Stand-in for Minecraft's BlockEntityTickInvoker.
package net.minecraft;

public interface class_5562 {
    boolean isRemoved();
}
