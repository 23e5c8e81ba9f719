/*
 * Receives car-service callbacks over Binder. The stub's onTransact unmarshals each incoming
 * transaction by code and dispatches it to one of the four abstract methods. Codes 1 and 4 only
 * deliver data. Codes 2 and 3 write a reply holding the handler's int result and the bundle,
 * possibly modified, back to the caller. Every parcel field is read in a fixed order that the
 * sending side must match.
 */
package app.car;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Callback interface for the car service.
 */
public interface ICarCallback extends IInterface {
  abstract class CarCallbackStub extends Binder implements ICarCallback {
    public CarCallbackStub() {
      // Registers this object under the descriptor, so a same-process queryLocalInterface with
      // that string returns this object directly.
      attachInterface(this, "android.car.server.ICarCallback");
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      Bundle bundle;
      Log.e("ICARCallback", "onTransact " + code + " " + flags + " " + reply);
      switch (code) {
        case 1:
          data.enforceInterface("android.car.server.ICarCallback");
          int id = data.readInt();
          int param = data.readInt();
          // A leading int tells whether a Bundle follows; 0 means null.
          bundle = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
          onSourceChanged(id, param, bundle);
          return true;

        case 2:
          data.enforceInterface("android.car.server.ICarCallback");
          id = data.readInt();
          param = data.readInt();
          bundle = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
          // flags is reused to hold the handler's result for the reply.
          flags = onQuery(id, param, bundle);
          reply.writeNoException();
          reply.writeInt(flags);
          // The same bundle instance given to onQuery is written back, so any changes the handler
          // makes to it reach the caller.
          if (null != bundle) {
            reply.writeInt(1);
            bundle.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

          case 3:
            data.enforceInterface("android.car.server.ICarCallback");
            String key = data.readString();
            id = data.readInt();
            param = data.readInt();
            String name = data.readString();
            bundle = (0 != data.readInt())
            ? (Bundle)Bundle.CREATOR.createFromParcel(data)
                : null;
            int iprio = data.readInt();
            flags = onSetValue(key, id, param, name, bundle, iprio);
            reply.writeNoException();
            reply.writeInt(flags);
            if (null != bundle) {
              reply.writeInt(1);
              bundle.writeToParcel(reply, 1);
            } else {
              reply.writeInt(0);
            }
            return true;

          case 4:
            data.enforceInterface("android.car.server.ICarCallback");
            key = data.readString();
            id = data.readInt();
            param = data.readInt();
            String source = data.readString();
            bundle = (0 != data.readInt())
            ? (Bundle)Bundle.CREATOR.createFromParcel(data)
                : null;
            int subdata = data.readInt();
            onDataChanged(key, id, param, source, bundle, subdata);
            return true;

          // This is IBinder.INTERFACE_TRANSACTION, which is answered with the interface
          // descriptor.
          case 1598968902:
            reply.writeString("android.car.server.ICarCallback");
            return true;
      }
      // Codes not handled above go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
  }

  void onDataChanged(String key, int id, int param, String source, Bundle bundle, int prio);
  int onQuery(int id, int param, Bundle bundle);
  int onSetValue(String key, int id, int param, String source, Bundle bundle, int prio);
  /**
   * onTransact passes the first two ints it reads, in parcel order, as the first two arguments.
   */
  void onSourceChanged(int param, int source, Bundle extra);
}
