/*
 * Obtains the car service binder from the hidden ServiceManager through reflection, wraps it as an
 * ICarService, and watches it for death. connect polls for the binder every 200 ms: with no limit
 * when the car server package is found, otherwise for five retries. It then links a DeathWatcher.
 * When the remote process dies, the subclass's onServiceDied runs and the shared carService field
 * is cleared.
 */
package app.car;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class CarServiceConnection {
  public CarServiceConnection(Context context) {
    this.context = context;
  }

  /**
   * Returns null when the reflective lookup fails for any of the four caught reasons. The receiver
   * passed to invoke is ignored because getService is static.
   */
  private static IBinder getCarServiceBinder()  {
    try {
      Class<?> sm = Class.forName("android.os.ServiceManager");
      Method method = sm.getMethod("getService", String.class);
      return (method != null) ? (IBinder)method.invoke(sm, "car") : null;
    } catch(ClassNotFoundException e) {
        e.printStackTrace();
        return null;
    } catch(NoSuchMethodException e) {
        e.printStackTrace();
        return null;
    } catch(IllegalAccessException e) {
        e.printStackTrace();
        return null;
    } catch(InvocationTargetException e) {
        e.printStackTrace();
        return null;
    }
  }

  public void connect() {
    // Retry limit: unlimited (-1) when the car server package is installed
    int iTry = 5;
    if (null != context) {
      try {
        ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo("android.car.server", 128);
        Log.i("CarServiceConnection", "getApplicationInfo info=" + appinfo);
        // If the package is missing, getApplicationInfo throws, and iTry stays 5.
        iTry = (null != appinfo) ? -1:5;
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
    for (int i = 0; ; i++) {
      carService = ICarService.ICarServiceStub.asInterface(getCarServiceBinder());
      Log.i("CarServiceConnection", "init CarService=" + carService + ", maxTryTime=" + iTry);
      if (null != carService) break;
      // With iTry 5, lookups i=0..4 each sleep 200 ms, and the sixth lookup at i=5 returns without
      // linking, about one second in all. An interrupt is only logged, and the loop continues.
      if ((iTry < 0) || (i < iTry)) try {
        Thread.sleep(200L);
      } catch (InterruptedException e2) {
        e2.printStackTrace();
      } else return;
    }
    try {
      // A failure here, such as the binder having already died, is only logged, and carService
      // stays set.
      carService.asBinder().linkToDeath(new DeathWatcher(this), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public abstract void onServiceDied();
  protected ICarService carService;
  protected Context context;

  /**
   * Holds its owner weakly, so the registered recipient does not keep the connection object alive.
   */
  private static class DeathWatcher implements IBinder.DeathRecipient {
    private WeakReference owner;

    public DeathWatcher(CarServiceConnection serviceConnection) {
      this.owner = new WeakReference(serviceConnection);
    }

    public void binderDied() {
      CarServiceConnection serviceConnection = (CarServiceConnection)this.owner.get();
      if (null != serviceConnection) {
        serviceConnection.onServiceDied();
        // Cleared after the callback, so onServiceDied still sees the dead reference.
        serviceConnection.carService = null;
      }
    }
  }
}
