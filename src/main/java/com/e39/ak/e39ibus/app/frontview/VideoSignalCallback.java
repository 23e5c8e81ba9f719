/*
 * Sets the activity's mWorking on every event, whatever its type: true only when the Bundle exists
 * and its int "value" is non-zero, so a null Bundle or a missing key reads as false.
 */
package com.e39.ak.e39ibus.app.frontview;

import android.os.Bundle;

import com.e39.ak.e39ibus.app.car.CarManager;

/**
 * Car-service "VideoSignal" events: whether the camera gives a signal.
 */
class VideoSignalCallback implements CarManager.CarCallback {
    private final FrontViewActivity activity;

    VideoSignalCallback(FrontViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(String type, Bundle data) {
        activity.mWorking = data != null && data.getInt("value") != 0;
    }
}
