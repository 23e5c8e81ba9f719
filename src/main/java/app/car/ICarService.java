/*
 * Client side of the car service's Binder interface. asInterface turns a binder into an
 * ICarService, preferring a local object with the matching descriptor and otherwise wrapping the
 * binder in a proxy. The proxy writes the interface token and then each argument in a fixed order,
 * and sends transaction 1, 5 or 6. For the two-way calls it reads back the exception header, an
 * int result and an optional bundle. When a transaction returns false and a default implementation
 * is set, the call is handed to that implementation instead.
 */
package app.car;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Car service interface.
 */
public interface ICarService extends IInterface {

  // Registers a callback.
  // Returns the flag from the reply.
  boolean registerCallback(Bundle bundle, ICarCallback callback) throws RemoteException;

  // Queries a single value.
  // Returns the int from the reply, and fills the bundle passed.
  int queryValue(String key, int type, int dataId, String source, Bundle bundle, int priority) throws RemoteException;

  // Sets a single value (one-way call).
  void setValue(String key, int type, int dataId, String source, Bundle bundle, int priority) throws RemoteException;

  abstract class ICarServiceStub extends Binder implements ICarService {
    /**
     * Returns null for a null binder and also when querying the binder throws. A local object is
     * used only if it implements ICarService.
     */
    public static ICarService asInterface(IBinder binder) {
      if (null == binder) return null;
      try {
        IInterface iface = binder.queryLocalInterface("android.car.server.ICarService");
        if ((null != iface) && (iface instanceof ICarService)) {
          return (ICarService)iface;
        }
        return new ICarServiceProxy(binder);
      } catch (Exception e) {
        return null;
      }
    }

    private static class ICarServiceProxy implements ICarService {
      /**
       * As a static field it is null until assigned, and getDefaultImpl returns it.
       */
      public static ICarService defaultImpl;
      private IBinder remote;

      ICarServiceProxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return remote;
      }

      public boolean registerCallback(Bundle bundle, ICarCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          boolean success = true;
          data.writeInterfaceToken("android.car.server.ICarService");
          if (null != bundle) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // The reply is read when the remote handled the call or when no default implementation
          // exists. Only a false return with a default set delegates the call.
          if (((remote.transact(1, data, reply, 0)) || (getDefaultImpl() == null))) {
            reply.readException();
            success = (0 != reply.readInt());
            // A nonzero flag means the service sent a bundle back, which overwrites the caller's
            // bundle in place.
            if (0 != reply.readInt()) {
              bundle.readFromParcel(reply);
            }
          } else {
            success = getDefaultImpl().registerCallback(bundle, callback);
          }
          return success;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * level is reused to carry the int result from the reply.
       */
      public int queryValue(String key, int type, int level, String source, Bundle bundle, int priority) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.car.server.ICarService");
          data.writeString(key);
          data.writeInt(type);
          data.writeInt(level);
          data.writeString(source);
          if (null != bundle) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeInt(priority);
          if (remote.transact(5, data, reply, 0) || (null == getDefaultImpl()))
          {
            reply.readException();
            level = reply.readInt();
            if (0 != reply.readInt()) {
              bundle.readFromParcel(reply);
            }
            return level;
          }
          level = getDefaultImpl().queryValue(key, type, level, source, bundle, priority);
          return level;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void setValue(String key, int type, int level, String source, Bundle bundle, int priority) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.car.server.ICarService");
          data.writeString(key);
          data.writeInt(type);
          data.writeInt(level);
          data.writeString(source);
          if (null != bundle) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeInt(priority);
          // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed, and the call returns
          // without waiting for the service.
          if (!remote.transact(6, data, null, 1)
           && (null != getDefaultImpl())) {
            getDefaultImpl().setValue(key, type, level, source, bundle, priority);
          }
        } finally {
          // Only data is recycled, because no reply parcel was obtained.
          data.recycle();
        }
      }
    }

    public static ICarService getDefaultImpl() {
      return ICarServiceProxy.defaultImpl;
    }

  }
}
