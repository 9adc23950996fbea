// Stand-in for Minecraft's World: its block entity tickers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 {
    protected final List<class_5562> blockEntityTickers = new ArrayList<>();

    public void addBlockEntityTicker(class_5562 ticker) {
        synchronized (blockEntityTickers) {
            blockEntityTickers.add(ticker);
        }
    }

    /**
     * This only drops removed tickers, while Minecraft's also runs each live one.
     */
    protected void tickBlockEntities() {
        synchronized (blockEntityTickers) {
            blockEntityTickers.removeIf(class_5562::isRemoved);
        }
    }
}
