/*
 * Passes the point of each touch-down on its view to FrontViewActivity.toggleUi as whole pixels,
 * and returns true for every event, so this listener consumes all touches on that view.
 */
package com.e39.ak.e39ibus.app.frontview;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the signal area enters or leaves fullscreen.
 */
class BtnMirrorListener implements View.OnTouchListener {
    private final FrontViewActivity activity;

    BtnMirrorListener(FrontViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.toggleUi((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
