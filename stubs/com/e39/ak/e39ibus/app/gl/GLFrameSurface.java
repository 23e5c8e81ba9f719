package com.e39.ak.e39ibus.app.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.e39.ak.e39ibus.app.car.CarManager;

/**
 * Stand-in for the head unit's camera preview surface (host code): a plain surface that shows no
 * camera picture; it only keeps whether a preview is running and whether it is mirrored.
 */
public class GLFrameSurface extends SurfaceView {
    private boolean previewing;
    private boolean mirror;

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPreview(String source, FrameListener listener, CarManager carManager) {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
