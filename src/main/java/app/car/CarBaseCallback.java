/*
 * Base class for receiving car service callbacks, exposing a binder adapter that holds it only
 * weakly, so registration with the service does not keep it alive. Both binder entry points,
 * onSetValue and onDataChanged, call dispatch, which switches on the key, unpacks typed arguments
 * from the bundle and calls the matching hook. Subclasses override the hooks they need;
 * onSourceChanged must be implemented, and keys not listed go to onUnknownCallback.
 */
package app.car;

import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class CarBaseCallback {

   /**
    * Once the owner has been garbage collected, onSetValue returns 0 and onDataChanged does
    * nothing.
    */
   private static class WeakCallbackAdapter extends BinderStub {
      private final WeakReference owner;

      WeakCallbackAdapter(CarBaseCallback callback) {
         this.owner = new WeakReference(callback);
      }

      @Override
      public int onSetValue(String type, int appId, int action, String varName, Bundle bundle, int requestId) {
         CarBaseCallback callback = (CarBaseCallback)this.owner.get();
         if (callback != null) {
            return callback.dispatch(type, bundle);
         }
         return 0;
      }

      @Override
      public void onDataChanged(String type, int appId, int action, String varName, Bundle bundle, int requestId) {
         CarBaseCallback callback = (CarBaseCallback)this.owner.get();
         if (callback != null) {
            callback.dispatch(type, bundle);
         }
      }
   }
   /**
    * Created with each instance; CarBaseManager.register hands this adapter, not the callback
    * itself, to the service.
    */
   final CarBaseCallback.WeakCallbackAdapter stub = new CarBaseCallback.WeakCallbackAdapter(this);

   public void onClientRequest(String key, int requestId, Bundle data) {
   }

   public void onDataChanged(String key, Object value) {
   }

   public abstract void onSourceChanged(int newSource, int oldSource, String key);

   /**
    * Returns 0 for a null key and for every listed key; only unlisted keys return what
    * onUnknownCallback gives. Missing bundle entries read as 0 or null, so an on_car_key bundle
    * holding only arg_int 5 calls onCarKey(5, 0).
    */
   public int dispatch(String key, Bundle data) {
      if (key == null) {
         return 0;
      }

      Log.i("CarBaseCallback", key + " " + data);
      switch (key) {
         case "callback.main.on_system_state_changed":
            this.onSystemStateChanged(data.getInt("arg_int"), data.getInt("arg_int1"));
            break;

         case "callback.main.on_car_key":
            this.onCarKey(data.getInt("arg_int"), data.getInt("arg_int1"));
            break;

         case "callback.main.on_mcu_key":
            this.onMcuKey(data.getInt("arg_int"));
            break;

         case "callback.main.on_enter_app":
            this.onEnterApp(data.getInt("arg_int"));
            break;

         case "callback.main.on_exit_app":
            this.onExitApp(data.getInt("arg_int"));
            break;

         case "callback.main.on_source_changed":
            this.onSourceChanged(data.getInt("app_to"), data.getInt("app_from"), data.getString("reason"));
            break;

         case "callback.main.on_client_request":
            this.onClientRequest(data.getString("key"), data.getInt("arg_int"), data.getBundle("bundle"));
            break;

         case "callback.main.on_mcu_request":
            this.onMcuRequest(data.getString("key"), data.getInt("arg_int"), data.getBundle("bundle"));
            break;

         case "callback.dm.data_changed":
            // The value is read with Bundle.get, so its type is whatever the service stored under
            // value.
            this.onDataChanged(data.getString("key"), data.get("value"));
            break;

         default:
            return this.onUnknownCallback(key, data);
      }

      return 0;
   }

   public void onMcuKey(int key) {
   }

   /**
    * Default answer for unlisted keys, and the value dispatch passes back to the binder's
    * onSetValue.
    */
   public int onUnknownCallback(String key, Bundle data) {
      return 0;
   }

   public void onMcuRequest(String key, int val, Bundle arg) {
   }

   public void onEnterApp(int appId) {
   }

   public void onExitApp(int appId) {
   }

   public void onCarKey(int key, int val) {
   }

   public void onSystemStateChanged(int state, int val) {
   }
}
