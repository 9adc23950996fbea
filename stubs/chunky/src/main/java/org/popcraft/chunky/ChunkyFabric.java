// Stand-in for Chunky's Fabric entrypoint.
package org.popcraft.chunky;

import net.fabricmc.api.ModInitializer;

public class ChunkyFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ChunkyProvider.register(new Chunky());
    }
}
