/*
 * Holds a single launcher manager that registers for three data keys and forwards data and source
 * changes to the AppManager. init must run before getInstance, which otherwise returns null.
 */
package app.car;

import android.app.Application;
import android.util.Log;

public class LauncherManager extends CarBaseManager {
  private static LauncherManager instance;
  public static AppManager dataManager;
  public static String[] watchedKeys = {"state.bt.avrcp_info", "media.id3",  "data.radio.composite_main_freq"};

  public CarBaseCallback listener = new CarBaseCallback() {
    public void onDataChanged(String key, Object value) {
      super.onDataChanged(key, value);
      // Copied to a local so the null check and the call use the same reference. Before init sets
      // dataManager, events are only logged.
      AppManager manager = dataManager;
      if (manager != null) {
        manager.onDataChange(key, value);
      }
      Log.i("LauncherManager", "onDataChange: " + key);
    }

    public void onSourceChanged(int sourceTo, int sourceFrom, String mode) {
      Log.i("LauncherManager", "onSourceChange sourceTo=" + AppIdRegistry.nameOf(sourceTo));
      AppManager manager = dataManager;
      if (manager != null) {
        manager.onSourceChange(sourceTo, sourceFrom, mode);
      }
    }
  };

  private LauncherManager(Application application) {
    super(application);
    register("I-BUS App", watchedKeys, listener);
  }

  /**
   * AppManager is initialised with the new instance before dataManager is read from it.
   */
  public static void init(Application application) {
    instance = new LauncherManager(application);
    AppManager.initialize(instance);
    dataManager = AppManager.getInstance();
  }

  public static LauncherManager getInstance() {
    Log.i("LauncherManager", "getInstance");
    return instance;
  }
}
