package com.e39.ak.e39ibus.app.frontview;

import android.view.View;

/**
 * The rotate button mirrors the preview or turns the mirroring off.
 */
class BtnRotateListener implements View.OnClickListener {
    private final FrontViewActivity activity;

    BtnRotateListener(FrontViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mMirror = !activity.mMirror;
        activity.mGLView.setMirror(activity.mMirror);
    }
}
