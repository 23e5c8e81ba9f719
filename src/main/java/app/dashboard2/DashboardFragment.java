/*
 * Shows a vehicle dashboard screen with four speed readouts, a roll angle, tyre pressure and
 * temperature per wheel, a clock, and two acceleration axes with stored peaks and a moving g-force
 * dot. Data enters three ways: updateReading takes a value and a numeric command code; the
 * device's linear-acceleration sensor feeds that same method with codes 32 and 31; and a local
 * broadcast receiver reads tyre values from TpmsMonitor's static fields. onCreateView must run
 * applyColorTheme before bindViews, and the g-force geometry is measured only after the first
 * layout pass. The receiver and sensor are registered in onResume and released in onPause, while
 * peak accelerations and the chosen acceleration unit persist in SharedPreferences.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.ActivityA;
import com.e39.ak.e39ibus.app.R;

import java.util.Locale;

import app.sysalia.TpmsMonitor;

/**
 * Acts as its own click listener for the tilt and tyre views and as its own sensor listener, so
 * registerSensor and unregisterSensor pass this.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, SensorEventListener {
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();


    /**
     * Static, so every instance shares it: it is true between onResume and onPause of whichever
     * instance ran last.
     */
    public static boolean resumed = false;

    /**
     * Four speed readouts, set by command codes 27 to 30 of updateReading.
     */
    TextView speedKmhA;
    TextView speedKmhB;
    TextView speedKmhC;
    TextView speedKmhD;
    TextView accelX;
    TextView accelY;
    TextView maxAccelX;
    TextView maxAccelY;
    TextView unitLabel;
    ImageView tiltImage;
    ImageView tiltFrame;
    TextClock clock;
    TextView tyrePressureA;
    TextView tyrePressureB;
    TextView tyrePressureC;
    TextView tyrePressureD;
    /**
     * Roll angle shown as the value and as its negation, both set by command code 5.
     */
    TextView angleText;
    TextView maxAccelXNeg;
    TextView maxAccelYNeg;
    TextView angleTextNeg;
    TextView accelXNeg;
    TextView accelYNeg;
    ImageView rollImage;
    ImageView gforceDot;
    ImageView gforceBackground;
    SharedPreferences prefs;
    /**
     * Window coordinates of the g-force background, filled by getLocationInWindow in
     * initGForceView; moveDot centers the dot relative to them.
     */
    int[] location = new int[2];
    /**
     * These four sizes stay 0 until initGForceView runs after the first layout, so a dot moved
     * before then is placed from the origin.
     */
    float gforceWidth = 0;
    float gforceHeight = 0;
    float dotWidth = 0;
    float dotHeight = 0;
    /**
     * Read on every onResume; while it is true the sensor manager is never fetched, which is why
     * onPause checks sensorManager for null.
     */
    public static boolean sensorsDisabled;
    /**
     * Drawable resource chosen by applyColorTheme and applied to rollImage in bindViews.
     */
    int tpmsIconRes;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float sensorX;
    private float sensorY;
    private float sensorZ;
    private long sensorTimestamp = 0;

    /**
     * Registered in onResume and removed in onPause; it recolors and relabels the four tyre views
     * each time TpmsMonitor's broadcast arrives.
     */
    BroadcastReceiver tpmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TpmsMonitor.broadcastAction)) {

                // Reads the default preferences again on each broadcast, so changed limits and
                // units take effect on the next update.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

                // Limits are stored as ints with defaults 3000 and 1800. The branches below
                // rescale them to the display unit so they compare with pressures in the same
                // unit: 3000 becomes 3.0 bar, 300 kPa or 43.5 psi.
                float maxPressureFl = prefs.getInt(context.getString(R.string.settings_hightPressureLimit_key), 3000),
                        minPressureFl = prefs.getInt(context.getString(R.string.settings_lowPressureLimit_key), 1800);

                // Compared before the Fahrenheit conversion further down, so this limit is in the
                // same unit as the raw TpmsMonitor temperatures.
                int tempLimit = prefs.getInt(context.getString(R.string.settings_temperatureLimit_key), 75);

                float pressureFl, pressureFr, pressureRl, pressureRr;

                // Bar divides the raw readings by 100 and kPa uses them unchanged, so the raw
                // values are treated as kPa; any other unit string falls through to the psi
                // branch.
                if (prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar").equals("bar")) {
                    pressureFl = (float) TpmsMonitor.pressureFrontLeft / 100;
                    pressureFr = (float) TpmsMonitor.pressureFrontRight / 100;
                    pressureRl = (float) TpmsMonitor.pressureRearLeft / 100;
                    pressureRr = (float) TpmsMonitor.pressureRearRight / 100;
                    // Math.round followed by a float divide rounds the limit to 0.1 bar: 2850
                    // gives round(28.5) = 29, then 2.9.
                    maxPressureFl = (float) Math.round((maxPressureFl / 100)) / 10;
                    minPressureFl = (float) Math.round((minPressureFl / 100)) / 10;
                } else if (prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar").equals("kPa")) {
                    pressureFl = TpmsMonitor.pressureFrontLeft;
                    pressureFr = TpmsMonitor.pressureFrontRight;
                    pressureRl = TpmsMonitor.pressureRearLeft;
                    pressureRr = TpmsMonitor.pressureRearRight;
                    // Limits are in tenths of kPa here: 3000 / 10 gives 300 kPa, and 1800 gives
                    // 180.
                    maxPressureFl = maxPressureFl / 10;
                    minPressureFl = minPressureFl / 10;
                } else {
                    // Scales by 10 before rounding to keep one decimal: 250 kPa gives 2500 ×
                    // 0.145038 = 362.6, rounded to 363, then 36.3 psi.
                    pressureFl = (float) Math.round(TpmsMonitor.pressureFrontLeft * 10f * 0.145038) / 10;
                    pressureFr = (float) Math.round(TpmsMonitor.pressureFrontRight * 10f * 0.145038) / 10;
                    pressureRl = (float) Math.round(TpmsMonitor.pressureRearLeft * 10f * 0.145038) / 10;
                    pressureRr = (float) Math.round(TpmsMonitor.pressureRearRight * 10f * 0.145038) / 10;
                    // The limits are already in tenths of kPa, so no extra ×10 is needed: 3000 ×
                    // 0.145038 = 435.1, rounded to 435, then 43.5 psi.
                    maxPressureFl = (float) Math.round(maxPressureFl * 0.145038) / 10;
                    minPressureFl = (float) Math.round(minPressureFl * 0.145038) / 10;
                }

                int tempFl = TpmsMonitor.tempFrontLeft,
                        tempFr = TpmsMonitor.tempFrontRight,
                        tempRl = TpmsMonitor.tempRearLeft,
                        tempRr = TpmsMonitor.tempRearRight;

                // Each wheel turns red if its pressure is outside the min and max or its
                // temperature exceeds the limit, and white otherwise; both tests are strict, so a
                // reading equal to a limit stays white.
                try {
                    if (pressureFl > maxPressureFl || pressureFl < minPressureFl) {
                        tyrePressureA.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else if (tempFl > tempLimit) {
                        tyrePressureA.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else {
                        tyrePressureA.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }

                    if (pressureFr > maxPressureFl || pressureFr < minPressureFl) {
                        tyrePressureB.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else if (tempFr > tempLimit) {
                        tyrePressureB.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else {
                        tyrePressureB.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }

                    if (pressureRl > maxPressureFl || pressureRl < minPressureFl) {
                        tyrePressureC.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else if (tempRl > tempLimit) {
                        tyrePressureC.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else {
                        tyrePressureC.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }

                    if (pressureRr > maxPressureFl || pressureRr < minPressureFl) {
                        tyrePressureD.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else if (tempRr > tempLimit) {
                        tyrePressureD.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red));
                    } else {
                        tyrePressureD.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }
                    Log.i("TPMS", "HR " + pressureRr + " " + maxPressureFl + " T " + tempRr + " " + tempLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Uses integer math with the multiply done first: 75 °C gives 75 × 9 / 5 = 135,
                // plus 32 is 167 °F, and 21 °C gives 37 + 32 = 69, dropping the fraction.
                if (prefs.getString(getString(R.string.settings_temperatureUnits_key), "°C").equals("°F")) {
                    tempFl = (tempFl * 9 / 5) + 32;
                    tempFr = (tempFr * 9 / 5) + 32;
                    tempRl = (tempRl * 9 / 5) + 32;
                    tempRr = (tempRr * 9 / 5) + 32;
                }

                String tpA = "", tpB = "", tpC = "", tpD = "";

                // Only bar is formatted, to two decimals in the default locale; kPa and psi use
                // float's toString, e.g. 250.0 or 36.3, always with a dot.
                if (prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar").equals("bar")) {
                    tpA = String.format(Locale.getDefault(), "%.2f", pressureFl);
                    tpB = String.format(Locale.getDefault(), "%.2f", pressureFr);
                    tpC = String.format(Locale.getDefault(), "%.2f", pressureRl);
                    tpD = String.format(Locale.getDefault(), "%.2f", pressureRr);

                } else {
                    tpA = pressureFl + "";
                    tpB = pressureFr + "";
                    tpC = pressureRl + "";
                    tpD = pressureRr + "";
                }

                // Each tyre view shows pressure and unit on one line and temperature and unit on
                // the next, with both unit strings taken straight from the preferences.
                String tyrePressureATotal = tpA + " " + prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar") + "\n" + tempFl + " " + prefs.getString(getString(R.string.settings_temperatureUnits_key), "°C");
                tyrePressureA.setText(tyrePressureATotal);

                String tyrePressureBTotal = tpB + " " + prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar") + "\n" + tempFr + " " + prefs.getString(getString(R.string.settings_temperatureUnits_key), "°C");

                tyrePressureB.setText(tyrePressureBTotal);

                String tyrePressureCTotal = tpC + " " + prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar") + "\n" + tempRl + " " + prefs.getString(getString(R.string.settings_temperatureUnits_key), "°C");

                tyrePressureC.setText(tyrePressureCTotal);

                String tyrePressureDTotal = tpD + " " + prefs.getString(getString(R.string.settings_tpms_pressureUnits_key), "bar") + "\n" + tempRr + " " + prefs.getString(getString(R.string.settings_temperatureUnits_key), "°C");

                tyrePressureD.setText(tyrePressureDTotal);

                Log.i("DSC", "NEW TPMS: " + tyrePressureATotal + " " + tyrePressureBTotal + " " + tyrePressureCTotal + " " + tyrePressureDTotal);
            }
        }
    };


    int speedLimitA = 0;
    int speedLimitB = 0;

    /**
     * Current display unit for acceleration, one of the five strings handled by getUnitFactor and
     * the unit-label cycle; bindViews loads it from preferences.
     */
    private String accelUnit = "m/s²";

    /**
     * Latest readings in m/s², stored before unit conversion; moveDot takes these, so the dot's
     * scale does not change with the display unit.
     */
    private float accelXValue = 0;
    private float accelYValue = 0;
    /**
     * Peaks in the current display unit, rescaled by the unit-label handler. updateReading
     * compares against the text shown in the max views rather than these fields, so the text and
     * the fields must be kept in step.
     */
    private float maxAccelXValue = 0;
    private float maxAccelXNegValue = 0;
    private float maxAccelYValue = 0;
    private float maxAccelYNegValue = 0;

    /**
     * A color resource id, not a color value; it is resolved with ContextCompat.getColor when the
     * dot's gradient is built.
     */
    int accentColor = R.color.smallSoftBlue;

    /**
     * Builds an oval radial gradient running from colorStart at the center to colorEnd at a 20 px
     * radius; initGForceView uses it as the dot's image.
     */
    public static GradientDrawable createGradient(int colorStart, int colorEnd) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{colorStart, colorEnd});
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(20);

        return gradientDrawable;
    }

    /**
     * Called on every onResume and shown until the user taps the don't-show-again button, which
     * stores false; the OK button only dismisses, so the dialog returns on the next resume.
     */
    void showFirstStartDialog() {
        if (prefs.getBoolean("DynamicDataFirstStart", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.beta));
            builder.setMessage(getString(R.string.beta_message) + ":\n- " + getString(R.string.settings_dashboardModel_title) + " " + getString(R.string.dynamic_data));
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.dont_show_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("DynamicDataFirstStart", false).apply();
                }
            });
            builder.show();
        }
    }

    /**
     * Returns the multiplier from m/s² to the named unit; an unknown name falls to the default and
     * returns 1. The unit-label handler divides by the old factor and multiplies by the new one to
     * convert the stored peaks.
     */
    float getUnitFactor(String unitName) {
        float factor = 1;
        switch (unitName) {
            case "m/s²":
            default:
                factor = 1;
                break;
            case "G":
                factor = 1 / 9.81f;
                break;
            case "in/s²":
                factor = 39.37008f;
                break;
            case "ft/s²":
                factor = 3.28084f;
                break;
            case "yd/s²":
                factor = 1.0936133f;
                break;
        }
        return factor;
    }

    /**
     * Dispatches one reading by command code: 5 is the roll angle as an Integer, 27 to 30 are the
     * four speeds as Floats, and 31 and 32 are the two acceleration axes as Floats. A value of the
     * wrong boxed type leaves fval and ival at 0, so a Float sent with code 5 shows 0 °.
     */
    public void updateReading(@NonNull Object obj, int cmd) {
        float fval = 0;
        int ival = 0;

        try {
            if (obj instanceof Float) {
                fval = (float) obj;
            } else if (obj instanceof Byte) {
                ((Byte) obj).byteValue();
            } else if (obj instanceof Integer)
                ival = (int) obj;
            else if (obj instanceof String) {

            } else if (obj instanceof Boolean)
                ((Boolean) obj).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (cmd) {
            case (5):
                try {
                    // The frame and the tilt image turn by a fourteenth of the angle and the roll
                    // icon by the full angle, all negated: 28 rotates the frame by -2° and the
                    // icon by -28°.
                    tiltFrame.setRotation((ival / 14f) * -1);
                    tiltImage.setRotation((ival / 14f) * -1);
                    // The Neg label shows the mirrored value, e.g. 28 ° and -28 °.
                    angleText.setText(new String(ival + " °"));
                    angleTextNeg.setText(new String((ival * -1) + " °"));
                    rollImage.setRotation((-1 * ival));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case (27):
                try {
                    // Formatted in the default locale, so the one decimal may use a comma, e.g.
                    // 42,5, with km/h on a second line.
                    speedKmhA.setText(new String(String.format(Locale.getDefault(), "%.1f", fval) + "\nkm/h"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case (28):
                try {
                    speedKmhB.setText(new String(String.format(Locale.getDefault(), "%.1f", fval) + "\nkm/h"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case (29):
                try {
                    speedKmhC.setText(new String(String.format(Locale.getDefault(), "%.1f", fval) + "\nkm/h"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case (30):
                try {
                    speedKmhD.setText(new String(String.format(Locale.getDefault(), "%.1f", fval) + "\nkm/h"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case (31):
                try {
                    // Kept in m/s², before conversion, for moveDot.
                    accelXValue = fval;
                    float factor = 1;

                    // G divides fval directly and leaves factor at 1, while the other units set
                    // factor; after the multiply below, 4.905 m/s² becomes 0.5 G or 16.1 ft/s².
                    switch (accelUnit) {
                        case "m/s²":
                        default:
                            factor = 1;
                            break;
                        case "G":
                            fval = fval / 9.81f;
                            break;
                        case "in/s²":
                            factor = 39.37008f;
                            break;
                        case "ft/s²":
                            factor = 3.28084f;
                            break;
                        case "yd/s²":
                            factor = 1.0936133f;
                            break;
                    }

                    fval = fval * factor;

                    accelX.setText(String.format(Locale.getDefault(), "%.1f", fval));


                    // The peak is read back from the view's text, with any locale comma replaced
                    // by a dot so Float.parseFloat accepts it; a new peak updates the text, the
                    // field and the stored preference together.
                    if (fval > Float.parseFloat(maxAccelX.getText().toString().replace(",", "."))) {
                        maxAccelX.setText(String.format(Locale.getDefault(), "%.1f", fval));
                        maxAccelXValue = fval;
                        prefs.edit().putString("MaxAccelerationX", String.format(Locale.getDefault(), "%.1f", fval)).apply();
                    }


                    // Negating lets the same greater-than test track the largest reading in the
                    // opposite direction: -3.2 becomes 3.2 and is compared with the Neg peak.
                    fval = -1 * fval;

                    accelXNeg.setText(String.format(Locale.getDefault(), "%.1f", fval));


                    if (fval > Float.parseFloat(maxAccelXNeg.getText().toString().replace(",", "."))) {
                        maxAccelXNeg.setText(String.format(Locale.getDefault(), "%.1f", fval));
                        maxAccelXNegValue = fval;
                        prefs.edit().putString("MaxAccelerationXNeg", String.format(Locale.getDefault(), "%.1f", fval)).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case (32):
                try {
                    // Same conversion and peak handling as code 31, applied to the other axis and
                    // its own preference keys.
                    accelYValue = fval;
                    float factor = 1;

                    switch (accelUnit) {
                        case "m/s²":
                        default:
                            factor = 1;
                            break;
                        case "G":
                            fval = fval / 9.81f;
                            break;
                        case "in/s²":
                            factor = 39.37008f;
                            break;
                        case "ft/s²":
                            factor = 3.28084f;
                            break;
                        case "yd/s²":
                            factor = 1.0936133f;
                            break;
                    }

                    fval = fval * factor;

                    accelY.setText(String.format(Locale.getDefault(), "%.1f", fval));

                    if (fval > Float.parseFloat(maxAccelY.getText().toString().replace(",", "."))) {
                        maxAccelY.setText(String.format(Locale.getDefault(), "%.1f", fval));
                        maxAccelYValue = fval;
                        prefs.edit().putString("MaxAccelerationY", String.format(Locale.getDefault(), "%.1f", fval)).apply();
                    }

                    fval = -1 * fval;

                    accelYNeg.setText(String.format(Locale.getDefault(), "%.1f", fval));

                    if (fval > Float.parseFloat(maxAccelYNeg.getText().toString().replace(",", "."))) {
                        maxAccelYNeg.setText(String.format(Locale.getDefault(), "%.1f", fval));
                        maxAccelYNegValue = fval;
                        prefs.edit().putString("MaxAccelerationYNeg", String.format(Locale.getDefault(), "%.1f", fval)).apply();
                    }

                    // The dot moves only on this code. onSensorChanged sends 32 before 31, so
                    // accelXValue here still holds the value from the previous sensor event.
                    moveDot(accelXValue, accelYValue, 0.1f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * Places the dot's top-left corner so that its center sits at the background's center plus an
     * offset of half the background height times sensetivity per unit of reading. With a height of
     * 400 and a sensetivity of 0.1, 9.81 m/s² shifts the dot by 9.81 × 200 × 0.1 ≈ 196 px. Both
     * axes use gforceHeight, which equals the width because initGForceView makes the background
     * square.
     */
    void moveDot(float x, float y, float sensetivity) {
        Log.i("Current Gforce", x + " " + y);
        // The second reading moves the dot horizontally, the first one vertically
        gforceDot.setX((location[0] + gforceWidth / 2) - dotWidth / 2 + y * (gforceHeight / 2) * sensetivity);
        gforceDot.setY((location[1] + gforceHeight / 2) - dotHeight / 2 + x * (gforceHeight / 2) * sensetivity);
    }

    /**
     * Skips views that findViewById did not find; size is given in sp.
     */
    void setTextSizeSp(TextView view, int size) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
        }
    }


    /**
     * Must run after layout, because measured sizes are 0 before it; the one-shot global layout
     * listener in onCreateView calls it. The isAdded check keeps requireContext from throwing when
     * the fragment is detached.
     */
    void initGForceView() {
        if (isAdded()) {

            ViewGroup.LayoutParams params = gforceBackground.getLayoutParams();

            // Makes the background square by setting its width to its measured height.
            params.width = gforceBackground.getMeasuredHeight();

            gforceBackground.setLayoutParams(params);

            gforceBackground.getLocationInWindow(location);

            float pX = (float) gforceBackground.getPivotX();
            float pY = (float) gforceBackground.getPivotX();

            // Read from params, i.e. the height just assigned.
            gforceWidth = params.width;
            gforceHeight = gforceBackground.getMeasuredHeight();
            dotWidth = gforceDot.getMeasuredWidth();
            dotHeight = gforceDot.getMeasuredHeight();

            // Centers the dot with zero readings before any sensor data arrives.
            moveDot(0, 0, 0.1f);

            // The gradient runs from the theme accent at the center to mediumSoftBlue.
            gforceDot.setImageDrawable(createGradient(ContextCompat.getColor(requireContext(), accentColor), ContextCompat.getColor(requireContext(), R.color.mediumSoftBlue)));
        }
    }


    /**
     * 3 is SensorManager.SENSOR_DELAY_NORMAL; sensorManager and accelerometer must already have
     * been set by onResume.
     */
    public void registerSensor() {
        sensorManager.registerListener(this, accelerometer, 3);
    }

    /**
     * Removes this listener from every sensor it was registered for.
     */
    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tilt and tyre views open ActivityA with TPMS_SETTINGS set to true; any other id is
        // ignored.
        if (view.getId() == R.id.tiltImage || view.getId() == R.id.tiltFrame ||
                view.getId() == R.id.tiltBackground || view.getId() == R.id.tiltBorder ||
                view.getId() == R.id.tyrePressureA || view.getId() == R.id.tyrePressureB
                || view.getId() == R.id.tyrePressureC || view.getId() == R.id.tyrePressureD) {
            Intent intent = new Intent(getActivity(), ActivityA.class);
            intent.putExtra("TPMS_SETTINGS", true);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item, container, false);

        // Must be set before applyColorTheme and bindViews, which both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        // Runs before bindViews so that tpmsIconRes is chosen before rollImage uses it.
        applyColorTheme();

        bindViews(view);

        // The listener removes itself on its first call, so initGForceView runs once, after the
        // views have measured sizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initGForceView();
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tpmsReceiver);

        // sensorManager stays null if sensorsDisabled was true on every resume so far.
        if (sensorManager != null)
            unregisterSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Broadcasts sent while paused are not received, so tyre values refresh on the next
        // broadcast after resuming.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tpmsReceiver, new IntentFilter(TpmsMonitor.broadcastAction));

        showFirstStartDialog();
        if(!sensorsDisabled) {
            // Fetched and registered on each resume while sensors are enabled; onPause unregisters
            // it.
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            registerSensor();
        }
    }

    @Override

    public void onAccuracyChanged(Sensor sensor, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Ignores other sensor types. values[1] goes to code 32 and values[2] to code 31, while
        // values[0] is only kept in sensorX.
        Sensor mySensor = event.sensor;
        if (mySensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION)
            return;
        sensorX = event.values[0];
        sensorY = event.values[1];
        sensorZ = event.values[2];
        updateReading(sensorY, 32);
        updateReading(sensorZ, 31);
        sensorTimestamp = event.timestamp;
    }

    /**
     * Maps the color preference to an accent color id and a tyre icon; Dark, Light and any unknown
     * value share the same pair.
     */
    void applyColorTheme() {
        switch (prefs.getString(getString(R.string.settings_tpms_color_key), "Dark")) {
            case ("Dark"):
                accentColor = R.color.smallSoftBlue;
                tpmsIconRes = R.drawable.ic_tpms_black;
                break;
            case ("Light"):
                accentColor = R.color.smallSoftBlue;
                tpmsIconRes = R.drawable.ic_tpms_black;
                break;
            case ("Blue"):
                accentColor = R.color.blue2;
                tpmsIconRes = R.drawable.ic_tpms_blue;
                break;
            case ("Green"):
                accentColor = R.color.green;
                tpmsIconRes = R.drawable.ic_tpms_green;
                break;
            case ("Red"):
                accentColor = R.color.warning_red;
                tpmsIconRes = R.drawable.ic_tpms_red;
                break;
            case ("White"):
                accentColor = R.color.white;
                tpmsIconRes = R.drawable.ic_tpms_white;
                break;
            case ("Yellow"):
                accentColor = R.color.yellow;
                tpmsIconRes = R.drawable.ic_tpms_yellow;
                break;
            default:
                accentColor = R.color.smallSoftBlue;
                tpmsIconRes = R.drawable.ic_tpms_black;
                break;
        }
    }

    /**
     * Needs prefs set and applyColorTheme already run. It looks up the views, sizes text from the
     * screen metrics, wires the click handlers and restores the stored peaks and unit.
     */
    void bindViews(View view) {

        // Look up the views of the layout

        speedKmhA = view.findViewById(R.id.speedA);
        speedKmhC = view.findViewById(R.id.speedC);
        speedKmhB = view.findViewById(R.id.speedB);
        accelX = view.findViewById(R.id.accelerationX);
        accelXNeg = view.findViewById(R.id.accelerationXNeg);
        maxAccelX = view.findViewById(R.id.maxAccelerationX);
        maxAccelXNeg = view.findViewById(R.id.maxAccelerationXNeg);
        speedKmhD = view.findViewById(R.id.speedD);
        accelY = view.findViewById(R.id.accelerationY);
        accelYNeg = view.findViewById(R.id.accelerationYNeg);
        maxAccelY = view.findViewById(R.id.maxAccelerationY);
        maxAccelYNeg = view.findViewById(R.id.maxAccelerationYNeg);
        unitLabel = view.findViewById(R.id.unitLabel);
        clock = view.findViewById(R.id.clock);
        // The 24-hour format uppercases h, so hh:mm becomes HH:mm; the 12-hour format appends the
        // AM/PM marker, giving hh:mm a.
        clock.setFormat24Hour((prefs.getString(getString(R.string.settings_clockFormat_key), "hh:mm")).replace("h", "H"));
        clock.setFormat12Hour(prefs.getString(getString(R.string.settings_clockFormat_key), "hh:mm") + " a");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer math until the final divide: a size of 16 on a 1080 px high, 320 dpi screen
        // gives 16 × 1080 / 320 = 54, then / 2.5 = 21.6, truncated to 21.
        int textDp = (int) (Integer.parseInt(prefs.getString(getString(R.string.settings_clockFontSize_key), "16")) * dm.heightPixels / dm.densityDpi / 2.5);
        clock.setTextSize(textDp);
        tiltImage = view.findViewById(R.id.tiltImage);
        tiltFrame = view.findViewById(R.id.tiltFrame);
        tyrePressureA = view.findViewById(R.id.tyrePressureA);
        tyrePressureC = view.findViewById(R.id.tyrePressureC);
        tyrePressureD = view.findViewById(R.id.tyrePressureD);
        tyrePressureB = view.findViewById(R.id.tyrePressureB);
        angleText = view.findViewById(R.id.angleText);
        angleTextNeg = view.findViewById(R.id.angleTextNeg);
        rollImage = view.findViewById(R.id.tiltImageText);
        // Uses the icon picked in applyColorTheme.
        rollImage.setImageResource(tpmsIconRes);

        gforceBackground = view.findViewById(R.id.gforce_background);
        gforceDot = view.findViewById(R.id.gforce_dot);

        // Landscape divides by 2.5. Portrait uses 4.6 for smaller text, except in multi-window
        // mode on API 24 and up, where it goes back to 2.5.
        float textDiv = 2.5f;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            textDiv = 4.6f;
            if (Build.VERSION.SDK_INT >= 24) {
                if (getActivity().isInMultiWindowMode()) {
                    textDiv = 2.5f;
                }
            }
        }


        // A 1920 px high, 480 dpi screen in portrait gives 17 × 1920 / 480 = 68, then / 4.6 =
        // 14.8, truncated to 14; multi-window mode then takes 5 off.
        int textSize = (int) (17 * dm.heightPixels / dm.densityDpi / textDiv);
        if (Build.VERSION.SDK_INT >= 24) {
            if (getActivity().isInMultiWindowMode()) {
                textSize -= 5;
            }
        }

        // Tapping a peak resets its text, stored string and field to 0, so the next positive
        // reading becomes the new peak.
        maxAccelX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAccelX.setText("0");
                prefs.edit().putString("MaxAccelerationX", "0").apply();
                maxAccelXValue = 0;
            }
        });

        maxAccelXNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAccelXNeg.setText("0");
                prefs.edit().putString("MaxAccelerationXNeg", "0").apply();
                maxAccelXNegValue = 0;
            }
        });

        maxAccelY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAccelY.setText("0");
                prefs.edit().putString("MaxAccelerationY", "0").apply();
                maxAccelYValue = 0;

            }
        });

        maxAccelYNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAccelYNeg.setText("0");
                prefs.edit().putString("MaxAccelerationYNeg", "0").apply();
                maxAccelYNegValue = 0;
            }
        });

        unitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Old unit factor
                float oldUnitFactor = getUnitFactor(accelUnit);

                // Cycles through m/s², G, in/s², ft/s², yd/s² and back to m/s²; an unknown stored
                // unit goes to G.
                switch (accelUnit) {
                    case "m/s²":
                    default:
                        accelUnit = "G";
                        break;
                    case "G":
                        accelUnit = "in/s²";
                        break;
                    case "in/s²":
                        accelUnit = "ft/s²";
                        break;
                    case "ft/s²":
                        accelUnit = "yd/s²";
                        break;
                    case "yd/s²":
                        accelUnit = "m/s²";
                        break;
                }
                float newUnitFactor = getUnitFactor(accelUnit);

                // Recalculate values
                maxAccelXValue = (maxAccelXValue / oldUnitFactor) * newUnitFactor;
                // Dividing by the old factor gives m/s², and multiplying by the new one converts:
                // 9.8 m/s² to G is 9.8 / 1 × (1 / 9.81) ≈ 1.0.
                maxAccelYValue = (maxAccelYValue / oldUnitFactor) * newUnitFactor;
                maxAccelXNegValue = (maxAccelXNegValue / oldUnitFactor) * newUnitFactor;
                maxAccelYNegValue = (maxAccelYNegValue / oldUnitFactor) * newUnitFactor;

                // Save unit preference
                prefs.edit().putString(getString(R.string.settings_accel_unit_key), accelUnit).apply();
                unitLabel.setText(accelUnit);

                // Update displayed values in UI
                maxAccelX.setText(String.format(Locale.getDefault(), "%.1f", maxAccelXValue));
                maxAccelXNeg.setText(String.format(Locale.getDefault(), "%.1f", maxAccelXNegValue));

                // Save updated preferences
                prefs.edit().putString("MaxAccelerationX", String.format(Locale.getDefault(), "%.1f", maxAccelXValue)).apply();
                prefs.edit().putString("MaxAccelerationXNeg", String.format(Locale.getDefault(), "%.1f", maxAccelXNegValue)).apply();

                maxAccelY.setText(String.format(Locale.getDefault(), "%.1f", maxAccelYValue));
                prefs.edit().putString("MaxAccelerationY", String.format(Locale.getDefault(), "%.1f", maxAccelYValue)).apply();
                maxAccelYNeg.setText(String.format(Locale.getDefault(), "%.1f", maxAccelYNegValue));
                prefs.edit().putString("MaxAccelerationYNeg", String.format(Locale.getDefault(), "%.1f", maxAccelYNegValue)).apply();
            }
        });

        tiltImage.setOnClickListener(this);
        tiltFrame.setOnClickListener(this);
        tyrePressureA.setOnClickListener(this);
        tyrePressureB.setOnClickListener(this);
        tyrePressureC.setOnClickListener(this);
        tyrePressureD.setOnClickListener(this);

        // Peaks are stored as locale-formatted strings, so they are shown as saved and parsed
        // below after a comma is swapped for a dot.
        maxAccelX.setText(prefs.getString("MaxAccelerationX", "0"));
        maxAccelXNeg.setText(prefs.getString("MaxAccelerationXNeg", "0"));
        maxAccelY.setText(prefs.getString("MaxAccelerationY", "0"));
        maxAccelYNeg.setText(prefs.getString("MaxAccelerationYNeg", "0"));

        // updateReading converts incoming readings with this unit.
        accelUnit = prefs.getString(getString(R.string.settings_accel_unit_key), "m/s²");
        unitLabel.setText(accelUnit);

        maxAccelXValue = Float.parseFloat(prefs.getString("MaxAccelerationX", "0").replace(",", "."));
        maxAccelXNegValue = Float.parseFloat(prefs.getString("MaxAccelerationXNeg", "0").replace(",", "."));
        maxAccelYValue = Float.parseFloat(prefs.getString("MaxAccelerationY", "0").replace(",", "."));
        maxAccelYNegValue = Float.parseFloat(prefs.getString("MaxAccelerationYNeg", "0").replace(",", "."));

        setTextSizeSp(speedKmhA, textSize);
        setTextSizeSp(speedKmhD, textSize);
        setTextSizeSp(speedKmhC, textSize);
        setTextSizeSp(speedKmhB, textSize);
        setTextSizeSp(tyrePressureA, textSize);
        setTextSizeSp(tyrePressureB, textSize);
        setTextSizeSp(tyrePressureC, textSize);
        setTextSizeSp(tyrePressureD, textSize);
        setTextSizeSp(accelY, textSize);
        setTextSizeSp(maxAccelY, textSize);
        setTextSizeSp(accelX, textSize);
        setTextSizeSp(accelYNeg, textSize);
        setTextSizeSp(maxAccelX, textSize);
        setTextSizeSp(maxAccelYNeg, textSize);
        setTextSizeSp(accelXNeg, textSize);
        setTextSizeSp(maxAccelXNeg, textSize);
        setTextSizeSp(unitLabel, textSize);
        setTextSizeSp(angleText, textSize);
        setTextSizeSp(angleTextNeg, textSize);


        // The clock position preference goes through dpToPx of app.dashboard.DashboardFragment and
        // becomes the clock's bottom margin.
        int margin = (int) app.dashboard.DashboardFragment.dpToPx(Integer.parseInt(prefs.getString(getString(R.string.settings_clockPos_key), "0")));
        if (clock != null) {
            try {
                // The cast needs the clock's parent to be a RelativeLayout; a failure is caught
                // and logged, leaving the clock where the layout placed it.
                RelativeLayout.LayoutParams relParams = ((RelativeLayout.LayoutParams) clock.getLayoutParams());
                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relParams.bottomMargin = margin;
                marginParams.leftMargin = relParams.leftMargin;
                clock.setLayoutParams(relParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
