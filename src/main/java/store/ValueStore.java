/*
 * One process-wide store for values decoded from bus frames, kept by key.
 */
package store;

import java.util.HashMap;
import java.util.Map;

public class ValueStore {
    private static final ValueStore instance = new ValueStore();
    private final Map<String, String> values = new HashMap<>();

    public static ValueStore getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
