package app.car;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the head unit's car service, the binder its system registers as "car" (a host
 * service, not part of this app). It keeps the clients' callbacks and the values they set, answers
 * every query with 0 and sends nothing by itself; the host (a test) calls the callbacks it keeps.
 */
public class CarService extends ICarService.ICarServiceStub {

    public final List<ICarCallback> callbacks = new ArrayList<>();
    public final List<Bundle> values = new ArrayList<>();
    public final List<String> keys = new ArrayList<>();

    public CarService() {
        attachInterface(this, "android.car.server.ICarService");
    }

    @Override
    public boolean registerCallback(Bundle bundle, ICarCallback callback) {
        callbacks.add(callback);
        return true;
    }

    @Override
    public int queryValue(String key, int type, int dataId, String source, Bundle bundle, int priority) {
        return 0;
    }

    @Override
    public void setValue(String key, int type, int dataId, String source, Bundle bundle, int priority) {
        keys.add(key);
        values.add(bundle);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
