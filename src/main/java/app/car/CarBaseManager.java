/*
 * Manages the connection to the car service and the calls made over it. The constructor connects
 * and then asks for the service version; request sends a query and returns its int answer,
 * sendRequest sends a value with no answer, and register sends a client registration carrying a
 * key filter. Reads through getDataSource also end in request, through a small sender adapter. If
 * the service dies, this whole process is killed.
 */
package app.car;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

public abstract class CarBaseManager extends CarServiceConnection {
   /**
    * Starts at 1 but is replaced by the version query, which yields 0 if no service is bound yet
    * or the call fails.
    */
   private int serviceVersion = 1;
   private final CarValueReader proxy;
   private static String[] keyPrefixes = new String[]{
         "state.bt.",
         "callback.main.on_source_changed",
         "media.",
         "state.video.",
         "state.tv",
         "data.radio.",
         "state.radio."
   };
   /**
    * Lets CarValueReader issue queries without knowing this class; every read it makes ends in
    * request below.
    */
   private final RequestSender dispatcher = new RequestSender() {
      @Override
      public int send(String key, Bundle bundle) {
         return CarBaseManager.this.request(key, bundle);
      }
   };

   /**
    * connect runs before the version query; if carService is still null at that point, request
    * returns 0 and 0 is stored as the version.
    */
   public CarBaseManager(Context context) {
      super(context);
      this.context = context;
      this.proxy = new CarValueReader(this.dispatcher);
      this.connect();
      this.queryServiceVersion();
   }

   private void queryServiceVersion() {
      this.serviceVersion = request("request.main.get_version", (Bundle)null);
      Log.i("CarBaseManager", "getCarServiceVersion=" + this.serviceVersion);
   }

   /**
    * Returns false when no service is bound, when the service refuses, or when the call throws.
    */
   private boolean registerCallback(Bundle params, ICarCallback callback) {
      boolean result = false;
      if (this.carService != null) {
         try {
            result = this.carService.registerCallback(params, callback);
            if (!result) {
               Log.w("CarBaseManager", "registerCallback fail!!");
            }
         } catch (Exception error) {
            error.printStackTrace();
         }
      }

      return result;
   }

   /**
    * Registration bundle: the package name and tag identify the client, key_filter carries the
    * keys passed in, and version is fixed at 2.
    */
   private boolean registerClient(String tag, String[] filter, ICarCallback callback) {
      Bundle params = new Bundle();
      params.putString("package_name", this.context.getPackageName());
      params.putString("name", tag);
      params.putStringArray("key_filter", filter);
      params.putInt("version", 2);
      return registerCallback(params, callback);
   }

   /**
    * Ends this process instead of trying to reconnect; a pid of 0 is skipped.
    */
   @Override
   public void onServiceDied() {
      Log.e("CarBaseManager", "onCarServiceDied... exit process!");

      try {
         int pid = Process.myPid();
         if (pid != 0) {
            Process.killProcess(pid);
         }
      } catch (Throwable exit) {
         exit.printStackTrace();
      }
   }

   public final CarValueReader getDataSource() {
      return this.proxy;
   }

   /**
    * Throws IllegalArgumentException for a null callback; otherwise passes its weak adapter stub.
    */
   public final boolean register(String tag, String[] filter, CarBaseCallback callback) {
      if (callback == null) {
         throw new IllegalArgumentException("callback must be not null!");
      } else {
         return registerClient(tag, filter, callback.stub);
      }
   }

   public final void sendMcuKey(int key) {
      Bundle params = new Bundle();
      params.putInt("arg_int", key);
      Log.d("send MCU key", CarKeyCodes.getNameByCode(key));
      sendRequest("request.main.send_mcu_key", params);
   }

   /**
    * Does nothing when no service is bound or the key is null; errors are printed, not thrown.
    */
   public void sendRequest(String key, Bundle value) {
      try {
         if (this.carService != null && key != null) {
            this.carService.setValue(key, 0, 0, (String)null, value, 0);
            return;
         }
      } catch (Exception error) {
         error.printStackTrace();
      }

   }

   /**
    * Returns 0 when unbound, for a null key or on error, which callers cannot tell apart from a
    * real answer of 0.
    */
   public int request(String key, Bundle value) {
      try {
         if (this.carService != null && key != null) {
            return this.carService.queryValue(key, 0, 0, (String)null, value, 0);
         }
         return 0;
      } catch (Exception error) {
         error.printStackTrace();
      }
      return 0;
   }
}
