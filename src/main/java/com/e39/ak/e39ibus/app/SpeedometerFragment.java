/*
 * Shows a dashboard of speedometer gauges and fills them from two live sources: local broadcasts,
 * parsed on worker threads by the receiver, and integer slots that a bound service posts to
 * handleData. Both paths end in setGaugeValue, which hops to the UI thread, while the update
 * methods keep peak values and stored records in preferences. onCreateView picks a layout from a
 * stored index, and onResume clears pendingMessages, loads activeKeys, binds the views and
 * registers both sources; onPause undoes the registration. activeKeys and pendingMessages decide
 * which source owns each metric, and checkLimit runs a timed mode that writes run results into
 * numbered preference slots.
 */
package com.e39.ak.e39ibus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.github.anastr.speedviewlib.Gauge;
import com.github.anastr.speedviewlib.Speedometer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.dashboard2.SpeedMeasureFragment;
import app.sysalia.DisplayConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.collections.SetsKt;
import app.util.DimensionUtil;
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;
import com.github.anastr.speedviewlib.components.indicators.Indicator;
import app.dashboard.DashboardFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.StringCompanionObject;
import strings.StringDecoder;
import kotlin.text.StringsKt;

public final class SpeedometerFragment extends Fragment {
    /**
     * Static, so it holds the state of whichever instance last passed onResume or onPause. Code
     * without an instance reads it through Companion.isResumed.
     */
    private static boolean resumed;
    public static final Companion Companion = new Companion(null);
    /**
     * When false, animateGauge moves needles with a 0 ms animation, so they jump. The timer
     * started by sweepGauges sets it from a preference after the sweep has ended, so the sweep
     * itself does not depend on it.
     */
    private boolean refreshEnabled;
    private SharedPreferences prefs;
    private ViewGroup container;
    private ImageView backIcon;
    private TextView topSpeedLabel;
    private TextView secondSpeedLabel;
    private TextView thirdSpeedLabel;
    private TextView fourthSpeedLabel;
    private TextView fifthSpeedLabel;
    private TextView sixthSpeedLabel;
    private TextView limitRangeLabel;
    private TextView tempLabel;
    private TextView statusLabel;
    private TextView seventhLabel;
    private TextView eighthLabel;
    private TextView ninthLabel;
    private TextView tenthLabel;
    private TextView eleventhLabel;
    private Button themeButton;
    /**
     * Start time of the current timed run, set by startTimedUpdate. runBlinkTimer and checkLimit
     * subtract it from the clock to get the elapsed milliseconds they show and store.
     */
    private long blinkStartMillis;
    /**
     * Together with timing this gives checkLimit three states: idle (both false), armed and
     * blinking (blinking true), and timing (timing true). startBlinkAnimation sets it, and
     * startTimedUpdate and stopMeasuringUi clear it.
     */
    private boolean blinking;
    /**
     * Loop condition of the worker thread started by startTimedUpdate. Clearing it in
     * stopMeasuringUi ends that thread, and formatElapsedTime stops writing labels once it is
     * false.
     */
    private boolean timing;
    /**
     * Set by onThemeTap when the service does not report a connection. While true, the speed
     * branches of the receiver call checkLimit, so this flag arms the timed mode. stopMeasuringUi
     * clears it.
     */
    private boolean usbDisconnected;
    /**
     * Lower limit of a timed run, loaded in bindViews and edited in showLimitsDialog. A value of 0
     * makes checkLimit arm only at a speed of exactly 0 and start timing only above 2.
     */
    private int limitLow;
    private boolean marginsAdjusted;
    private TextView dateLabel;
    private TextClock clock;
    private boolean wideScreen;
    /**
     * Margin reached by the first layout scaling in bindViews. Later calls clamp to it, so running
     * bindViews on each onResume does not make the margin grow again and again.
     */
    private int savedMarginStart;
    /**
     * Last accepted reading from the integer rpm branch of the second broadcast action. It is
     * reused when a new reading is rejected as a spike.
     */
    private int rpmValue;
    /**
     * Last value that the broadcast paths sent to gaugeFour. The second action reuses it when a
     * low-rpm computation reaches DisplayConfig.maxTorque.
     */
    private int powerValue;
    /**
     * Time of the last new peak on gaugeSix or gaugeSeven. updateTopSpeed and updateThirdSpeed
     * share it, so a new peak on either one delays the 5 s reset of both.
     */
    private long lastUpdateMillis;
    private Speedometer mainGauge;
    private Speedometer gaugeTwo;
    private Speedometer gaugeThree;
    private Speedometer gaugeFour;
    private Speedometer gaugeFive;
    private Speedometer gaugeSix;
    private Speedometer gaugeSeven;
    private Speedometer gaugeEight;
    private Speedometer gaugeNine;
    private Speedometer gaugeTen;
    private ImageView menuIcon;
    /**
     * Set from a broadcast extra and used as a factor in the power arithmetic of the receiver.
     * That arithmetic uses the last torque received, so the order in which extras arrive changes
     * the results.
     */
    private int torqueValue;
    /**
     * Gate for both data paths: processIntent and handleData drop their input while it is false.
     * It starts false and is set by bindViews directly, or by the sweep timer after the sweep
     * ends.
     */
    private boolean receivingData;
    /**
     * Keys loaded from a preference string set by loadActiveKeys. A metric whose key is listed is
     * shown from handleData's service slots, and the receiver skips that metric's broadcast extra.
     */
    private ArrayList activeKeys = new ArrayList();
    /**
     * Holds string-resource markers added when the first broadcast action supplies a metric. The
     * second action skips metrics that already have a marker, so the first action keeps the metric
     * until onResume clears the list. The list is also the lock that lets receiver threads run one
     * at a time.
     */
    private final ArrayList pendingMessages = new ArrayList();
    /**
     * Upper limit of a timed run. Reaching it while timing ends the run in checkLimit. bindViews
     * reloads it with a default of 60 or 100, depending on DashboardFragment.modeSetting.
     */
    private int limitHigh = 100;
    private int displayMode = 3;
    private int layoutMode = 1;
    /**
     * While this screen shows, the running CAN service (UsbService2) posts its slots here: the
     * message's what is the slot, which handleData takes as its channel.
     */
    private final ServiceConnection canConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored, so no handler is installed and handleData
            // receives no slots from that connection.
            if (service instanceof UsbService2.LocalBinder) {
                ((UsbService2.LocalBinder) service).getService().setHandler(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // The service keeps posting after this screen is gone.
                        if (isAdded()) {
                            handleData(msg.obj, msg.what);
                        }
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Registered in onResume for three actions through LocalBroadcastManager and unregistered in
     * onPause, so broadcasts reach it only between those two calls.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode(-120860538473555L));
            Intrinsics.checkNotNullParameter(intent, StringDecoder.decode(-120482581351507L));
            SpeedometerFragment fragment = SpeedometerFragment.this;
            // Each broadcast is handled on its own new thread, which keeps parsing off the main
            // thread. The threads take turns holding pendingMessages, so one intent is processed
            // at a time, though their gauge updates may reach the UI in either order.
            new Thread(() -> {
                synchronized (fragment.getPendingMessages()) {
                    processIntent(intent, fragment, context);
                }
            }).start();
        }

        // Runs on a worker thread while holding the pendingMessages lock. The labelled blocks
        // route control. For any action other than the first, control breaks out of actionCheck to
        // the later action comparisons. For the first action without the two extras used for
        // coolantValue, control breaks out of extrasCheck to the pressure, torque, speed and power
        // section. After that section, control falls through to the second and third action
        // comparisons. An exception caught by an outer try is logged and returns at once, which
        // skips every later section.
        private static final void processIntent(Intent intent, SpeedometerFragment fragment, Context context) {
            Intrinsics.checkNotNullParameter(intent, StringDecoder.decode(-119116781751379L));
            Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-119151141489747L));
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode(-119026587438163L));
            Throwable error;
            actionCheck: {
                SharedPreferences preferences;
                extrasCheck: {
                    Ref.BooleanRef found;
                    int handled;
                    try {
                        // A missing action, or an intent that arrives while intake is paused
                        // (before bindViews finishes or during a sweep), drops the whole intent
                        // with nothing shown.
                        if (intent.getAction() == null || !fragment.isReceivingData()) {
                            return;
                        }
                        // Any action other than the first skips its whole block. No marker is
                        // added, and processing continues with the second-action comparison.
                        if (!Intrinsics.areEqual(intent.getAction(), StringDecoder.decode(-119082422013011L))) {
                            break actionCheck;
                        }
                        found = new Ref.BooleanRef();
                        preferences = fragment.getPrefs();
                        Intrinsics.checkNotNull(preferences);
                        // If the first extra is present and activeKeys does not claim it,
                        // processTemperature parses the value on the UI thread. handled becomes 1,
                        // which later stops the computed coolantValue from reaching the same
                        // gauge.
                        if (intent.hasExtra(StringDecoder.decode(-118846198811731L))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-118747414563923L))) {
                            // The marker makes the second action skip its integer extra for
                            // gaugeTen from now on. The contains check keeps the list free of
                            // duplicates across intents.
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131952526))) {
                                fragment.getPendingMessages().add(fragment.getString(2131952526));
                            }
                            fragment.requireActivity().runOnUiThread(() -> processTemperature(intent, found, fragment));
                            handled = 1;
                        } else {
                            handled = 0;
                        }
                        // Same pattern for gaugeNine. The string is parsed as a double and
                        // truncated, so "21.7" becomes 21. When temperatureUnit matches, 21
                        // becomes (int)(21*1.8+32) = 69. A parse failure here is caught by the
                        // outer catch, which returns and skips every later extra of this intent.
                        if (intent.hasExtra(StringDecoder.decode(-118781774302291L))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-118970752863315L))) {
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131951811))) {
                                fragment.getPendingMessages().add(fragment.getString(2131951811));
                            }
                            int parsedSpeed = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-119005112601683L)));
                            float speedValue = DashboardFragment.temperatureUnit.equals(StringDecoder.decode(-118919213255763L)) ? (int) (parsedSpeed * 1.8 + 32) : parsedSpeed;
                            Speedometer gauge = fragment.getGaugeNine();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(speedValue, gauge, false);
                        }
                        // The coolant computation needs both extras. If either is missing, control
                        // goes to the section after extrasCheck without setting the coolant
                        // marker.
                        if (!intent.hasExtra(StringDecoder.decode(-118949278026835L))
                                || !intent.hasExtra(StringDecoder.decode(-119700897303635L))) {
                            break extrasCheck;
                        }
                        // This is the same marker as the processTemperature branch, so a computed
                        // coolant value also stops the second action from driving gaugeTen.
                        if (!fragment.getPendingMessages().contains(fragment.getString(2131952526))) {
                            fragment.getPendingMessages().add(fragment.getString(2131952526));
                        }
                    } catch (Exception ex) {
                        error = ex;
                        error.printStackTrace();
                        return;
                    }
                    // -500 is the no-reading sentinel. Only values of -100 or more reach gaugeTen,
                    // so the sentinel and very low results leave the gauge as it is.
                    int coolantValue = -500;
                    try {
                        try {
                            int parsedInt = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-119606408023123L)));
                            if (handled == 0) {
                                // Logarithmic scaling of the first extra, divided by 1000 as a
                                // float. At 1000 the log is 0, so the result is 310 whatever
                                // IbusCommandHandler.scale holds. At 2000 with scale 1 it is
                                // 67.2529*0.693+310, about 356.6, truncated to 356. When
                                // processTemperature already has the reading (handled is 1), the
                                // sentinel stays.
                                coolantValue = (int) (IbusCommandHandler.scale * 67.2529 * Math.log((float) parsedInt / 1000)
                                        + 310);
                            } else {
                                coolantValue = -500;
                            }
                            int parsedLoad = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-119825451355219L)));
                            int retry;
                            // The second extra sets IbusCommandHandler.retryCount. Below 150 gives
                            // 100. From 150 to 550 the value falls linearly in integer steps: 350
                            // gives 100-(200*100/400) = 50, and 550 gives 0. Above 550,
                            // loadOverflow is set and the count is 0.
                            if (parsedLoad > 550) {
                                IbusCommandHandler.loadOverflow = true;
                                retry = 0;
                            } else {
                                retry = parsedLoad < 150 ? 100 : 100 - (parsedLoad - 150) * 100 / 400;
                            }
                            IbusCommandHandler.retryCount = retry;
                            // The conversion applies only to a computed value, never to the
                            // sentinel. For example, 90 becomes (int)(90*1.8+32) = 194.
                            if (DashboardFragment.temperatureUnit.equals(StringDecoder.decode(-119730962074707L)) && handled == 0) {
                                coolantValue = (int) (coolantValue * 1.8 + 32);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (coolantValue >= -100) {
                            found.element = true;
                            Speedometer gauge = fragment.getGaugeTen();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(coolantValue, gauge, false);
                            // The shown value is also published as text in
                            // IbusCommandHandler.driverCallback for other code to read.
                            IbusCommandHandler.driverCallback = String.valueOf(coolantValue);
                        }
                    } catch (Exception ex) {
                        error = ex;
                        error.printStackTrace();
                        return;
                    }
                }
                // This section runs for the first action whether or not the coolant extras were
                // present. Its inner catch logs a parse failure and skips the rest of the section,
                // but the later action comparisons still run.
                try {
                    try {
                        int offset;
                        // offset is 0 when the extra is absent. Otherwise it is parsed as a double
                        // and truncated, for example "12.9" becomes 12. Both pressure branches
                        // below subtract it.
                        if (intent.hasExtra(StringDecoder.decode(-119743846976595L))) {
                            offset = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-119387364691027L)));
                        } else {
                            offset = 0;
                        }
                        if (intent.hasExtra(StringDecoder.decode(-119322940181587L))) {
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131952519))) {
                                fragment.getPendingMessages().add(fragment.getString(2131952519));
                            }
                            SharedPreferences unitPrefs = fragment.getPrefs();
                            Intrinsics.checkNotNull(unitPrefs);
                            // The unit preference chooses one of three conversions below.
                            // bindViews reads the same preference to choose gaugeFive's unit text,
                            // its maximum and its label formatters.
                            String unit = unitPrefs.getString(fragment.getString(2131952233),
                                    StringDecoder.decode(-119348709985363L));
                            int pressure = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-119503328808019L)));
                            SharedPreferences offsetPrefs = fragment.getPrefs();
                            Intrinsics.checkNotNull(offsetPrefs);
                            // The boolean preference defaults to true, so offset is subtracted
                            // unless the user turns it off. For example, 1013 with offset 13 gives
                            // 1000.
                            if (offsetPrefs.getBoolean(fragment.getString(2131952057), true)) {
                                pressure -= offset;
                            }
                            Intrinsics.checkNotNull(unit);
                            // First unit: float division, so 1500 gives 1.5. Second unit: integer
                            // division happens before widening to float, so 1509 gives 150.0. Any
                            // other unit: 1000 times 0.014503774 gives about 14.5.
                            if (unit.equals(StringDecoder.decode(-119563458350163L))) {
                                Speedometer gauge = fragment.getGaugeFive();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(pressure / 1000.0F, gauge, false);
                            } else if (unit.equals(StringDecoder.decode(-119443199265875L))) {
                                float tenth = pressure / 10;
                                Speedometer gauge = fragment.getGaugeFive();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(tenth, gauge, false);
                            } else {
                                Speedometer gauge = fragment.getGaugeFive();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue((float) (pressure * 0.014503774), gauge, false);
                            }
                        }
                        // Same offset and unit logic for the second pressure extra, shown on
                        // gaugeEight. bindViews creates gaugeEight only for layout index 1, which
                        // is why this branch tests for null. This branch adds no marker.
                        if (intent.hasExtra(StringDecoder.decode(-119460379135059L)) && fragment.getGaugeEight() != null) {
                            int pressureAlt = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-122419611602003L)));
                            SharedPreferences unitPrefs = fragment.getPrefs();
                            Intrinsics.checkNotNull(unitPrefs);
                            if (unitPrefs.getBoolean(fragment.getString(2131952057), true)) {
                                pressureAlt -= offset;
                            }
                            SharedPreferences offsetPrefs = fragment.getPrefs();
                            Intrinsics.checkNotNull(offsetPrefs);
                            String unitAlt = offsetPrefs.getString(fragment.getString(2131952233),
                                    StringDecoder.decode(-122338007223379L));
                            Log.i(StringDecoder.decode(-122355187092563L), String.valueOf(pressureAlt));
                            Intrinsics.checkNotNull(unitAlt);
                            if (unitAlt.equals(StringDecoder.decode(-122544165653587L))) {
                                Speedometer gauge = fragment.getGaugeEight();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(pressureAlt / 1000.0F, gauge, false);
                            } else if (unitAlt.equals(StringDecoder.decode(-122561345522771L))) {
                                float tenthAlt = pressureAlt / 10;
                                Speedometer gauge = fragment.getGaugeEight();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(tenthAlt, gauge, false);
                            } else {
                                Speedometer gauge = fragment.getGaugeEight();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue((float) (pressureAlt * 0.014503774), gauge, false);
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-122578525391955L))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-122475446176851L))) {
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131952596))) {
                                fragment.getPendingMessages().add(fragment.getString(2131952596));
                            }
                            // The value is stored on the fragment as well as shown, because the
                            // power branches multiply by torqueValue. When torque and rpm arrive
                            // in the same intent, torque is set first, so the power computation
                            // uses the new value.
                            fragment.setTorqueValue((int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-122492626046035L))));
                            float torque = fragment.getTorqueValue();
                            Speedometer gauge = fragment.getGaugeTwo();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(torque, gauge, false);
                        }
                        // The boolean preference, when true, hands speed to the third action.
                        // handleData's channel 4 checks the same preference. The value is
                        // multiplied by 0.621371 when modeSetting matches, so 100 becomes 62.1371,
                        // and it is truncated to 62 for checkLimit and the stored record.
                        if (intent.hasExtra(StringDecoder.decode(-122114668923987L))) {
                            SharedPreferences imperialPrefs = fragment.getPrefs();
                            Intrinsics.checkNotNull(imperialPrefs);
                            if (!imperialPrefs.getBoolean(fragment.getString(2131952152), false)
                                    && !fragment.getActiveKeys().contains(StringDecoder.decode(-122174798466131L))) {
                                if (!fragment.getPendingMessages().contains(fragment.getString(2131952695))) {
                                    fragment.getPendingMessages().add(fragment.getString(2131952695));
                                }
                                float speed = (float) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-122045949447251L)));
                                if (DashboardFragment.modeSetting.equals(StringDecoder.decode(-122106078989395L))) {
                                    speed *= 0.621371F;
                                }
                                Speedometer gauge = fragment.getGaugeOne();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(speed, gauge, false);
                                // checkLimit runs only while onThemeTap has armed the timed mode.
                                if (fragment.isUsbDisconnected()) {
                                    fragment.checkLimit((int) speed);
                                }
                                SpeedometerFragment.updateSecondSpeedStatic(fragment, (int) speed);
                            }
                        }
                        intent.hasExtra(StringDecoder.decode(-122260697812051L));
                        int speedHandled;
                        // Takes the extra and torqueValue. With 3000 and a torque of 300, the
                        // power is 3000*300/9550, about 94.2, or about 128.2 when powerInPs adds
                        // the factor 1.36. That value goes to gaugeThree and updateTopSpeed. The
                        // raw extra goes to gaugeFour, powerValue and updateThirdSpeed.
                        // speedHandled 1 stops the estimate below from overwriting these in the
                        // same intent.
                        if (intent.hasExtra(StringDecoder.decode(-122312237419603L))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-122204863237203L))) {
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131952778))) {
                                fragment.getPendingMessages().add(fragment.getString(2131952778));
                            }
                            double rpmRaw = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-122234928008275L)));
                            float torqueCalc;
                            if (DisplayConfig.powerInPs) {
                                torqueCalc = (float) (rpmRaw * 1.36 * fragment.getTorqueValue() / 9550);
                            } else {
                                torqueCalc = (float) (fragment.getTorqueValue() * rpmRaw / 9550);
                            }
                            // The division comes after torqueCalc is computed, so it changes only
                            // what gaugeFour, powerValue and updateThirdSpeed receive. 3000
                            // becomes about 2212.
                            if (!preferences.getBoolean(fragment.getString(2131952338), true)) {
                                rpmRaw /= 1.355817;
                            }
                            float rpmFloat = (float) rpmRaw;
                            Speedometer gauge = fragment.getGaugeFour();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(rpmFloat, gauge, false);
                            Speedometer gaugeB = fragment.getGaugeThree();
                            Intrinsics.checkNotNull(gaugeB);
                            fragment.setGaugeValue(torqueCalc, gaugeB, false);
                            int rpmInt = (int) rpmRaw;
                            fragment.setPowerValue(rpmInt);
                            SpeedometerFragment.updateTopSpeedStatic(fragment, (int) torqueCalc);
                            SpeedometerFragment.updateThirdSpeedStatic(fragment, rpmInt);
                            speedHandled = 1;
                        } else {
                            speedHandled = 0;
                        }
                        // When the extra is absent, rpmScale is 100, which gives the smallest
                        // divisor below.
                        int rpmScale = intent.hasExtra(StringDecoder.decode(-122986547285075L))
                                ? (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-122883468069971L))) : 100;
                        // Fallback estimate. It runs only when the direct extra above was not
                        // handled in this intent. It uses the same marker, so the second action's
                        // integer rpm branch is suppressed in both cases.
                        if (intent.hasExtra(StringDecoder.decode(-122917827808339L)) && speedHandled == 0
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-123076741598291L))) {
                            if (!fragment.getPendingMessages().contains(fragment.getString(2131952778))) {
                                fragment.getPendingMessages().add(fragment.getString(2131952778));
                            }
                            double rawRpm = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-123123986238547L)));
                            // Integer arithmetic: rpmScale 100 gives 200, 50 gives 50*240/100+200
                            // = 320, and 0 gives 440. A larger divisor lowers the estimate.
                            int divisor = (100 - rpmScale) * 240 / 100 + 200;
                            // With rawRpm 14.7, a torque of 100 and a divisor of 200:
                            // 1*0.76*100*180/200/1000 = 0.0684. calcRpm divides torque out again,
                            // so it is 9550*0.0684/100, about 6.53, whatever the torque. A torque
                            // of 0 makes it 0/0, which is NaN, and Java's (int) cast turns NaN
                            // into 0.
                            double calcD = rawRpm / 14.7 * 0.76 * fragment.getTorqueValue() * 6 * 30 / divisor / 1000;
                            double calcRpm = 9550 * calcD / fragment.getTorqueValue();
                            // The factor is applied after calcRpm is computed, so powerInPs
                            // changes gaugeThree and the top record but not gaugeFour.
                            if (DisplayConfig.powerInPs) {
                                calcD *= 1.36;
                            }
                            float calcFloat = (float) calcD;
                            Speedometer gauge = fragment.getGaugeThree();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(calcFloat, gauge, false);
                            Speedometer gaugeB = fragment.getGaugeFour();
                            Intrinsics.checkNotNull(gaugeB);
                            fragment.setGaugeValue((float) calcRpm, gaugeB, false);
                            int rpmOut = (int) calcRpm;
                            fragment.setPowerValue(rpmOut);
                            SpeedometerFragment.updateThirdSpeedStatic(fragment, rpmOut);
                            SpeedometerFragment.updateTopSpeedStatic(fragment, (int) calcD);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    error = ex;
                    error.printStackTrace();
                    return;
                }
            }
            try {
                // For the second action, each branch gives way to the first action through its
                // marker and to the service through activeKeys. Integer extras use getIntExtra, so
                // a missing value reads as the stated default.
                if (Intrinsics.areEqual(intent.getAction(), StringDecoder.decode(-13778413849683L))) {
                    try {
                        if (intent.hasExtra(StringDecoder.decode(-122612885130323L)) && !fragment.getPendingMessages().contains(fragment.getString(2131952778))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-122793273756755L))) {
                            int intExtra = intent.getIntExtra(StringDecoder.decode(-121294330170451L), 0);
                            double doubleRpm = intExtra;
                            try {
                                // Spike filter. With maxPower 200 the threshold is 140. A reading
                                // of 150 while engineRpm is below half of rpmMax (3500 for a
                                // maximum of 7000) is replaced by the last accepted rpmValue. A
                                // non-numeric engineRpm throws, which is logged, and the reading
                                // is kept.
                                if (doubleRpm > DisplayConfig.maxPower * 0.7
                                        && Integer.valueOf(IbusCommandHandler.engineRpm).intValue() < DashboardFragment.rpmMax * 0.5) {
                                    intExtra = fragment.getRpmValue();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            fragment.setRpmValue(intExtra);
                            Speedometer gauge = fragment.getGaugeThree();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(intExtra, gauge, false);
                            int scaledRpm;
                            // With powerInPs the value is divided by 1.36 before the computation,
                            // so 136 becomes 100.
                            if (DisplayConfig.powerInPs) {
                                scaledRpm = (int) (intExtra / 1.36);
                            } else {
                                scaledRpm = intExtra;
                            }
                            int powerCalc;
                            // engineRpm is the text stored by handleData's channel 3. With 100 and
                            // "3000", integer arithmetic gives 955000/3000 = 318. When engineRpm
                            // equals the StringDecoder constant, 2000 is used instead:
                            // 100*9550/2000 = 477. A non-numeric text throws NumberFormatException
                            // and "0" throws ArithmeticException. Both go to the catch below,
                            // which skips the rest of this action's extras.
                            if (!IbusCommandHandler.engineRpm.equals(StringDecoder.decode(-121474718796883L))) {
                                Number number = Integer.valueOf(IbusCommandHandler.engineRpm);
                                Intrinsics.checkNotNullExpressionValue(number, StringDecoder.decode(-121461833894995L));
                                powerCalc = scaledRpm * 9550 / number.intValue();
                                // Below 1500 rpm, a result that reaches DisplayConfig.maxTorque is
                                // replaced by the previous powerValue. For example, 100 at 1000
                                // rpm gives 955, so with a maxTorque of 500 the old value stays.
                                if (Integer.valueOf(IbusCommandHandler.engineRpm).intValue() < 1500 && powerCalc >= DisplayConfig.maxTorque) {
                                    powerCalc = fragment.getPowerValue();
                                }
                            } else {
                                powerCalc = scaledRpm * 9550 / 2000;
                            }
                            // Reads a fresh default SharedPreferences from the broadcast's context
                            // instead of prefs, then checks the same key that the other branches
                            // use to divide by 1.355817. For example, 955 becomes 704.
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, StringDecoder.decode(-121380229516371L));
                            if (!defaultSharedPreferences.getBoolean(fragment.getString(2131952338), true)) {
                                powerCalc = (int) (powerCalc / 1.355817);
                            }
                            fragment.setPowerValue(powerCalc);
                            Speedometer gaugeB = fragment.getGaugeFour();
                            Intrinsics.checkNotNull(gaugeB);
                            fragment.setGaugeValue(powerCalc, gaugeB, false);
                            SpeedometerFragment.updateTopSpeedStatic(fragment, intExtra);
                            SpeedometerFragment.updateThirdSpeedStatic(fragment, powerCalc);
                        }
                        if (intent.hasExtra(StringDecoder.decode(-120989387492435L)) && !fragment.getPendingMessages().contains(fragment.getString(2131951811))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-121848380951635L))) {
                            float intFloat = intent.getIntExtra(StringDecoder.decode(-121882740690003L), 0);
                            Speedometer gauge = fragment.getGaugeNine();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(intFloat, gauge, false);
                        }
                        // The speed text is parsed as a float for the gauge but with
                        // Integer.parseInt for checkLimit and the record. A text such as "62.5"
                        // moves the gauge, then throws in parseInt; the catch below logs it and
                        // skips this action's later extras.
                        if (intent.hasExtra(StringDecoder.decode(-16565847624787L)) && !fragment.getPendingMessages().contains(fragment.getString(2131952695))) {
                            SharedPreferences preferences2 = fragment.getPrefs();
                            Intrinsics.checkNotNull(preferences2);
                            if (!preferences2.getBoolean(fragment.getString(2131952152), false)
                                    && !fragment.getActiveKeys().contains(StringDecoder.decode(-121513373502547L))) {
                                String stringExtra = intent.getStringExtra(StringDecoder.decode(-16565847624787L));
                                Intrinsics.checkNotNull(stringExtra);
                                float parseFloat = Float.parseFloat(stringExtra);
                                Speedometer gauge = fragment.getGaugeOne();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(parseFloat, gauge, false);
                                if (fragment.isUsbDisconnected()) {
                                    String stringExtra1 = intent.getStringExtra(StringDecoder.decode(-16565847624787L));
                                    Intrinsics.checkNotNull(stringExtra1);
                                    fragment.checkLimit(Integer.parseInt(stringExtra1));
                                }
                                String stringExtra2 = intent.getStringExtra(StringDecoder.decode(-16565847624787L));
                                Intrinsics.checkNotNull(stringExtra2);
                                SpeedometerFragment.updateSecondSpeedStatic(fragment, Integer.parseInt(stringExtra2));
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-16746236251219L)) && !fragment.getPendingMessages().contains(fragment.getString(2131952596))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-106790225611859L))) {
                            String stringExtra = intent.getStringExtra(StringDecoder.decode(-16746236251219L));
                            Intrinsics.checkNotNull(stringExtra);
                            float parseFloat = Float.parseFloat(stringExtra);
                            Speedometer gauge = fragment.getGaugeTwo();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(parseFloat, gauge, false);
                        }
                        if (intent.hasExtra(StringDecoder.decode(-107511780117587L)) && !fragment.getPendingMessages().contains(fragment.getString(2131952526))
                                && !fragment.getActiveKeys().contains(StringDecoder.decode(-107666398940243L))) {
                            // A missing extra reads as -500. Unlike the coolant branch, this value
                            // is passed to the gauge without a range check.
                            float intFloat = intent.getIntExtra(StringDecoder.decode(-107288441818195L), -500);
                            Speedometer gauge = fragment.getGaugeTen();
                            Intrinsics.checkNotNull(gauge);
                            fragment.setGaugeValue(intFloat, gauge, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                error = ex;
                error.printStackTrace();
                return;
            }
            try {
                // The third action is handled only when the boolean preference is true, which is
                // when the first two actions and channel 4 ignore speed. Every path through this
                // block returns, so nothing runs after it.
                if (Intrinsics.areEqual(intent.getAction(), StringDecoder.decode(-107443060640851L))) {
                    SharedPreferences preferences3 = fragment.getPrefs();
                    Intrinsics.checkNotNull(preferences3);
                    if (preferences3.getBoolean(fragment.getString(2131952152), false)) {
                        try {
                            if (intent.hasExtra(StringDecoder.decode(-105832447904851L))) {
                                float intFloat = intent.getIntExtra(StringDecoder.decode(-105875397577811L), 0);
                                Speedometer gauge = fragment.getGaugeOne();
                                Intrinsics.checkNotNull(gauge);
                                fragment.setGaugeValue(intFloat, gauge, false);
                                if (fragment.isUsbDisconnected()) {
                                    fragment.checkLimit(intent.getIntExtra(StringDecoder.decode(-105883987512403L), 0));
                                }
                                SpeedometerFragment.updateSecondSpeedStatic(fragment, intent.getIntExtra(StringDecoder.decode(-106064376138835L), 0));
                            }
                            // dateLabel is null until bindViews has run, so the text is written
                            // only after that. setLabelText moves the write to the UI thread.
                            if (fragment.getDateLabel() != null && intent.hasExtra(StringDecoder.decode(-106072966073427L))) {
                                String stringExtra = intent.getStringExtra(StringDecoder.decode(-105579044834387L));
                                Intrinsics.checkNotNull(stringExtra);
                                TextView labelView = fragment.getDateLabel();
                                Intrinsics.checkNotNull(labelView);
                                fragment.setLabelText(stringExtra, labelView);
                            }
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }
                return;
            } catch (Exception ex) {
                error = ex;
            }
            // Reached only when the last try block throws; the exception is logged.
            error.printStackTrace();
        }

        // Runs on the UI thread. It tries an integer parse first, then falls back to a double
        // truncated toward zero, so "85.6" gives 85. If both fail, -500 leaves gaugeTen unchanged,
        // and a real reading of exactly -500 is also ignored. The flag is set on success.
        private static final void processTemperature(Intent intent, Ref.BooleanRef flag, SpeedometerFragment fragment) {
            Intrinsics.checkNotNullParameter(intent, StringDecoder.decode(-120529825991763L));
            Intrinsics.checkNotNullParameter(flag, StringDecoder.decode(-120426746776659L));
            Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-120611430370387L));
            int tempValue;
            try {
                tempValue = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-120624315272275L)));
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    tempValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-120559890762835L)));
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    tempValue = -500;
                }
            }
            if (tempValue != -500) {
                flag.element = true;
                float tempFloat = DashboardFragment.temperatureUnit.equals(StringDecoder.decode(-119103896849491L)) ? (int) (tempValue * 1.8 + 32) : tempValue;
                Speedometer gauge = fragment.getGaugeTen();
                Intrinsics.checkNotNull(gauge);
                fragment.setGaugeValue(tempFloat, gauge, false);
            }
        }
    };
    /**
     * A single instance reused by startBlinkAnimation. stopBlink and showLabels stop it by
     * clearing the animation from statusLabel, not by cancelling the object.
     */
    private final Animation blinkAnimation = new AlphaAnimation(1.0F, 0.0F);

    /**
     * UI-thread body of setLabelText; the lambda there captures the view and the text.
     */
    private static final void setTextSafely(TextView view, String text) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode(-84830057827411L));
        Intrinsics.checkNotNullParameter(text, StringDecoder.decode(-84855827631187L));
        view.setText(text);
    }

    /**
     * UI-thread part of startTimedUpdate: stops the blink on statusLabel as the timed run begins.
     */
    private static final void stopBlink(SpeedometerFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85585972071507L));
        View view = fragment.statusLabel;
        Intrinsics.checkNotNull(view);
        view.clearAnimation();
    }

    /**
     * Runs on its own thread and checks the clock without sleeping. Whenever more than 100 ms have
     * passed since the last update, it calls formatElapsedTime, which posts the label text to the
     * UI thread. The loop ends when stopMeasuringUi clears timing.
     */
    private static final void runBlinkTimer(SpeedometerFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85616036842579L));
        long currentTimeMillis = System.currentTimeMillis();
        while (fragment.timing) {
            if (100 + currentTimeMillis < System.currentTimeMillis()) {
                currentTimeMillis = System.currentTimeMillis();
                fragment.formatElapsedTime(currentTimeMillis - fragment.blinkStartMillis);
            }
        }
    }

    /**
     * Public bridge used by gaugeFive's speed-text listener, which bindViews installs for the
     * second pressure unit.
     */
    public static String formatSpeedLabel(float f) {
        return formatSpeed(f);
    }

    /**
     * UI-thread part of stopMeasuringUi. It shows again the temp label, theme button and back icon
     * that onThemeTap hid, and stops the blink. If one of these views is missing (null outside
     * layout index 1), the exception is logged.
     */
    private static final void showLabels(SpeedometerFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85491482790995L));
        try {
            View view = fragment.tempLabel;
            Intrinsics.checkNotNull(view);
            view.setVisibility(View.VISIBLE);
            View themeView = fragment.themeButton;
            Intrinsics.checkNotNull(themeView);
            themeView.setVisibility(View.VISIBLE);
            ImageView backView = fragment.backIcon;
            Intrinsics.checkNotNull(backView);
            backView.setVisibility(View.VISIBLE);
            View statusView = fragment.statusLabel;
            Intrinsics.checkNotNull(statusView);
            statusView.clearAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public bridge used by gaugeFive's speed-text listener for the first pressure unit, whose
     * values are divided by 1000.
     */
    public static String formatFloatLabel(float f) {
        return formatFloat(f);
    }

    /**
     * Formats with a fixed pattern in the device's default locale, so any decimal separator
     * follows the locale. A null result would fail the Kotlin check.
     */
    private static final String formatFloat(float f) {
        String pattern = StringDecoder.decode(-83434193456211L);
        String formatted = String.format(Locale.getDefault(), pattern, Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, StringDecoder.decode(-83455668292691L));
        return formatted;
    }

    /**
     * Formats gaugeFive's tick labels for the first pressure unit. bindViews installs it through
     * formatSpeedTickLabel.
     */
    private static final String formatSpeedTick(int i, float f) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String formatted = String.format(Locale.getDefault(), StringDecoder.decode(-83094891039827L),
                Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, StringDecoder.decode(-83099186007123L));
        return formatted;
    }

    /**
     * Public bridge used for gaugeFive's tick labels when neither of the first two pressure units
     * is selected.
     */
    public static String formatRpmTickLabel(int i, float f) {
        return formatRpmTick(i, f);
    }

    /**
     * A short tap on any of the seven main gauges opens settings. A long tap on the same gauges
     * calls openMainScreen and moves to the next layout.
     */
    private static final void onGaugeTapA(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81888005229651L));
        fragment.openSettings();
    }

    private static final void onGaugeTapB(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81900890131539L));
        fragment.openSettings();
    }

    /**
     * Starts the sweep again, which also pauses data intake for about 2 s.
     */
    private static final void onMenuTap(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81793515949139L));
        fragment.sweepGauges();
    }

    /**
     * Replaces this screen with the tab screen in the same container. Returning true consumes the
     * long press, so the menu icon's click handler does not also start a sweep.
     */
    private static final boolean onMenuLongTap(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81840760589395L));
        FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, StringDecoder.decode(-81458508500051L));
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, StringDecoder.decode(-81574472617043L));
        transaction.replace(2131296631, new MainTabsFragment()).commit();
        return true;
    }

    private static final boolean onGaugeLongTapA(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81548702813267L));
        fragment.openMainScreen();
        return true;
    }

    private static final boolean onGaugeLongTapB(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82265962351699L));
        fragment.openMainScreen();
        return true;
    }

    private static final boolean onGaugeLongTapC(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82278847253587L));
        fragment.openMainScreen();
        return true;
    }

    private static final boolean onGaugeLongTapD(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82308912024659L));
        fragment.openMainScreen();
        return true;
    }

    private static final boolean onGaugeLongTapE(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82218717711443L));
        fragment.openMainScreen();
        return true;
    }

    private static final boolean onGaugeLongTapF(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82248782482515L));
        fragment.openMainScreen();
        return true;
    }

    /**
     * Formats gaugeFive's speed text for the second pressure unit, through formatSpeedLabel.
     */
    private static final String formatSpeed(float f) {
        String pattern = StringDecoder.decode(-83013286661203L);
        String formatted = String.format(Locale.getDefault(), pattern, Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, StringDecoder.decode(-83034761497683L));
        return formatted;
    }

    private static final boolean onGaugeLongTapG(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82399106337875L));
        fragment.openMainScreen();
        return true;
    }

    /**
     * Resets the record shown on topSpeedLabel. It writes a fixed value under a key and sets a
     * fixed text at once, because updateTopSpeed writes the label only when a new value beats its
     * stored one. It returns true to consume the press.
     */
    private static final boolean onLabelLongTapA(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82429171108947L));
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putString(StringDecoder.decode(-82338976795731L), StringDecoder.decode(-82360451632211L)).apply();
        TextView labelView = fragment.topSpeedLabel;
        Intrinsics.checkNotNull(labelView);
        labelView.setText(StringDecoder.decode(-82386221435987L));
        return true;
    }

    public static String formatTempSpeedLabel(float f) {
        return formatTempSpeed(f);
    }

    /**
     * Same reset for secondSpeedLabel, which updateThirdSpeed writes.
     */
    private static final boolean onLabelLongTapB(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81991084444755L));
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putString(StringDecoder.decode(-82003969346643L), StringDecoder.decode(-81926659935315L)).apply();
        TextView labelView = fragment.secondSpeedLabel;
        Intrinsics.checkNotNull(labelView);
        labelView.setText(StringDecoder.decode(-81918070000723L));
        return true;
    }

    /**
     * Same reset for thirdSpeedLabel, which updateSecondSpeed writes.
     */
    private static final boolean onLabelLongTapC(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81935249869907L));
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putString(StringDecoder.decode(-81965314640979L), StringDecoder.decode(-82141408300115L)).apply();
        TextView labelView = fragment.thirdSpeedLabel;
        Intrinsics.checkNotNull(labelView);
        labelView.setText(StringDecoder.decode(-82167178103891L));
        return true;
    }

    /**
     * Same reset for tempLabel, which otherwise shows the last run result loaded in bindViews or
     * the running time written by formatElapsedTime.
     */
    private static final boolean onLabelLongTapD(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-82184357973075L));
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putString(StringDecoder.decode(-82076983790675L), StringDecoder.decode(-85014741421139L)).apply();
        TextView labelView = fragment.tempLabel;
        Intrinsics.checkNotNull(labelView);
        labelView.setText(StringDecoder.decode(-85019036388435L));
        return true;
    }

    /**
     * Static read of the resumed flag, used by Companion.isResumed.
     */
    public static final boolean isFragmentResumed() {
        return resumed;
    }

    /**
     * While UsbService2 reports a connection, this opens the speed-measuring screen in the same
     * container. Otherwise it arms this screen's own timed mode. It hides the theme button, back
     * icon and temp label, shows statusLabel with a fixed text, and sets usbDisconnected so the
     * speed branches start calling checkLimit.
     */
    private static final void onThemeTap(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85036216257619L));
        if (UsbService2.connected) {
            FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, StringDecoder.decode(-85066281028691L));
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, StringDecoder.decode(-85182245145683L));
            transaction.replace(2131296631, new SpeedMeasureFragment()).commit();
        } else {
            View themeView = fragment.themeButton;
            Intrinsics.checkNotNull(themeView);
            themeView.setVisibility(View.GONE);
            View statusView = fragment.statusLabel;
            Intrinsics.checkNotNull(statusView);
            statusView.setVisibility(View.VISIBLE);
            ImageView backView = fragment.backIcon;
            Intrinsics.checkNotNull(backView);
            backView.setVisibility(View.GONE);
            View tempView = fragment.tempLabel;
            Intrinsics.checkNotNull(tempView);
            tempView.setVisibility(View.GONE);
            TextView tempLabelView = fragment.tempLabel;
            Intrinsics.checkNotNull(tempLabelView);
            tempLabelView.setText(StringDecoder.decode(-84744158481491L));
            TextView statusLabelView = fragment.statusLabel;
            Intrinsics.checkNotNull(statusLabelView);
            statusLabelView.setText(StringDecoder.decode(-84752748416083L));
            fragment.usbDisconnected = true;
        }
    }

    /**
     * Static entry point so the receiver's static helpers can reach the private peak-and-record
     * update.
     */
    public static final void updateTopSpeedStatic(SpeedometerFragment fragment, int i) {
        fragment.updateTopSpeed(i);
    }

    /**
     * Does nothing while the activity is finishing, so no dialog is shown over an activity that is
     * going away.
     */
    private static final void onBackTap(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-84795698089043L));
        if (!fragment.requireActivity().isFinishing()) {
            fragment.showLimitsDialog();
        }
    }

    /**
     * Static entry point for the receiver's speed branches; it updates the record shown on
     * thirdSpeedLabel.
     */
    public static final void updateSecondSpeedStatic(SpeedometerFragment fragment, int i) {
        fragment.updateSecondSpeed(i);
    }

    /**
     * If the timed mode is armed, tapping the status label disarms it (stopMeasuringUi also brings
     * back the hidden views). The label gets a fixed text and is hidden, and it stays hidden until
     * onThemeTap shows it again.
     */
    private static final void onStatusTap(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-84688323906643L));
        if (fragment.usbDisconnected) {
            fragment.stopMeasuringUi();
        }
        TextView tempLabelView = fragment.tempLabel;
        Intrinsics.checkNotNull(tempLabelView);
        tempLabelView.setText(StringDecoder.decode(-84701208808531L));
        View statusView = fragment.statusLabel;
        Intrinsics.checkNotNull(statusView);
        statusView.setVisibility(View.GONE);
    }

    /**
     * Static entry point for the receiver's power branches; it feeds gaugeSeven and the record
     * shown on secondSpeedLabel.
     */
    public static final void updateThirdSpeedStatic(SpeedometerFragment fragment, int i) {
        fragment.updateThirdSpeed(i);
    }

    /**
     * Formats gaugeFive's speed text for units other than the first two, through
     * formatTempSpeedLabel.
     */
    private static final String formatTempSpeed(float f) {
        String pattern = StringDecoder.decode(-83223740058707L);
        String formatted = String.format(Locale.getDefault(), pattern, Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, StringDecoder.decode(-83262394764371L));
        return formatted;
    }

    /**
     * Formats gaugeFive's tick labels for units other than the first two, through
     * formatRpmTickLabel.
     */
    private static final String formatRpmTick(int i, float f) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String formatted = String.format(Locale.getDefault(), StringDecoder.decode(-83176495418451L),
                Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, StringDecoder.decode(-83197970254931L));
        return formatted;
    }

    private static final void onGaugeTapC(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81737681374291L));
        fragment.openSettings();
    }

    /**
     * Clears the stored run results listed by showLimitsDialog. index is the dialog's shared
     * counter and is reset to 1. The loop overwrites slots 1, 2 and so on with a fixed value until
     * it reaches a slot whose value contains the marker, then writes one more fixed key. The
     * TextView shows a fixed text at once, and the stored change appears the next time the dialog
     * opens.
     */
    private static final void onResetLimitsTap(Ref.IntRef index, TextView view, SpeedometerFragment fragment, View view1) {
        Intrinsics.checkNotNullParameter(index, StringDecoder.decode(-85706231155795L));
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode(-85727705992275L));
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85663281482835L));
        index.element = 1;
        view.setText(StringDecoder.decode(-85281029393491L));
        while (true) {
            SharedPreferences preferences = fragment.prefs;
            Intrinsics.checkNotNull(preferences);
            if (StringsKt.contains(preferences.getString(StringDecoder.decode(-85285324360787L) + index.element, StringDecoder.decode(-85336863968339L)),
                    StringDecoder.decode(-85220899851347L), false)) {
                break;
            }
            SharedPreferences preferences1 = fragment.prefs;
            Intrinsics.checkNotNull(preferences1);
            preferences1.edit().putString(StringDecoder.decode(-85225194818643L) + index.element, StringDecoder.decode(-85276734426195L)).apply();
            index.element++;
        }
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putString(StringDecoder.decode(-85263849524307L), StringDecoder.decode(-85452828085331L)).apply();
    }

    private static final void onGaugeTapD(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81767746145363L));
        fragment.openSettings();
    }

    /**
     * Parses both fields. A NumberFormatException, for example from an empty field, returns before
     * saving. If only the second field fails, limitLow already holds the new value in memory but
     * nothing is stored. On success both limits are saved, and the range label and temp label are
     * updated. The dialog then closes.
     */
    private static final void onLimitsConfirmed(SpeedometerFragment fragment, EditText limitLowText, EditText limitHighText, DialogInterface di, int i) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85457123052627L));
        Intrinsics.checkNotNullParameter(limitLowText, StringDecoder.decode(-85349748870227L));
        Intrinsics.checkNotNullParameter(limitHighText, StringDecoder.decode(-83919524760659L));
        try {
            fragment.limitLow = Integer.parseInt(limitLowText.getText().toString());
            fragment.limitHigh = Integer.parseInt(limitHighText.getText().toString());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }
        SharedPreferences preferences = fragment.prefs;
        Intrinsics.checkNotNull(preferences);
        preferences.edit().putInt(StringDecoder.decode(-83958179466323L), fragment.limitLow).apply();
        SharedPreferences preferences1 = fragment.prefs;
        Intrinsics.checkNotNull(preferences1);
        preferences1.edit().putInt(StringDecoder.decode(-83876575087699L), fragment.limitHigh).apply();
        TextView rangeView = fragment.limitRangeLabel;
        Intrinsics.checkNotNull(rangeView);
        // The range label joins low and high with a fixed separator, the same form bindViews
        // writes when it loads the limits.
        rangeView.setText(fragment.limitLow + StringDecoder.decode(-84061258681427L) + fragment.limitHigh);
        TextView tempLabelView = fragment.tempLabel;
        Intrinsics.checkNotNull(tempLabelView);
        tempLabelView.setText(StringDecoder.decode(-84078438550611L));
        di.dismiss();
    }

    private static final void onGaugeTapE(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81643192093779L));
        fragment.openSettings();
    }

    /**
     * Cancel only closes the dialog and leaves limitLow and limitHigh unchanged.
     */
    private static final void onDialogDismiss(DialogInterface di, int i) {
        di.dismiss();
    }

    private static final void onGaugeTapF(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81673256864851L));
        fragment.openSettings();
    }

    private static final void onGaugeTapG(SpeedometerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-81857940458579L));
        fragment.openSettings();
    }

    /**
     * Fades statusLabel from opaque to clear over 500 ms and repeats with no end (repeat count -1,
     * restarting each time). It sets blinking, which moves checkLimit into its armed state. Runs
     * on the UI thread.
     */
    private static final void startBlinkAnimation(SpeedometerFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-85521547562067L));
        fragment.blinkAnimation.setDuration(500L);
        fragment.blinking = true;
        fragment.blinkAnimation.setInterpolator(new LinearInterpolator());
        fragment.blinkAnimation.setRepeatCount(-1);
        fragment.blinkAnimation.setRepeatMode(Animation.RESTART);
        View view = fragment.statusLabel;
        Intrinsics.checkNotNull(view);
        view.startAnimation(fragment.blinkAnimation);
    }

    public static String formatSpeedTickLabel(int i, float f) {
        return formatSpeedTick(i, f);
    }

    /**
     * Peak hold on gaugeSix plus a stored record on topSpeedLabel. A value above the gauge's
     * current reading moves the needle up and resets the hold timer. The record is saved as text
     * and shown only when beaten. Everything is skipped while topSpeedLabel is null, since
     * bindViews sets it only for layout index 1.
     */
    private final void updateTopSpeed(int i) {
        if (topSpeedLabel != null) {
            try {
                Gauge gauge = this.gaugeSix;
                if (gauge != null) {
                    float speed = i;
                    Intrinsics.checkNotNull(gauge);
                    if (speed > gauge.getSpeed()) {
                        Speedometer gaugeRef = this.gaugeSix;
                        Intrinsics.checkNotNull(gaugeRef);
                        setGaugeValue(speed, gaugeRef, false);
                        lastUpdateMillis = System.currentTimeMillis();
                    }
                    // This test runs only when a new value arrives. The drop to 0 therefore
                    // happens on the first call more than 5 s after the last peak, and with no
                    // data at all the needle stays where it is.
                    if (lastUpdateMillis + 5000 < System.currentTimeMillis()) {
                        Speedometer gaugeRef = this.gaugeSix;
                        Intrinsics.checkNotNull(gaugeRef);
                        setGaugeValue(0.0F, gaugeRef, false);
                    }
                }
                SharedPreferences preferences = prefs;
                Intrinsics.checkNotNull(preferences);
                // The record is stored as a string. A non-numeric value makes parseInt throw, the
                // catch logs it, and the label is not updated.
                String stored = preferences.getString(StringDecoder.decode(-82600969800787L), StringDecoder.decode(-82639624506451L));
                Intrinsics.checkNotNull(stored);
                if (Integer.parseInt(stored) < i) {
                    String text = String.valueOf(i);
                    TextView labelView = topSpeedLabel;
                    Intrinsics.checkNotNull(labelView);
                    setLabelText(text, labelView);
                    SharedPreferences preferences1 = prefs;
                    Intrinsics.checkNotNull(preferences1);
                    preferences1.edit().putString(StringDecoder.decode(-82665394310227L), String.valueOf(i)).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps a stored record, with no peak gauge, and writes it to thirdSpeedLabel when a higher
     * value arrives. It is skipped while thirdSpeedLabel is null, which is the case outside layout
     * index 1.
     */
    private final void updateSecondSpeed(int i) {
        if (thirdSpeedLabel != null) {
            try {
                SharedPreferences preferences = prefs;
                Intrinsics.checkNotNull(preferences);
                String stored = preferences.getString(StringDecoder.decode(-83348294110291L), StringDecoder.decode(-83524387769427L));
                Intrinsics.checkNotNull(stored);
                if (Integer.parseInt(stored) < i) {
                    String text = String.valueOf(i);
                    TextView labelView = thirdSpeedLabel;
                    Intrinsics.checkNotNull(labelView);
                    setLabelText(text, labelView);
                    SharedPreferences preferences1 = prefs;
                    Intrinsics.checkNotNull(preferences1);
                    preferences1.edit().putString(StringDecoder.decode(-83515797834835L), String.valueOf(i)).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Peak hold on gaugeSeven plus a stored record shown on secondSpeedLabel. The guard tests
     * tenthLabel, which bindViews sets together with the other labels, so all of them are null or
     * all are set. The 5 s reset uses the same timestamp as updateTopSpeed.
     */
    private final void updateThirdSpeed(int i) {
        if (tenthLabel != null) {
            try {
                Gauge gauge = this.gaugeSeven;
                if (gauge != null) {
                    float speed = i;
                    Intrinsics.checkNotNull(gauge);
                    if (speed > gauge.getSpeed()) {
                        Speedometer gaugeRef = this.gaugeSeven;
                        Intrinsics.checkNotNull(gaugeRef);
                        setGaugeValue(speed, gaugeRef, false);
                        lastUpdateMillis = System.currentTimeMillis();
                    }
                    if (lastUpdateMillis + 5000 < System.currentTimeMillis()) {
                        Speedometer gaugeRef = this.gaugeSeven;
                        Intrinsics.checkNotNull(gaugeRef);
                        setGaugeValue(0.0F, gaugeRef, false);
                    }
                }
                SharedPreferences preferences = prefs;
                Intrinsics.checkNotNull(preferences);
                String stored = preferences.getString(StringDecoder.decode(-83374063914067L), StringDecoder.decode(-83296754502739L));
                Intrinsics.checkNotNull(stored);
                if (Integer.parseInt(stored) < i) {
                    String text = String.valueOf(i);
                    TextView labelView = secondSpeedLabel;
                    Intrinsics.checkNotNull(labelView);
                    setLabelText(text, labelView);
                    SharedPreferences preferences1 = prefs;
                    Intrinsics.checkNotNull(preferences1);
                    preferences1.edit().putString(StringDecoder.decode(-83288164568147L), String.valueOf(i)).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * UI-thread body of setGaugeValue. With refresh enabled, handleData's calls (fast) animate
     * over 500 ms and the receiver's over 2000 ms. Without it, the needle jumps with a 0 ms move.
     */
    private static final void animateGauge(SpeedometerFragment fragment, boolean fast, Speedometer gauge, float value) {
        Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-84881597434963L));
        Intrinsics.checkNotNullParameter(gauge, StringDecoder.decode(-84911662206035L));
        if (fragment.refreshEnabled) {
            if (fast) {
                gauge.speedTo(value, 500L);
            } else {
                gauge.speedTo(value, 2000L);
            }
        } else {
            gauge.speedTo(value, 0L);
        }
    }

    public final int getRpmValue() {
        return rpmValue;
    }

    public final int getTorqueValue() {
        return torqueValue;
    }

    /**
     * Sizes are derived from one base size. With mainSize 40, the unit text is 30, 0.7 gives 28,
     * 0.65 gives 26 and 0.9 gives 36. The label sizes use rawSize before dpToPx, so a raw 20 gives
     * labels of 12.8.
     */
    public final void applyTextSizes() {
        float mainSize = DashboardFragment.dpToPx(DimensionUtil.getTextSizeSp(getResources()));
        float rawSize = DimensionUtil.getTextSizeSp(getResources());
        Gauge gaugeThreeView = this.gaugeThree;
        Intrinsics.checkNotNull(gaugeThreeView);
        gaugeThreeView.setSpeedTextSize(mainSize);
        Gauge gaugeThreeUnit = this.gaugeThree;
        Intrinsics.checkNotNull(gaugeThreeUnit);
        float unitSize = 0.75F * mainSize;
        gaugeThreeUnit.setUnitTextSize(unitSize);
        Gauge gaugeThreeText = this.gaugeThree;
        Intrinsics.checkNotNull(gaugeThreeText);
        gaugeThreeText.setTextSize(mainSize);
        Gauge gaugeFourView = this.gaugeFour;
        Intrinsics.checkNotNull(gaugeFourView);
        gaugeFourView.setSpeedTextSize(mainSize);
        Gauge gaugeFourUnit = this.gaugeFour;
        Intrinsics.checkNotNull(gaugeFourUnit);
        gaugeFourUnit.setUnitTextSize(unitSize);
        Gauge gaugeFourText = this.gaugeFour;
        Intrinsics.checkNotNull(gaugeFourText);
        gaugeFourText.setTextSize(mainSize);
        SharedPreferences preferences = prefs;
        Intrinsics.checkNotNull(preferences);
        // Layout index 1 packs more onto the screen. gaugeThree and gaugeFour drop to the smaller
        // 30/28/26 set, and every label, including the theme button, uses rawSize*0.64. The label
        // fields are set only for that layout, which is why they are touched only here.
        if (preferences.getInt(StringDecoder.decode(-80178608245843L), 0) == 1) {
            Gauge gaugeFiveView = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveView);
            gaugeFiveView.setSpeedTextSize(unitSize);
            Gauge gaugeFiveUnit = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveUnit);
            float halfUnit = mainSize * 0.7F;
            gaugeFiveUnit.setUnitTextSize(halfUnit);
            Gauge gaugeFiveText = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveText);
            float valueSize = mainSize * 0.65F;
            gaugeFiveText.setTextSize(valueSize);
            TextView eighthView = eighthLabel;
            Intrinsics.checkNotNull(eighthView);
            eighthView.setTextSize(mainSize * 0.64F);
            TextView statusView = statusLabel;
            Intrinsics.checkNotNull(statusView);
            statusView.setTextSize(rawSize);
            TextView eighthView2 = eighthLabel;
            Intrinsics.checkNotNull(eighthView2);
            float smallSize = rawSize * 0.64F;
            eighthView2.setTextSize(smallSize);
            TextView tempView = tempLabel;
            Intrinsics.checkNotNull(tempView);
            tempView.setTextSize(smallSize);
            TextView seventhView = seventhLabel;
            Intrinsics.checkNotNull(seventhView);
            seventhView.setTextSize(smallSize);
            TextView limitView = limitRangeLabel;
            Intrinsics.checkNotNull(limitView);
            limitView.setTextSize(smallSize);
            TextView themeView = themeButton;
            Intrinsics.checkNotNull(themeView);
            themeView.setTextSize(smallSize);
            TextView tenthView = tenthLabel;
            Intrinsics.checkNotNull(tenthView);
            tenthView.setTextSize(smallSize);
            TextView fifthView = fifthSpeedLabel;
            Intrinsics.checkNotNull(fifthView);
            fifthView.setTextSize(smallSize);
            TextView secondView = secondSpeedLabel;
            Intrinsics.checkNotNull(secondView);
            secondView.setTextSize(smallSize);
            TextView ninthView = ninthLabel;
            Intrinsics.checkNotNull(ninthView);
            ninthView.setTextSize(smallSize);
            TextView fourthView = fourthSpeedLabel;
            Intrinsics.checkNotNull(fourthView);
            fourthView.setTextSize(smallSize);
            TextView elevenView = eleventhLabel;
            Intrinsics.checkNotNull(elevenView);
            elevenView.setTextSize(smallSize);
            TextView sixthView = sixthSpeedLabel;
            Intrinsics.checkNotNull(sixthView);
            sixthView.setTextSize(smallSize);
            TextView topView = topSpeedLabel;
            Intrinsics.checkNotNull(topView);
            topView.setTextSize(smallSize);
            TextView thirdView = thirdSpeedLabel;
            Intrinsics.checkNotNull(thirdView);
            thirdView.setTextSize(smallSize);
            Gauge gaugeThreeSpeed = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeSpeed);
            gaugeThreeSpeed.setSpeedTextSize(unitSize);
            Gauge gaugeThreeUnit2 = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeUnit2);
            gaugeThreeUnit2.setUnitTextSize(halfUnit);
            Gauge gaugeThreeText2 = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeText2);
            gaugeThreeText2.setTextSize(valueSize);
            Gauge gaugeFourSpeed = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourSpeed);
            gaugeFourSpeed.setSpeedTextSize(unitSize);
            Gauge gaugeFourUnit2 = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourUnit2);
            gaugeFourUnit2.setUnitTextSize(halfUnit);
            Gauge gaugeFourText2 = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourText2);
            gaugeFourText2.setTextSize(valueSize);
        } else {
            Gauge gaugeFiveUnit = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveUnit);
            gaugeFiveUnit.setUnitTextSize(mainSize * 0.7F);
            Gauge gaugeFiveSpeed = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveSpeed);
            gaugeFiveSpeed.setSpeedTextSize(unitSize);
            Gauge gaugeFiveText = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveText);
            gaugeFiveText.setTextSize(mainSize * 0.65F);
            Gauge gaugeThreeSpeed = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeSpeed);
            gaugeThreeSpeed.setSpeedTextSize(mainSize);
            Gauge gaugeThreeUnit2 = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeUnit2);
            gaugeThreeUnit2.setUnitTextSize(unitSize);
            Gauge gaugeThreeText2 = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeText2);
            float threeSize = 0.9F * mainSize;
            gaugeThreeText2.setTextSize(threeSize);
            Gauge gaugeFourSpeed = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourSpeed);
            gaugeFourSpeed.setSpeedTextSize(mainSize);
            Gauge gaugeFourUnit2 = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourUnit2);
            gaugeFourUnit2.setUnitTextSize(unitSize);
            Gauge gaugeFourText2 = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourText2);
            gaugeFourText2.setTextSize(threeSize);
        }
        Gauge gaugeTenView = this.gaugeTen;
        Intrinsics.checkNotNull(gaugeTenView);
        float threeSize2 = 0.7F * mainSize;
        gaugeTenView.setUnitTextSize(threeSize2);
        Gauge gaugeTenSpeed = this.gaugeTen;
        Intrinsics.checkNotNull(gaugeTenSpeed);
        gaugeTenSpeed.setSpeedTextSize(unitSize);
        Gauge gaugeTenText = this.gaugeTen;
        Intrinsics.checkNotNull(gaugeTenText);
        float valueSize2 = mainSize * 0.65F;
        gaugeTenText.setTextSize(valueSize2);
        Gauge gaugeNineView = this.gaugeNine;
        Intrinsics.checkNotNull(gaugeNineView);
        gaugeNineView.setUnitTextSize(threeSize2);
        Gauge gaugeNineSpeed = this.gaugeNine;
        Intrinsics.checkNotNull(gaugeNineSpeed);
        gaugeNineSpeed.setSpeedTextSize(unitSize);
        Gauge gaugeNineText = this.gaugeNine;
        Intrinsics.checkNotNull(gaugeNineText);
        gaugeNineText.setTextSize(valueSize2);
        Gauge mainGaugeView = this.mainGauge;
        Intrinsics.checkNotNull(mainGaugeView);
        mainGaugeView.setUnitTextSize(threeSize2);
        Gauge mainGaugeSpeed = this.mainGauge;
        Intrinsics.checkNotNull(mainGaugeSpeed);
        mainGaugeSpeed.setSpeedTextSize(unitSize);
        Gauge mainGaugeText = this.mainGauge;
        Intrinsics.checkNotNull(mainGaugeText);
        mainGaugeText.setTextSize(valueSize2);
        Gauge gaugeTwoView = this.gaugeTwo;
        Intrinsics.checkNotNull(gaugeTwoView);
        gaugeTwoView.setUnitTextSize(threeSize2);
        Gauge gaugeTwoSpeed = this.gaugeTwo;
        Intrinsics.checkNotNull(gaugeTwoSpeed);
        gaugeTwoSpeed.setSpeedTextSize(unitSize);
        Gauge gaugeTwoText = this.gaugeTwo;
        Intrinsics.checkNotNull(gaugeTwoText);
        gaugeTwoText.setTextSize(valueSize2);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        SharedPreferences preferences1 = prefs;
        Intrinsics.checkNotNull(preferences1);
        String dateSize = preferences1.getString(getString(2131952145), StringDecoder.decode(-79835010862163L));
        Intrinsics.checkNotNull(dateSize);
        // The preference holds a decimal text. For example, 1.0 on a screen 1080 pixels high at
        // 240 dpi gives 1.0*1080/240/2.5 = 1.8, applied in TextView's default unit to both the
        // clock and the date. A non-numeric value makes parseFloat throw out of this method.
        float dateTextSize = (float) (Float.parseFloat(dateSize) * displayMetrics.heightPixels / displayMetrics.densityDpi / 2.5);
        TextView clockView = clock;
        Intrinsics.checkNotNull(clockView);
        clockView.setTextSize(dateTextSize);
        TextView dateView = dateLabel;
        Intrinsics.checkNotNull(dateView);
        dateView.setTextSize(dateTextSize);
    }

    public final int getPowerValue() {
        return powerValue;
    }

    /**
     * Applies the stored theme to the gauges. The theme chooses a background color, an icon for
     * the theme button and a bar drawable. Pointer gauges are tinted, the indicator light color is
     * set, image indicators or widths are applied, and image gauges get scale images. The peak
     * gauges copy their scales from the gauges they shadow.
     */
    public final void applyThemeColors() {
        SharedPreferences preferences = prefs;
        Intrinsics.checkNotNull(preferences);
        String theme = preferences.getString(getString(2131952279), StringDecoder.decode(-123622202444883L));
        Intrinsics.checkNotNull(theme);
        int backgroundRes;
        int iconRes;
        int barRes;
        // Compares the theme text with fixed names in order. A name that matches none of them,
        // including an empty value, gets the last resource set.
        if (theme.equals(StringDecoder.decode(-123214180551763L))) {
            backgroundRes = 2131100453;
            iconRes = 2131231237;
            barRes = 2131231866;
        } else if (theme.equals(StringDecoder.decode(-123231360420947L))) {
            backgroundRes = 2131099696;
            iconRes = 2131231234;
            barRes = 2131231861;
        } else if (theme.equals(StringDecoder.decode(-123252835257427L))) {
            backgroundRes = 2131100473;
            iconRes = 2131231238;
            barRes = 2131231867;
        } else if (theme.equals(StringDecoder.decode(-123158345976915L))) {
            backgroundRes = 2131099777;
            iconRes = 2131231235;
            barRes = 2131231863;
        } else if (theme.equals(StringDecoder.decode(-123166935911507L))) {
            backgroundRes = 2131100474;
            iconRes = 2131231239;
            barRes = 2131231862;
        } else if (theme.equals(StringDecoder.decode(-123197000682579L))) {
            barRes = 2131231864;
            backgroundRes = 2131099714;
            iconRes = 2131231236;
        } else {
            barRes = 2131231860;
            backgroundRes = 2131099714;
            iconRes = 2131231232;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        int color;
        // Context.getColor needs API 23. Older devices use the deprecated Resources.getColor,
        // which gives the same color with the default theme.
        if (sdkInt >= 23) {
            color = requireContext().getColor(backgroundRes);
        } else {
            color = getResources().getColor(backgroundRes);
        }
        View themeView = themeButton;
        if (themeView != null) {
            Intrinsics.checkNotNull(themeView);
            themeView.setBackground(requireContext().getDrawable(iconRes));
        } else if (themeView != null) {
            Intrinsics.checkNotNull(themeView);
            themeView.setBackground(getResources().getDrawable(iconRes));
        }
        Speedometer mainView = this.mainGauge;
        // Pointer styling is chosen by the main gauge's type. The casts require the other six main
        // gauges to be of the same type, as the layouts in onCreateView are expected to provide.
        if (mainView instanceof PointerSpeedometer) {
            Intrinsics.checkNotNull(mainView, StringDecoder.decode(-123377389309011L));
            styleSpeedometer((PointerSpeedometer) mainView, color);
            Speedometer gaugeTwoP = this.gaugeTwo;
            Intrinsics.checkNotNull(gaugeTwoP, StringDecoder.decode(-124146188454995L));
            styleSpeedometer((PointerSpeedometer) gaugeTwoP, color);
            Speedometer gaugeFourP = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourP, StringDecoder.decode(-126718873865299L));
            styleSpeedometer((PointerSpeedometer) gaugeFourP, color);
            Speedometer gaugeThreeP = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeP, StringDecoder.decode(-126697399028819L));
            styleSpeedometer((PointerSpeedometer) gaugeThreeP, color);
            Speedometer gaugeTenP = this.gaugeTen;
            Intrinsics.checkNotNull(gaugeTenP, StringDecoder.decode(-127071061183571L));
            styleSpeedometer((PointerSpeedometer) gaugeTenP, color);
            Speedometer gaugeNineP = this.gaugeNine;
            Intrinsics.checkNotNull(gaugeNineP, StringDecoder.decode(-125640837074003L));
            styleSpeedometer((PointerSpeedometer) gaugeNineP, color);
            Speedometer gaugeFiveP = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveP, StringDecoder.decode(-125602182368339L));
            styleSpeedometer((PointerSpeedometer) gaugeFiveP, color);
        }
        Speedometer mainGaugeP = this.mainGauge;
        Intrinsics.checkNotNull(mainGaugeP, StringDecoder.decode(-125993024392275L));
        setIndicatorColor(mainGaugeP, color);
        Speedometer gaugeTwoC = this.gaugeTwo;
        Intrinsics.checkNotNull(gaugeTwoC, StringDecoder.decode(-128947961891923L));
        setIndicatorColor(gaugeTwoC, color);
        Speedometer gaugeFourC = this.gaugeFour;
        Intrinsics.checkNotNull(gaugeFourC, StringDecoder.decode(-128879242415187L));
        setIndicatorColor(gaugeFourC, color);
        Speedometer gaugeThreeC = this.gaugeThree;
        Intrinsics.checkNotNull(gaugeThreeC, StringDecoder.decode(-129635156659283L));
        setIndicatorColor(gaugeThreeC, color);
        Speedometer gaugeTenC = this.gaugeTen;
        Intrinsics.checkNotNull(gaugeTenC, StringDecoder.decode(-127917169740883L));
        setIndicatorColor(gaugeTenC, color);
        Speedometer gaugeNineC = this.gaugeNine;
        Intrinsics.checkNotNull(gaugeNineC, StringDecoder.decode(-127573572357203L));
        setIndicatorColor(gaugeNineC, color);
        Speedometer gaugeFiveC = this.gaugeFive;
        Intrinsics.checkNotNull(gaugeFiveC, StringDecoder.decode(-128604364508243L));
        setIndicatorColor(gaugeFiveC, color);
        SharedPreferences preferences1 = prefs;
        Intrinsics.checkNotNull(preferences1);
        // When the indicator preference contains the marker, or the gauges are image gauges, each
        // gauge gets an ImageIndicator built from the theme's bar drawable. Each one gets its own
        // Drawable from ContextCompat.
        if (StringsKt.contains(preferences1.getString(getString(2131952156), StringDecoder.decode(-128260767124563L)),
                StringDecoder.decode(-131215704624211L), false) || this.mainGauge instanceof ImageSpeedometer) {
            Speedometer mainIndicator = this.mainGauge;
            Intrinsics.checkNotNull(mainIndicator);
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, StringDecoder.decode(-131142690180179L));
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable);
            mainIndicator.setIndicator(new ImageIndicator(context, drawable));
            Speedometer gaugeTwoI = this.gaugeTwo;
            Intrinsics.checkNotNull(gaugeTwoI);
            Context context1 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context1, StringDecoder.decode(-131366028479571L));
            Drawable drawable1 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable1);
            gaugeTwoI.setIndicator(new ImageIndicator(context1, drawable1));
            Speedometer gaugeThreeI = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeI);
            Context context2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context2, StringDecoder.decode(-131314488872019L));
            Drawable drawable2 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable2);
            gaugeThreeI.setIndicator(new ImageIndicator(context2, drawable2));
            Speedometer gaugeFourI = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourI);
            Context context3 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context3, StringDecoder.decode(-130850632404051L));
            Drawable drawable3 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable3);
            gaugeFourI.setIndicator(new ImageIndicator(context3, drawable3));
            Speedometer gaugeNineI = this.gaugeNine;
            Intrinsics.checkNotNull(gaugeNineI);
            Context context4 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context4, StringDecoder.decode(-131073970703443L));
            Drawable drawable4 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable4);
            gaugeNineI.setIndicator(new ImageIndicator(context4, drawable4));
            Speedometer gaugeTenI = this.gaugeTen;
            Intrinsics.checkNotNull(gaugeTenI);
            Context context5 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context5, StringDecoder.decode(-131022431095891L));
            Drawable drawable5 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable5);
            gaugeTenI.setIndicator(new ImageIndicator(context5, drawable5));
            Speedometer gaugeFiveI = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveI);
            Context context6 = requireContext();
            Intrinsics.checkNotNullExpressionValue(context6, StringDecoder.decode(-131795525209171L));
            Drawable drawable6 = androidx.core.content.ContextCompat.getDrawable(requireContext(), barRes);
            Intrinsics.checkNotNull(drawable6);
            gaugeFiveI.setIndicator(new ImageIndicator(context6, drawable6));
        }
        SharedPreferences preferences2 = prefs;
        Intrinsics.checkNotNull(preferences2);
        // Needle width as an integer text. It is parsed before the branches, so a non-numeric
        // value throws out of this method, and out of bindViews, even when the width is not used.
        String sizeText = preferences2.getString(getString(2131952209), StringDecoder.decode(-131881424555091L));
        Intrinsics.checkNotNull(sizeText);
        int parseInt = Integer.parseInt(sizeText);
        // One theme overrides the text colors with a fixed color. For the integer preference equal
        // to 1 this also covers the labels, which exist only in that layout. The date and clock
        // are always recolored in this theme.
        if (Intrinsics.areEqual(theme, StringDecoder.decode(-131877129587795L))) {
            if (sdkInt >= 23) {
                View themeView1 = themeButton;
                if (themeView1 != null) {
                    Intrinsics.checkNotNull(themeView1);
                    themeView1.setBackground(requireContext().getDrawable(iconRes));
                }
                Gauge mainTextColor = this.mainGauge;
                Intrinsics.checkNotNull(mainTextColor);
                mainTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTwoTextColor = this.gaugeTwo;
                Intrinsics.checkNotNull(gaugeTwoTextColor);
                gaugeTwoTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeThreeTextColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeTextColor);
                gaugeThreeTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFourTextColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourTextColor);
                gaugeFourTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFiveTextColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveTextColor);
                gaugeFiveTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTenTextColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenTextColor);
                gaugeTenTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge gaugeNineTextColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineTextColor);
                gaugeNineTextColor.setTextColor(requireContext().getColor(2131099695));
                Gauge mainSpeedColor = this.mainGauge;
                Intrinsics.checkNotNull(mainSpeedColor);
                mainSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTwoSpeedColor = this.gaugeTwo;
                Intrinsics.checkNotNull(gaugeTwoSpeedColor);
                gaugeTwoSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeThreeSpeedColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeSpeedColor);
                gaugeThreeSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFourSpeedColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourSpeedColor);
                gaugeFourSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFiveSpeedColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveSpeedColor);
                gaugeFiveSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTenSpeedColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenSpeedColor);
                gaugeTenSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge gaugeNineSpeedColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineSpeedColor);
                gaugeNineSpeedColor.setSpeedTextColor(requireContext().getColor(2131099695));
                Gauge mainUnitColor = this.mainGauge;
                Intrinsics.checkNotNull(mainUnitColor);
                mainUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTwoUnitColor = this.gaugeTwo;
                Intrinsics.checkNotNull(gaugeTwoUnitColor);
                gaugeTwoUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeThreeUnitColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeUnitColor);
                gaugeThreeUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFourUnitColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourUnitColor);
                gaugeFourUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeFiveUnitColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveUnitColor);
                gaugeFiveUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeTenUnitColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenUnitColor);
                gaugeTenUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                Gauge gaugeNineUnitColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineUnitColor);
                gaugeNineUnitColor.setUnitTextColor(requireContext().getColor(2131099695));
                SharedPreferences preferences3 = prefs;
                Intrinsics.checkNotNull(preferences3);
                if (preferences3.getInt(StringDecoder.decode(-131920079260755L), 0) == 1) {
                    TextView labelColor2 = topSpeedLabel;
                    Intrinsics.checkNotNull(labelColor2);
                    labelColor2.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor3 = secondSpeedLabel;
                    Intrinsics.checkNotNull(labelColor3);
                    labelColor3.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor4 = thirdSpeedLabel;
                    Intrinsics.checkNotNull(labelColor4);
                    labelColor4.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor5 = fourthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor5);
                    labelColor5.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor6 = fifthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor6);
                    labelColor6.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor7 = sixthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor7);
                    labelColor7.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor8 = limitRangeLabel;
                    Intrinsics.checkNotNull(labelColor8);
                    labelColor8.setTextColor(requireContext().getColor(2131099695));
                    TextView tempColor = tempLabel;
                    Intrinsics.checkNotNull(tempColor);
                    tempColor.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor9 = statusLabel;
                    Intrinsics.checkNotNull(labelColor9);
                    labelColor9.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor10 = seventhLabel;
                    Intrinsics.checkNotNull(labelColor10);
                    labelColor10.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor11 = eighthLabel;
                    Intrinsics.checkNotNull(labelColor11);
                    labelColor11.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor12 = ninthLabel;
                    Intrinsics.checkNotNull(labelColor12);
                    labelColor12.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor13 = tenthLabel;
                    Intrinsics.checkNotNull(labelColor13);
                    labelColor13.setTextColor(requireContext().getColor(2131099695));
                    TextView labelColor14 = eleventhLabel;
                    Intrinsics.checkNotNull(labelColor14);
                    labelColor14.setTextColor(requireContext().getColor(2131099695));
                }
                TextView dateColor = dateLabel;
                Intrinsics.checkNotNull(dateColor);
                dateColor.setTextColor(requireContext().getColor(2131099695));
                TextView clockColor = clock;
                Intrinsics.checkNotNull(clockColor);
                clockColor.setTextColor(requireContext().getColor(2131099695));
            } else {
                Gauge mainTextColor = this.mainGauge;
                Intrinsics.checkNotNull(mainTextColor);
                mainTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge gaugeThreeTextColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeTextColor);
                gaugeThreeTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge gaugeFourTextColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourTextColor);
                gaugeFourTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge gaugeFiveTextColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveTextColor);
                gaugeFiveTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge gaugeTenTextColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenTextColor);
                gaugeTenTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge gaugeNineTextColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineTextColor);
                gaugeNineTextColor.setTextColor(getResources().getColor(2131099695));
                Gauge mainSpeedColor = this.mainGauge;
                Intrinsics.checkNotNull(mainSpeedColor);
                mainSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeTwoSpeedColor = this.gaugeTwo;
                Intrinsics.checkNotNull(gaugeTwoSpeedColor);
                gaugeTwoSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeThreeSpeedColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeSpeedColor);
                gaugeThreeSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeFourSpeedColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourSpeedColor);
                gaugeFourSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeFiveSpeedColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveSpeedColor);
                gaugeFiveSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeTenSpeedColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenSpeedColor);
                gaugeTenSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge gaugeNineSpeedColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineSpeedColor);
                gaugeNineSpeedColor.setSpeedTextColor(getResources().getColor(2131099695));
                Gauge mainUnitColor = this.mainGauge;
                Intrinsics.checkNotNull(mainUnitColor);
                mainUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeTwoUnitColor = this.gaugeTwo;
                Intrinsics.checkNotNull(gaugeTwoUnitColor);
                gaugeTwoUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeThreeUnitColor = this.gaugeThree;
                Intrinsics.checkNotNull(gaugeThreeUnitColor);
                gaugeThreeUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeFourUnitColor = this.gaugeFour;
                Intrinsics.checkNotNull(gaugeFourUnitColor);
                gaugeFourUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeFiveUnitColor = this.gaugeFive;
                Intrinsics.checkNotNull(gaugeFiveUnitColor);
                gaugeFiveUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeTenUnitColor = this.gaugeTen;
                Intrinsics.checkNotNull(gaugeTenUnitColor);
                gaugeTenUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                Gauge gaugeNineUnitColor = this.gaugeNine;
                Intrinsics.checkNotNull(gaugeNineUnitColor);
                gaugeNineUnitColor.setUnitTextColor(getResources().getColor(2131099695));
                SharedPreferences preferences3 = prefs;
                Intrinsics.checkNotNull(preferences3);
                if (preferences3.getInt(StringDecoder.decode(-131851359784019L), 0) == 1) {
                    TextView labelColor1 = topSpeedLabel;
                    Intrinsics.checkNotNull(labelColor1);
                    labelColor1.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor2 = secondSpeedLabel;
                    Intrinsics.checkNotNull(labelColor2);
                    labelColor2.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor3 = thirdSpeedLabel;
                    Intrinsics.checkNotNull(labelColor3);
                    labelColor3.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor4 = fourthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor4);
                    labelColor4.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor5 = fifthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor5);
                    labelColor5.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor6 = sixthSpeedLabel;
                    Intrinsics.checkNotNull(labelColor6);
                    labelColor6.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor7 = limitRangeLabel;
                    Intrinsics.checkNotNull(labelColor7);
                    labelColor7.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor8 = tempLabel;
                    Intrinsics.checkNotNull(labelColor8);
                    labelColor8.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor9 = statusLabel;
                    Intrinsics.checkNotNull(labelColor9);
                    labelColor9.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor10 = seventhLabel;
                    Intrinsics.checkNotNull(labelColor10);
                    labelColor10.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor11 = eighthLabel;
                    Intrinsics.checkNotNull(labelColor11);
                    labelColor11.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor12 = ninthLabel;
                    Intrinsics.checkNotNull(labelColor12);
                    labelColor12.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor13 = tenthLabel;
                    Intrinsics.checkNotNull(labelColor13);
                    labelColor13.setTextColor(getResources().getColor(2131099695));
                    TextView labelColor14 = eleventhLabel;
                    Intrinsics.checkNotNull(labelColor14);
                    labelColor14.setTextColor(getResources().getColor(2131099695));
                }
                TextView dateColor = dateLabel;
                Intrinsics.checkNotNull(dateColor);
                dateColor.setTextColor(getResources().getColor(2131099695));
                TextView clockColor = clock;
                Intrinsics.checkNotNull(clockColor);
                clockColor.setTextColor(getResources().getColor(2131099695));
            }
        }
        Speedometer mainImage = this.mainGauge;
        // Image gauges get a scale image chosen from their maximum. Other gauges get the stored
        // needle width instead.
        if (mainImage instanceof ImageSpeedometer) {
            Intrinsics.checkNotNull(mainImage, StringDecoder.decode(-131507762400339L));
            applyGaugeImage(theme, (ImageSpeedometer) mainImage);
            Speedometer gaugeNineImage = this.gaugeNine;
            Intrinsics.checkNotNull(gaugeNineImage, StringDecoder.decode(-130068948356179L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeNineImage);
            Speedometer gaugeTenImage = this.gaugeTen;
            Intrinsics.checkNotNull(gaugeTenImage, StringDecoder.decode(-129884264762451L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeTenImage);
            Speedometer gaugeFiveImage = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveImage, StringDecoder.decode(-130403955805267L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeFiveImage);
            Speedometer gaugeThreeImage = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeImage, StringDecoder.decode(-80603810008147L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeThreeImage);
            Speedometer gaugeTwoImage = this.gaugeTwo;
            Intrinsics.checkNotNull(gaugeTwoImage, StringDecoder.decode(-80401946545235L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeTwoImage);
            Speedometer gaugeFourImage = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourImage, StringDecoder.decode(-80904457718867L));
            applyGaugeImage(theme, (ImageSpeedometer) gaugeFourImage);
        } else {
            Intrinsics.checkNotNull(mainImage);
            Indicator indicator = mainImage.getIndicator();
            float parsedFloat = parseInt;
            indicator.setWidth(parsedFloat);
            Speedometer gaugeTwoIndicator = this.gaugeTwo;
            Intrinsics.checkNotNull(gaugeTwoIndicator);
            gaugeTwoIndicator.getIndicator().setWidth(parsedFloat);
            Speedometer gaugeThreeIndicator = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeIndicator);
            gaugeThreeIndicator.getIndicator().setWidth(parsedFloat);
            Speedometer gaugeFourIndicator = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourIndicator);
            gaugeFourIndicator.getIndicator().setWidth(parsedFloat);
            Speedometer gaugeFiveIndicator = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveIndicator);
            gaugeFiveIndicator.getIndicator().setWidth(parsedFloat);
            Speedometer gaugeTenIndicator = this.gaugeTen;
            Intrinsics.checkNotNull(gaugeTenIndicator);
            gaugeTenIndicator.getIndicator().setWidth(parsedFloat);
            Speedometer gaugeNineIndicator = this.gaugeNine;
            Intrinsics.checkNotNull(gaugeNineIndicator);
            gaugeNineIndicator.getIndicator().setWidth(parsedFloat);
        }
        Gauge speedBase;
        // The three peak gauges exist only in layout index 1. They take the maximum of the gauge
        // they shadow, so a peak lines up with that gauge's needle. The maximums copied are those
        // already set by bindViews and applyGaugeImage.
        if (this.gaugeSix != null && (speedBase = this.gaugeSeven) != null && this.gaugeEight != null) {
            Intrinsics.checkNotNull(speedBase);
            Speedometer gaugeFourMax = this.gaugeFour;
            Intrinsics.checkNotNull(gaugeFourMax);
            speedBase.setMaxSpeed(gaugeFourMax.getMaxSpeed());
            Gauge sixBase = this.gaugeSix;
            Intrinsics.checkNotNull(sixBase);
            Speedometer gaugeThreeMax = this.gaugeThree;
            Intrinsics.checkNotNull(gaugeThreeMax);
            sixBase.setMaxSpeed(gaugeThreeMax.getMaxSpeed());
            Gauge eightBase = this.gaugeEight;
            Intrinsics.checkNotNull(eightBase);
            Speedometer gaugeFiveMax = this.gaugeFive;
            Intrinsics.checkNotNull(gaugeFiveMax);
            eightBase.setMaxSpeed(gaugeFiveMax.getMaxSpeed());
            Speedometer eightIndicatorRef = this.gaugeEight;
            Intrinsics.checkNotNull(eightIndicatorRef);
            eightIndicatorRef.getIndicator().setColor(1999003892);
            Speedometer sevenRef = this.gaugeSeven;
            Intrinsics.checkNotNull(sevenRef);
            Indicator sevenIndicator = sevenRef.getIndicator();
            // Adding 0x77000000 to the theme color sets a see-through alpha. For an opaque
            // 0xFF112233 the int sum wraps to 0x76112233. For a color with zero alpha it gives
            // 0x77 alpha.
            int glowColor = color + 1996488704;
            sevenIndicator.setColor(glowColor);
            Speedometer sixRef = this.gaugeSix;
            Intrinsics.checkNotNull(sixRef);
            sixRef.getIndicator().setColor(glowColor);
            if (sdkInt >= 23) {
                View eightView = this.gaugeEight;
                Intrinsics.checkNotNull(eightView);
                eightView.setForeground(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231219));
                View eightTint = this.gaugeEight;
                Intrinsics.checkNotNull(eightTint);
                eightTint.setForegroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireContext(), 2131099780));
            }
        } else if (sdkInt >= 23) {
            View fiveView = this.gaugeFive;
            Intrinsics.checkNotNull(fiveView);
            fiveView.setForeground(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231219));
            View fiveTint = this.gaugeFive;
            Intrinsics.checkNotNull(fiveTint);
            fiveTint.setForegroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireContext(), 2131099780));
        }
        // Foreground overlays and their tints need API 23, so older devices show gaugeNine and
        // gaugeTen without them.
        if (sdkInt >= 23) {
            View tenView = this.gaugeTen;
            Intrinsics.checkNotNull(tenView);
            tenView.setForeground(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231555));
            View tenTint = this.gaugeTen;
            Intrinsics.checkNotNull(tenTint);
            tenTint.setForegroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireContext(), 2131099780));
            View nineView = this.gaugeNine;
            Intrinsics.checkNotNull(nineView);
            nineView.setForeground(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231277));
            View nineTint = this.gaugeNine;
            Intrinsics.checkNotNull(nineTint);
            nineTint.setForegroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireContext(), 2131099780));
        }
    }

    public final TextView getDateLabel() {
        return dateLabel;
    }

    /**
     * Starts the timing state. The blink is stopped on the UI thread, blinking is cleared and
     * timing set before the thread starts, because runBlinkTimer loops only while timing is true.
     * The call with 0 shows the starting text at once instead of waiting for the first 100 ms
     * step.
     */
    public final void startTimedUpdate() {
        blinkStartMillis = System.currentTimeMillis();
        SpeedometerFragment fragment = this;
        requireActivity().runOnUiThread(() -> stopBlink(fragment));
        blinking = false;
        timing = true;
        formatElapsedTime(0L);
        new Thread(() -> runBlinkTimer(fragment)).start();
    }

    public final boolean isUsbDisconnected() {
        return usbDisconnected;
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }

    // Swings all gauges to full scale and back before live data is shown.
    public final void sweepGauges() {
        // Intake is paused first, so neither the receiver nor handleData moves a needle while the
        // sweep runs.
        try {
            receivingData = false;
            Speedometer mainRef = this.mainGauge;
            Intrinsics.checkNotNull(mainRef);
            mainRef.speedTo(100);
            Speedometer twoRef = this.gaugeTwo;
            Intrinsics.checkNotNull(twoRef);
            twoRef.speedTo(100);
            Speedometer threeRef = this.gaugeThree;
            Intrinsics.checkNotNull(threeRef);
            threeRef.speedTo(100);
            Speedometer fourRef = this.gaugeFour;
            Intrinsics.checkNotNull(fourRef);
            fourRef.speedTo(100);
            Speedometer fiveRef = this.gaugeFive;
            Intrinsics.checkNotNull(fiveRef);
            fiveRef.speedTo(100);
            Speedometer nineRef = this.gaugeNine;
            Intrinsics.checkNotNull(nineRef);
            nineRef.speedTo(100);
            Speedometer tenRef = this.gaugeTen;
            Intrinsics.checkNotNull(tenRef);
            tenRef.speedTo(100);
            // The timer fires on its own background thread after 2000 ms. If the fragment is no
            // longer attached by then, nothing runs and intake stays paused until bindViews runs
            // again.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (SpeedometerFragment.this.isAdded() && SpeedometerFragment.this.getActivity() != null) {
                            Activity activity = SpeedometerFragment.this.requireActivity();
                            SpeedometerFragment fragment = SpeedometerFragment.this;
                            activity.runOnUiThread(() -> restoreGauges(fragment));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs on the UI thread. It returns the seven main gauges to 0 and then opens
                // intake again. The refresh setting is read only after that, and only while the
                // fragment is still added.
                private static final void restoreGauges(SpeedometerFragment fragment) {
                    Intrinsics.checkNotNullParameter(fragment, StringDecoder.decode(-120830473702483L));
                    Speedometer gaugeOne = fragment.getGaugeOne();
                    Intrinsics.checkNotNull(gaugeOne);
                    gaugeOne.speedTo(0);
                    Speedometer gaugeTwo = fragment.getGaugeTwo();
                    Intrinsics.checkNotNull(gaugeTwo);
                    gaugeTwo.speedTo(0);
                    Speedometer gaugeThree = fragment.getGaugeThree();
                    Intrinsics.checkNotNull(gaugeThree);
                    gaugeThree.speedTo(0);
                    Speedometer gaugeFour = fragment.getGaugeFour();
                    Intrinsics.checkNotNull(gaugeFour);
                    gaugeFour.speedTo(0);
                    Speedometer gaugeFive = fragment.getGaugeFive();
                    Intrinsics.checkNotNull(gaugeFive);
                    gaugeFive.speedTo(0);
                    Speedometer gaugeNine = fragment.getGaugeNine();
                    Intrinsics.checkNotNull(gaugeNine);
                    gaugeNine.speedTo(0);
                    Speedometer gaugeTen = fragment.getGaugeTen();
                    Intrinsics.checkNotNull(gaugeTen);
                    gaugeTen.speedTo(0);
                    fragment.setReceivingData(true);
                    if (fragment.isAdded()) {
                        SharedPreferences preferences = fragment.getPrefs();
                        Intrinsics.checkNotNull(preferences);
                        fragment.setAutoRefresh(preferences.getBoolean(fragment.getString(2131952154), true));
                    }
                }
            }, 2000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flags are cleared on the calling thread, so runBlinkTimer stops and checkLimit returns
     * to idle even when the views cannot be updated. The views are restored only while the
     * fragment is attached.
     */
    public final void stopMeasuringUi() {
        timing = false;
        usbDisconnected = false;
        blinking = false;
        try {
            if (isAdded() && getActivity() != null) {
                SpeedometerFragment fragment = this;
                requireActivity().runOnUiThread(() -> showLabels(fragment));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the service's slots on the main thread. Slot 1 drives gaugeFour and
     * updateThirdSpeed, slot 2 gaugeThree and updateTopSpeed, slot 3 gaugeTwo and engineRpm, slot
     * 4 the main gauge and updateSecondSpeed, slot 6 gaugeNine and slot 23 gaugeTen. Each slot is
     * used only when its key is in activeKeys, and updates animate the fast way.
     */
    public final void handleData(Object data, int i) {
        StringDecoder.decode(-79727636679763L);
        int value;
        try {
            boolean isString = data instanceof String;
            // Only an Integer payload gives a value. A Float, a Byte or any other type gives 0, so
            // the gauge for that slot moves to 0.
            if (data instanceof Float) {
                ((Number) data).floatValue();
                value = 0;
            } else if (data instanceof Byte) {
                ((Number) data).byteValue();
                value = 0;
            } else if (data instanceof Integer) {
                value = ((Number) data).intValue();
            } else {
                value = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            value = 0;
        }
        // The payload is read before this check, but intake is paused during a sweep and before
        // bindViews finishes, so those slots are dropped.
        if (!this.receivingData) {
            return;
        }
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 6) {
                            if (i == 23 && activeKeys.contains(StringDecoder.decode(-79865075633235L))) {
                                float floatValue = value;
                                try {
                                    Speedometer tenRef = this.gaugeTen;
                                    Intrinsics.checkNotNull(tenRef);
                                    setGaugeValue(floatValue, tenRef, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if (activeKeys.contains(StringDecoder.decode(-79968154848339L))) {
                            float floatValue = value;
                            try {
                                Speedometer nineRef = this.gaugeNine;
                                Intrinsics.checkNotNull(nineRef);
                                setGaugeValue(floatValue, nineRef, true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (activeKeys.contains(StringDecoder.decode(-79925205175379L))) {
                        SharedPreferences preferences = prefs;
                        Intrinsics.checkNotNull(preferences);
                        // The boolean preference that gives speed to the third broadcast action
                        // also turns this slot off.
                        if (!preferences.getBoolean(getString(2131952152), false)) {
                            float floatValue = value;
                            try {
                                Speedometer mainRef = this.mainGauge;
                                Intrinsics.checkNotNull(mainRef);
                                setGaugeValue(floatValue, mainRef, true);
                                updateSecondSpeed(value);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else if (activeKeys.contains(StringDecoder.decode(-79770586352723L))) {
                    try {
                        // Besides moving gaugeTwo, this slot stores the value as text in
                        // IbusCommandHandler.engineRpm, which the second broadcast action divides
                        // by and uses in its spike filter.
                        IbusCommandHandler.engineRpm = String.valueOf(value);
                        Speedometer twoRef = this.gaugeTwo;
                        Intrinsics.checkNotNull(twoRef);
                        setGaugeValue(value, twoRef, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (activeKeys.contains(StringDecoder.decode(-79761996418131L))) {
                try {
                    // When powerInPs is false the value is divided by 1.36, so 136 becomes 100.
                    // The peak record then holds the divided value.
                    if (!DisplayConfig.powerInPs) {
                        value = (int) (value / 1.36);
                    }
                    float floatValue = value;
                    Speedometer threeRef = this.gaugeThree;
                    Intrinsics.checkNotNull(threeRef);
                    setGaugeValue(floatValue, threeRef, true);
                    updateTopSpeed(value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (activeKeys.contains(StringDecoder.decode(-79714751777875L))) {
            try {
                SharedPreferences preferences = prefs;
                Intrinsics.checkNotNull(preferences);
                // Uses the same preference as the receiver. When it is false, 300 becomes
                // (int)(300/1.355817) = 221, before both the gauge and the record.
                if (!preferences.getBoolean(getString(2131952338), true)) {
                    value = (int) (value / 1.355817);
                }
                float floatValue = value;
                Speedometer fourRef = this.gaugeFour;
                Intrinsics.checkNotNull(fourRef);
                setGaugeValue(floatValue, fourRef, true);
                updateThirdSpeed(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens ActivityA with a fixed extra; every short tap on a gauge comes here.
     */
    public final void openSettings() {
        Intent intent = new Intent(getActivity(), ActivityA.class);
        intent.putExtra(StringDecoder.decode(-124889217797203L), StringDecoder.decode(-124919282568275L));
        startActivity(intent);
    }

    /**
     * Turns milliseconds into a short text with one decimal, then shows it on tempLabel and
     * statusLabel. The labels are written only while timing and attached. Otherwise the method
     * returns the raw millisecond string and changes nothing.
     */
    public final String formatElapsedTime(long elapsedMillis) {
        String text = String.valueOf(elapsedMillis);
        if (isAdded() && getActivity() != null && statusLabel != null && timing) {
            try {
                // For four or more digits, everything except the last three digits is the whole
                // seconds, and the next digit is the tenths. For example, "12345" becomes "12.3",
                // or "12,3" when IbusCommandHandler.brand does not match. The tenths are cut off,
                // not rounded.
                if (text.length() > 3) {
                    if (IbusCommandHandler.brand.equals(StringDecoder.decode(-124803318451283L))) {
                        String head = text.substring(0, text.length() - 3);
                        Intrinsics.checkNotNullExpressionValue(head, StringDecoder.decode(-124799023483987L));
                        String tail = text.substring(text.length() - 3, text.length() - 2);
                        Intrinsics.checkNotNullExpressionValue(tail, StringDecoder.decode(-125000886946899L));
                        text = head + "." + tail;
                    } else {
                        String head = text.substring(0, text.length() - 3);
                        Intrinsics.checkNotNullExpressionValue(head, StringDecoder.decode(-124945052372051L));
                        String tail = text.substring(text.length() - 3, text.length() - 2);
                        Intrinsics.checkNotNullExpressionValue(tail, StringDecoder.decode(-123497648393299L));
                        text = head + "," + tail;
                    }
                } else if (text.length() > 2) {
                    if (IbusCommandHandler.brand.equals(StringDecoder.decode(-123544893033555L))) {
                        String head = StringDecoder.decode(-123420338981971L);
                        String tail = text.substring(text.length() - 3, text.length() - 2);
                        Intrinsics.checkNotNullExpressionValue(tail, StringDecoder.decode(-123450403753043L));
                        text = head + tail;
                    } else {
                        String head = StringDecoder.decode(-123652267215955L);
                        String tail = text.substring(text.length() - 3, text.length() - 2);
                        Intrinsics.checkNotNullExpressionValue(tail, StringDecoder.decode(-123647972248659L));
                        text = head + tail;
                    }
                } else {
                    // One or two digits, that is under 100 ms, show a fixed text.
                    text = StringDecoder.decode(-123574957804627L);
                }
                // A fixed suffix is added to every form above before the text is shown.
                text = text + StringDecoder.decode(-123592137673811L);
                TextView labelView = tempLabel;
                Intrinsics.checkNotNull(labelView);
                setLabelText(text, labelView);
                TextView statusView = statusLabel;
                Intrinsics.checkNotNull(statusView);
                setLabelText(text, statusView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // checkLimit calls this before stopMeasuringUi clears timing, so the stored result is the
        // formatted text and not the raw millisecond count.
        return text;
    }

    /**
     * Chooses a scale image by theme and by the gauge's current maximum, and then sets the maximum
     * to the one that image was drawn for. The maximum is truncated to an int first, so 2.5 falls
     * into the 2 bracket. 260 gives the 300 image and maximum, and anything above 7000 gives 8000.
     */
    public final void applyGaugeImage(String theme, ImageSpeedometer speedometer) {
        Intrinsics.checkNotNullParameter(theme, StringDecoder.decode(-79899435371603L));
        Intrinsics.checkNotNullParameter(speedometer, StringDecoder.decode(-79908025306195L));
        int maxSpeed = (int) speedometer.getMaxSpeed();
        if (theme.equals(StringDecoder.decode(-82837193002067L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231838));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231841));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231837));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231839));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231840));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231842));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231843));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231844));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231845));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231846));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231836));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231847));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (theme.equals(StringDecoder.decode(-82854372871251L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231776));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231779));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231775));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231777));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231778));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231780));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231781));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231782));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231783));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231784));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231774));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231785));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (theme.equals(StringDecoder.decode(-82858667838547L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231850));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231853));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231849));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231851));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231852));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231854));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231855));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231856));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231857));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231858));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231848));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231859));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (theme.equals(StringDecoder.decode(-82764178558035L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231800));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231803));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231799));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231801));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231802));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231804));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231805));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231806));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231807));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231808));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231798));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231809));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (theme.equals(StringDecoder.decode(-82772768492627L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231788));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231791));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231787));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231789));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231790));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231792));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231793));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231794));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231795));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231796));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231786));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231797));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (theme.equals(StringDecoder.decode(-82957452086355L))) {
            if (maxSpeed <= 2) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231813));
                speedometer.setMaxSpeed(2.0F);
            } else if (maxSpeed <= 3) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231816));
                speedometer.setMaxSpeed(3.0F);
            } else if (maxSpeed <= 150) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231812));
                speedometer.setMaxSpeed(150.0F);
            } else if (maxSpeed <= 200) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231814));
                speedometer.setMaxSpeed(200.0F);
            } else if (maxSpeed <= 240) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231815));
                speedometer.setMaxSpeed(240.0F);
            } else if (maxSpeed <= 300) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231817));
                speedometer.setMaxSpeed(300.0F);
            } else if (maxSpeed <= 400) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231818));
                speedometer.setMaxSpeed(400.0F);
            } else if (maxSpeed <= 500) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231819));
                speedometer.setMaxSpeed(500.0F);
            } else if (maxSpeed <= 800) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231820));
                speedometer.setMaxSpeed(600.0F);
            } else if (maxSpeed <= 6000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231821));
                speedometer.setMaxSpeed(6000.0F);
            } else if (maxSpeed <= 7000) {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231811));
                speedometer.setMaxSpeed(7000.0F);
            } else {
                speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231822));
                speedometer.setMaxSpeed(8000.0F);
            }
        } else if (maxSpeed <= 2) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231826));
            speedometer.setMaxSpeed(2.0F);
        } else if (maxSpeed <= 3) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231829));
            speedometer.setMaxSpeed(3.0F);
        } else if (maxSpeed <= 150) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231825));
            speedometer.setMaxSpeed(150.0F);
        } else if (maxSpeed <= 200) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231827));
            speedometer.setMaxSpeed(200.0F);
        } else if (maxSpeed <= 240) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231828));
            speedometer.setMaxSpeed(240.0F);
        } else if (maxSpeed <= 300) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231830));
            speedometer.setMaxSpeed(300.0F);
        } else if (maxSpeed <= 400) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231831));
            speedometer.setMaxSpeed(400.0F);
        } else if (maxSpeed <= 500) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231832));
            speedometer.setMaxSpeed(500.0F);
        } else if (maxSpeed <= 800) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231833));
            speedometer.setMaxSpeed(600.0F);
        } else if (maxSpeed <= 6000) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231834));
            speedometer.setMaxSpeed(6000.0F);
        } else if (maxSpeed <= 7000) {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231824));
            speedometer.setMaxSpeed(7000.0F);
        } else {
            speedometer.setImageSpeedometer(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131231835));
            speedometer.setMaxSpeed(8000.0F);
        }
    }

    /**
     * Called on each onResume. It finds the gauges, sets their scales from static limits and
     * preferences, and sets pointer and indicator options, units and click handlers. For layout
     * index 1 it also binds the labels and peak gauges and loads the records and limits. It
     * adjusts margins and the clock, applies sizes and colors, and finally starts a sweep or opens
     * intake at once.
     */
    public final void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode(-109934141672531L));
        View mainView = view.findViewById(2131296777);
        Intrinsics.checkNotNull(mainView, StringDecoder.decode(-109818177555539L));
        this.mainGauge = (Speedometer) mainView;
        View twoView = view.findViewById(2131296775);
        Intrinsics.checkNotNull(twoView, StringDecoder.decode(-108100190637139L));
        this.gaugeTwo = (Speedometer) twoView;
        View threeView = view.findViewById(2131296773);
        Intrinsics.checkNotNull(threeView, StringDecoder.decode(-107756593253459L));
        this.gaugeThree = (Speedometer) threeView;
        View fourView = view.findViewById(2131296779);
        Intrinsics.checkNotNull(fourView, StringDecoder.decode(-108787385404499L));
        this.gaugeFour = (Speedometer) fourView;
        View fiveView = view.findViewById(2131296769);
        Intrinsics.checkNotNull(fiveView, StringDecoder.decode(-108443788020819L));
        this.gaugeFive = (Speedometer) fiveView;
        View nineView = view.findViewById(2131296771);
        Intrinsics.checkNotNull(nineView, StringDecoder.decode(-111123847613523L));
        this.gaugeNine = (Speedometer) nineView;
        View tenView = view.findViewById(2131296772);
        Intrinsics.checkNotNull(tenView, StringDecoder.decode(-111879761857619L));
        this.gaugeTen = (Speedometer) tenView;
        View menuView = view.findViewById(2131296895);
        Intrinsics.checkNotNull(menuView, StringDecoder.decode(-111811042380883L));
        this.menuIcon = (ImageView) menuView;
        Gauge mainTremble = this.mainGauge;
        Intrinsics.checkNotNull(mainTremble);
        // Turns off the library's needle tremble on each gauge, so a needle rests exactly at the
        // last value it was given.
        mainTremble.setWithTremble(false);
        Gauge twoTremble = this.gaugeTwo;
        Intrinsics.checkNotNull(twoTremble);
        twoTremble.setWithTremble(false);
        Gauge threeTremble = this.gaugeThree;
        Intrinsics.checkNotNull(threeTremble);
        threeTremble.setWithTremble(false);
        Gauge fourTremble = this.gaugeFour;
        Intrinsics.checkNotNull(fourTremble);
        fourTremble.setWithTremble(false);
        Gauge fiveTremble = this.gaugeFive;
        Intrinsics.checkNotNull(fiveTremble);
        fiveTremble.setWithTremble(false);
        Gauge nineTremble = this.gaugeNine;
        Intrinsics.checkNotNull(nineTremble);
        nineTremble.setWithTremble(false);
        Gauge tenTremble = this.gaugeTen;
        Intrinsics.checkNotNull(tenTremble);
        tenTremble.setWithTremble(false);
        Gauge twoMax = this.gaugeTwo;
        Intrinsics.checkNotNull(twoMax);
        // The maximums come from static settings of other classes, so they must be set before this
        // runs. applyThemeColors later copies them onto the peak gauges.
        twoMax.setMaxSpeed(DashboardFragment.rpmMax);
        Gauge threeMax = this.gaugeThree;
        Intrinsics.checkNotNull(threeMax);
        threeMax.setMaxSpeed(DisplayConfig.maxPower);
        Gauge fourMax = this.gaugeFour;
        Intrinsics.checkNotNull(fourMax);
        fourMax.setMaxSpeed(DisplayConfig.maxTorque);
        float tenMaxSpeed;
        // The same preference is read with a different default for each temperature unit. gaugeTen
        // and gaugeNine share the result, so both temperature gauges use one scale.
        if (DashboardFragment.temperatureUnit.equals(StringDecoder.decode(-110445242780755L))) {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            String tenString = preferences.getString(getString(2131952190), StringDecoder.decode(-110458127682643L));
            Intrinsics.checkNotNull(tenString);
            tenMaxSpeed = Float.parseFloat(tenString);
        } else {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            String tenString = preferences.getString(getString(2131952190), StringDecoder.decode(-110475307551827L));
            Intrinsics.checkNotNull(tenString);
            tenMaxSpeed = Float.parseFloat(tenString);
        }
        Gauge tenMax = this.gaugeTen;
        Intrinsics.checkNotNull(tenMax);
        tenMax.setMaxSpeed(tenMaxSpeed);
        Gauge nineMax = this.gaugeNine;
        Intrinsics.checkNotNull(nineMax);
        nineMax.setMaxSpeed(tenMaxSpeed);
        float mainMaxSpeed;
        if (DashboardFragment.modeSetting.equals(StringDecoder.decode(-110492487421011L))) {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            String mainString = preferences.getString(getString(2131952189), StringDecoder.decode(-110372228336723L));
            Intrinsics.checkNotNull(mainString);
            mainMaxSpeed = Float.parseFloat(mainString);
        } else {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            String mainString = preferences.getString(getString(2131952189), StringDecoder.decode(-110389408205907L));
            Intrinsics.checkNotNull(mainString);
            mainMaxSpeed = Float.parseFloat(mainString);
        }
        Gauge mainMax = this.mainGauge;
        Intrinsics.checkNotNull(mainMax);
        mainMax.setMaxSpeed(mainMaxSpeed);
        // Tick count, padding, arc width, pointer and indicator type apply only to pointer gauges.
        // Image gauges get their look from applyGaugeImage instead.
        if (this.mainGauge instanceof PointerSpeedometer) {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            String tickString = preferences.getString(getString(2131952159), StringDecoder.decode(-110406588075091L));
            Intrinsics.checkNotNull(tickString);
            Integer tickCount = Integer.valueOf(tickString);
            Speedometer mainTick = this.mainGauge;
            Intrinsics.checkNotNull(mainTick);
            mainTick.setTickNumber(tickCount);
            Speedometer twoTick = this.gaugeTwo;
            Intrinsics.checkNotNull(twoTick);
            twoTick.setTickNumber(tickCount);
            Speedometer threeTick = this.gaugeThree;
            Intrinsics.checkNotNull(threeTick);
            threeTick.setTickNumber(tickCount);
            Speedometer fourTick = this.gaugeFour;
            Intrinsics.checkNotNull(fourTick);
            fourTick.setTickNumber(tickCount);
            Speedometer nineTick = this.gaugeNine;
            Intrinsics.checkNotNull(nineTick);
            nineTick.setTickNumber(tickCount);
            Speedometer tenTick = this.gaugeTen;
            Intrinsics.checkNotNull(tenTick);
            tenTick.setTickNumber(tickCount);
            Speedometer fiveTick = this.gaugeFive;
            Intrinsics.checkNotNull(fiveTick);
            fiveTick.setTickNumber(tickCount);
            Speedometer mainPad = this.mainGauge;
            Intrinsics.checkNotNull(mainPad);
            float padding = 30;
            mainPad.setTickPadding(padding);
            Speedometer twoPad = this.gaugeTwo;
            Intrinsics.checkNotNull(twoPad);
            twoPad.setTickPadding(padding);
            Speedometer threePad = this.gaugeThree;
            Intrinsics.checkNotNull(threePad);
            threePad.setTickPadding(padding);
            Speedometer fourPad = this.gaugeFour;
            Intrinsics.checkNotNull(fourPad);
            fourPad.setTickPadding(padding);
            Speedometer ninePad = this.gaugeNine;
            Intrinsics.checkNotNull(ninePad);
            ninePad.setTickPadding(padding);
            Speedometer tenPad = this.gaugeTen;
            Intrinsics.checkNotNull(tenPad);
            tenPad.setTickPadding(padding);
            Speedometer fivePad = this.gaugeFive;
            Intrinsics.checkNotNull(fivePad);
            fivePad.setTickPadding(padding);
            SharedPreferences preferences1 = prefs;
            Intrinsics.checkNotNull(preferences1);
            String widthString = preferences1.getString(getString(2131952155), StringDecoder.decode(-110397998140499L));
            Intrinsics.checkNotNull(widthString);
            float widthValue = Integer.valueOf(widthString).intValue();
            Speedometer mainWidth = this.mainGauge;
            Intrinsics.checkNotNull(mainWidth);
            mainWidth.setSpeedometerWidth(widthValue);
            Speedometer twoWidth = this.gaugeTwo;
            Intrinsics.checkNotNull(twoWidth);
            twoWidth.setSpeedometerWidth(widthValue);
            Speedometer threeWidth = this.gaugeThree;
            Intrinsics.checkNotNull(threeWidth);
            threeWidth.setSpeedometerWidth(widthValue);
            Speedometer fourWidth = this.gaugeFour;
            Intrinsics.checkNotNull(fourWidth);
            fourWidth.setSpeedometerWidth(widthValue);
            Speedometer nineWidth = this.gaugeNine;
            Intrinsics.checkNotNull(nineWidth);
            nineWidth.setSpeedometerWidth(widthValue);
            Speedometer tenWidth = this.gaugeTen;
            Intrinsics.checkNotNull(tenWidth);
            tenWidth.setSpeedometerWidth(widthValue);
            Speedometer fiveWidth = this.gaugeFive;
            Intrinsics.checkNotNull(fiveWidth);
            fiveWidth.setSpeedometerWidth(widthValue);
            SharedPreferences preferences2 = prefs;
            Intrinsics.checkNotNull(preferences2);
            boolean withPointer = preferences2.getBoolean(getString(2131952158), true);
            Speedometer mainPointer = this.mainGauge;
            Intrinsics.checkNotNull(mainPointer, StringDecoder.decode(-110428062911571L));
            ((PointerSpeedometer) mainPointer).setWithPointer(withPointer);
            Speedometer twoPointer = this.gaugeTwo;
            Intrinsics.checkNotNull(twoPointer, StringDecoder.decode(-110801725066323L));
            ((PointerSpeedometer) twoPointer).setWithPointer(withPointer);
            Speedometer threePointer = this.gaugeThree;
            Intrinsics.checkNotNull(threePointer, StringDecoder.decode(-110745890491475L));
            ((PointerSpeedometer) threePointer).setWithPointer(withPointer);
            Speedometer fourPointer = this.gaugeFour;
            Intrinsics.checkNotNull(fourPointer, StringDecoder.decode(-113318575901779L));
            ((PointerSpeedometer) fourPointer).setWithPointer(withPointer);
            Speedometer ninePointer = this.gaugeNine;
            Intrinsics.checkNotNull(ninePointer, StringDecoder.decode(-114121734786131L));
            ((PointerSpeedometer) ninePointer).setWithPointer(withPointer);
            Speedometer tenPointer = this.gaugeTen;
            Intrinsics.checkNotNull(tenPointer, StringDecoder.decode(-113945641126995L));
            ((PointerSpeedometer) tenPointer).setWithPointer(withPointer);
            Speedometer fivePointer = this.gaugeFive;
            Intrinsics.checkNotNull(fivePointer, StringDecoder.decode(-112240539110483L));
            ((PointerSpeedometer) fivePointer).setWithPointer(withPointer);
            SharedPreferences preferences3 = prefs;
            Intrinsics.checkNotNull(preferences3);
            String indicatorString = preferences3.getString(getString(2131952156), StringDecoder.decode(-113026518125651L));
            Indicator.Indicators indicatorType;
            // The first fixed substring found in the preference wins, so order matters when one
            // name contains another. Text that matches none of them gives the needle indicator.
            if (StringsKt.contains(indicatorString, StringDecoder.decode(-113232676555859L), false)) {
                indicatorType = Indicator.Indicators.NoIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-113146777209939L), false)) {
                indicatorType = Indicator.Indicators.NormalIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-112803179826259L), false)) {
                indicatorType = Indicator.Indicators.NormalSmallIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-112755935186003L), false)) {
                indicatorType = Indicator.Indicators.TriangleIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-112850424466515L), false)) {
                indicatorType = Indicator.Indicators.SpindleIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-133384663108691L), false)) {
                indicatorType = Indicator.Indicators.LineIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-133324533566547L), false)) {
                indicatorType = Indicator.Indicators.HalfLineIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-133522102062163L), false)) {
                indicatorType = Indicator.Indicators.QuarterLineIndicator;
            } else if (StringsKt.contains(indicatorString, StringDecoder.decode(-133474857421907L), false)) {
                indicatorType = Indicator.Indicators.KiteIndicator;
            } else {
                indicatorType = Indicator.Indicators.NeedleIndicator;
            }
            // When the preference contains this marker, the indicator type is left as it is.
            // applyThemeColors may then install an image indicator.
            if (!StringsKt.contains(indicatorString, StringDecoder.decode(-133139849972819L), false)) {
                Speedometer mainSet = this.mainGauge;
                Intrinsics.checkNotNull(mainSet);
                mainSet.setIndicator(indicatorType);
                Speedometer twoSet = this.gaugeTwo;
                Intrinsics.checkNotNull(twoSet);
                twoSet.setIndicator(indicatorType);
                Speedometer threeSet = this.gaugeThree;
                Intrinsics.checkNotNull(threeSet);
                threeSet.setIndicator(indicatorType);
                Speedometer fourSet = this.gaugeFour;
                Intrinsics.checkNotNull(fourSet);
                fourSet.setIndicator(indicatorType);
                Speedometer nineSet = this.gaugeNine;
                Intrinsics.checkNotNull(nineSet);
                nineSet.setIndicator(indicatorType);
                Speedometer tenSet = this.gaugeTen;
                Intrinsics.checkNotNull(tenSet);
                tenSet.setIndicator(indicatorType);
                Speedometer fiveSet = this.gaugeFive;
                Intrinsics.checkNotNull(fiveSet);
                fiveSet.setIndicator(indicatorType);
            }
        }
        SharedPreferences preferences = prefs;
        Intrinsics.checkNotNull(preferences);
        boolean lightFlag = preferences.getBoolean(getString(2131952157), false);
        Speedometer mainLight = this.mainGauge;
        Intrinsics.checkNotNull(mainLight);
        mainLight.setWithIndicatorLight(lightFlag);
        Speedometer twoLight = this.gaugeTwo;
        Intrinsics.checkNotNull(twoLight);
        twoLight.setWithIndicatorLight(lightFlag);
        Speedometer threeLight = this.gaugeThree;
        Intrinsics.checkNotNull(threeLight);
        threeLight.setWithIndicatorLight(lightFlag);
        Speedometer fourLight = this.gaugeFour;
        Intrinsics.checkNotNull(fourLight);
        fourLight.setWithIndicatorLight(lightFlag);
        Speedometer nineLight = this.gaugeNine;
        Intrinsics.checkNotNull(nineLight);
        nineLight.setWithIndicatorLight(lightFlag);
        Speedometer tenLight = this.gaugeTen;
        Intrinsics.checkNotNull(tenLight);
        tenLight.setWithIndicatorLight(lightFlag);
        Speedometer fiveLight = this.gaugeFive;
        Intrinsics.checkNotNull(fiveLight);
        fiveLight.setWithIndicatorLight(lightFlag);
        SharedPreferences preferences1 = prefs;
        Intrinsics.checkNotNull(preferences1);
        // The integer maximum defaults to 2000. For the first unit it becomes 2000/1000 = 2.0, to
        // match the receiver dividing that unit's readings by 1000, and the thousands-style
        // formatters are installed.
        float maxValue = preferences1.getInt(getString(2131952056), 2000);
        SharedPreferences preferences2 = prefs;
        Intrinsics.checkNotNull(preferences2);
        if (Intrinsics.areEqual(preferences2.getString(getString(2131952233), StringDecoder.decode(-133066835528787L)),
                StringDecoder.decode(-133084015397971L))) {
            maxValue /= (float) 1000;
            Gauge fiveText = this.gaugeFive;
            Intrinsics.checkNotNull(fiveText);
            fiveText.setSpeedTextListener(speed -> formatFloatLabel((Float) speed));
            Speedometer fiveTick2 = this.gaugeFive;
            Intrinsics.checkNotNull(fiveTick2);
            fiveTick2.setOnPrintTickLabel((tick, speed) -> formatSpeedTickLabel((Integer) tick, (Float) speed));
        } else {
            SharedPreferences preferences3 = prefs;
            Intrinsics.checkNotNull(preferences3);
            if (Intrinsics.areEqual(preferences3.getString(getString(2131952233), StringDecoder.decode(-133101195267155L)),
                    StringDecoder.decode(-133255814089811L))) {
                Gauge fiveText = this.gaugeFive;
                Intrinsics.checkNotNull(fiveText);
                fiveText.setSpeedTextListener(speed -> formatSpeedLabel((Float) speed));
            } else {
                Gauge fiveText = this.gaugeFive;
                Intrinsics.checkNotNull(fiveText);
                fiveText.setSpeedTextListener(speed -> formatTempSpeedLabel((Float) speed));
                Speedometer fiveTick3 = this.gaugeFive;
                Intrinsics.checkNotNull(fiveTick3);
                fiveTick3.setOnPrintTickLabel((tick, speed) -> formatRpmTickLabel((Integer) tick, (Float) speed));
            }
        }
        Gauge fiveUnit = this.gaugeFive;
        Intrinsics.checkNotNull(fiveUnit);
        SharedPreferences preferences4 = prefs;
        Intrinsics.checkNotNull(preferences4);
        fiveUnit.setUnit(String.valueOf(preferences4.getString(getString(2131952233), StringDecoder.decode(-133272993958995L))));
        Gauge fiveMaxSet = this.gaugeFive;
        Intrinsics.checkNotNull(fiveMaxSet);
        fiveMaxSet.setMaxSpeed(maxValue);
        Gauge tenUnit = this.gaugeTen;
        Intrinsics.checkNotNull(tenUnit);
        tenUnit.setUnit(DashboardFragment.dashText);
        Gauge nineUnit = this.gaugeNine;
        Intrinsics.checkNotNull(nineUnit);
        nineUnit.setUnit(DashboardFragment.dashText);
        Gauge mainUnit = this.mainGauge;
        Intrinsics.checkNotNull(mainUnit);
        mainUnit.setUnit(DashboardFragment.dashValue);
        SharedPreferences preferences5 = prefs;
        Intrinsics.checkNotNull(preferences5);
        // The same preference that makes the data paths divide by 1.355817 also picks gaugeFour's
        // unit text here and fifthSpeedLabel's text below, so the label matches the numbers.
        if (preferences5.getBoolean(getString(2131952338), true)) {
            Gauge fourUnit = this.gaugeFour;
            Intrinsics.checkNotNull(fourUnit);
            fourUnit.setUnit(getString(2131952780));
        } else {
            Gauge fourUnit = this.gaugeFour;
            Intrinsics.checkNotNull(fourUnit);
            fourUnit.setUnit(getString(2131952781));
        }
        SharedPreferences preferences6 = prefs;
        Intrinsics.checkNotNull(preferences6);
        if (preferences6.getBoolean(getString(2131952232), true)) {
            Gauge threeUnit = this.gaugeThree;
            Intrinsics.checkNotNull(threeUnit);
            threeUnit.setUnit(getString(2131952585));
        } else {
            Gauge threeUnit = this.gaugeThree;
            Intrinsics.checkNotNull(threeUnit);
            threeUnit.setUnit(getString(2131952584));
        }
        View threeClick = this.gaugeThree;
        Intrinsics.checkNotNull(threeClick);
        SpeedometerFragment fragment = this;
        threeClick.setOnClickListener(clicked -> onGaugeTapC(fragment, clicked));
        View twoClick = this.gaugeTwo;
        Intrinsics.checkNotNull(twoClick);
        twoClick.setOnClickListener(clicked -> onGaugeTapD(fragment, clicked));
        View mainClick = this.mainGauge;
        Intrinsics.checkNotNull(mainClick);
        mainClick.setOnClickListener(clicked -> onGaugeTapE(fragment, clicked));
        View fourClick = this.gaugeFour;
        Intrinsics.checkNotNull(fourClick);
        fourClick.setOnClickListener(clicked -> onGaugeTapF(fragment, clicked));
        View fiveClick = this.gaugeFive;
        Intrinsics.checkNotNull(fiveClick);
        fiveClick.setOnClickListener(clicked -> onGaugeTapG(fragment, clicked));
        View nineClick = this.gaugeNine;
        Intrinsics.checkNotNull(nineClick);
        nineClick.setOnClickListener(clicked -> onGaugeTapA(fragment, clicked));
        View tenClick = this.gaugeTen;
        Intrinsics.checkNotNull(tenClick);
        tenClick.setOnClickListener(clicked -> onGaugeTapB(fragment, clicked));
        View menuClick = this.menuIcon;
        Intrinsics.checkNotNull(menuClick);
        menuClick.setOnClickListener(clicked -> onMenuTap(fragment, clicked));
        View menuLong = this.menuIcon;
        Intrinsics.checkNotNull(menuLong);
        menuLong.setOnLongClickListener(clicked -> onMenuLongTap(fragment, clicked));
        View threeLong = this.gaugeThree;
        Intrinsics.checkNotNull(threeLong);
        threeLong.setOnLongClickListener(clicked -> onGaugeLongTapA(fragment, clicked));
        View twoLong = this.gaugeTwo;
        Intrinsics.checkNotNull(twoLong);
        twoLong.setOnLongClickListener(clicked -> onGaugeLongTapB(fragment, clicked));
        View mainLong = this.mainGauge;
        Intrinsics.checkNotNull(mainLong);
        mainLong.setOnLongClickListener(clicked -> onGaugeLongTapC(fragment, clicked));
        View fourLong = this.gaugeFour;
        Intrinsics.checkNotNull(fourLong);
        fourLong.setOnLongClickListener(clicked -> onGaugeLongTapD(fragment, clicked));
        View fiveLong = this.gaugeFive;
        Intrinsics.checkNotNull(fiveLong);
        fiveLong.setOnLongClickListener(clicked -> onGaugeLongTapE(fragment, clicked));
        View nineLong = this.gaugeNine;
        Intrinsics.checkNotNull(nineLong);
        nineLong.setOnLongClickListener(clicked -> onGaugeLongTapF(fragment, clicked));
        View tenLong = this.gaugeTen;
        Intrinsics.checkNotNull(tenLong);
        tenLong.setOnLongClickListener(clicked -> onGaugeLongTapG(fragment, clicked));
        SharedPreferences preferences7 = prefs;
        Intrinsics.checkNotNull(preferences7);
        // Layout index 1, read with the same key as in onCreateView and openMainScreen, has extra
        // labels and three peak gauges. Only this branch sets those fields, and the other methods
        // skip their work while they are null.
        if (preferences7.getInt(StringDecoder.decode(-106442333260883L), 0) == 1) {
            topSpeedLabel = (TextView) view.findViewById(2131296928);
            secondSpeedLabel = (TextView) view.findViewById(2131296932);
            thirdSpeedLabel = (TextView) view.findViewById(2131296930);
            fourthSpeedLabel = (TextView) view.findViewById(2131296929);
            fifthSpeedLabel = (TextView) view.findViewById(2131296933);
            sixthSpeedLabel = (TextView) view.findViewById(2131296931);
            limitRangeLabel = (TextView) view.findViewById(2131296649);
            tempLabel = (TextView) view.findViewById(2131296651);
            statusLabel = (TextView) view.findViewById(2131296657);
            seventhLabel = (TextView) view.findViewById(2131296650);
            themeButton = (Button) view.findViewById(2131296521);
            backIcon = (ImageView) view.findViewById(2131297165);
            eighthLabel = (TextView) view.findViewById(2131296322);
            ninthLabel = (TextView) view.findViewById(2131296319);
            tenthLabel = (TextView) view.findViewById(2131296321);
            eleventhLabel = (TextView) view.findViewById(2131296320);
            View sixView = view.findViewById(2131296774);
            Intrinsics.checkNotNull(sixView, StringDecoder.decode(-133221454351443L));
            this.gaugeSix = (PointerSpeedometer) sixView;
            View sevenView = view.findViewById(2131296780);
            Intrinsics.checkNotNull(sevenView, StringDecoder.decode(-133715375590483L));
            this.gaugeSeven = (PointerSpeedometer) sevenView;
            View eightView = view.findViewById(2131296770);
            Intrinsics.checkNotNull(eightView, StringDecoder.decode(-132439770303571L));
            this.gaugeEight = (PointerSpeedometer) eightView;
            Gauge sixTremble = this.gaugeSix;
            Intrinsics.checkNotNull(sixTremble);
            sixTremble.setWithTremble(false);
            Gauge sevenTremble = this.gaugeSeven;
            Intrinsics.checkNotNull(sevenTremble);
            sevenTremble.setWithTremble(false);
            Gauge eightTremble = this.gaugeEight;
            Intrinsics.checkNotNull(eightTremble);
            eightTremble.setWithTremble(false);
            TextView statusText = statusLabel;
            Intrinsics.checkNotNull(statusText);
            statusText.setText(StringDecoder.decode(-132143417560147L));
            View statusHide = statusLabel;
            Intrinsics.checkNotNull(statusHide);
            statusHide.setVisibility(View.GONE);
            TextView topText = topSpeedLabel;
            Intrinsics.checkNotNull(topText);
            SharedPreferences preferences8 = prefs;
            Intrinsics.checkNotNull(preferences8);
            // The three records are shown as stored text. The update methods replace them only
            // when a larger number arrives.
            topText.setText(preferences8.getString(StringDecoder.decode(-132130532658259L), StringDecoder.decode(-132856382131283L)));
            TextView secondText = secondSpeedLabel;
            Intrinsics.checkNotNull(secondText);
            SharedPreferences preferences9 = prefs;
            Intrinsics.checkNotNull(preferences9);
            secondText.setText(preferences9.getString(StringDecoder.decode(-132873562000467L), StringDecoder.decode(-132796252589139L)));
            TextView thirdText = thirdSpeedLabel;
            Intrinsics.checkNotNull(thirdText);
            SharedPreferences preferences10 = prefs;
            Intrinsics.checkNotNull(preferences10);
            thirdText.setText(preferences10.getString(StringDecoder.decode(-132813432458323L), StringDecoder.decode(-132972346248275L)));
            SharedPreferences preferences11 = prefs;
            Intrinsics.checkNotNull(preferences11);
            String labelsString = preferences11.getString(StringDecoder.decode(-132989526117459L), StringDecoder.decode(-132903626771539L));
            Intrinsics.checkNotNull(labelsString);
            // The stored result is split on a fixed separator. With four or more fields the fourth
            // is shown, otherwise a fixed text.
            List labelList = StringsKt.split(labelsString, new String[]{StringDecoder.decode(-132920806640723L)}, false, 0);
            if (labelList.size() < 4) {
                TextView lastResultText = tempLabel;
                Intrinsics.checkNotNull(lastResultText);
                lastResultText.setText(StringDecoder.decode(-132946576444499L));
            } else {
                TextView lastResultText = tempLabel;
                Intrinsics.checkNotNull(lastResultText);
                lastResultText.setText((CharSequence) labelList.get(3));
            }
            SharedPreferences preferences12 = prefs;
            Intrinsics.checkNotNull(preferences12);
            // The default upper limit depends on modeSetting: 60 for the matching mode and 100
            // otherwise. The lower limit defaults to 0.
            limitLow = preferences12.getInt(StringDecoder.decode(-132963756313683L), 0);
            if (DashboardFragment.modeSetting.equals(StringDecoder.decode(-132607274028115L))) {
                SharedPreferences preferences13 = prefs;
                Intrinsics.checkNotNull(preferences13);
                limitHigh = preferences13.getInt(StringDecoder.decode(-132624453897299L), 60);
            } else {
                SharedPreferences preferences13 = prefs;
                Intrinsics.checkNotNull(preferences13);
                limitHigh = preferences13.getInt(StringDecoder.decode(-132534259584083L), 100);
            }
            TextView rangeText = limitRangeLabel;
            Intrinsics.checkNotNull(rangeText);
            rangeText.setText(limitLow + StringDecoder.decode(-132701763308627L) + limitHigh);
            TextView sixthText = sixthSpeedLabel;
            Intrinsics.checkNotNull(sixthText);
            sixthText.setText(DashboardFragment.dashValue);
            TextView nineText = seventhLabel;
            Intrinsics.checkNotNull(nineText);
            nineText.setText(DashboardFragment.dashValue);
            SharedPreferences preferences14 = prefs;
            Intrinsics.checkNotNull(preferences14);
            if (preferences14.getBoolean(getString(2131952338), true)) {
                TextView ignitionText = fifthSpeedLabel;
                Intrinsics.checkNotNull(ignitionText);
                ignitionText.setText(getString(2131952780));
            } else {
                TextView ignitionText = fifthSpeedLabel;
                Intrinsics.checkNotNull(ignitionText);
                ignitionText.setText(getString(2131952781));
            }
            SharedPreferences preferences15 = prefs;
            Intrinsics.checkNotNull(preferences15);
            if (preferences15.getBoolean(getString(2131952232), true)) {
                TextView fourthText = fourthSpeedLabel;
                Intrinsics.checkNotNull(fourthText);
                fourthText.setText(getString(2131952585));
            } else {
                TextView fourthText = fourthSpeedLabel;
                Intrinsics.checkNotNull(fourthText);
                fourthText.setText(getString(2131952584));
            }
            View topLong = topSpeedLabel;
            Intrinsics.checkNotNull(topLong);
            topLong.setOnLongClickListener(clicked -> onLabelLongTapA(fragment, clicked));
            View secondLong = secondSpeedLabel;
            Intrinsics.checkNotNull(secondLong);
            secondLong.setOnLongClickListener(clicked -> onLabelLongTapB(fragment, clicked));
            View thirdLong = thirdSpeedLabel;
            Intrinsics.checkNotNull(thirdLong);
            thirdLong.setOnLongClickListener(clicked -> onLabelLongTapC(fragment, clicked));
            View tempLong = tempLabel;
            Intrinsics.checkNotNull(tempLong);
            tempLong.setOnLongClickListener(clicked -> onLabelLongTapD(fragment, clicked));
            View themeClick = themeButton;
            Intrinsics.checkNotNull(themeClick);
            themeClick.setOnClickListener(clicked -> onThemeTap(fragment, clicked));
            View backClick = backIcon;
            Intrinsics.checkNotNull(backClick);
            backClick.setOnClickListener(clicked -> onBackTap(fragment, clicked));
            View statusClick = statusLabel;
            Intrinsics.checkNotNull(statusClick);
            statusClick.setOnClickListener(clicked -> onStatusTap(fragment, clicked));
        }
        SharedPreferences preferences16 = prefs;
        Intrinsics.checkNotNull(preferences16);
        // The visibility preference shows gaugeFive. With layout mode 1 the two side containers
        // are then pushed outward by a factor that depends on screen shape and another preference.
        // For example, a wide screen turns a margin of 100 into 165.
        if (preferences16.getBoolean(StringDecoder.decode(-132718943177811L), false)) {
            View fiveShow = this.gaugeFive;
            Intrinsics.checkNotNull(fiveShow);
            fiveShow.setVisibility(View.VISIBLE);
            SharedPreferences preferences17 = prefs;
            Intrinsics.checkNotNull(preferences17);
            if (preferences17.getInt(StringDecoder.decode(-132654518668371L), 0) == 1) {
                View rootLeft = view.findViewById(2131296504);
                ViewGroup.LayoutParams layoutParams = rootLeft.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams, StringDecoder.decode(-135609456168019L));
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                View rootRight = view.findViewById(2131296783);
                ViewGroup.LayoutParams layoutParams1 = rootRight.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams1, StringDecoder.decode(-135265858784339L));
                ViewGroup.MarginLayoutParams params1 = (RelativeLayout.LayoutParams) layoutParams1;
                SharedPreferences preferences18 = prefs;
                Intrinsics.checkNotNull(preferences18);
                if (!preferences18.getBoolean(getString(2131952151), false)) {
                    if (wideScreen) {
                        params.setMarginStart((int) (params.getMarginStart() * 1.65));
                        params1.setMarginStart((int) (params1.getMarginStart() * 1.65));
                    } else {
                        params.setMarginStart((int) (params.getMarginStart() * 1.2));
                        params1.setMarginStart((int) (params1.getMarginStart() * 1.2));
                    }
                } else if (wideScreen) {
                    params.setMarginStart((int) (params.getMarginStart() * 1.55));
                    params1.setMarginStart((int) (params1.getMarginStart() * 1.55));
                }
                int marginStart = params.getMarginStart();
                int savedStart = this.savedMarginStart;
                // Clamp for repeated calls. The layout params survive on the same view, so a
                // second onResume would turn 165 into 272; because that is larger than the saved
                // 165, the margin goes back to 165. The first call stores its result, since the
                // saved value starts at 0.
                if (marginStart > savedStart && savedStart != 0) {
                    params.setMarginStart(savedStart);
                    params1.setMarginStart(this.savedMarginStart);
                } else {
                    this.savedMarginStart = params.getMarginStart();
                }
                rootLeft.setLayoutParams(params);
                rootRight.setLayoutParams(params1);
                marginsAdjusted = true;
            }
        } else {
            SharedPreferences preferences17 = prefs;
            Intrinsics.checkNotNull(preferences17);
            // With gaugeFive turned off in layout mode 1, gaugeFive and gaugeEight are hidden. On
            // wide screens they are made INVISIBLE, which keeps their space, and elsewhere GONE,
            // which frees it. The margins are then scaled and clamped the same way as above.
            if (preferences17.getInt(StringDecoder.decode(-136296650935379L), 0) == 1) {
                View rootLeft = view.findViewById(2131296504);
                View rootRight = view.findViewById(2131296783);
                ViewGroup.LayoutParams layoutParams = rootLeft.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams, StringDecoder.decode(-136227931458643L));
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                ViewGroup.LayoutParams layoutParams1 = rootRight.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams1, StringDecoder.decode(-134509944540243L));
                ViewGroup.MarginLayoutParams params1 = (RelativeLayout.LayoutParams) layoutParams1;
                SharedPreferences preferences18 = prefs;
                Intrinsics.checkNotNull(preferences18);
                if (!preferences18.getBoolean(getString(2131952151), false)) {
                    if (wideScreen) {
                        View eightHide = this.gaugeEight;
                        Intrinsics.checkNotNull(eightHide);
                        eightHide.setVisibility(View.INVISIBLE);
                        View fiveHide = this.gaugeFive;
                        Intrinsics.checkNotNull(fiveHide);
                        fiveHide.setVisibility(View.INVISIBLE);
                        params.setMarginStart((int) (params.getMarginStart() * 1.6));
                        params1.setMarginStart((int) (params1.getMarginStart() * 1.6));
                    } else {
                        View eightHide = this.gaugeEight;
                        Intrinsics.checkNotNull(eightHide);
                        eightHide.setVisibility(View.GONE);
                        View fiveHide = this.gaugeFive;
                        Intrinsics.checkNotNull(fiveHide);
                        fiveHide.setVisibility(View.GONE);
                        params.setMarginStart((int) (params.getMarginStart() * 1.6));
                        params1.setMarginStart((int) (params1.getMarginStart() * 1.6));
                    }
                } else if (wideScreen) {
                    View eightHide = this.gaugeEight;
                    Intrinsics.checkNotNull(eightHide);
                    eightHide.setVisibility(View.INVISIBLE);
                    View fiveHide = this.gaugeFive;
                    Intrinsics.checkNotNull(fiveHide);
                    fiveHide.setVisibility(View.INVISIBLE);
                    params.setMarginStart((int) (params.getMarginStart() * 1.25));
                    params1.setMarginStart((int) (params1.getMarginStart() * 1.25));
                } else {
                    View eightHide = this.gaugeEight;
                    Intrinsics.checkNotNull(eightHide);
                    eightHide.setVisibility(View.GONE);
                    View fiveHide = this.gaugeFive;
                    Intrinsics.checkNotNull(fiveHide);
                    fiveHide.setVisibility(View.GONE);
                    params.setMarginStart((int) (params.getMarginStart() * 1.2));
                    params1.setMarginStart((int) (params1.getMarginStart() * 1.2));
                }
                int marginStart = params.getMarginStart();
                int savedStart = this.savedMarginStart;
                if (marginStart > savedStart && savedStart != 0) {
                    params.setMarginStart(savedStart);
                    params1.setMarginStart(this.savedMarginStart);
                } else {
                    this.savedMarginStart = params.getMarginStart();
                }
                rootLeft.setLayoutParams(params);
                rootRight.setLayoutParams(params1);
                marginsAdjusted = true;
            } else {
                // In other layouts gaugeFive keeps its space but is not drawn. gaugeEight may not
                // exist here, hence the null test.
                View fiveHide = this.gaugeFive;
                Intrinsics.checkNotNull(fiveHide);
                fiveHide.setVisibility(View.INVISIBLE);
                View eightHide = this.gaugeEight;
                if (eightHide != null) {
                    Intrinsics.checkNotNull(eightHide);
                    eightHide.setVisibility(View.INVISIBLE);
                }
            }
        }
        dateLabel = (TextView) view.findViewById(2131296891);
        TextClock clockView = (TextClock) view.findViewById(2131297462);
        clock = clockView;
        Intrinsics.checkNotNull(clockView);
        SharedPreferences preferences19 = prefs;
        Intrinsics.checkNotNull(preferences19);
        String clockFormat = preferences19.getString(getString(2131952084), StringDecoder.decode(-134166347156563L));
        Intrinsics.checkNotNull(clockFormat);
        // The 24-hour format is the preference with one fixed substring replaced. The 12-hour
        // format is the same preference with a fixed suffix added.
        clockView.setFormat24Hour(StringsKt.replace(clockFormat, StringDecoder.decode(-134174937091155L), StringDecoder.decode(-134200706894931L), false));
        TextClock clockRef = clock;
        Intrinsics.checkNotNull(clockRef);
        SharedPreferences preferences20 = prefs;
        Intrinsics.checkNotNull(preferences20);
        String clockFormat12 = preferences20.getString(getString(2131952084), StringDecoder.decode(-134192116960339L));
        Intrinsics.checkNotNull(clockFormat12);
        clockRef.setFormat12Hour(clockFormat12 + StringDecoder.decode(-134372505586771L));
        // Sizes and colors come after every view field above is set, because both methods require
        // the gauges and, for layout index 1, the labels.
        applyTextSizes();
        applyThemeColors();
        // On wide screens the main gauge and gaugeTwo get equal weight in their LinearLayout. If
        // the layout params are of another type, the cast fails and the exception is ignored, so
        // the layout stays as inflated.
        if (wideScreen) {
            try {
                View mainView2 = this.mainGauge;
                Intrinsics.checkNotNull(mainView2);
                ViewGroup.LayoutParams layoutParams = mainView2.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams, StringDecoder.decode(-134368210619475L));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                View twoView2 = this.gaugeTwo;
                Intrinsics.checkNotNull(twoView2);
                ViewGroup.LayoutParams layoutParams1 = twoView2.getLayoutParams();
                Intrinsics.checkNotNull(layoutParams1, StringDecoder.decode(-135132714798163L));
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layoutParams1;
                params.weight = 1.0F;
                params1.weight = 1.0F;
                View mainView3 = this.mainGauge;
                Intrinsics.checkNotNull(mainView3);
                mainView3.setLayoutParams(params);
                View twoView3 = this.gaugeTwo;
                Intrinsics.checkNotNull(twoView3);
                twoView3.setLayoutParams(params1);
            } catch (Exception ex) {
            }
        }
        SharedPreferences preferences21 = prefs;
        Intrinsics.checkNotNull(preferences21);
        // The preference decides between the start-up sweep and opening intake at once. Either
        // way, receivingData is true only at the end of bindViews or after the sweep.
        if (preferences21.getBoolean(getString(2131952208), true)) {
            sweepGauges();
        } else {
            this.receivingData = true;
        }
    }

    /**
     * Refreshes activeKeys from the preference each time the screen resumes, so a change in
     * settings moves a metric between the service and the broadcast path. It requires prefs, which
     * onCreateView sets; with null prefs the Kotlin check throws.
     */
    public final void loadActiveKeys() {
        SharedPreferences preferences = prefs;
        Set<String> stringSet;
        if (preferences != null) {
            stringSet = preferences.getStringSet(getString(2131952058), SetsKt.emptySet());
        } else {
            stringSet = null;
        }
        Intrinsics.checkNotNull(stringSet, StringDecoder.decode(-82966042020947L));
        activeKeys.clear();
        if (!stringSet.isEmpty()) {
            activeKeys.addAll(stringSet);
        }
    }

    /**
     * Lets the user edit the timed-run limits and shows the stored results. The Ref.IntRef index is
     * shared with the list's click handler. After the loop below it points one past the last
     * entry, so the handler resets it to 1 before clearing.
     */
    public final void showLimitsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog title joins two string resources with a space.
        builder.setTitle(getString(2131952435) + " " + getString(2131952889));
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout rowLayout = new LinearLayout(getContext());
        EditText limitLowText = new EditText(getContext());
        EditText limitHighText = new EditText(getContext());
        TextView lowLabel = new TextView(getContext());
        TextView highLabel = new TextView(getContext());
        lowLabel.setText(StringDecoder.decode(-79358269492307L));
        highLabel.setText(DashboardFragment.dashValue);
        // The raw phone class gives a phone keypad.
        limitLowText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        limitLowText.setRawInputType(InputType.TYPE_CLASS_PHONE);
        limitHighText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        limitHighText.setRawInputType(InputType.TYPE_CLASS_PHONE);
        limitLowText.setMaxLines(1);
        limitHighText.setMaxLines(1);
        // One shared filter caps both fields at three characters, so the limits range up to 999.
        // Together with the phone keypad, this still allows non-digit characters, and those make
        // onLimitsConfirmed return without saving.
        InputFilter[] filters = {new InputFilter.LengthFilter(3)};
        limitLowText.setFilters(filters);
        limitHighText.setFilters(filters);
        limitLowText.setText(String.valueOf(limitLow));
        limitHighText.setText(String.valueOf(limitHigh));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.addView(limitLowText);
        rowLayout.addView(lowLabel);
        rowLayout.addView(limitHighText);
        rowLayout.addView(highLabel);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL, which centers the row and the list.
        rowLayout.setGravity(1);
        layout.setGravity(1);
        new ScrollView(getContext());
        TextView listView = new TextView(getContext());
        Ref.IntRef index = new Ref.IntRef();
        index.element = 1;
        String listText = StringDecoder.decode(-80062644128851L);
        // Collects the stored timing results, newest first.
        while (true) {
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            if (StringsKt.contains(preferences.getString(StringDecoder.decode(-80084118965331L) + index.element, StringDecoder.decode(-79998219619411L)),
                    StringDecoder.decode(-80002514586707L), false)) {
                break;
            }
            SharedPreferences preferences1 = prefs;
            Intrinsics.checkNotNull(preferences1);
            String string = preferences1.getString(StringDecoder.decode(-79989629684819L) + index.element, StringDecoder.decode(-80041169292371L));
            Intrinsics.checkNotNull(string);
            List list = StringsKt.split(string, new String[]{StringDecoder.decode(-80045464259667L)}, false, 0);
            Log.e(StringDecoder.decode(-80208673016915L), StringDecoder.decode(-80234442820691L) + index.element + StringDecoder.decode(-80148543474771L) + list);
            // Entries with exactly four fields are shown; others are skipped but still counted. A
            // shown entry is the first field, a fixed separator, then the other three fields
            // joined by spaces, on its own line.
            if (list.size() == 4) {
                listText = (String) list.get(0) + StringDecoder.decode(-80161428376659L) + (String) list.get(1) + " "
                        + (String) list.get(2) + " " + (String) list.get(3) + "\n" + listText;
            }
            index.element++;
        }
        listView.setText(listText);
        listView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        SpeedometerFragment fragment = this;
        // Tapping the list clears the stored results through onResetLimitsTap, without
        // confirmation.
        listView.setOnClickListener(clicked -> onResetLimitsTap(index, listView, fragment, clicked));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rowLayout);
        layout.addView(listView);
        builder.setView(layout);
        // OK saves through onLimitsConfirmed, which reads both EditTexts as they are when the
        // button is pressed.
        builder.setPositiveButton(getString(android.R.string.ok), (di, i) -> onLimitsConfirmed(fragment, limitLowText, limitHighText, di, i));
        builder.setNegativeButton(getString(android.R.string.cancel), (di, i) -> onDialogDismiss(di, i));
        builder.show();
    }

    /**
     * Moves the stored layout index through 0, 1 and 2 and back to 0. It then replaces this screen
     * with a new instance, whose onCreateView inflates the layout for the new index.
     */
    public final void openMainScreen() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, StringDecoder.decode(-124708829170771L));
        int mode = defaultSharedPreferences.getInt(StringDecoder.decode(-106442333260883L), 0);
        if (mode == 2) {
            defaultSharedPreferences.edit().putInt(StringDecoder.decode(-106442333260883L), 0).apply();
        } else {
            mode++;
            defaultSharedPreferences.edit().putInt(StringDecoder.decode(-106442333260883L), mode).apply();
        }
        FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, StringDecoder.decode(-125194160475219L));
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, StringDecoder.decode(-125327304461395L));
        transaction.replace(2131296631, new SpeedometerFragment()).commit();
    }

    // Blinks while below the lower limit, times the run once it is crossed and stores the result at the upper limit.
    public final void checkLimit(int i) {
        int currentLimit = limitLow;
        // Idle to armed. With limitLow 50 a speed below 50 starts the blink; with limitLow 0 only
        // a speed of exactly 0 does. A speed already at or above the limit when the mode is armed
        // does nothing, so a run has to start from below limitLow.
        if ((currentLimit != 0 && i < currentLimit || currentLimit == 0 && i == 0) && !timing && !blinking) {
            SpeedometerFragment fragment = this;
            requireActivity().runOnUiThread(() -> startBlinkAnimation(fragment));
        } else if (i >= currentLimit && !timing && blinking) {
            if (currentLimit != 0) {
                startTimedUpdate();
            } else if (i > 2) {
                startTimedUpdate();
            }
        } else if (i > currentLimit && i >= limitHigh && timing) {
            String elapsed = formatElapsedTime(System.currentTimeMillis() - blinkStartMillis);
            Log.e(StringDecoder.decode(-79603082628179L), StringDecoder.decode(-79628852431955L) + elapsed);
            stopMeasuringUi();
            SharedPreferences preferences = prefs;
            Intrinsics.checkNotNull(preferences);
            // The newest result is written to a fixed key as low, high, dashValue and elapsed
            // time, separated by semicolons.
            preferences.edit().putString(StringDecoder.decode(-79238010408019L), limitLow + ";" + limitHigh + ";" + DashboardFragment.dashValue + ";" + elapsed).apply();
            int slot = 0;
            SharedPreferences preferences1;
            // Slots are checked from 1 upward until the first slot whose stored value, or the
            // default when the slot is missing, contains the marker. The result is written into
            // that slot, which appends it after the existing ones.
            do {
                slot++;
                preferences1 = prefs;
                Intrinsics.checkNotNull(preferences1);
            } while (!StringsKt.contains(preferences1.getString(StringDecoder.decode(-79289550015571L) + slot, StringDecoder.decode(-79203650669651L)),
                    StringDecoder.decode(-79225125506131L), false));
            SharedPreferences preferences2 = prefs;
            Intrinsics.checkNotNull(preferences2);
            preferences2.edit().putString(StringDecoder.decode(-79229420473427L) + slot, limitLow + ";" + limitHigh + ";" + DashboardFragment.dashValue + ";" + elapsed)
                    .apply();
            Log.e(StringDecoder.decode(-79418399034451L), StringDecoder.decode(-79306729884755L) + slot);
        }
    }

    public final void setReceivingData(boolean enabled) {
        receivingData = enabled;
    }

    public final void setAutoRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Starts by inflating the default layout and then inflates the one for the stored index, with
     * a variant chosen by a boolean preference. For an index other than 0, 1 or 2 the first layout
     * is kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, StringDecoder.decode(-105755138493523L));
        View view = inflater.inflate(2131493111, group, false);
        container = group;
        // prefs is set here, so this must run before the other methods; they check it with Kotlin
        // null checks and throw while it is null.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Display defaultDisplay = requireActivity().getWindowManager().getDefaultDisplay();
        Intrinsics.checkNotNullExpressionValue(defaultDisplay, StringDecoder.decode(-106463808097363L));
        Point point = new Point();
        defaultDisplay.getSize(point);
        int width = point.x;
        int height = point.y;
        SharedPreferences preferences = prefs;
        Intrinsics.checkNotNull(preferences);
        int layoutIndex = preferences.getInt(StringDecoder.decode(-106442333260883L), 0);
        // The integer size is converted to float before dividing. 1920x1080 gives 1.78, which is
        // not wide, while 2340x1080 gives 2.17, which is wide. bindViews uses the result for
        // margins, weights and visibility.
        wideScreen = (float) width / height > 1.8;
        Log.i(StringDecoder.decode(-106648491691091L), StringDecoder.decode(-106536822541395L) + wideScreen);
        if (layoutIndex != 0) {
            if (layoutIndex != 1) {
                if (layoutIndex == 2) {
                    SharedPreferences preferences1 = prefs;
                    Intrinsics.checkNotNull(preferences1);
                    view = preferences1.getBoolean(getString(2131952032), false)
                            ? inflater.inflate(2131493115, group, false) : inflater.inflate(2131493114, group, false);
                }
            } else {
                SharedPreferences preferences1 = prefs;
                Intrinsics.checkNotNull(preferences1);
                if (preferences1.getBoolean(getString(2131952032), false)) {
                    view = inflater.inflate(2131493113, group, false);
                } else {
                    view = inflater.inflate(2131493112, group, false);
                }
            }
        } else {
            SharedPreferences preferences1 = prefs;
            Intrinsics.checkNotNull(preferences1);
            if (preferences1.getBoolean(getString(2131952032), false)) {
                view = inflater.inflate(2131493117, group, false);
            } else {
                view = inflater.inflate(2131493111, group, false);
            }
        }
        // One fixed theme name gets a plain background color; every other theme gets a drawable
        // background.
        if (Intrinsics.areEqual(MainActivity.themeName, StringDecoder.decode(-106115915746387L))) {
            view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), 2131099785));
        } else {
            view.setBackground(androidx.core.content.ContextCompat.getDrawable(requireContext(), 2131230859));
        }
        return view;
    }

    /**
     * Stops both data sources and ends the timed mode, so no run keeps timing while the screen is
     * not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        LocalBroadcastManager.getInstance(requireActivity().getApplicationContext()).unregisterReceiver(receiver);
        requireActivity().unbindService(canConnection);
        stopMeasuringUi();
    }

    /**
     * Clears the markers, so each visit starts with neither broadcast action holding any metric.
     * It then reloads activeKeys and binds the views before registering the sources, so the first
     * intent and slot find the gauges already set.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Taken under the same lock the receiver threads hold, so the list is not cleared while a
        // thread is reading or adding to it.
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        loadActiveKeys();
        try {
            View view = requireView();
            Intrinsics.checkNotNullExpressionValue(view, StringDecoder.decode(-106124505680979L));
            bindViews(view);
            skipCheck: {
                if (mainGauge != null) {
                    SharedPreferences preferences = prefs;
                    Intrinsics.checkNotNull(preferences);
                    // The image preference also chose the layout in onCreateView. When its value
                    // no longer matches the main gauge's type, because the setting changed while
                    // the screen was away, the screen is rebuilt so the right layout is inflated.
                    if (!preferences.getBoolean(getString(2131952032), false) || mainGauge instanceof ImageSpeedometer) {
                        SharedPreferences preferences1 = prefs;
                        Intrinsics.checkNotNull(preferences1);
                        if (preferences1.getBoolean(getString(2131952032), false) || !(mainGauge instanceof ImageSpeedometer)) {
                            break skipCheck;
                        }
                    }
                    onDestroy();
                    FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, StringDecoder.decode(-106352138947667L));
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    Intrinsics.checkNotNullExpressionValue(transaction, StringDecoder.decode(-109216882134099L));
                    transaction.replace(2131296631, new SpeedometerFragment()).commit();
                }
            }
            Log.i(StringDecoder.decode(-109191112330323L), StringDecoder.decode(-109354321087571L));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(-109272716708947L));
        filter.addAction(StringDecoder.decode(-13778413849683L));
        filter.addAction(StringDecoder.decode(-109053673376851L));
        LocalBroadcastManager.getInstance(requireActivity().getApplicationContext()).registerReceiver(receiver, filter);
        // Flags of 0 do not include BIND_AUTO_CREATE, so the binding connects only to a running
        // service and does not start one.
        requireActivity().bindService(new Intent(requireActivity(), UsbService2.class), canConnection, 0);
    }

    public final ArrayList getActiveKeys() {
        return activeKeys;
    }

    public final void setIndicatorColor(Speedometer gauge, int i) {
        Intrinsics.checkNotNullParameter(gauge, StringDecoder.decode(-79688981974099L));
        gauge.setIndicatorLightColor(i);
    }

    public final ArrayList getPendingMessages() {
        return pendingMessages;
    }

    public final void setRpmValue(int rpm) {
        rpmValue = rpm;
    }

    public final Speedometer getGaugeFive() {
        return gaugeFive;
    }

    public final void setTorqueValue(int torque) {
        torqueValue = torque;
    }

    public final Speedometer getGaugeEight() {
        return gaugeEight;
    }

    public final void setPowerValue(int power) {
        powerValue = power;
    }

    public final Speedometer getGaugeNine() {
        return gaugeNine;
    }

    public final Speedometer getGaugeTen() {
        return gaugeTen;
    }

    public final Speedometer getGaugeThree() {
        return gaugeThree;
    }

    public final Speedometer getGaugeTwo() {
        return gaugeTwo;
    }

    /**
     * Safe to call from receiver threads: the change is posted to the UI thread. If the fragment
     * is not attached to an activity, nothing is done.
     */
    public final void setGaugeValue(float value, Speedometer gauge, boolean fast) {
        Intrinsics.checkNotNullParameter(gauge, StringDecoder.decode(-137787004587091L));
        try {
            if (getActivity() != null) {
                SpeedometerFragment fragment = this;
                requireActivity().runOnUiThread(() -> animateGauge(fragment, fast, gauge, value));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final Speedometer getGaugeOne() {
        return mainGauge;
    }

    public final Speedometer getGaugeFour() {
        return gaugeFour;
    }

    /**
     * Tints a pointer gauge. The arc gets the color itself, while the pointer and indicator get
     * the color with 0x77000000 added, which leaves them see-through. The center circle is
     * transparent (0).
     */
    public final void styleSpeedometer(PointerSpeedometer speedometer, int i) {
        Intrinsics.checkNotNullParameter(speedometer, StringDecoder.decode(-79500003413075L));
        int pointerColor = 1996488704 + i;
        speedometer.setPointerColor(pointerColor);
        speedometer.setCenterCircleColor(0);
        speedometer.getIndicator().setColor(pointerColor);
        speedometer.setSpeedometerColor(i);
    }

    public final boolean isReceivingData() {
        return receivingData;
    }

    /**
     * Moves the write to the UI thread. requireActivity throws IllegalStateException when the
     * fragment is not attached, and the callers catch it.
     */
    public final void setLabelText(String text, TextView view) {
        Intrinsics.checkNotNullParameter(text, StringDecoder.decode(-137838544194643L));
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode(-137739759946835L));
        requireActivity().runOnUiThread(() -> setTextSafely(view, text));
    }

    /**
     * Static access to the resumed flag for code that has no instance of this fragment.
     */
    public static final class Companion {
        private Companion() {
        }

        public final boolean isResumed() {
            return SpeedometerFragment.isFragmentResumed();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
