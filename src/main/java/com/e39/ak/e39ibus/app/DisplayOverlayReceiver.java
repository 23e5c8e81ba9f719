/*
 * Receives broadcasts and, depending on the action, shows, refreshes or removes a floating window
 * built from an OverlayPage, or starts activities. onReceive dispatches on the intent action and
 * passes the int-array extra to showOverlay. showOverlay creates the page, window parameters and
 * touch listener only when none exist, adds the view or updates it, and restarts a two-second hide
 * timer. The hide timer and removeOverlay both detach the view and reset overlayHolder,
 * overlayCreated and the static overlayShown, so the next showOverlay builds everything again.
 * Window position and width are kept in default shared preferences, so the window reopens where
 * the user left it.
 */
package com.e39.ak.e39ibus.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import pages.OverlayPage;
import strings.StringDecoder;

import com.e39.ak.e39ibus.app.crypto.TestActivity;

import java.util.Objects;

/**
 * Shows a floating window with the values passed in the broadcast while IbusCommandHandler.isButtonHeld is
 * true, and starts activities on other actions.
 */
public class DisplayOverlayReceiver extends BroadcastReceiver {

    /**
     * Page that owns the overlay view; set to null on every removal so a fresh page is inflated on
     * the next show.
     */
    OverlayPage overlayHolder;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * True once layoutParams and the touch listener exist for the current page; cleared on removal
     * so both are rebuilt.
     */
    boolean overlayCreated = false;
    final static String tagOverlay = StringDecoder.decode(-173220484779091L);
    final static String tagReceiver = StringDecoder.decode(-173375103601747L);
    /**
     * Whether the view is attached to the window manager; being static it is shared by all
     * receiver instances, while the holder and window manager are per instance.
     */
    static boolean overlayShown = false;
    String posXKey = StringDecoder.decode(-169483863231571L);
    String posYKey = StringDecoder.decode(-170244072442963L);
    String widthKey = StringDecoder.decode(-170162468064339L);
    /**
     * Time of the last ACTION_DOWN, used both for double-tap detection within 500 ms and to hold
     * off dragging for 700 ms after a press.
     */
    long lastTapTime = 0;
    SharedPreferences prefs = null;
    boolean dragging = false;


    /**
     * densityDpi → { width, minWidth, maxWidth }
     */
    static final SparseArray<int[]> SIZE_BY_DPI = new SparseArray<>();
    static {
        // LDPI (~120)
        SIZE_BY_DPI.put(120, new int[]{200,  50, 800});
        // MDPI (~160)
        SIZE_BY_DPI.put(160, new int[]{300,  80, 900});
        // HDPI (~213–240)
        SIZE_BY_DPI.put(213, new int[]{400, 100,1000});
        SIZE_BY_DPI.put(240, new int[]{400, 100,1000});
        // XHDPI (~260–320)
        SIZE_BY_DPI.put(260, new int[]{500, 200,1200});
        SIZE_BY_DPI.put(280, new int[]{500, 200,1200});
        SIZE_BY_DPI.put(300, new int[]{500, 200,1200});
        SIZE_BY_DPI.put(320, new int[]{500, 200,1200});
        // XXHDPI (~340–480)
        SIZE_BY_DPI.put(340, new int[]{600, 300,1400});
        SIZE_BY_DPI.put(360, new int[]{600, 300,1400});
        SIZE_BY_DPI.put(400, new int[]{600, 300,1400});
        SIZE_BY_DPI.put(420, new int[]{600, 300,1400});
        SIZE_BY_DPI.put(480, new int[]{600, 300,1400});
        // XXXHDPI (≥560)
        SIZE_BY_DPI.put(560, new int[]{800, 400,1600});
        SIZE_BY_DPI.put(640, new int[]{800, 400,1600});
    }

    /** Returns {defaultWidth, minWidth, maxWidth} for the device it is running on. */
    public static int[] sizesForDensity(Context ctx) {
        int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
        // SparseArray.get matches only exact keys, so a density missing from the table (e.g. 200
        // or 440) gets the fallback {400, 100, 1000}; matched entries are the shared table arrays
        // and must not be modified by callers.
        int[] sizes = SIZE_BY_DPI.get(dpi);
        return (sizes != null) ? sizes : new int[]{400, 100, 1000};   // fallback
    }

    /**
     * One-shot 2000 ms countdown with an empty onTick; each showOverlay cancels and restarts it,
     * so the overlay disappears two seconds after the last update.
     */
    CountDownTimer hideTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) { }

        @Override
        public void onFinish() {
            try {
                if (windowManager != null) {
                    Log.e(StringDecoder.decode(-169552582708307L), StringDecoder.decode(-169466683362387L));
                    // After the view is detached the holder and both flags are reset, so the next
                    // showOverlay inflates a new page and builds new layout parameters and a new
                    // listener; any failure here is only printed.
                    windowManager.removeViewImmediate(overlayHolder.getView());
                    overlayHolder.rootView = null;
                    overlayHolder = null;
                    overlayCreated = false;
                    overlayShown = false;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context comes from a receiver, not an activity;
     * IbusCommandHandler.isRepeating is set after the start request.
     */
    public void launchMainActivity(Context context) {
        Intent intent = new Intent(context, com.e39.ak.e39ibus.app.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.i(StringDecoder.decode(-173272024386643L), StringDecoder.decode(-173289204255827L));
        IbusCommandHandler.isRepeating = true;
    }

    void removeOverlay() {
        // Before any showOverlay the window manager is null and nothing happens; if the holder is
        // already null, getView throws and the empty catch leaves the flags unchanged.
        if (windowManager != null) {
            try {
                windowManager.removeViewImmediate(overlayHolder.getView());
                overlayHolder.rootView = null;
                overlayHolder = null;
                overlayCreated = false;
                overlayShown = false;
            } catch (Exception ignored) { }
        }
    }

    public void showOverlay(final int[] extra, Context context) {
        // The window manager is fetched again from the current context on every call.
        windowManager = context.getSystemService(WindowManager.class);
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        int type;
        // TYPE_APPLICATION_OVERLAY is required from API 26 (O); older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        final int[] minDim = sizesForDensity(context);

        LayoutInflater layoutInflater = context.getSystemService(LayoutInflater.class);
        if (overlayHolder == null ) {
            overlayHolder = new OverlayPage(layoutInflater);
        }
        final View viewInflated = overlayHolder.getView();
        // The stored width, or the density default, is used for both width and height, so the
        // window is square.
        int defaultW = prefs.getInt(widthKey, minDim[0]);

        // Reuses existing parameters, including any resize or move, while an overlay is active;
        // new ones are built only after a removal.
        if (layoutParams == null || !overlayCreated) {
            layoutParams = new WindowManager.LayoutParams(defaultW, defaultW,
                    type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With CENTER gravity, x and y are offsets from the screen centre, so the stored
            // default 0,0 means centred.
            layoutParams.gravity = Gravity.CENTER;
            //get stored x and y values
            layoutParams.x = prefs.getInt(posXKey, 0);
            layoutParams.y = prefs.getInt(posYKey, 0);
            viewInflated.setOnTouchListener(new View.OnTouchListener() {
                private int startX, startY;
                private float touchX, touchY;

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            dragging = true;
                            /* double-tap detection → resize / reset */
                            if (lastTapTime + 500 > System.currentTimeMillis()) {
                                layoutParams.width +=100;
                                layoutParams.height +=100;
                                if(layoutParams.width > minDim[2]) {
                                    layoutParams.width = layoutParams.height = minDim[1];
                                    layoutParams.x = 0;
                                    layoutParams.y = 0;
                                }
                                //save width
                                prefs.edit().putInt(widthKey, layoutParams.width).apply();
                                windowManager.updateViewLayout(overlayHolder.getView(), layoutParams);
                            }
                            // Anchors the drag: the window position and the raw screen touch point
                            // at the moment of the press.
                            startX = layoutParams.x;
                            startY = layoutParams.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            lastTapTime = System.currentTimeMillis();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            dragging = true;
                            // Moves within 700 ms of the press are ignored, so a tap or double tap
                            // does not shift the window; after that it follows the finger, e.g.
                            // startX 50, press at raw x 300, finger at 340 gives x = 90.
                            if (lastTapTime + 700 < System.currentTimeMillis()) {
                                layoutParams.x = startX + (int) (event.getRawX() - touchX);
                                layoutParams.y = startY + (int) (event.getRawY() - touchY);
                                windowManager.updateViewLayout(overlayHolder.getView(), layoutParams);
                            }
                            return true;

                        case MotionEvent.ACTION_UP:
                            //store x and y values
                            prefs.edit().putInt(posXKey, layoutParams.x).apply();
                            prefs.edit().putInt(posYKey, layoutParams.y).apply();
                            dragging = false;
                            return true;
                    }
                    return false;
                }
            });
            overlayCreated = true;
        }

        overlayHolder.bindView(viewInflated);
        // The page is filled with the broadcast values, and its result decides whether the window
        // is shown at all.
        boolean canOverlay = overlayHolder.update(extra);
        if (windowManager != null && canOverlay) {
            try {
                // addView only on the first show, since adding a view that is already attached
                // throws; later calls just update the layout.
                if (!overlayShown) {
                    windowManager.addView(viewInflated, layoutParams);
                    Log.e(StringDecoder.decode(-173632801639507L), StringDecoder.decode(-173254844517459L));
                    overlayShown = true;
                } else {
                    windowManager.updateViewLayout(viewInflated, layoutParams);
                }
                hideTimer.cancel();
            } catch (Exception e) {
                // If adding or updating throws, addView is tried once more and any failure
                // ignored; the hide timer is restarted in either case.
                try {
                    windowManager.addView(viewInflated, layoutParams);
                } catch (Exception ignored) {

                }
            }
            hideTimer.start();
        }
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Overlay values arrive under this action with an int-array extra; the overlay is
            // shown only while the button is held and none of ActivityA, ActivityE or TestActivity
            // is visible, otherwise it is removed.
            if (intent != null && Objects.equals(intent.getAction(), StringDecoder.decode(-170368626494547L))
                    && intent.hasExtra(StringDecoder.decode(-169973489503315L))) {
                if (!IbusCommandHandler.isButtonHeld || ActivityA.isVisible || ActivityE.isVisible || TestActivity.visible) {
                    removeOverlay();
                } else {
                    int[] extra = intent.getIntArrayExtra(StringDecoder.decode(-169973489503315L));
                    showOverlay(extra, context);
                }
            }

            // This action only removes the overlay.
            if (intent != null && Objects.equals(intent.getAction(), StringDecoder.decode(-169999259307091L))) {
                removeOverlay();
            }

            if (intent != null && Objects.equals(intent.getAction(), StringDecoder.decode(-170025029110867L))) {
                // With the car-wake preference on, this action starts another package's launch
                // intent and sets BusDataHandler.sendingEnabled; otherwise MainActivity is started
                // only under the same held-button and visibility rules plus the launch-on-power
                // preference.
                boolean handleCarWake = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_car_wake), false);
                if (handleCarWake) {
                    PackageManager pm = context.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(StringDecoder.decode(-172919837068371L));
                    if (launchIntent != null) {
                        BusDataHandler.sendingEnabled = true;
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(launchIntent);
                        Log.i(StringDecoder.decode(-173160355236947L), StringDecoder.decode(-173040096152659L) + BusDataHandler.sendingEnabled);
                    } else {
                        Log.e(StringDecoder.decode(-172739448441939L), StringDecoder.decode(-172756628311123L));
                    }
                } else if (IbusCommandHandler.isButtonHeld && !ActivityA.isVisible && !ActivityE.isVisible && !TestActivity.visible && PreferenceManager
                        .getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_launch_on_power), false)) {
                    launchMainActivity(context);
                }
            }

            if (intent != null && Objects.equals(intent.getAction(), StringDecoder.decode(-172803872951379L))) {
                boolean handleCarWake = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_car_wake), false);
                // Opens MainActivity once after the car-wake launch above, clearing sendingEnabled
                // so later broadcasts of this action do not open it again.
                if (handleCarWake && BusDataHandler.sendingEnabled) {
                    launchMainActivity(context);
                    BusDataHandler.sendingEnabled = false;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and never rethrown from the receiver.
            e.printStackTrace();
        }
    }
}
