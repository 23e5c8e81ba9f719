/*
 * Times how long the car takes to get from a start speed to an end speed, and charts speed,
 * altitude and acceleration during the run. Speed readings (type 4) and acceleration readings
 * (type 31) arrive through handleData. GPS speed and altitude arrive as local broadcasts, which
 * are received only between onResume and onPause. Each raw speed is corrected by a calibration
 * factor interpolated between two stored points, and the corrected speed moves the run from armed
 * to measuring to stopped. Range, calibration points and finished times live in the default shared
 * preferences, which onCreateView loads before onResume builds the chart.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chart.LineChartHelper;
import app.dashboard.DashboardFragment;
import com.e39.ak.e39ibus.app.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SpeedMeasureFragment extends Fragment {

    /**
     * Rebuilt in every onResume, so it is null until the first resume; every chart call in this
     * class relies on that.
     */
    LineChartHelper graph;
    SharedPreferences prefs;
    TextView speedText, rangeView = null, lastResultView = null, timerView = null, unitView = null, gpsSpeedView, measuredSpeedView, correctedSpeedView;
    Button startButton, calibrateButton;
    /**
     * Factor applied to the last raw speed, interpolated in handleData from the two calibration
     * points.
     */
    float scaleFactor = 1;
    /**
     * Last raw speed passed to handleData, before calibration; the calibration dialog compares it
     * with referenceSpeed.
     */
    int topSpeed = 0;
    /**
     * Last GPS speed from the location broadcast, truncated to an int.
     */
    int referenceSpeed = 0;

    /**
     * Corrected-speed bounds of a run, in the unit shown by DashboardFragment.dashValue; bindViews
     * replaces both with stored or unit-dependent defaults.
     */
    int measureStart = 0;
    int measureEnd = 100;

    /**
     * A value of 0 for the minimum or 100 for the maximum counts as unset, so the first altitude
     * of a run replaces it.
     */
    int minAltitude = 0;
    int maxAltitude = 100;
    /**
     * Cleared for good by the first acceleration reading, after which altitude is no longer
     * charted and the right axis is left to acceleration.
     */
    boolean useGpsAltitude = true;


    float lastAccel = 0;
    /**
     * Right-axis limits in g; a value of exactly 0 counts as unset in handleData.
     */
    float minAccel = -0.5f;
    float maxAccel = 0.5f;

    /**
     * Wall-clock start of the run in milliseconds; every chart x value is seconds since this time.
     */
    long startTime = 0;
    /**
     * A run goes armed (waiting for the start speed), then measuring, then back to neither; at
     * most one of the two flags is true at a time.
     */
    boolean measuring = false;
    boolean armed = false;
    boolean blinking = false;
    Animation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Two calibration points, each a raw speed with the factor that GPS gave there; a factor of
     * exactly 1 counts as unset when the dialog pairs them.
     */
    float calibStartFactor = 1f;
    float calibEndFactor = 1f;
    int calibStartSpeed = measureStart;
    int calibEndSpeed = measureEnd;
    /**
     * Preference keys for the two calibration points, read in bindViews and written by the
     * calibration dialog.
     */
    String calibStartKey = "CalibrationStart";
    String calibEndKey = "CalibrationEnd";

    String calibStartSpeedKey = "CalibrationStartSpeed";
    String calibEndSpeedKey = "CalibrationEndSpeed";
    /**
     * Split times for each further 10 units above measureStart, shown as the chart description;
     * reset when a run is armed.
     */
    String lapLog = "";
    int lapCount = 1;

    /**
     * Static, so it is shared by every instance of this fragment; it is true between onResume and
     * onPause.
     */
    public static boolean isResumed = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.measure_compact, container, false);
        // prefs must be set before bindViews, which reads the stored range, last result and
        // calibration from it.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            bindViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Listens only while the fragment is resumed, as registered in onResume and removed in
     * onPause.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.e39.ak.e39ibus.app.NEW_LOCATION_DATA")) {
                // Extras are read as ints and then widened to float.
                float speed = intent.getIntExtra("SPEED", 0);
                float altitude = intent.getIntExtra("ALTITUDE", 0);
                Log.i("location", intent.getStringExtra("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA"));
                // The GPS speed is the reference that the calibration sets its factor from.
                referenceSpeed = (int) speed;
                if (gpsSpeedView != null) gpsSpeedView.setText(String.valueOf((int) speed));
                if (measuring && useGpsAltitude) {
                    // Each new extreme widens the right axis by 5 on that side and shows a toast
                    // with the new value.
                    if (minAltitude == 0 || altitude < minAltitude) {
                        minAltitude = (int) altitude;
                        graph.setRightAxisMinimum(minAltitude - 5);
                        Toast.makeText(context, "heightMin " + minAltitude, Toast.LENGTH_SHORT).show();
                    }
                    if (maxAltitude == 100 || altitude > maxAltitude) {
                        maxAltitude = (int) altitude;
                        graph.setRightAxisMaximum(maxAltitude + 5);
                        Toast.makeText(context, "heightMax " + maxAltitude, Toast.LENGTH_SHORT).show();
                    }
                    long nowTime = System.currentTimeMillis();

                    float delta = (float) (nowTime - startTime) / (float) 1000;

                    // Dataset 1 is altitude against seconds since startTime; datasets 0 and 2 are
                    // written by handleData.
                    graph.addEntry(delta, altitude, 1);
                }
            }
        }
    };

    // Feeds simulated speed and acceleration readings; the location intents it builds are not sent
    CountDownTimer testTimer = new CountDownTimer(10000, 100) {
        // Over 10 seconds with a tick every 100 ms, onTick sends raw speeds rising by about one
        // unit per tick, such as 30 when 7000 ms are left, and onFinish sends 100, each with a
        // random acceleration between 0 and 1.
        @Override
        public void onFinish() {
            handleData(100, 4);
            handleData((float) Math.random(), 31);
            Intent intent = new Intent("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA");
            intent.putExtra("SPEED", 10.0f);
            intent.putExtra("ALTITUDE", (float) (Math.random() * 10.0 + 50.0));
            intent.putExtra("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA", "test");
            measuring = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            handleData((int) (10000 - millisUntilFinished) / 100, 4);
            handleData((float) Math.random(), 31);
            Intent intent = new Intent("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA");
            intent.putExtra("SPEED", 10.0f);
            intent.putExtra("ALTITUDE", (float) (Math.random() * 10.0 + 50.0));
            intent.putExtra("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA", "test");
        }
    };


    /**
     * A field that holds no integer leaves the range as it was. The length filter in
     * showRangeDialog caps each field at three characters.
     */
    private void applyRange(EditText start, EditText end, DialogInterface dialog, int which) {
        // Both fields must parse before either is applied, so one bad field leaves both bounds
        // unchanged.
        int newStart, newEnd;
        try {
            newStart = Integer.parseInt(start.getText().toString());
            newEnd = Integer.parseInt(end.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        measureStart = newStart;
        measureEnd = newEnd;
        prefs.edit().putInt("measureStart", measureStart).apply();
        prefs.edit().putInt("measureEnd", measureEnd).apply();
        rangeView.setText(measureStart + " - " + measureEnd);
        // Blanked because the shown last result belonged to the old range.
        lastResultView.setText("---");
        dialog.dismiss();
        // The left axis shows corrected speed, so its limits follow the new range.
        graph.setLeftAxisMinimum(measureStart);
        graph.setLeftAxisMaximum(measureEnd);
    }

    private void onStartClicked(View button) {
        // The first press arms the run and clears the chart. The run itself starts from handleData
        // when the start speed is reached. A press while armed or during a run stops it.
        if (!armed && !measuring) {
            // clearDataSets uses the chart built in onResume.
            graph.clearDataSets();
            armed = true;
            timerView.setVisibility(View.VISIBLE);
            timerView.setText(R.string.zero);
            startBlink();
            lapCount=1;
            lapLog="";
            startButton.setText(getString(android.R.string.cancel));
        } else {
            stopMeasuring();
        }

    }


    /**
     * The dialog's views become the live targets that handleData and the location receiver write
     * into.
     */
    private void onCalibrateClicked(View button) {

        showCalibrationDialog();

    }

    /**
     * Type 4 carries an Integer raw speed and type 31 a Float acceleration in m/s², and other
     * types are ignored. A wrong boxed type throws a ClassCastException, which the try block
     * catches only for type 31.
     */
    public void handleData(Object data, int type) {
        if (type == 4) {
            int tempTopSpeed = (int) data;

            // Below the first calibration speed the start factor is used and above the second the
            // end factor, with linear interpolation in between. Example: start point 20 at 1.1,
            // end point 100 at 1.0, raw speed 60 gives 1.1 + (40/80)(-0.1) = 1.05 and a corrected
            // speed of 63.
            if (tempTopSpeed < calibStartSpeed) {
                scaleFactor = calibStartFactor;
            } else {
                if (tempTopSpeed > calibEndSpeed) {
                    scaleFactor = calibEndFactor;
                } else {
                    scaleFactor = calibStartFactor + (((float) tempTopSpeed - (float) calibStartSpeed) / (calibEndSpeed - calibStartSpeed)) * (calibEndFactor - calibStartFactor);

                }
            }
            // Truncated, so 62.9 becomes 62.
            int correctedSpeed = (int) (tempTopSpeed * scaleFactor);

            String value = "";
            try {

                // The unit string is appended for display only; every comparison below uses the
                // int correctedSpeed.
                value = correctedSpeed + " " + DashboardFragment.dashValue;
                topSpeed = tempTopSpeed;
                speedText.setText(value);
                Log.i("SpeedMeasure", "Speed " + value);
                if (measuredSpeedView != null)
                    measuredSpeedView.setText(String.valueOf(tempTopSpeed));
                if (correctedSpeedView != null)
                    correctedSpeedView.setText(String.valueOf((correctedSpeed)));
                // With a start speed of 0 the run waits for the car to move, since a standing car
                // already meets "at least 0" and would start the clock at once.
                if (armed) {
                    if (correctedSpeed >= measureStart) {
                        if (measureStart == 0) {
                            if (correctedSpeed > 0) {
                                startMeasuring();
                            }
                        } else {
                            startMeasuring();
                        }
                    }
                }
                // The same reading that starts a run is also the first chart point, at close to 0
                // s.
                if (measuring) {

                    long nowTime = System.currentTimeMillis();

                    float delta = (float) (nowTime - startTime) / (float) 1000;
                    timerView.setText(String.format(Locale.getDefault(), "%.1f s", delta));
                    graph.addEntry(delta, correctedSpeed, 0);

                    // Reaching the end speed saves the elapsed time as a finished result and
                    // returns to the idle state. The split check below still runs for this same
                    // reading.
                    if (correctedSpeed >= measureEnd) {
                        measuring = false;
                        startTime = 0;
                        saveLap(String.format(Locale.getDefault(), "%.1f s", delta));
                        stopMeasuring();
                    }
                    // Uses the raw topSpeed, not the corrected one, and adds at most one split per
                    // reading. Example: with measureStart 0, the first reading of 10 or more logs
                    // "0 - 10" with its time and moves on to 20.
                    if (topSpeed >= measureStart + lapCount * 10) {

                        lapLog += measureStart + " - " + (measureStart + lapCount * 10) + String.format(Locale.getDefault(), " %.1f s", delta) + " s";
                        graph.setDescription(lapLog);
                        lapCount++;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (type == 31) {
            try {


                float tempLastAccel = (float) data;
                // Acceleration and altitude share the right axis, so acceleration takes it over
                // from here on.
                useGpsAltitude = false;
                lastAccel = tempLastAccel;
                // Converts m/s² to g: 4.9 m/s² gives about 0.5 g.
                float accelG = tempLastAccel / 9.81f;

                if (measuring) {
                    // Each new extreme resets that side of the right axis with a 0.2 g margin.
                    if (minAccel == 0 || accelG < minAccel) {
                        minAccel = accelG;
                        graph.setRightAxisMinimum(minAccel - 0.2f);
                    }
                    if (maxAccel == 0 || accelG > maxAccel) {
                        maxAccel = accelG;
                        graph.setRightAxisMaximum(maxAccel + 0.2f);
                    }
                    long nowTime = System.currentTimeMillis();

                    float delta = (float) (nowTime - startTime) / (float) 1000;

                    graph.addEntry(delta, accelG, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Writes the result as "start;end;unit;time" into lastMeasure and into the first empty
     * numbered timeMeasure slot, counting up from 1.
     */
    public void saveLap(String time) {
        Log.i("save time", "time" + time);
        prefs.edit().putString("lastMeasure", measureStart + ";" + measureEnd + ";" + DashboardFragment.dashValue + ";" + time).apply();

        int counter = 0;

        // The scan stops at the first empty slot, so after the list is cleared numbering starts
        // again at 1 and earlier slots are overwritten.
        do {
            counter++;

        } while (!prefs.getString("timeMeasure" + counter, "").equals(""));
        prefs.edit().putString("timeMeasure" + counter, measureStart + ";" + measureEnd + ";" + DashboardFragment.dashValue + ";" + time).apply();
        Log.i("save time", "timeMeasure" + counter);
    }

    /**
     * Blinks the timer while a run is armed; startMeasuring and stopMeasuring end it with
     * clearAnimation.
     */
    void startBlink() {
        blinkAnimation.setDuration(500); // duration - half a second
        blinking = true;
        // do not alter animation rate
        blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.RESTART); // Restart animation from the beginning at the end
        timerView.startAnimation(blinkAnimation);

    }

    /**
     * Requires prefs to be set, and runs once per created view, so later preference changes appear
     * only through the dialogs.
     */
    public void bindViews(View view) {
        speedText = view.findViewById(R.id.speed_text);

        startButton = view.findViewById(R.id.straight_button_start);
        calibrateButton = view.findViewById(R.id.straight_button_calibrate);
        startButton.setOnClickListener(button -> onStartClicked(button));
        calibrateButton.setOnClickListener(button -> onCalibrateClicked(button));

        ImageView setRangeButton = view.findViewById(R.id.button_range);
        setRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRangeDialog();
            }
        });

        rangeView = view.findViewById(R.id.text_range);
        lastResultView = view.findViewById(R.id.time_text);
        timerView = view.findViewById(R.id.timer_text);
        unitView = view.findViewById(R.id.range_unit);

        // The default "---" splits into a single part, so with no saved result the shown text
        // stays "---"; otherwise the fourth field, the time, is shown.
        String lastTime = prefs.getString("lastMeasure", "---");
        List<String> lastTimeArray = Arrays.asList(lastTime.split(";"));
        if (lastTimeArray.size() < 4) {
            lastResultView.setText("---");
        } else {
            lastResultView.setText(lastTimeArray.get(3));
        }

        // Without a stored end speed the default is 60 for mph and 100 otherwise.
        measureStart = prefs.getInt("measureStart", 0);
        if (DashboardFragment.modeSetting.equals("mph")) {
            measureEnd = prefs.getInt("measureEnd", 60);
        } else {
            measureEnd = prefs.getInt("measureEnd", 100);
        }

        calibStartFactor = prefs.getFloat(calibStartKey, 1f);
        calibEndFactor = prefs.getFloat(calibEndKey, 1f);
        // Calibration speeds default to the range bounds just loaded, so they must be read after
        // measureStart and measureEnd.
        calibStartSpeed = prefs.getInt(calibStartSpeedKey, measureStart);
        calibEndSpeed = prefs.getInt(calibEndSpeedKey, measureEnd);
        rangeView.setText(measureStart + " - " + measureEnd);
        unitView.setText(DashboardFragment.dashValue);
    }


    /**
     * Called from handleData once the armed run sees its start speed.
     */
    void startMeasuring() {
        armed = false;
        timerView.clearAnimation();
        blinking = false;

        // The clock starts with the first qualifying reading, not with the button press.
        startTime = System.currentTimeMillis();
        measuring = true;
    }

    /**
     * Called by the cancel press, and by handleData when the end speed is reached.
     */
    void stopMeasuring() {
        armed = false;
        timerView.clearAnimation();
        blinking = false;
        startTime = 0;
        measuring = false;
        startButton.setText("Start");
    }


    @Override
    public void onResume() {
        super.onResume();
        SpeedMeasureFragment.isResumed = true;
        Log.i("SpeedMeasure", "resumed");

        // A new chart is built on every resume, so points from before a pause are not kept; the
        // axes start from the current range and acceleration limits.
        graph = new LineChartHelper(getView(), getActivity());
        graph.setupChart();
        graph.setLeftAxisMinimum(measureStart);
        graph.setLeftAxisMaximum(measureEnd);
        graph.setRightAxisMinimum(minAccel);
        graph.setRightAxisMaximum(maxAccel);
        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, new IntentFilter("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA"));

    }


    @Override
    public void onPause() {
        super.onPause();
        SpeedMeasureFragment.isResumed = false;
        Log.i("SpeedMeasure", "paused");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);

    }

    /**
     * OK turns the current raw speed and GPS speed into one calibration point, Reset sets both
     * points back to factor 1 at the range bounds, and Cancel changes nothing.
     */
    void showCalibrationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.calibration));

        View v = getLayoutInflater().inflate(R.layout.dashboard_view_calibration, null);

        // Kept as fields so that live speed updates fill the open dialog; before the first dialog
        // they are null and their writers skip them.
        correctedSpeedView = v.findViewById(R.id.calibrated_speed);
        gpsSpeedView = v.findViewById(R.id.gps_speed);
        measuredSpeedView = v.findViewById(R.id.measured_speed);
        TextView calibrationUnit = v.findViewById(R.id.calibrated_speed_unit);
        TextView gpsUnit = v.findViewById(R.id.gps_speed_unit);
        TextView measureUnit = v.findViewById(R.id.measured_speed_unit);

        calibrationUnit.setText(DashboardFragment.dashValue);
        gpsUnit.setText(DashboardFragment.dashValue);
        measureUnit.setText(DashboardFragment.dashValue);


        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The midpoint uses integer division, so range 0 to 100 splits at 50 and range 0
                // to 25 at 12. Because the two tests are complementary, exactly one branch runs
                // per press.
                if (topSpeed < (measureStart + (measureEnd - measureStart) / 2)) {


                    // Example: GPS at 42 and raw at 40 give a factor of 1.05 for the start point
                    // at speed 40. A raw speed of 0 leads to a division by zero in float.
                    calibStartFactor = referenceSpeed / (float) topSpeed;
                    calibStartSpeed = topSpeed;
                    prefs.edit().putFloat(calibStartKey, calibStartFactor).putInt(calibStartSpeedKey, calibStartSpeed).apply();
                    // While the other point is still at factor 1, it copies this factor at the
                    // range end, so the correction stays flat until both points are measured.
                    if (calibEndFactor == 1) {
                        calibEndFactor = calibStartFactor;
                        calibEndSpeed = measureEnd;
                        prefs.edit().putFloat(calibEndKey, calibEndFactor).putInt(calibEndSpeedKey, calibEndSpeed).apply();

                    }
                }
                if (topSpeed >= (measureStart + (measureEnd - measureStart) / 2)) {

                    calibEndFactor = referenceSpeed / (float) topSpeed;
                    calibEndSpeed = topSpeed;
                    prefs.edit().putFloat(calibEndKey, calibEndFactor).putInt(calibEndSpeedKey, calibEndSpeed).apply();
                    // Same pairing for the start point, placed at measureStart.
                    if (calibStartFactor == 1) {
                        calibStartFactor = calibEndFactor;
                        calibStartSpeed = measureStart;
                        prefs.edit().putFloat(calibStartKey, calibStartFactor).putInt(calibStartSpeedKey, calibStartSpeed).apply();

                    }


                }
            }
        });

        // Add the buttons
        builder.setNeutralButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
            // Restores the state of a fresh install, with both points at factor 1 on the range
            // bounds.
            public void onClick(DialogInterface dialog, int id) {
                calibStartFactor = 1;
                calibStartSpeed = measureStart;
                calibEndFactor = 1;
                calibEndSpeed = measureEnd;
                prefs.edit().putFloat(calibStartKey, calibStartFactor).putInt(calibStartSpeedKey, calibStartSpeed).putFloat(calibEndKey, calibEndFactor).putInt(calibEndSpeedKey, calibEndSpeed).apply();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel

                dialog.dismiss();
            }
        });


        builder.setView(v);
        builder.setMessage(getString(R.string.calibration));
        builder.show();
    }


    /**
     * Shows the range editor above the list of saved results; tapping the list erases every saved
     * result.
     */
    public void showRangeDialog() {
        Context context = getContext();
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(context.getString(R.string.set) + " " + context.getString(R.string.range));

        LinearLayout linLay = new LinearLayout(context);
        LinearLayout rangeLay = new LinearLayout(context);
        final EditText minText = new EditText(context);
        final EditText maxText = new EditText(context);
        TextView dashText = new TextView(context);
        TextView unitText = new TextView(context);
        dashText.setText(" - ");
        unitText.setText(DashboardFragment.dashValue);
        minText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        minText.setRawInputType(Configuration.KEYBOARD_12KEY);

        maxText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        maxText.setRawInputType(Configuration.KEYBOARD_12KEY);

        minText.setMaxLines(1);
        maxText.setMaxLines(1);

        // Each bound is limited to three characters, so the largest accepted value is 999.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(3);
        minText.setFilters(filterArray);
        maxText.setFilters(filterArray);
        minText.setText(String.valueOf(measureStart));
        maxText.setText(String.valueOf(measureEnd));
        rangeLay.setOrientation(LinearLayout.HORIZONTAL);
        rangeLay.addView(minText);
        rangeLay.addView(dashText);
        rangeLay.addView(maxText);
        rangeLay.addView(unitText);
        rangeLay.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView secondsAllText;
        linLay.setGravity(Gravity.CENTER_HORIZONTAL);
        ScrollView timeScroll = new ScrollView(context);
        secondsAllText = new TextView(context);
        int counter = 1;
        String allTimes = "";
        // Reads the numbered slots from 1 up to the first empty one and puts each on top, so the
        // newest result is listed first.
        while (!prefs.getString("timeMeasure" + counter, "").equals("")) {
            String thisTime = prefs.getString("timeMeasure" + counter, "");

            List<String> thisTimeArray = Arrays.asList(thisTime.split(";"));
            Log.e("read time", "timeMeasure" + counter + "  " + thisTimeArray);

            // Only records that split into exactly four parts are shown; blanked slots never reach
            // this point.
            if (thisTimeArray.size() == 4) {
                allTimes = thisTimeArray.get(0) + " - " + thisTimeArray.get(1) + " " + thisTimeArray.get(2) + " " + thisTimeArray.get(3) + "\n" + allTimes;
            }
            counter++;
        }
        secondsAllText.setText(allTimes);
        secondsAllText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Blanks the slots rather than removing them, so the scan here and in saveLap stops at
        // slot 1 afterwards.
        secondsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondsAllText.setText("");

                int counter = 1;

                while (!prefs.getString("timeMeasure" + counter, "").equals("")) {
                    prefs.edit().putString("timeMeasure" + counter, "").apply();
                    counter++;
                }
                // Clears the last result too; bindViews then finds fewer than four parts and shows
                // "---".
                prefs.edit().putString("lastMeasure", "").apply();
            }
        });


        linLay.setOrientation(LinearLayout.VERTICAL);
        linLay.addView(rangeLay);
        linLay.addView(secondsAllText);


        ad.setView(linLay);


        // applyRange parses both fields only when OK is pressed.
        ad.setPositiveButton(context.getString(android.R.string.ok),
                (dialog, arg1) -> applyRange(minText, maxText, dialog, arg1));

        ad.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });


        ad.show();
    }


}
