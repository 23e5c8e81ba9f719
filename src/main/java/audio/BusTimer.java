/*
 * Stands in for the head unit's audio volume control, a host service that is not part of this
 * app. The level lives in the app's default SharedPreferences, so every instance sees the same
 * value: start remembers the current level and sets a new one, stop puts the remembered level
 * back, and setLevel keeps the level within 0 to MAX_LEVEL.
 */
package audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import settings.SettingsStore;

public class BusTimer {
    static final int MAX_LEVEL = 40;
    static final String LEVEL_KEY = "head_unit_volume";
    static final String SAVED_KEY = "head_unit_volume_saved";

    private final SharedPreferences prefs;
    private int level;

    public BusTimer(SettingsStore settings, Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        load();
    }

    public void load() {
        level = prefs.getInt(LEVEL_KEY, MAX_LEVEL / 2);
    }

    public int getVolume() {
        load();
        return level;
    }

    public void setLevel(int value) {
        level = Math.max(0, Math.min(MAX_LEVEL, value));
        prefs.edit().putInt(LEVEL_KEY, level).apply();
    }

    public int getLimit() {
        return MAX_LEVEL;
    }

    public int getSavedLevel() {
        return prefs.getInt(SAVED_KEY, level);
    }

    public void start(int value) {
        prefs.edit().putInt(SAVED_KEY, getVolume()).apply();
        setLevel(value);
    }

    public void stop() {
        setLevel(getSavedLevel());
    }
}
