package com.e39.ak.e39ibus.app.frontview;

import android.view.View;

/**
 * The view-mode button switches between controls that hide after a timeout and controls that stay.
 */
class BtnModeListener implements View.OnClickListener {
    private final FrontViewActivity activity;

    BtnModeListener(FrontViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mAutoHide = !activity.mAutoHide;
        activity.showControls();
    }
}
