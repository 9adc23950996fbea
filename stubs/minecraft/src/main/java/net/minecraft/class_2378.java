// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public synchronized <V extends T> V register(String id, V value) {
        class_2960 key = new class_2960(id);
        byId.put(key, value);
        ids.put(value, key);
        return value;
    }

    /** The id of a value, or null when it is not registered. */
    public synchronized class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public synchronized T get(String id) {
        return byId.get(new class_2960(id));
    }

    public synchronized List<T> values() {
        return new ArrayList<>(byId.values());
    }
}
