/*
 * Runs on the main looper, so enterFullscreen is called on the UI thread. Only a message whose
 * what equals the activity's mHideControls code takes effect; any other is ignored.
 */
package com.e39.ak.e39ibus.app.frontview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hides the controls of FrontViewActivity when their timeout message arrives.
 */
class UiTimeoutHandler extends Handler {
    private final FrontViewActivity activity;

    UiTimeoutHandler(FrontViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.mHideControls) {
            activity.enterFullscreen();
        }
    }
}
