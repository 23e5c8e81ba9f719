/*
 * Shows parking-distance readings. A local broadcast receiver passes frames to onPdcData, which
 * parses the front and rear sensor values into distance labels and zone icons on the UI thread. A
 * frame whose value at index 3 is 7 starts the warning state. That state launches a
 * KeepAliveThread, which resends a fixed frame every 400 ms, and restarts a 2 s countdown whose
 * finish clears the state and may switch the pager back to page 0. The static flags warningActive
 * and keepAliveActive are shared by the click handlers, the thread, the countdown and the
 * lifecycle methods. onResume registers the receiver, and onPause unregisters it and clears both
 * flags.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.IndicatorIcons2;
import com.e39.ak.e39ibus.app.LightsIndicatorController;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.PresetFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.SpeedometerFragment;
import com.e39.ak.e39ibus.app.UsbService;
import settings.SettingsStore;
import audio.BusTimer;
import toast.CustomToast;
import app.util.DimensionUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import strings.StringDecoder;

/**
 * Fields holding views are filled in onCreateView from whichever layout was inflated. findViewById
 * leaves a field null when that layout has no view with its id.
 */
public class PdcFragment extends Fragment {

    ImageView zone20Sensor4, zone20Sensor3, rearZone20Sensor1, rearZone20Sensor2, rearZone20Sensor3, rearZone20Sensor4;
    ImageView zone100Sensor1, zone100Sensor2, zone100Sensor3, zone100Sensor4, zone40Sensor1, zone40Sensor2, zone40Sensor3, zone40Sensor4;
    /**
     * Both come from getDefaultSharedPreferences, so they read and write one preference file.
     * defaultPrefs holds the layout and button settings, and pdcPrefs receives the lights state in
     * onPause.
     */
    SharedPreferences defaultPrefs, pdcPrefs;
    TextView rearDistanceText, frontDistanceText;
    /**
     * Only warningButton is null-checked before leftButton and rightButton are used, so the code
     * treats the three buttons as present or absent together.
     */
    Button warningButton, leftButton, rightButton;
    ImageView zone20Sensor1, zone20Sensor2;
    public LightsIndicatorController lightHelper;
    BusTimer settingsHelper;

    /**
     * These limits are compared against raw sensor values in updateSensorIcons. The outermost zone
     * uses strict less-than and the others use less-or-equal. So a value of 250 hides the
     * outermost icon, while a value of 100 still shows the 100 icon.
     */
    final int clearThreshold = 250;
    final int zone100Threshold = 100;
    final int zone70Threshold = 70;
    final int zone40Threshold = 40;
    final int zone20Threshold = 20;
    /**
     * volumeLevel keeps the volume extra of the last broadcast whose frame started or extended the
     * warning.
     */
    int volumeLevel = 0, pdcFlag = 0;
    /**
     * These are static and volatile because the KeepAliveThread, the countdown and the lifecycle
     * methods read and write them from different threads. warningActive gates startWarning, so one
     * thread starts per activation. Clearing keepAliveActive stops the thread's loop. iconVisible
     * is read when the view is built, to show or hide the car image.
     */
    public static volatile boolean warningActive = false, keepAliveActive = false, iconVisible = true;
    /**
     * Each KeepAliveThread sets this at the start of run. An older thread then sees a different
     * value on its next loop check and leaves its loop, so only the newest thread keeps sending
     * once it has begun.
     */
    static volatile KeepAliveThread keepAliveThread;
    /**
     * A two-second one-shot countdown whose onTick does nothing. onPdcData cancels and restarts it
     * for every warning frame, so onFinish runs only after 2 s without such a frame. Frames at 0 s
     * and 1.5 s push the finish to 3.5 s.
     */
    CountDownTimer pdcTimer = new CountDownTimer(2000, 1000) {

        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            Log.e("PDCTIMER", "finish");
            try {
                // Looks up the fragment shown at the pager's current position, using the tag
                // format FragmentPagerAdapter gives its pages: "android:switcher:" plus the pager
                // id plus the position.
                Fragment f = MainTabsFragment.childFragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainTabsFragment.viewPager.getCurrentItem());
                // The warning button label is reset first, so it reads off even if a later step
                // throws.
                if (warningButton != null) warningButton.setText(getResources().getString(R.string.pdc_button_off));
                // Returns to page 0 only when the pager is still on the primary page, a fragment
                // exists there and pdcAutoReturn is set.
                if (MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage && f != null && IbusCommandHandler.pdcAutoReturn) {
                    // If the page was reached by auto scroll, the task is also sent to the
                    // background. The exception is multi-window mode, which can only be checked
                    // from API 24. isAutoScroll is then cleared, so the next return does not
                    // background the app again.
                    if (IbusCommandHandler.isAutoScroll) {
                        MainTabsFragment.viewPager.setCurrentItem(0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (!getActivity().isInMultiWindowMode()) {
                                getActivity().moveTaskToBack(true);
                            }
                        } else {
                            getActivity().moveTaskToBack(true);
                        }
                        IbusCommandHandler.isAutoScroll = false;
                    } else
                        MainTabsFragment.viewPager.setCurrentItem(0);
                }
                // The local VOLUMEUP broadcast goes out only when isClockShown, active and
                // wakeRequested are all set.
                if (IbusCommandHandler.isClockShown && IbusCommandHandler.active && IbusCommandHandler.wakeRequested) {
                    Intent intent = new Intent("VOLUMEUP");
                    // LocalBroadcastManager delivers only to receivers registered inside this
                    // app's process.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing keepAliveActive ends the KeepAliveThread loop at its next check and lets
            // startWarning start a fresh thread.
            warningActive = false;
            keepAliveActive = false;
        }
    };

    /**
     * Resends keepAliveFrame every 400 ms while keepAliveActive is true and this is the latest
     * started thread. It skips the send while
     * isAnimating is set. The flag is read only at the top of the loop, before the sleep and the
     * write. So clearing it can still be followed by one more write up to 400 ms later. An
     * interrupt does not end the loop.
     */
    public static class KeepAliveThread extends Thread {

        public void run() {
            // The thread registers itself here rather than in startWarning. So the previous thread
            // keeps running until this one has actually begun.
            keepAliveThread = this;
            while (keepAliveActive && keepAliveThread == this) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The sleep always happens, so while isAnimating is set the loop keeps polling
                // every 400 ms without sending.
                if (!IbusCommandHandler.isAnimating)
                    UsbService.sendFrame(keepAliveFrame, false);
            }
        }
    }

    /**
     * The distance labels get the size from DimensionUtil in sp, and the buttons get 8 less (24
     * gives 16). The one-argument setTextSize also uses sp, so both are in the same unit.
     */
    void applyTextSizes() {
        int size = DimensionUtil.getTextSizeSp(getResources());
        int buttonSize = size - 8;
        setTextSizeSp(frontDistanceText, size);
        setTextSizeSp(rearDistanceText, size);
        if (warningButton != null) {
            warningButton.setTextSize(buttonSize);
            rightButton.setTextSize(buttonSize);
            leftButton.setTextSize(buttonSize);
        }
    }

    /**
     * Null-safe because a layout without the distance text ids leaves these fields null.
     */
    void setTextSizeSp(TextView view, int size) {
        if (view != null) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Starts the light loop when it is not running, otherwise restarts its timer. The
     * IllegalStateException is caught so flagW0 is still reloaded from flag_x_key on
     * every click.
     */
    void bindShortClick(Button button) {
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // lightLoopRunning chooses between starting the light loop and restarting its
                // timer.
                if (!IbusCommandHandler.lightLoopRunning) {
                    IbusCommandHandler.flagW0 = true;
                    try {
                        IbusCommandHandler.startLightLoop();
                    } catch (final IllegalStateException e) {
                        e.printStackTrace();
                    }
                    IbusCommandHandler.flagW0 = MainActivity.prefs.getBoolean(getString(R.string.flag_x_key), false);

                } else {
                    IbusCommandHandler.flagW0 = true;
                    try {
                        IbusCommandHandler.restartTimer();
                    } catch (final IllegalStateException e) {
                        e.printStackTrace();
                    }
                    IbusCommandHandler.flagW0 = MainActivity.prefs.getBoolean(getString(R.string.flag_x_key), false);
                }
            }
        });
    }

    /**
     * Registers a plain click listener. The long-press listeners for both buttons are set in
     * onCreateView. flagY0 is true only while startLoop or endLoop runs; afterwards it
     * holds the flag_y_key preference.
     */
    void bindLongClick(Button button) {
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // ignitionOn chooses the call: startLoop while it is false, endLoop while it is
                // true.
                if (!IbusCommandHandler.ignitionOn) {
                    IbusCommandHandler.flagY0 = true;
                    try {
                        IbusCommandHandler.startLoop();
                    } catch (final IllegalStateException e) {
                        e.printStackTrace();
                    }
                    IbusCommandHandler.flagY0 = MainActivity.prefs.getBoolean(getString(R.string.flag_y_key), false);
                } else {
                    IbusCommandHandler.flagY0 = true;
                    try {
                        IbusCommandHandler.endLoop();
                    } catch (final IllegalStateException e) {
                        e.printStackTrace();
                    }
                    IbusCommandHandler.flagY0 = MainActivity.prefs.getBoolean(getString(R.string.flag_y_key), false);
                }
            }
        });
    }

    /**
     * Chooses one of three layouts, looks up its views and restores button labels and visibility
     * from static state and preferences. It then wires the click and long-press handlers. A fresh
     * LightsIndicatorController and BusTimer are made each time the view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lightHelper = new LightsIndicatorController();
        settingsHelper = new BusTimer(new SettingsStore(), getActivity());
        View viewObj = null;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Gradient PDC layout
        if (defaultPrefs.getBoolean("PDC gradient", true)) {
            // The try exists to catch OutOfMemoryError while inflating the gradient layouts.
            try {
                // Multi-window layout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
                    final Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // size.y is the display height as reported by getSize; it becomes the width of
                    // the relative layout.
                    int width = size.y;
                    viewObj = inflater.inflate(R.layout.fragment_pdc_portrait, container, false);
                    final RelativeLayout view = (RelativeLayout) viewObj.findViewById(R.id.relative_layout);
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = width;
                    view.setLayoutParams(params);
                }
                // Portrait layout
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    final Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.y;
                    viewObj = inflater.inflate(R.layout.fragment_pdc_portrait, container, false);
                    final RelativeLayout view = (RelativeLayout) viewObj.findViewById(R.id.relative_layout);
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = width;
                    view.setLayoutParams(params);
                }
                // Default gradient layout
                if (viewObj == null) viewObj = inflater.inflate(R.layout.fragment_pdc, container, false);
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    viewObj = inflater.inflate(R.layout.fragment_pdc_black, container, false);
                    defaultPrefs.edit().putBoolean("PDC gradient", false).apply();
                } catch (Exception | Error e1) {
                    e1.printStackTrace();
                }
            }
        } else
            viewObj = inflater.inflate(R.layout.fragment_pdc_black, container, false);

        warningButton = (Button) viewObj.findViewById(R.id.warning);
        leftButton = (Button) viewObj.findViewById(R.id.left_button);
        rightButton = (Button) viewObj.findViewById(R.id.right_button);
        zone20Sensor1 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_1);
        zone20Sensor2 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_2);
        zone20Sensor4 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_4);
        zone20Sensor3 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_3);
        rearZone20Sensor1 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_rear_1);
        rearZone20Sensor2 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_rear_2);
        rearZone20Sensor3 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_rear_3);
        rearZone20Sensor4 = (ImageView) viewObj.findViewById(R.id.zone_20_sensor_rear_4);
        zone100Sensor1 = (ImageView) viewObj.findViewById(R.id.zone_100_sensor_1);
        zone100Sensor2 = (ImageView) viewObj.findViewById(R.id.zone_100_sensor_2);
        zone100Sensor3 = (ImageView) viewObj.findViewById(R.id.zone_100_sensor_3);
        zone100Sensor4 = (ImageView) viewObj.findViewById(R.id.zone_100_sensor_4);
        zone40Sensor1 = (ImageView) viewObj.findViewById(R.id.zone_40_sensor_1);
        zone40Sensor2 = (ImageView) viewObj.findViewById(R.id.zone_40_sensor_2);
        zone40Sensor3 = (ImageView) viewObj.findViewById(R.id.zone_40_sensor_3);
        zone40Sensor4 = (ImageView) viewObj.findViewById(R.id.zone_40_sensor_4);
        pdcPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Car icon
        final ImageView carView = (ImageView) viewObj.findViewById(R.id.car_view);
        if (carView != null) {
            // iconVisible is static, so its value carries across view recreation.
            if (iconVisible)
                carView.setVisibility(View.VISIBLE);
            else
                carView.setVisibility(View.INVISIBLE);
        }
        rearDistanceText = (TextView) viewObj.findViewById(R.id.rear_distance_text);
        frontDistanceText = (TextView) viewObj.findViewById(R.id.front_distance_text);
        // Buttons
        if (warningButton != null) {
            // Restores the on label when the view is rebuilt while a warning is still active.
            // Otherwise the layout's own label stays.
            if (warningActive) warningButton.setText(getResources().getString(R.string.pdc_button_on));
            warningButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    toggleWarning();
                }
            });
            // With swap_front_rear set, the two labels are exchanged and the handlers follow them.
            // The left button then drives the light loop, and the right button runs startLoop or
            // endLoop.
            if (defaultPrefs.getBoolean(getString(R.string.swap_front_rear), false)) {
                final String tempStr = rightButton.getText().toString();
                rightButton.setText(leftButton.getText());
                leftButton.setText(tempStr);
                bindShortClick(leftButton);
                bindLongClick(rightButton);

            } else {
                bindShortClick(rightButton);
                bindLongClick(leftButton);
            }
            // hide_buttons is the preference confirmHideButtons sets, so a confirmed hide applies
            // again each time the view is built.
            if (defaultPrefs.getBoolean(getString(R.string.hide_buttons), false)) {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }

            // A long press on either button asks whether to hide both. Returning true consumes the
            // press, so the click listener does not also fire.
            leftButton.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(final View view) {
                    confirmHideButtons();
                    return true;
                }
            });

            rightButton.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(final View view) {
                    // The right button skips the dialog while the activity is finishing.
                    if (!getActivity().isFinishing())
                        confirmHideButtons();
                    return true;
                }
            });
        }

        final ImageView musicImage = (ImageView) viewObj.findViewById(R.id.music);
        if (musicImage != null) {
            musicImage.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    try {
                        // A long press on the music image runs the action chosen in
                        // pref_music_key, "sport" by default. Any value other than the four cases
                        // does nothing.
                        switch (defaultPrefs.getString(getString(R.string.pref_music_key), "sport")) {
                            case "sport":
                                // skipPause is set before the speedometer replaces the container.
                                DashboardFragment.skipPause = true;
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SpeedometerFragment()).commit();
                                break;
                            case "lights":
                                // loadSequence runs on its own thread, and only when no preset is
                                // playing.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!PresetFragment.playing) IbusCommandHandler.loadSequence(0);
                                    }
                                }).start();
                                break;
                            case "boot":
                                // When sixthEnabled is set, sends a fixed frame with its checksum
                                // appended and shows a toast. Otherwise it sends a request frame
                                // while counter is 0, and only shows a toast when counter is not
                                // 0.
                                if (CarStatusFlags.sixthEnabled) {
                                    final int[] frame = IbusCommandHandler.appendChecksum(new int[]{0x3f, 0x05, 0x24, 0x0c, 0x00, 0x01, 0x00});
                                    UsbService.sendFrame(frame, false);
                                    new CustomToast(getActivity()).showText(getString(R.string.sixth_gear));
                                } else {
                                    if (IbusCommandHandler.counter == 0) {
                                        final int[] counterReq = IbusCommandHandler.appendChecksum(new int[]{0x3f, 0x06, 0x00, 0x0c, 0x00, 0x08, 0x01, 0x00});
                                        UsbService.sendFrame(counterReq, false);
                                    } else
                                        new CustomToast(getActivity()).showText(getString(R.string.no_idrive));
                                }
                                break;
                            case "comfort":
                                // sendPeriodic runs on a new thread, off the UI thread.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        IbusCommandHandler.sendPeriodic();
                                    }
                                }).start();
                                break;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
        return viewObj;
    }

    /**
     * Yes stores hide_buttons as true and hides both buttons at once. onCreateView reads that
     * preference, so they stay hidden when the view is rebuilt. No only closes the dialog.
     */
    void confirmHideButtons() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.buttons_hide));
        alertDialog.setMessage(getString(R.string.hide_or_disable_description));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                defaultPrefs.edit().putBoolean(getString(R.string.hide_buttons), true).apply();
                dialog.dismiss();
                rightButton.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Unregisters the receiver and ends the warning state, so the keep-alive loop stops while the
     * page is not showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("PDC", "paused");
        try {
            if (warningButton != null) warningButton.setText(getResources().getString(R.string.pdc_button_off));
            // A NullPointerException here is logged, and the flags below are still cleared.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        warningActive = false;
        keepAliveActive = false;
        // Stores lightsOn under the PDC key. onPdcData sets lightsOn to true whenever a warning
        // frame arrives.
        pdcPrefs.edit().putBoolean("PDC", IbusCommandHandler.lightsOn).apply();
    }

    /**
     * Icons, lights and the receiver are handled only when the view exists. Each of the two blocks
     * swallows its own failure, so one failing step does not stop the other block.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("PDC", "resumed");
        try {
            if (getView() != null) {
                IndicatorIcons2.updateIcons(getView());
                lightHelper.applyLights(getActivity(), getView(), false);
                final IntentFilter filter = new IntentFilter();
                // Three actions are registered: the one that feeds onPdcData, the one that
                // refreshes indicator icons, and the light data action. dataReceiver compares
                // against the same strings.
                filter.addAction(StringDecoder.decode(-1241404312659L));
                filter.addAction(StringDecoder.decode(-10312375241811L));
                filter.addAction("com.e39.ak.e39ibus.app.NEW_LIGHT_DATA");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, filter);
            }
        } catch (Exception e) {
        }
        try {
            // Theme and text sizes are reapplied on every resume, so changes made while paused
            // take effect.
            applyTheme();
            applyTextSizes();
            // The blink animation starts only when both isAnimating and isMuted are set.
            if (IbusCommandHandler.isAnimating && IbusCommandHandler.isMuted) {
                startBlinkAnimation();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the pressed-button drawable for MainActivity.themeName; the dark drawable is the
     * default, and any unlisted name keeps it. The Light theme also turns the distance texts
     * white, sets the PDC background colour and tints the car and dimmer icons with the accent
     * colour.
     */
    void applyTheme() {
        int iconId = R.drawable.pressed_button_dark;
        switch (MainActivity.themeName) {
            case "Dark":
                break;
            case "Red":
                iconId = R.drawable.pressed_button_red;
                break;
            case "Blue":
                iconId = R.drawable.pressed_button_blue;
                break;
            case "Green":
                iconId = R.drawable.pressed_button_green;
                break;
            case "Yellow":
                iconId = R.drawable.pressed_button_yellow;
                break;
            case "White":
                iconId = R.drawable.pressed_button_white;
                break;
            case "Light":
                // Context.getColor exists from API 23; older versions fall back to
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rearDistanceText.setTextColor(getActivity().getColor(R.color.white));
                    frontDistanceText.setTextColor(getActivity().getColor(R.color.white));
                    if (getView() != null) {
                        getView().setBackgroundColor(getActivity().getColor(R.color.pdc_background_color));
                    }
                } else {
                    rearDistanceText.setTextColor(getResources().getColor(R.color.white));
                    frontDistanceText.setTextColor(getResources().getColor(R.color.white));
                    if (getView() != null) {
                        getView().setBackgroundColor(getResources().getColor(R.color.pdc_background_color));
                    }
                }
                // A missing car or dimmer view throws inside this try and only skips the tint.
                try {
                    final ImageView carView = (ImageView) getView().findViewById(R.id.car_view);
                    carView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                    final ImageView iconDimmer = (ImageView) getView().findViewById(R.id.locator_dimmer);
                    iconDimmer.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iconId = R.drawable.pressed_button_light;
                break;
        }

        if (warningButton != null) {
            // Each button gets its own getDrawable call, so the three do not share one Drawable
            // object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                warningButton.setBackground(getActivity().getDrawable(iconId));
                leftButton.setBackground(getActivity().getDrawable(iconId));
                rightButton.setBackground(getActivity().getDrawable(iconId));
            } else {
                warningButton.setBackground(getResources().getDrawable(iconId));
                leftButton.setBackground(getResources().getDrawable(iconId));
                rightButton.setBackground(getResources().getDrawable(iconId));
            }
        }
    }


    /**
     * Handles one frame from the data broadcast. Values are compared as ints against 0x3f and
     * 0xa0, so bytes must arrive as values from 0 to 255.
     */
    public void onPdcData(final int[] data, int volume) {
        System.out.println(Arrays.toString(data));
        // A frame with 0x3f at index 2, 0xa0 at index 3 and more than 13 entries carries distances
        // at indexes 5 to 12. The label and icon updates are posted to the UI thread. Indexes 2
        // and 3 are read before the length test, so the array needs at least four entries.
        if (data[2] == 0x3f && data[3] == 0xa0 && data.length > 13 && IbusCommandHandler.isRadioActive())
            try {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateDistanceText(data);
                        updateSensorIcons(data);
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        // (byte) 0x07 is simply 7. A frame with 7 at index 3 restarts the two-second countdown, so
        // the warning stays on as long as such frames keep coming. It also sets lightsOn.
        if (data[3] == (byte) 0x07 && IbusCommandHandler.isRadioActive()) {
            volumeLevel = volume;
            pdcTimer.cancel();
            pdcTimer.start();
            startWarning();
            IbusCommandHandler.lightsOn = true;
        }
    }

    /**
     * Runs only while the radio is active and no warning is on. Each activation shows a toast,
     * sets the button label and both flags, and starts a new KeepAliveThread that takes over from
     * any older one.
     */
    public void startWarning() {
        if (IbusCommandHandler.isRadioActive() && !(warningActive)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pdc_on), Toast.LENGTH_LONG).show();
            if (warningButton != null) warningButton.setText(getResources().getString(R.string.pdc_button_on));
            warningActive = true;
            keepAliveActive = true;
            new KeepAliveThread().start();
        }
    }

    /**
     * parseDistances puts the front text at index 0 and the rear text at index 1. Frames of 13
     * entries or fewer leave the labels as they are.
     */
    public void updateDistanceText(final int[] data) {
        if (data.length > 13) {
            String[] texts = parseDistances(data);
            if (rearDistanceText != null) rearDistanceText.setText(texts[1]);
            if (frontDistanceText != null) frontDistanceText.setText(texts[0]);
        }
    }

    /**
     * Toggles on warningActive, sending one of two fixed frames to the bus first. Switching on
     * goes through startWarning, so if the radio is not active the frame is sent but no state
     * changes.
     */
    public void toggleWarning() {
        final int[] sensorOn = {0x3f, 0x04, 0x60, 0x0c, 0x80, 0xd7};
        final int[] sensorOff = {0x3f, 0x04, 0x60, 0x0c, 0x40, 0x17};
        if (!warningActive) {
            UsbService.sendFrame(sensorOn, true);
            startWarning();
        } else {
            UsbService.sendFrame(sensorOff, true);
            // Switching off clears both flags but does not cancel pdcTimer. Its later finish still
            // resets the label and may switch pages.
            Toast.makeText(getActivity(), getResources().getString(R.string.pdc_off), Toast.LENGTH_LONG).show();
            keepAliveActive = false;
            warningActive = false;
        }
    }

    /**
     * Indexes 5 to 8 drive the front icons and 9 to 12 the rear ones. A group is skipped, leaving
     * its icons as they were, only when all four of its values exceed 255. Zones nest: a value of
     * 30 shows the 250, 100, 70 and 40 icons and hides only the 20 icon. The 250, 70, rear 100 and
     * rear 40 views are looked up on every call; the rest come from fields.
     */
    public void updateSensorIcons(final int[] distanceValues) {
        if (getView() != null) {
            // Four values of exactly 255 still pass this test. Each then hides its 250 icon, since
            // 255 is not below 250, while parseDistances shows "---" for the same values.
            if (!((distanceValues[5] > 255) && (distanceValues[6] > 255) && (distanceValues[7] > 255) && (distanceValues[8] > 255))) {
                final ImageView zone250Sensor5 = (ImageView) getView().findViewById(R.id.zone_250_sensor_5);
                final ImageView zone250Sensor8 = (ImageView) getView().findViewById(R.id.zone_250_sensor_8);
                final ImageView zone250Sensor7 = (ImageView) getView().findViewById(R.id.zone_250_sensor_7);
                final ImageView zone250Sensor6 = (ImageView) getView().findViewById(R.id.zone_250_sensor_6);
                if (distanceValues[5] < clearThreshold)
                    zone250Sensor5.setVisibility(View.VISIBLE);
                else
                    zone250Sensor5.setVisibility(View.INVISIBLE);
                if (distanceValues[6] < clearThreshold)
                    zone250Sensor6.setVisibility(View.VISIBLE);
                else
                    zone250Sensor6.setVisibility(View.INVISIBLE);
                if (distanceValues[7] < clearThreshold)
                    zone250Sensor7.setVisibility(View.VISIBLE);
                else
                    zone250Sensor7.setVisibility(View.INVISIBLE);
                if (distanceValues[8] < clearThreshold)
                    zone250Sensor8.setVisibility(View.VISIBLE);
                else
                    zone250Sensor8.setVisibility(View.INVISIBLE);
                if (distanceValues[5] <= zone100Threshold)
                    zone100Sensor1.setVisibility(View.VISIBLE);
                else
                    zone100Sensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[6] <= zone100Threshold)
                    zone100Sensor2.setVisibility(View.VISIBLE);
                else
                    zone100Sensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[7] <= zone100Threshold)
                    zone100Sensor3.setVisibility(View.VISIBLE);
                else
                    zone100Sensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[8] <= zone100Threshold)
                    zone100Sensor4.setVisibility(View.VISIBLE);
                else
                    zone100Sensor4.setVisibility(View.INVISIBLE);
                final ImageView zone70Sensor1 = (ImageView) getView().findViewById(R.id.zone_70_sensor_1);
                final ImageView zone70Sensor2 = (ImageView) getView().findViewById(R.id.zone_70_sensor_2);
                final ImageView zone70Sensor3 = (ImageView) getView().findViewById(R.id.zone_70_sensor_3);
                final ImageView zone70Sensor4 = (ImageView) getView().findViewById(R.id.zone_70_sensor_4);
                if (distanceValues[5] <= zone70Threshold)
                    zone70Sensor1.setVisibility(View.VISIBLE);
                else
                    zone70Sensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[6] <= zone70Threshold)
                    zone70Sensor2.setVisibility(View.VISIBLE);
                else
                    zone70Sensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[7] <= zone70Threshold)
                    zone70Sensor3.setVisibility(View.VISIBLE);
                else
                    zone70Sensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[8] <= zone70Threshold)
                    zone70Sensor4.setVisibility(View.VISIBLE);
                else
                    zone70Sensor4.setVisibility(View.INVISIBLE);
                if (distanceValues[5] <= zone40Threshold)
                    zone40Sensor1.setVisibility(View.VISIBLE);
                else
                    zone40Sensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[6] <= zone40Threshold)
                    zone40Sensor2.setVisibility(View.VISIBLE);
                else
                    zone40Sensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[7] <= zone40Threshold)
                    zone40Sensor3.setVisibility(View.VISIBLE);
                else
                    zone40Sensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[8] <= zone40Threshold)
                    zone40Sensor4.setVisibility(View.VISIBLE);
                else
                    zone40Sensor4.setVisibility(View.INVISIBLE);
                if (distanceValues[5] <= zone20Threshold)
                    zone20Sensor1.setVisibility(View.VISIBLE);
                else
                    zone20Sensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[6] <= zone20Threshold)
                    zone20Sensor2.setVisibility(View.VISIBLE);
                else
                    zone20Sensor2.setVisibility(View.INVISIBLE);
                // Index 7 drives zone20Sensor4 and index 8 drives zone20Sensor3; the other zones
                // map in one-to-one order.
                if (distanceValues[7] <= zone20Threshold)
                    zone20Sensor4.setVisibility(View.VISIBLE);
                else
                    zone20Sensor4.setVisibility(View.INVISIBLE);
                if (distanceValues[8] <= zone20Threshold)
                    zone20Sensor3.setVisibility(View.VISIBLE);
                else
                    zone20Sensor3.setVisibility(View.INVISIBLE);
            }
            if (!((distanceValues[9] > 255) && (distanceValues[10] > 255) && (distanceValues[11] > 255) && (distanceValues[12] > 255))) {
                final ImageView zone250RearSensor1 = (ImageView) getView().findViewById(R.id.zone_250_sensor_rear_1);
                final ImageView zone250RearSensor2 = (ImageView) getView().findViewById(R.id.zone_250_sensor_rear_2);
                final ImageView zone250RearSensor3 = (ImageView) getView().findViewById(R.id.zone_250_sensor_rear_3);
                final ImageView zone250RearSensor4 = (ImageView) getView().findViewById(R.id.zone_250_sensor_rear_4);
                if (distanceValues[9] < clearThreshold)
                    zone250RearSensor1.setVisibility(View.VISIBLE);
                else
                    zone250RearSensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[10] < clearThreshold)
                    zone250RearSensor2.setVisibility(View.VISIBLE);
                else
                    zone250RearSensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[11] < clearThreshold)
                    zone250RearSensor3.setVisibility(View.VISIBLE);
                else
                    zone250RearSensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[12] < clearThreshold)
                    zone250RearSensor4.setVisibility(View.VISIBLE);
                else
                    zone250RearSensor4.setVisibility(View.INVISIBLE);
                final ImageView zone100RearSensor1 = (ImageView) getView().findViewById(R.id.zone_100_sensor_rear_1);
                final ImageView zone100RearSensor2 = (ImageView) getView().findViewById(R.id.zone_100_sensor_rear_2);
                final ImageView zone100RearSensor3 = (ImageView) getView().findViewById(R.id.zone_100_sensor_rear_3);
                final ImageView zone100RearSensor4 = (ImageView) getView().findViewById(R.id.zone_100_sensor_rear_4);
                if (distanceValues[9] <= zone100Threshold)
                    zone100RearSensor1.setVisibility(View.VISIBLE);
                else
                    zone100RearSensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[10] <= zone100Threshold)
                    zone100RearSensor2.setVisibility(View.VISIBLE);
                else
                    zone100RearSensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[11] <= zone100Threshold)
                    zone100RearSensor3.setVisibility(View.VISIBLE);
                else
                    zone100RearSensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[12] <= zone100Threshold)
                    zone100RearSensor4.setVisibility(View.VISIBLE);
                else
                    zone100RearSensor4.setVisibility(View.INVISIBLE);
                final ImageView zone70RearSensor1 = (ImageView) getView().findViewById(R.id.zone_70_sensor_rear_1);
                final ImageView zone70RearSensor2 = (ImageView) getView().findViewById(R.id.zone_70_sensor_rear_2);
                final ImageView zone70RearSensor3 = (ImageView) getView().findViewById(R.id.zone_70_sensor_rear_3);
                final ImageView zone70RearSensor4 = (ImageView) getView().findViewById(R.id.zone_70_sensor_rear_4);
                if (distanceValues[9] <= zone70Threshold)
                    zone70RearSensor1.setVisibility(View.VISIBLE);
                else
                    zone70RearSensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[10] <= zone70Threshold)
                    zone70RearSensor2.setVisibility(View.VISIBLE);
                else
                    zone70RearSensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[11] <= zone70Threshold)
                    zone70RearSensor3.setVisibility(View.VISIBLE);
                else
                    zone70RearSensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[12] <= zone70Threshold)
                    zone70RearSensor4.setVisibility(View.VISIBLE);
                else
                    zone70RearSensor4.setVisibility(View.INVISIBLE);
                final ImageView zone40RearSensor1 = (ImageView) getView().findViewById(R.id.zone_40_sensor_rear_1);
                final ImageView zone40RearSensor2 = (ImageView) getView().findViewById(R.id.zone_40_sensor_rear_2);
                final ImageView zone40RearSensor3 = (ImageView) getView().findViewById(R.id.zone_40_sensor_rear_3);
                final ImageView zone40RearSensor4 = (ImageView) getView().findViewById(R.id.zone_40_sensor_rear_4);
                if (distanceValues[9] <= zone40Threshold)
                    zone40RearSensor1.setVisibility(View.VISIBLE);
                else
                    zone40RearSensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[10] <= zone40Threshold)
                    zone40RearSensor2.setVisibility(View.VISIBLE);
                else
                    zone40RearSensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[11] <= zone40Threshold)
                    zone40RearSensor3.setVisibility(View.VISIBLE);
                else
                    zone40RearSensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[12] <= zone40Threshold)
                    zone40RearSensor4.setVisibility(View.VISIBLE);
                else
                    zone40RearSensor4.setVisibility(View.INVISIBLE);
                // The rear inner icons are the fields that startBlinkAnimation also toggles.
                if (distanceValues[9] <= zone20Threshold)
                    rearZone20Sensor1.setVisibility(View.VISIBLE);
                else
                    rearZone20Sensor1.setVisibility(View.INVISIBLE);
                if (distanceValues[10] <= zone20Threshold)
                    rearZone20Sensor2.setVisibility(View.VISIBLE);
                else
                    rearZone20Sensor2.setVisibility(View.INVISIBLE);
                if (distanceValues[11] <= zone20Threshold)
                    rearZone20Sensor3.setVisibility(View.VISIBLE);
                else
                    rearZone20Sensor3.setVisibility(View.INVISIBLE);
                if (distanceValues[12] <= zone20Threshold)
                    rearZone20Sensor4.setVisibility(View.VISIBLE);
                else
                    rearZone20Sensor4.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The frame the KeepAliveThread resends. It is static because that thread is a static nested
     * class.
     */
    static int[] keepAliveFrame = new int[]{0x3f, 0x03, 0x60, 0x1b, 0x47};
    boolean[] sensorFlags = new boolean[24];
    long timeoutMillis = 2000;

    /**
     * Ticks every 150 ms on a Timer thread: even steps hide the eight inner-zone icons and odd
     * steps show them. A run is 30 steps, about 4.5 s and 15 blinks. After step 29 the counter is
     * reset, the timer is cancelled and the pager may return to page 0.
     */
    public void startBlinkAnimation() {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                try {
                    if (getActivity() != null) {
                        if (animationStep < 30) {
                            // The step is copied because animationStep is incremented right after
                            // posting, and the UI runnable may run later.
                            final int step = animationStep;
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (step % 2 == 0) {
                                        rearZone20Sensor1.setVisibility(View.INVISIBLE);
                                        rearZone20Sensor2.setVisibility(View.INVISIBLE);
                                        rearZone20Sensor3.setVisibility(View.INVISIBLE);
                                        rearZone20Sensor4.setVisibility(View.INVISIBLE);
                                        zone20Sensor1.setVisibility(View.INVISIBLE);
                                        zone20Sensor2.setVisibility(View.INVISIBLE);
                                        zone20Sensor4.setVisibility(View.INVISIBLE);
                                        zone20Sensor3.setVisibility(View.INVISIBLE);
                                    } else {
                                        rearZone20Sensor1.setVisibility(View.VISIBLE);
                                        rearZone20Sensor2.setVisibility(View.VISIBLE);
                                        rearZone20Sensor3.setVisibility(View.VISIBLE);
                                        rearZone20Sensor4.setVisibility(View.VISIBLE);
                                        zone20Sensor1.setVisibility(View.VISIBLE);
                                        zone20Sensor2.setVisibility(View.VISIBLE);
                                        zone20Sensor4.setVisibility(View.VISIBLE);
                                        zone20Sensor3.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            animationStep++;
                        } else {
                            animationStep = 0;
                            // cancel stops further ticks; the run already in progress finishes
                            // normally.
                            timer.cancel();
                            timer.purge();
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Same page lookup as in the countdown's finish, run on the UI
                                    // thread because it touches the ViewPager.
                                    Fragment f = MainTabsFragment.childFragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainTabsFragment.viewPager.getCurrentItem());
                                    // Unlike the countdown's finish, this path does not check
                                    // pdcAutoReturn or multi-window mode before moving the task
                                    // back.
                                    if (MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage && f != null) {
                                        if (IbusCommandHandler.isAutoScroll) {
                                            MainTabsFragment.viewPager.setCurrentItem(0);
                                            getActivity().moveTaskToBack(true);
                                            IbusCommandHandler.isAutoScroll = false;
                                        } else
                                            MainTabsFragment.viewPager.setCurrentItem(0);
                                    }
                                }
                            });
                        }
                    } else
                        timer.cancel();
                } catch (Exception e) {
                }
            }
        }, 0, 150);
    }

    /**
     * Shared step counter for startBlinkAnimation, read and written on the Timer thread. Reaching
     * 30 ends a run and resets it to 0.
     */
    int animationStep = 0;

    /**
     * Handles the three registered actions only while the pager shows the primary page. Broadcasts
     * that arrive while any other page is showing are dropped.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage) {
                // The first action carries the frame as an int array extra and a volume extra that
                // defaults to 0.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-1241404312659L))) {
                    final int[] data = intent.getIntArrayExtra(StringDecoder.decode(-1945778949203L));
                    final int volumeLevel = intent.getIntExtra(StringDecoder.decode(-2100397771859L), 0);
                    onPdcData(data, volumeLevel);
                }
                // The second action only refreshes the indicator icons on the UI thread.
                if (intent.getAction().equals(StringDecoder.decode(-10312375241811L))) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The view can be gone by the time the runnable runs, hence the
                                // second null check.
                                if (getView() != null)
                                    try {
                                        IndicatorIcons2.updateIcons(getView());
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                }
                // Light data is applied only when the intent lacks an extra named after the action
                // itself. A GearPos extra selects false for applyLights' last argument; otherwise
                // it gets true.
                if (intent.getAction().equals("com.e39.ak.e39ibus.app.NEW_LIGHT_DATA")) {
                    if (getActivity() != null)
                        if (!intent.hasExtra("com.e39.ak.e39ibus.app.NEW_LIGHT_DATA")) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        if (intent.hasExtra("GearPos"))
                                            lightHelper.applyLights(getActivity(), getView(), false);
                                        else
                                            lightHelper.applyLights(getActivity(), getView(), true);
                                    }
                                }
                            });
                        }
                }
            }
        }
    };

    /**
     * Returns four strings: index 0 is the front distance text, 1 the rear text, 2 the rear level
     * and 3 the front level. It reads indexes 5 to 12, so f needs at least 13 entries.
     */
    public static String[] parseDistances(int[] f) {
        int sensor1 = f[5], sensor2 = f[9];
        // Levels are 0 for no reading, 1 for any reading, 2 for below 80 and 3 for below 30.
        int reading1 = 0, reading2 = 0;
        String[] distances = new String[4];

        // True only when all four front values are 255 or more. That shows "---" and leaves the
        // front level at 0.
        if (Math.min(f[5], f[6]) >= 255 && Math.min(f[7], f[8]) >= 255)
            distances[0] = "---";
        else {
            // The loop takes the smallest of indexes 5 to 8. For 120, 45, 300 and 255 it gives 45,
            // level 2 and "45 cm". Under "mls" it gives "17 in", since 45 / 2.54 = 17.7 is cut to
            // 17.
            reading1 = 1;
            for (int i = 6; i < 9; i++) {
                if (sensor1 > f[i]) {
                    sensor1 = f[i];
                }
            }
            if (sensor1 < 80) {
                reading1 = 2;
            }
            if (sensor1 < 30) {
                reading1 = 3;
            }
            // The unit follows DashboardFragment.defaultText: "mls" selects inches, and any other
            // value selects centimetres.
            if (Objects.equals(DashboardFragment.defaultText, "mls"))
                distances[0] = String.valueOf((int) (sensor1 / 2.54)) + " in";
            else {
                distances[0] = String.valueOf(sensor1) + " cm";
            }
        }
        // The same steps for the rear values at indexes 9 to 12.
        if (Math.min(f[9], f[10]) >= 255 && Math.min(f[11], f[12]) >= 255)
            distances[1] = "---";
        else {
            reading2 = 1;
            for (int i = 10; i < 13; i++) {
                if (sensor2 > f[i]) {
                    sensor2 = f[i];
                }
            }
            if (sensor2 < 80) {
                reading2 = 2;
            }
            if (sensor2 < 30) {
                reading2 = 3;
            }
            if (Objects.equals(DashboardFragment.defaultText, "mls"))
                distances[1] = String.valueOf((int) (sensor2 / 2.54)) + " in";
            else {
                distances[1] = String.valueOf(sensor2) + " cm";
            }
        }
        // The rear level comes before the front level, the reverse of the text order.
        distances[2] = String.valueOf(reading2);
        distances[3] = String.valueOf(reading1);

        return distances;
    }
}
