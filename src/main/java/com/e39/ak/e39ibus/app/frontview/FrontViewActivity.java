package com.e39.ak.e39ibus.app.frontview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.car.CarManager;
import com.e39.ak.e39ibus.app.gl.FrameListener;
import com.e39.ak.e39ibus.app.gl.GLFrameSurface;

/**
 * Camera preview screen.
 */
public class FrontViewActivity extends Activity {

    /** Whether the controls are shown, i.e. the window is not fullscreen. */
    static boolean sUiVisible = true;

    /** Buttons for view mode and rotation. */
    View mModeButton, mBtnRotate;

    /** Warning / camera indicator background. */
    View warning;

    /** The layout objects. */
    ImageView mImageView;

    final int mHideControls = 0xff04;

    final int mResetTouch = 0xff05;

    /** Car system access. */
    CarManager mCarManager = null;

    boolean mWorking = true;

    /** Preview was stopped, don't stop it again. */
    boolean mFinished = false;

    /** Front camera is configured. */
    boolean mFrontCamera = false;

    /** Handler for timeouts and UI changes. */
    Handler mHandler = new UiTimeoutHandler(this);

    ImageView mMirrorButton = null;

    /** Touch area for toggling fullscreen. */
    ImageView mSignalView = null;

    boolean mMirror = false;

    /** Interface for OpenGL preview. */
    FrameListener mFrameListener = new PreviewFrameListener(this);

    /** Preview surface. */
    GLFrameSurface mGLView = null;

    /** Hide the controls automatically after a timeout. */
    boolean mAutoHide = true;

    /**
     * Request car parameter.
     * @param name Parameter name.
     * @return Parameter value.
     */
    String queryCarParam(String name) {
        System.out.println("Carmanager Parameter " + mCarManager.getParameter(name));

        return mCarManager.getParameter(name);
    }

    /**
     * Stop video output.
     */
    void stopPreview() {
        // finish() and onDestroy() both call this, so the flag makes the stop command, the preview
        // stop and the car manager release run only once.
        if (!mFinished) {
            mFinished = true;

            sendCommand("ctl_camera=stop");
            mGLView.stopPreview();

            // Drops every pending message, including a queued hide of the controls, so no UI
            // timeout fires after the preview has stopped.
            mHandler.removeCallbacksAndMessages(null);

            mCarManager.release();
        }
    }

    /**
     * Enter or leave fullscreen on single touch.
     */
    void toggleUi(int x, int y) {

        // The touch coordinates are not used. When the controls are visible and auto-hide is off,
        // a touch does nothing.
        if (!sUiVisible) {

            showUi();

        } else if (mAutoHide) {

                enterFullscreen();

        }
    }

    /**
     * Modify preference for car system.
     * @param name Preference key.
     * @param value Preference value.
     */
    void setCarParam(String name, String value) {
        mCarManager.setPreference(name, value);
    }

    /**
     * Query preference value.
     * @param name Preference key.
     * @return Preference value.
     */
    String getCarParam(String name) {
        return mCarManager.getPreference(name);
    }


    /**
     * Enter fullscreen view.
     */
    void enterFullscreen() {
        sUiVisible = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A pending hide message is not needed once the window is already fullscreen.
        mHandler.removeMessages(mHideControls);


    }


    /**
     * Leave fullscreen.
     */
    void showUi() {
        sUiVisible = true;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears any earlier hide request first, so only one is ever pending and each call
        // restarts the full 10 s (10000 ms) countdown.
        mHandler.removeMessages(mHideControls);

        if (mAutoHide) {
            mHandler.sendEmptyMessageDelayed(mHideControls,
                    10000L);
        }

    }

    /**
     * Send command to the car manager.
     * @param cmd Command string.
     */
    void sendCommand(String cmd) {
        mCarManager.sendCommand(cmd);
    }

    /**
     * Show control buttons.
     */
    void showControls() {
        if (mAutoHide) {
            mImageView.setVisibility(View.VISIBLE);
            mMirrorButton.setVisibility(View.VISIBLE);

        } else {
            mImageView.setVisibility(View.VISIBLE);
            mMirrorButton.setVisibility(View.VISIBLE);
        }


        showUi();
    }

    @Override
    public void finish() {
        stopPreview();
        super.finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCarManager = new CarManager();


        // Only the exact string "true" selects the front camera. Null or any other value keeps the
        // rear camera.
        if ((queryCarParam("cfg_frontview=") != null) && queryCarParam("cfg_frontview=").equals("true")) {
            mFrontCamera = true;
        }

        // The front camera view always starts mirrored.
        if (mFrontCamera) {
            mMirror = true;
        }


        setContentView(R.layout.frontview);

        mGLView = (GLFrameSurface) findViewById(R.id.preview_content);
        mGLView.setMirror(mMirror);

            warning = findViewById(R.id.safewarning);

        mImageView = (ImageView) findViewById(R.id.img_view);
        mSignalView = (ImageView) findViewById(R.id.signalshow);
        mMirrorButton = (ImageView) findViewById(R.id.mirrorview);
        mBtnRotate = findViewById(R.id.btn_reversal);
        mModeButton = findViewById(R.id.btn_view);
        mBtnRotate.setOnClickListener(new BtnRotateListener(this));
        mModeButton.setOnClickListener(new BtnModeListener(this));
        mSignalView.setOnTouchListener(new BtnMirrorListener(this));
        mCarManager.registerCallback(
                new VideoSignalCallback(this),
                "VideoSignal");
    }

    @Override
    protected void onDestroy() {
        stopPreview();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the camera without setting mFinished or releasing the car manager, so onResume can
        // start the preview again on the same instance.
        sendCommand("ctl_camera=stop");
        mGLView.stopPreview();

        mHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onResume() {
            if (mFrontCamera) {
                    warning.setBackgroundResource(R.drawable.ic_frcam);
                sendCommand("ctl_camera=start_front");
                mGLView.startPreview("view_front", mFrameListener, mCarManager);

            } else {
                    warning.setBackgroundResource(R.drawable.btn_view);
                sendCommand("ctl_camera=start_back");
                mGLView.startPreview("view_back", mFrameListener, mCarManager);

            }

        // Auto-hide is re-enabled on every resume, so showControls schedules the hide timeout
        // again.
        mAutoHide = true;
            showControls();


        super.onResume();
    }
}
