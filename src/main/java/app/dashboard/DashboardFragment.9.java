package app.dashboard;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import app.sysalia.DisplayConfig;
import strings.StringDecoder;
import java.util.ArrayList;
import java.util.Objects;

public class DashboardFragment extends Fragment implements View.OnClickListener {
    final String keyPrimary = StringDecoder.decode(-181389512576083L);
    final String keyTertiary = StringDecoder.decode(-181101749767251L);
    final String keyV = StringDecoder.decode(-181037325257811L);
    /**
     * Static fields are shared by every instance and keep their values while the process lives.
     */
    public static boolean alertActive = false;
    public static String dashValue = StringDecoder.decode(-201507139390547L);
    public static String modeSetting = StringDecoder.decode(-201545794096211L);
    public static String unitLabel = StringDecoder.decode(-201704707886163L);
    public static String defaultText = StringDecoder.decode(-201717592788051L);
    public static String offLabel = StringDecoder.decode(-201713297820755L);
    public static String tempUnitSetting = StringDecoder.decode(-201756247493715L);
    public static String temperatureUnit = StringDecoder.decode(-201627398474835L);
    public static String dashText = StringDecoder.decode(-201640283376723L);
    public static String distanceSetting = StringDecoder.decode(-201670348147795L);
    public static String distanceLabel = StringDecoder.decode(-201661758213203L);
    /**
     * Used both as the full-tank level and as the divisor for the fuel bar percentage.
     */
    public static int fuelTankSize = 65;
    public static boolean displayEnabled = true;
    public static boolean dataReady = false;
    static boolean timerRunning = false;
    static boolean darkFlag = false;
    public static boolean debugToggle = false;
    boolean isBusy = false;
    boolean avgReset = false;
    ArrayList extraKeys = new ArrayList<>();
    int counter = 0;
    boolean hasFuelReading = false;
    boolean hasConsumptionReading = false;
    String lastSeen = StringDecoder.decode(-184112521841747L);
    boolean flagD = false;
    boolean backgroundSet = false;
    boolean animated = true;
    private float lastValue2 = 0f;

    SharedPreferences prefs;
    ImageView iconView;
    TextView headerView;
    TextView headerText;
    ProgressBar barOne;
    ProgressBar boostBar;
    ProgressBar avgBar;
    ProgressBar alertBar;
    TextView clockText;

    ProgressBar auxProgressBar;
    TextView fuelView;

    TextView fuelLabel;
    TextView labelQ;
    TextView label2;
    TextView label3;
    TextView labelU;
    TextView labelQ0;
    TextView averageValue;
    TextView avgValueText;
    TextView boostText;

    TextView clockHoursValue;
    TextView averageText;
    TextView avgText;
    TextView avgUnitText;
    TextView airView;
    TextView coolantLabelUnit;
    TextView coolantLabelValue;
    TextView headlineText;
    TextView alertText;
    int barDrawable = 0;

    /**
     * Maps the stored setting strings to display labels, sets the headline and alert texts, then
     * attaches the tap and long-press handlers. Calling it again replaces the earlier listeners,
     * because each setter keeps only one listener.
     */
    void loadSettings() {
        // Objects.equals tolerates null, so a null modeSetting selects index 0.
        if (Objects.equals(modeSetting, StringDecoder.decode(-204410537282643L))) {
            dashValue = getResources().getStringArray(R.array.boost_values)[1];
        } else {
            dashValue = getResources().getStringArray(R.array.boost_values)[0];
        }

        // Three-way choice: anything matching neither string, including null, selects index 2.
        if (Objects.equals(tempUnitSetting, StringDecoder.decode(-204427717151827L))) {
            offLabel = getResources().getStringArray(R.array.temp_values)[1];
        } else if (Objects.equals(tempUnitSetting, StringDecoder.decode(-204032580160595L))) {
            offLabel = getResources().getStringArray(R.array.temp_values)[0];
        } else {
            offLabel = getResources().getStringArray(R.array.temp_values)[2];
        }
        if (Objects.equals(defaultText, StringDecoder.decode(-204075529833555L))) {
            unitLabel = defaultText;
        } else {
            unitLabel = getResources().getStringArray(R.array.temp_units)[1];
            if (Objects.equals(unitLabel, StringDecoder.decode(-204092709702739L))) {
                unitLabel = StringDecoder.decode(-203968155651155L);
            }
        }
        if (Objects.equals(temperatureUnit, StringDecoder.decode(-203963860683859L))) {
            dashText = getResources().getStringArray(R.array.dash_values)[1];
        } else {
            dashText = getResources().getStringArray(R.array.dash_values)[0];
        }

        // equalsIgnoreCase needs distanceSetting to be non-null, unlike the Objects.equals checks
        // above. Any value other than the miles text falls back to kilometres.
        if (distanceSetting.equalsIgnoreCase(getResources().getString(R.string.miles))) {
            distanceLabel = getResources().getString(R.string.miles);
        } else {
            distanceLabel = getResources().getString(R.string.kilometres);
        }
        // The headline set here is a default. The fuel alert and then the consumption alert below
        // overwrite it, so when both flags are stored the consumption text is the one shown.
        if (DisplayConfig.enabled) {
            showTextOnUi(headlineText, getString(R.string.status_ready));
        } else {
            showTextOnUi(headlineText, getString(R.string.status_stopped));
        }

        hasFuelReading = prefs.getBoolean(StringDecoder.decode(-203976745585747L), false);
        hasConsumptionReading = prefs.getBoolean(StringDecoder.decode(-204191493950547L), false);
        if (hasFuelReading) {
            alertActive = true;
            showTextOnUi(alertText, getString(R.string.fuel_low_alert));
            showTextOnUi(headlineText, StringDecoder.decode(-204097004670035L));
            setProgressOnUi(alertBar, 0);
        }
        if (hasConsumptionReading) {
            alertActive = true;
            showTextOnUi(alertText, getString(R.string.motor_detected));
            if (prefs.getBoolean(getString(R.string.reset_trigger), true)) {
                showTextOnUi(headlineText, getString(R.string.car_ignition));
            } else {
                showTextOnUi(headlineText, getString(R.string.car_removed));
            }

            setProgressOnUi(alertBar, 0);
        }
        int modelType = IbusCommandHandler.modelType;
        // Model types 0, 2, 4 and 5 use the fuller layout in the else branch. Every other type
        // gets only the shared labels and the simpler two-mode value toggle.
        if (modelType != 0 && modelType != 2 && modelType != 4 && modelType != 5) {
            showTextOnUi(clockHoursValue, dashText);
            showTextOnUi(averageText, dashText);
            showTextOnUi(airView, dashValue);
            showTextOnUi(avgUnitText, dashText);
            showTextOnUi(fuelLabel, distanceLabel);
            showTextOnUi(coolantLabelUnit, unitLabel);
            if (timerRunning) {
                showTextOnUi(labelQ0, getString(R.string.mah));
            } else {
                showTextOnUi(labelQ0, getString(R.string.amp));
            }
            // In this layout a tap keeps the current mode. It shows currentValue while
            // timerRunning is false and accumulatedValue otherwise.
            labelQ0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!timerRunning) {

                        showTextOnUi(labelQ0, getString(R.string.amp));
                        timerRunning = false;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));

                    } else {

                        labelQ0.setText(getString(R.string.mah));
                        timerRunning = true;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    }
                }
            });

            // The tap refreshes only the current value. In accumulated mode the text is left
            // alone.
            coolantLabelValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!timerRunning) {
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));
                    }
                }
            });
        } else {
            showTextOnUi(labelQ, unitLabel);
            showTextOnUi(clockHoursValue, dashText);

            if (prefs.getBoolean(StringDecoder.decode(-204101299637331L), false)) {
                dataReady = true;
                showTextOnUi(label2, StringDecoder.decode(-204161429179475L));
                showTextOnUi(labelU, StringDecoder.decode(-202683960429651L));
            } else {
                dataReady = false;
                showTextOnUi(labelU, offLabel);
            }
            if (prefs.getBoolean(StringDecoder.decode(-202688255396947L), false)) {
                showTextOnUi(label3, StringDecoder.decode(-202610945985619L));
                showTextOnUi(averageValue, StringDecoder.decode(-202645305723987L));
            } else {
                showTextOnUi(averageValue, offLabel);
            }
            showTextOnUi(averageText, dashText);
            showTextOnUi(boostText, dashValue);
            showTextOnUi(airView, dashValue);
            showTextOnUi(avgUnitText, dashText);
            showTextOnUi(fuelLabel, distanceLabel);
            // Restores the value mode so the display reopens as it was left. The tap handler below
            // cycles through three modes: accumulated (timerRunning), computed (darkFlag), and
            // current (neither).
            timerRunning = prefs.getBoolean(lastSeen, false);
            darkFlag = prefs.getBoolean(StringDecoder.decode(-202804219513939L), false);
            if (timerRunning) {
                showTextOnUi(labelQ0, getString(R.string.mah));
                showTextOnUi(coolantLabelUnit, unitLabel);
            } else {
                if (darkFlag) {
                    showTextOnUi(labelQ0, StringDecoder.decode(-202855759121491L));
                    showTextOnUi(coolantLabelUnit, StringDecoder.decode(-202744089971795L));
                } else {
                    showTextOnUi(labelQ0, getString(R.string.amp));
                    showTextOnUi(coolantLabelUnit, unitLabel);
                }
            }
            labelQ0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cycle order is accumulated, then computed, then current, then back to
                    // accumulated. A stored state with both flags true falls into the last branch
                    // and becomes accumulated.
                    if (timerRunning && !darkFlag) {
                        timerRunning = false;
                        darkFlag = true;
                        showTextOnUi(coolantLabelUnit, StringDecoder.decode(-233749458881619L));
                        try {
                            // The flags and unit label are switched before parsing. If parsing
                            // fails, the new mode stays active and the previous value remains on
                            // screen.
                            int max = Integer.parseInt((IbusCommandHandler.currentValue));
                            float myAmps;
                            if (prefs.getBoolean(StringDecoder.decode(-233779523652691L), true)) {
                                showTextOnUi(labelQ0, StringDecoder.decode(-233693624306771L));
                                // The stored text goes through a replace before Float.parseFloat,
                                // which accepts only its own number format. Text it still rejects
                                // throws NumberFormatException, which is caught below.
                                myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-233882602867795L), StringDecoder.decode(-233831063260243L)).replace(StringDecoder.decode(-233848243129427L), StringDecoder.decode(-233839653194835L)));

                            } else {
                                showTextOnUi(labelQ0, StringDecoder.decode(-236751641021523L));
                                myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-236803180629075L), StringDecoder.decode(-236889079974995L)).replace(StringDecoder.decode(-236906259844179L), StringDecoder.decode(-236897669909587L)));

                            }
                            Log.e(StringDecoder.decode(-236923439713363L), String.valueOf(prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-236837540367443L))));
                            float battery;
                            String battType = prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-236828950432851L));
                            // The factor applied to the reading depends on the battery type
                            if (battType.equals(StringDecoder.decode(-236854720236627L))) {
                                // Worked example: myAmps 2.0 and max 500 give 2.0 * (500 * 0.0233)
                                // = 23.3, shown as 23 after the int cast. The 0.0265 factor gives
                                // 26.5 (shown 26), and 0.0179 gives 17.9 (shown 17). Unknown types
                                // use the first factor.
                                battery = (float) (myAmps * (max * 0.0233));
                            } else if (battType.equals(StringDecoder.decode(-236846130302035L))) {
                                battery = (float) (myAmps * (max * 0.0265));
                            } else if (battType.equals(StringDecoder.decode(-236863310171219L))) {
                                battery = (float) (myAmps * (max * 0.0179));
                            } else {
                                battery = (float) (myAmps * (max * 0.0233));
                            }
                            showTextOnUi(coolantLabelValue, formatNumber(String.valueOf((int) battery)));
                        } catch (NumberFormatException e) {
                            Log.e(StringDecoder.decode(-236489648016467L), e.getMessage());
                        }

                    } else if (!timerRunning && darkFlag) {
                        showTextOnUi(labelQ0, getString(R.string.amp));
                        timerRunning = false;
                        darkFlag = false;
                        showTextOnUi(coolantLabelUnit, defaultText);
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));

                    } else {
                        showTextOnUi(labelQ0, getString(R.string.mah));
                        timerRunning = true;
                        darkFlag = false;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    }
                    // Same key as the read of lastSeen above, so the next loadSettings call
                    // reopens in the mode selected here.
                    prefs.edit().putBoolean(lastSeen, timerRunning).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-236399453703251L), darkFlag).apply();


                }
            });
            // Tapping the value refreshes it in current or computed mode. In accumulated mode the
            // tap does nothing, so that figure is only reset by a long press.
            coolantLabelValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every exception is caught here. A non-numeric currentValue or stored
                    // multiplier therefore leaves the displayed text unchanged.
                    try {
                        if (!timerRunning) {
                            if (darkFlag) {

                                int max = Integer.parseInt(IbusCommandHandler.currentValue);
                                float myAmps;
                                // The stored boolean decides both the labelQ0 text and which
                                // stored multiplier is parsed. Each branch also writes a boolean
                                // preference.
                                if (!prefs.getBoolean(StringDecoder.decode(-236450993310803L), true)) {
                                    showTextOnUi(labelQ0, StringDecoder.decode(-236639971871827L));
                                    myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-236554072525907L), StringDecoder.decode(-237327166639187L)).replace(StringDecoder.decode(-237344346508371L), StringDecoder.decode(-237232677358675L)));
                                    prefs.edit().putBoolean(StringDecoder.decode(-237224087424083L), true).apply();


                                } else {
                                    showTextOnUi(labelQ0, StringDecoder.decode(-237275627031635L));
                                    myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-237464605592659L), StringDecoder.decode(-237413065985107L)).replace(StringDecoder.decode(-237017928993875L), StringDecoder.decode(-237043698797651L)));
                                    prefs.edit().putBoolean(StringDecoder.decode(-237035108863059L), false).apply();


                                }

                                Log.i(StringDecoder.decode(-236949209517139L), max + StringDecoder.decode(-237000749124691L) + myAmps);
                                float battery;
                                String battType = prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-237215497489491L));
                                if (battType.equals(StringDecoder.decode(-237206907554899L))) {
                                    battery = (float) (myAmps * (max * 0.0233));
                                } else if (battType.equals(StringDecoder.decode(-237095238405203L))) {
                                    battery = (float) (myAmps * (max * 0.0265));
                                } else if (battType.equals(StringDecoder.decode(-237112418274387L))) {
                                    battery = (float) (myAmps * (max * 0.0179));
                                } else {
                                    // Same factor table as the labelQ0 handler, so both handlers
                                    // show the same figure for the same inputs.
                                    battery = (float) (myAmps * (max * 0.0233));
                                }


                                Log.i(StringDecoder.decode(-237116713241683L), String.valueOf(battery));

                                showTextOnUi(coolantLabelUnit, StringDecoder.decode(-235665014295635L));

                                showTextOnUi(coolantLabelValue, formatNumber(String.valueOf((int) battery)));

                            } else {

                                coolantLabelValue.setText(formatNumber(String.valueOf(IbusCommandHandler.currentValue)));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        // A long press resets only the accumulated value and only in that mode. It always returns
        // true, which consumes the press so no tap follows it.
        coolantLabelValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (timerRunning == true) {
                    IbusCommandHandler.accumulatedValue = 0;
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    // Persisted through MainActivity.prefs rather than prefs.
                    MainActivity.prefs.edit().putInt(StringDecoder.decode(-235660719328339L), IbusCommandHandler.accumulatedValue).apply();
                    sendMessage(getString(R.string.mah) + StringDecoder.decode(-235596294818899L) + getString(R.string.reset));
                    return true;
                } else {
                    return true;
                }
            }
        });


        // Battery-average view at start-up, used only when the reset state is not stored. The
        // block below runs afterwards and overwrites these texts when the reset flag is set.
        if (prefs.getBoolean(StringDecoder.decode(-202756974873683L), false) && !prefs.getBoolean(StringDecoder.decode(-202396197620819L), false)) {
            this.isBusy = true;
            this.avgText.setText(getResources().getString(R.string.battery_avg));
            this.avgUnitText.setVisibility(View.GONE);
            this.avgValueText.setText(String.valueOf(IbusCommandHandler.batteryAverage));
            this.setProgressOnUi(this.avgBar, IbusCommandHandler.batteryAverage);
        }
        if (prefs.getBoolean(StringDecoder.decode(-202340363045971L), false)) {
            this.isBusy = true;
            this.avgReset = true;
            try {
                this.avgText.setText(StringDecoder.decode(-202542226508883L));
                this.avgUnitText.setVisibility(View.GONE);
                this.avgValueText.setText(StringDecoder.decode(-202537931541587L));
                this.avgUnitText.setTypeface(null, Typeface.NORMAL);
                this.avgValueText.setTypeface(null, Typeface.NORMAL);
                applyTextColor(this.avgValueText, R.color.colorRed);
                applyTextColor(this.avgUnitText, R.color.colorRed);
                this.setProgressOnUi(this.avgBar, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.avgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap toggles between battery average and consumption and always leaves the
                // reset state.
                isBusy = !isBusy;
                avgReset = false;

                try {

                    if (isBusy) {
                        avgText.setText(getResources().getString(R.string.battery_avg));
                        avgUnitText.setVisibility(View.GONE);
                        avgValueText.setText(String.valueOf(IbusCommandHandler.batteryAverage));
                        setProgressOnUi(avgBar, IbusCommandHandler.batteryAverage);

                    } else {
                        avgText.setText(getResources().getString(R.string.battery_cons));
                        avgUnitText.setVisibility(View.VISIBLE);
                        // An empty consumption value shows placeholder text and leaves the bar as
                        // it was. Non-numeric text throws in parseInt, which also skips the
                        // preference writes below.
                        if (IbusCommandHandler.consumptionValue.isEmpty()) {
                            avgValueText.setText(StringDecoder.decode(-235587704884307L));
                        } else {
                            avgValueText.setText(IbusCommandHandler.consumptionValue);
                            setProgressOnUi(avgBar, Integer.parseInt(IbusCommandHandler.consumptionValue));
                        }
                    }
                    prefs.edit().putBoolean(StringDecoder.decode(-235604884753491L), isBusy).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-235793863314515L), false).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // A long press enters the reset state and stores both flags, so it survives the next
        // loadSettings call. It returns true to consume the press.
        avgValueText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isBusy = true;
                avgReset = true;
                try {
                    avgText.setText(StringDecoder.decode(-189064619134035L));
                    avgUnitText.setVisibility(View.GONE);
                    avgValueText.setText(StringDecoder.decode(-189094683905107L));
                    avgUnitText.setTypeface(null, Typeface.NORMAL);
                    avgValueText.setTypeface(null, Typeface.NORMAL);
                    applyTextColor(avgValueText, R.color.colorRed);
                    applyTextColor(avgUnitText, R.color.colorRed);
                    setProgressOnUi(avgBar, 0);
                    prefs.edit().putBoolean(StringDecoder.decode(-189021669461075L), isBusy).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-188660892208211L), avgReset).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        avgValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // debugToggle flips only while statusText equals this exact string. Any other
                // status makes the tap a no-op.
                if (Objects.equals(IbusCommandHandler.statusText, StringDecoder.decode(-188570697894995L))) {
                    debugToggle = !debugToggle;
                }
            }
        });
        // The displayed number is taken as the current fuel level. Example: a tank size of 65 and
        // a display of 40 store 25, show 65 and fill the bar to 100. Values at or above the tank
        // size change nothing, and non-numeric text is caught.
        fuelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int value = Integer.parseInt(fuelView.getText().toString());

                    if (fuelTankSize > value) {
                        prefs.edit().putInt(StringDecoder.decode(-188600762666067L), (fuelTankSize - value)).apply();

                        showTextOnUi(fuelView, String.valueOf(fuelTankSize));
                        setProgressOnUi(auxProgressBar, 100);
                        sendMessage(getString(R.string.fuel_concumption) + StringDecoder.decode(-188806921096275L) + getString(R.string.tank_full));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fuelView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                try {
                    // Subtracts a stored amount (0 when absent) from the displayed level, then
                    // zeroes a stored amount so the next long press starts from 0.
                    int x = Integer.parseInt(fuelView.getText().toString()) - prefs.getInt(StringDecoder.decode(-188832690900051L), 0);
                    prefs.edit().putInt(StringDecoder.decode(-188763971423315L), 0).apply();
                    showTextOnUi(fuelView, String.valueOf(x));
                    // Guards the division below against a tank size of 0. The percentage uses
                    // integer division: 40 * 100 / 65 = 61.
                    if (fuelTankSize > 0) {
                        setProgressOnUi(auxProgressBar, (x * 100) / fuelTankSize);
                    }
                    sendMessage(getString(R.string.fuel_concumption) + StringDecoder.decode(-187320862411859L) + getString(R.string.reset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

}
