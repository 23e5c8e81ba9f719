/*
 * Default binder callback: queries return 0 and source changes are ignored, leaving the rest to
 * subclasses.
 */
package app.car;

import android.os.Bundle;

abstract class BinderStub extends ICarCallback.CarCallbackStub {
    @Override
    public int onQuery(int appId, int action, Bundle requestData) {
        return 0;
    }

    @Override
    public void onSourceChanged(int newSource, int oldSource, Bundle bundle) {
    }
}
