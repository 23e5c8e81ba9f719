/*
 * Stands in for the head unit's system settings store, a host service that is not part of this
 * app. It holds no head-unit settings, so every flag reads false, and it keeps the Handlers
 * registered for a key; only the head unit would post key events to them.
 */
package settings;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
    private static final Map<String, Handler> listeners = new HashMap<>();

    public boolean getBoolean(String key) {
        return false;
    }

    public void registerListener(Handler handler, String key) {
        listeners.put(key, handler);
    }
}
