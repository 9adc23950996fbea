// Stand-in for Chunky: a selection (world, radius) and the running generation tasks by world id.
// A task generates every chunk of the square around 0,0 on its own thread.
package org.popcraft.chunky;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

public class Chunky {
    private final Map<String, Thread> tasks = new ConcurrentHashMap<>();
    private volatile String world = "minecraft:overworld";
    private volatile int radius = 500;

    public Map<String, Thread> getGenerationTasks() {
        return tasks;
    }

    public void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("chunky")
            .then(class_2170.method_9247("world").then(class_2170.method_9244("world", StringArgumentType.word())
                .executes(ctx -> {
                    world = StringArgumentType.getString(ctx, "world");
                    return say(ctx.getSource(), "World changed to " + world);
                })))
            .then(class_2170.method_9247("radius").then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, 30_000_000))
                .executes(ctx -> {
                    radius = IntegerArgumentType.getInteger(ctx, "radius");
                    return say(ctx.getSource(), "Radius changed to " + radius);
                })))
            .then(class_2170.method_9247("start").executes(ctx -> start(ctx.getSource()))));
    }

    private int start(class_2168 source) {
        class_3218 target = source.getServer().getWorld(world);
        if (target == null) {
            source.method_9213(class_2561.method_43470("[Chunky] No world " + world));
            return 0;
        }
        String id = world;
        int r = radius;
        if (tasks.containsKey(id)) {
            source.method_9213(class_2561.method_43470("[Chunky] A task is already running for " + id));
            return 0;
        }
        Thread task = new Thread(() -> {
            long t0 = System.nanoTime();
            // Always centres on 0,0 and walks x then z; Chunky itself has a settable centre,
            // shapes and patterns, and saves task progress.
            int min = Math.floorDiv(-r, 16);
            int max = Math.floorDiv(r, 16);
            for (int x = min; x <= max; x++) {
                for (int z = min; z <= max; z++) {
                    target.method_14178().generateChunk(x, z);
                }
            }
            tasks.remove(id);
            long n = (long) (max - min + 1) * (max - min + 1);
            System.out.printf("[Chunky] Task finished for %s: %d chunks in %.1f s%n", id, n, (System.nanoTime() - t0) / 1e9);
        }, "Chunky-" + id);
        task.setDaemon(true);
        tasks.put(id, task);
        task.start();
        return say(source, "Task started for " + id + " with radius " + r);
    }

    private static int say(class_2168 source, String message) {
        source.method_9226(() -> class_2561.method_43470("[Chunky] " + message), false);
        return 1;
    }
}
