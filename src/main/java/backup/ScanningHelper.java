package backup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Saves the app's settings (its default shared preferences) to a file and reads them back. The
 * file holds the serialized key-value map, so every value keeps its type.
 */
public class ScanningHelper {

    private final SharedPreferences prefs;

    public ScanningHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Writes all settings to file; false when the file can't be written. */
    public boolean exportTo(File file) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new HashMap<>(prefs.getAll()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores every setting found in file over the current ones; settings the file lacks are kept.
     * False when the file can't be read.
     */
    @SuppressWarnings("unchecked")
    public boolean importFrom(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Map<String, ?> values = (Map<String, ?>) in.readObject();
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
                else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
                else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
                else if (value != null) editor.putString(entry.getKey(), value.toString());
            }
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
