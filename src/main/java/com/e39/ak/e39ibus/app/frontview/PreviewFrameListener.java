package com.e39.ak.e39ibus.app.frontview;

import com.e39.ak.e39ibus.app.gl.FrameListener;

/**
 * FrontViewActivity's listener for the preview surface's frames.
 */
class PreviewFrameListener implements FrameListener {
    private final FrontViewActivity activity;

    PreviewFrameListener(FrontViewActivity activity) {
        this.activity = activity;
    }
}
