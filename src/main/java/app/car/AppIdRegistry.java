/*
 * Static two-way lookup between app ids and names, filled by reflection when the class is first
 * loaded.
 */
package app.car;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class AppIdRegistry {
    private static HashMap fullNameToId = new HashMap(50);
    private static boolean loaded = false;
    private static HashMap nameToId = new HashMap(50);
    private static SparseArray idToName = new SparseArray(50);

    static {
        init();
    }

    /**
     * Unknown ids give an empty string rather than null.
     */
    public static String nameOf(int i) {
        SparseArray sparseArray = idToName;
        return (String) sparseArray.get(i, "");
    }

    /**
     * Only int fields declared on this class whose names start with APP_ID_ are read, so fields of
     * subclasses are ignored; the prefix is 7 characters, so a field APP_ID_RADIO becomes RADIO in
     * idToName and nameToId, while fullNameToId keeps the full name.
     */
    private static void init() {
        if (!loaded) {
            loaded = true;
            Field[] fields = AppIdRegistry.class.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    String name = field.getName();
                    if (name.startsWith("APP_ID_") && field.getType() == Integer.TYPE) {
                        try {
                            int i = field.getInt(null);
                            String substring = name.substring(7);
                            idToName.put(i, substring);
                            nameToId.put(substring, Integer.valueOf(i));
                            fullNameToId.put(name, Integer.valueOf(i));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
