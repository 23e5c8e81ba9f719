/*
 * Translates numeric source codes into key codes and looks up the names of key codes.
 * mapSourceCode is a fixed switch table, and getCodeByName recognises two literal names.
 * getNameByCode fills two shared static maps on first use and reads the code-to-name map after
 * that.
 */
package app.car;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class CarKeyCodes {
  /**
   * Both maps are filled only by register, which writes to each of them in the same call.
   */
  private static HashMap nameToCode = new HashMap();
  private static SparseArray codeToName = new SparseArray();
  private static boolean initialized = false;

  public CarKeyCodes() {
  }

  /**
   * Several source codes can share one key code: 301 and 302 both give 68, and 326 and 366 both
   * give 170. An unlisted code such as 255 falls through to 0.
   */
  public static int mapSourceCode(int sourceCode) {
    switch (sourceCode) {
    case 256:
      return 33;

    case 333:
      return 28;

    case 283:
      return 2;

    case 284:
      return 3;

    case 285:
      return 4;

    case 286:
      return 5;

    case 287:
      return 6;

    case 288:
      return 7;

    case 289:
      return 8;

    case 290:
      return 9;

    case 291:
      return 10;

    case 292:
      return 1;

    case 306:
      return 121;

    case 273:
      return 55;

    case 281:
      return 56;

    case 298:
      return 58;

    case 303:
      return 57;

    case 304:
      return 62;

    case 337:
      return 149;

    case 338:
      return 124;

    case 345:
      return 112;

    case 346:
      return 25;

    case 276:
      return 174;

    case 260:
      return 83;

    case 263:
      return 85;

    case 257:
      return 64;

    case 300:
      return 67;

    case 299:
      return 66;

    case 309:
      return 71;

    case 297:
      return 39;

    case 301:
    case 302:
      return 68;

    case 277:
      return 12;

    case 282:
      return 77;

    case 278:
      return 175;

    case 364:
      return 114;

    case 365:
      return 158;

    case 319:
      return 43;

    case 317:
      return 59;

    case 316:
      return 60;

    case 308:
      return 108;

    case 268:
      return 84;

    case 326:
    case 366:
      return 170;

    case 265:
      return 86;

    case 267:
      return 65;

    case 312:
      return 133;

    case 311:
      return 134;

    case 310:
      return 155;

    case 361:
      return 150;

    case 258:
      return 52;

    case 264:
      return 80;

    case 320:
      return 45;

    case 266:
      return 88;
    }

    return 0;
  }

  /**
   * Matches only the exact strings "None" (0) and "Navi" (47). Any other name also gives 0, and a
   * null name throws NullPointerException.
   */
  public static int getCodeByName(String name) {
    if (name.equals("None")) {
      return 0;
    } else {
      return name.equals("Navi") ? 47 : 0;
    }
  }

  /**
   * A code registered twice keeps the later label in codeToName, while nameToCode keeps both
   * labels.
   */
  private static void register(int code, String label) {
    codeToName.put(code, label);
    nameToCode.put(label, Integer.valueOf(code));
  }

  /**
   * Initialises the maps lazily. A code with no registered name yields the empty string rather
   * than null.
   */
  public static String getNameByCode(int code) {
    if (!initialized) {
      initNames();
    }

    return (String)codeToName.get(code, "");
  }

  // Collects the int fields named C_KEY_* of this class by reflection
  private static synchronized void initNames() {
    if (true == initialized) return;
    // The flag is set before the scan, so any later call returns at once, even when the scan
    // registers nothing.
    initialized = true;

    Field[] fields = CarKeyCodes.class.getDeclaredFields();
    if (null == fields) return;

    for (Field f : fields) {
        String name = f.getName();
        if (name.startsWith("C_KEY_")
                && (int.class == f.getType())) {
            try {
                int value = f.getInt((Object)null);
                register(value, name);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
  }

}
