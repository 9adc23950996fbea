// Stand-in for Minecraft's ServerCommandSource: prints feedback and errors to the console.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, int level) {
        this.server = server;
        this.world = world;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_3218 method_9225() {
        return world;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * This ignores broadcastToOps, while Minecraft's may also pass the feedback on to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        System.out.println("[error] " + message.getString());
    }
}
