// Stand-in for Minecraft's dedicated server main: runs the server in the working folder.
package net.minecraft.server;

import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        new MinecraftServer(Path.of("").toAbsolutePath()).run();
    }
}
