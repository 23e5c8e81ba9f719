package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import toast.CustomToast;
import strings.StringDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    // State
    public static int dimLevel = 0;
    /**
     * temperatureUnit is static and shared, and it selects the gauge scale in applyTheme.
     */
    public static String temperatureUnit = StringDecoder.decode(-201627398474835L);
    static boolean stopSearchingFlag = false;
    TextView coolantLabelValue;
    TextView oilTempText;
    TextView clockSecondsValue;
    TextView ambientText;
    TextView clockHoursValue;
    TextView statusText;
    TextView voltageText;
    TextView voltageLabel;
    TextView distanceView;
    TextView fuelValueText;
    CustomToast customToast;
    TextView airValueText;
    TextView alertText;
    TextView headlineText;
    TextView messageText;
    SharedPreferences prefs;
    TextView textRange;
    Context appContext;
    TextView avgUnitText;
    TextView baroText;
    TextView speedText;
    TextView speedLabel;
    TextView speedUnitText;
    TextClock clockView;
    ProgressBar fuelBar;
    ProgressBar pressureBar;
    TextView headerText;
    ProgressBar boostBar;
    TextView fuelView;
    ProgressBar avgBar;
    TextView coolantValue;
    ProgressBar tempGauge;
    TextView clockLabel;
    ProgressBar alertBar;
    TextView rpmText;
    ProgressBar auxProgressBar;
    TextView fuelText;
    ProgressBar auxProgressBar2;
    TextView airView;
    TextView ambientLabelText;
    TextView distanceText;
    Button menuButton;
    TextView avgLabel;
    Button modeButton;
    TextView avgText;
    TextView avgValueText;
    Button resetButton;
    TextView oilPressureText;
    Button infoButton;
    TextView clockLabel2;
    TextView consumptionText;
    ImageView logoView;
    TextView consumptionLabel;
    TextView consumptionUnitText;
    TextView rangeLabel;
    TextView rangeUnitText;
    TextView titleText;
    TextView ampsText;
    TextView averageValue;
    TextView coolantLabelUnit;
    final String keyPrimary = StringDecoder.decode(-180964310813779L),
                 keySecondary = StringDecoder.decode(-180899886304339L),
                 keyTertiary  = StringDecoder.decode(-181101749767251L);
    boolean isActive = false;
    boolean hasConsumptionReading = false;
    String lastSeen = StringDecoder.decode(-184112521841747L);
    boolean backgroundSet = false;
    boolean animated = true;
    String themeName = StringDecoder.decode(-183704499948627L);
    int accentColor = 0;
    int colorOff = 0;
    int barDrawable = 0;


    /**
     * This reads the theme preference and picks drawables and colours for every view. The choices
     * are kept in accentColor and colorOff for later use.
     */
    void applyTheme() {
        String themeValue = prefs.getString(getString(R.string.key_theme), StringDecoder.decode(-183356607597651L));
        themeName = themeValue;
        // These are the defaults. The first branch and the final else keep the default button,
        // fuel and background values, and only set barDrawable and the text colour.
        int fuelDrawable = 2131231278,
                buttonDrawable        = 2131231240,
                background    = 2131099727,
                fuelTextColor;

        // Set styles
        if (themeValue.equals(StringDecoder.decode(-183360902564947L))) {
            barDrawable     = 2131099714;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183382377401427L))) {
            barDrawable     = 2131099714;
            buttonDrawable        = 2131231243;
            fuelDrawable = 2131231281;
            fuelTextColor     = 2131099695;
            background    = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183562766027859L))) {
            barDrawable     = 2131100473;
            buttonDrawable        = 2131231251;
            fuelDrawable = 2131231284;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183571355962451L))) {
            barDrawable     = 2131100453;
            buttonDrawable        = 2131231244;
            fuelDrawable = 2131231283;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183588535831635L))) {
            barDrawable     = 2131099696;
            buttonDrawable        = 2131231231;
            fuelTextColor     = 2131100473;
            fuelDrawable = 2131231279;
        } else if (themeValue.equals(StringDecoder.decode(-183489751583827L))) {
            barDrawable     = 2131099777;
            buttonDrawable        = 2131231242;
            fuelTextColor     = 2131100473;
            fuelDrawable = 2131231280;
        } else if (themeValue.equals(StringDecoder.decode(-183498341518419L))) {
            barDrawable     = 2131100474;
            buttonDrawable        = 2131231252;
            fuelDrawable = 2131231285;
            fuelTextColor     = 2131100473;
        } else {
            barDrawable     = 2131099714;
            fuelTextColor     = 2131100473;
        }

        // dimming
        double alpha = (double) (100 - dimLevel) / 100;
        accentColor = fuelDrawable;
        colorOff = fuelTextColor;
        // When backgroundSet is true, a fixed background replaces the theme's own background.
        setAllBackgrounds(backgroundSet ? 2131100471 : background);

        setTextColorRes(headerText, fuelTextColor);
        setTextColorRes(clockView, fuelTextColor);
        setTextColorRes(consumptionText, fuelTextColor);
        setTextColorRes(clockLabel2, fuelTextColor);
        setTextColorRes(oilPressureText, fuelTextColor);
        setTextColorRes(fuelValueText, fuelTextColor);
        setTextColorRes(distanceView, fuelTextColor);
        setTextColorRes(airValueText, fuelTextColor);
        setTextColorRes(clockSecondsValue, fuelTextColor);
        setTextColorRes(ambientText, fuelTextColor);
        setTextColorRes(clockHoursValue, fuelTextColor);
        setTextColorRes(fuelView, fuelTextColor);
        setTextColorRes(clockLabel, fuelTextColor);
        setTextColorRes(coolantValue, fuelTextColor);
        setTextColorRes(consumptionLabel, fuelTextColor);
        setTextColorRes(rangeLabel, fuelTextColor);
        setTextColorRes(consumptionUnitText, fuelTextColor);
        setTextColorRes(rangeUnitText, fuelTextColor);
        setTextColorRes(ampsText, fuelTextColor);
        setTextColorRes(averageValue, fuelTextColor);
        setTextColorRes(avgLabel, fuelTextColor);
        setTextColorRes(avgText, fuelTextColor);
        setTextColorRes(avgValueText, fuelTextColor);
        setTextColorRes(airView, fuelTextColor);
        setTextColorRes(ambientLabelText, fuelTextColor);
        setTextColorRes(distanceText, fuelTextColor);
        setTextColorRes(coolantLabelUnit, fuelTextColor);
        setTextColorRes(coolantLabelValue, fuelTextColor);
        setTextColorRes(oilTempText, fuelTextColor);
        setTextColorRes(alertText, fuelTextColor);
        setTextColorRes(headlineText, fuelTextColor);
        setTextColorRes(messageText, fuelTextColor);
        setTextColorRes(baroText, fuelTextColor);
        setTextColorRes(avgUnitText, fuelTextColor);
        setTextColorRes(textRange, fuelTextColor);
        setTextColorRes(statusText, fuelTextColor);
        setTextColorRes(voltageText, fuelTextColor);
        setTextColorRes(voltageLabel, fuelTextColor);
        setTextColorRes(rpmText, fuelTextColor);
        setTextColorRes(speedText, fuelTextColor);
        setTextColorRes(speedLabel, fuelTextColor);
        setTextColorRes(speedUnitText, fuelTextColor);
        setTextColorRes(titleText, fuelTextColor);

        // Buttons are restyled only in display modes 0, 1, 4 and 5. In mode 1 only menuButton is
        // restyled, and the other three keep their current background.
        if (IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) {
            if(IbusCommandHandler.displayMode != 1) {
                modeButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
                resetButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
                infoButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
            }
            menuButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
        }


        

        // progress bars
        if (tempGauge != null) {
            if(themeName.equals(StringDecoder.decode(-183545586158675L))) {
                fuelText.setTextColor(getResources().getColor(2131099695));
            } else {
                fuelText.setTextColor(getResources().getColor(2131100473));
            }
            tempGauge.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            alertBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            // fuelBar takes the theme drawable only when animation is off or isActive is set.
            // Otherwise it gets one of two fixed drawables chosen by theme name.
            if (!animated || isActive) {
                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            } else {
                if(themeName.equals(StringDecoder.decode(-183141859232851L))) {
                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231280));
                } else {
                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231279));
                }
            }
            avgBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            boostBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            pressureBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));

            tempGauge.setAlpha((float) alpha);
            alertBar.setAlpha((float) alpha);
            boostBar.setAlpha((float) alpha);
            pressureBar.setAlpha((float) alpha);
            boostBar.setAlpha((float) alpha);
            fuelBar.setAlpha((float) alpha);
            avgBar.setAlpha((float) alpha);
        }
        // These two bars are null-checked on their own because they may be missing even when the
        // main group exists.
        if (auxProgressBar2 != null)auxProgressBar2.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
        if (auxProgressBar != null) auxProgressBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));

        // The gauge maximum is converted with F = C * 1.8 + 32, so a tempValue of 120 becomes 248.
        // avgBar tops out at 212 in one branch and 100 in the other, and 212 °F equals 100 °C, so
        // both scales end at the same point. Objects.equals tolerates a null temperatureUnit,
        // which falls into the else branch.
        if (Objects.equals(temperatureUnit, StringDecoder.decode(-183180513938515L))) {avgBar.setMax(212);tempGauge.setMax((int) (IbusCommandHandler.tempValue * 1.8 + 32.0));} else {avgBar.setMax(100);tempGauge.setMax(IbusCommandHandler.tempValue);}

        if(fuelText != null && !IbusCommandHandler.fuelWarning || Objects.equals(themeName, StringDecoder.decode(-183176218971219L))) {
            if(themeName.equals(StringDecoder.decode(-183077434723411L))) {
                fuelText.setTextColor(getResources().getColor(2131099695));
            } else {
                fuelText.setTextColor(getResources().getColor(2131100473));
            }
            }
    }


/////////////////////// Region: UI Visibility Helpers ///////////////////////

    void applyRowVisibility(View view) {
        // In modes 2 and 3, optional groups are hidden when their feature is disabled. In mode 10,
        // the rows shown are driven by the internal-settings selection.
        if (IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 3) {
            if(!IbusCommandHandler.averageEnabled) {
                avgLabel.setVisibility(View.GONE);
                avgText.setVisibility(View.GONE);
                avgValueText.setVisibility(View.GONE);
            }
            if(!IbusCommandHandler.airEnabled ) {
                airView.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                ambientLabelText.setVisibility(View.GONE);
            }
// When currentKey matches, the layout is switched to compact and the alert and message lines are
// hidden.
if(Objects.equals(IbusCommandHandler.currentKey, StringDecoder.decode(-204676825254995L))) {
                compactLayout();
                alertText.setVisibility(View.GONE);
                headlineText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }
        } else if (IbusCommandHandler.displayMode == 10) {

            // The order of this array must match options below index for index, because options[i]
            // switches on rows[i]. Both hold 14 entries, and the loop bound of 14 is tied to that
            // count.
            TableRow[] rows = {(TableRow) view.findViewById(R.id.TableRow02), (TableRow) view.findViewById(R.id.TableRow08),
                            (TableRow) view.findViewById(R.id.TableRow09), (TableRow) view.findViewById(R.id.TableRow10),
                            (TableRow) view.findViewById(R.id.TableRow11), (TableRow) view.findViewById(R.id.TableRow12),
                            (TableRow) view.findViewById(R.id.TableRow13), (TableRow) view.findViewById(R.id.TableRow14),
                            (TableRow) view.findViewById(R.id.TableRow15), (TableRow) view.findViewById(R.id.TableRow03),
                            (TableRow) view.findViewById(R.id.TableRow04), (TableRow) view.findViewById(R.id.TableRow05),
                            (TableRow) view.findViewById(R.id.TableRow06), (TableRow) view.findViewById(R.id.TableRow07)};

// The value 8 is View.GONE, so every row starts hidden.
for(TableRow row:rows)row.setVisibility(8);
            final String[] initialSelections = {
                    getString(R.string.gps),
                    getString(R.string.data_sensors),
                    getString(R.string.system),
                    getString(R.string.settings)
            };

            Set<String> defaultSet = new HashSet<>();
            Collections.addAll(defaultSet, initialSelections);

            // This default set is used only when the preference is absent. The returned set is
            // only read, never modified.
            Set<String> selectedSet = prefs.getStringSet(getString(R.string.key_internal_settings), defaultSet);

            String[] selections = selectedSet.toArray(new String[selectedSet.size()]);
            final String[] options = {
                    getString(R.string.gps),
                    getString(R.string.sound),
                    getString(R.string.data_sensors),
                    getString(R.string.consumption),
                    getString(R.string.battery),
                    getString(R.string.system),
                    getString(R.string.settings),
                    getString(R.string.sound_test),
                    getString(R.string.accelerometer),
                    getString(R.string.temperatures),
                    getString(R.string.hud),
                    getString(R.string.check_warnings),
                    getString(R.string.files),
                    getString(R.string.stats)
            };

// Matching compares display strings from getString. A stored entry whose text no longer equals the
// current resource text shows no row. Every row was hidden above, so only the selected rows end up
// visible.
for(String set:selections)
             for(int i=0;i<14;)
                                            {
                    if (set.equals(options[i]))
                                       {rows[i].setVisibility(View.VISIBLE);}
             i++;}

        }
    }

    public void showWarnings() {
        // tireWarnings is indexed in parallel with this array, so both must stay 8 long and in the
        // same order. Preference keys are built from each id's resource entry name.
        int[] tireIds = {R.id.tireFL, R.id.tireFR, R.id.tireRL, R.id.tireRR,
                R.id.battery, R.id.washer, R.id.oil, R.id.brake};
        boolean[] tireWarnings = new boolean[8];

        int index = 0;
        for (int id : tireIds) {
            String tireName = getResources().getResourceEntryName(id);

            if (prefs.getBoolean(StringDecoder.decode(-197255121767507L) + tireName, false)) {
                String tireValue = prefs.getString(tireName + StringDecoder.decode(-197280891571283L), StringDecoder.decode(-196881459612755L));
                // The stored value must be an integer string. A value of 500 or less raises the
                // warning, with 500 itself included.
                if (Integer.valueOf(tireValue) <= 500) {
                    tireWarnings[index] = true; }
            }
            if (prefs.getBoolean(StringDecoder.decode(-196907229416531L) + tireName, false)) {
                String warningDateStr = prefs.getString(tireName + StringDecoder.decode(-196821330070611L), StringDecoder.decode(-196842804907091L));
                if (warningDateStr.contains(StringDecoder.decode(-196859984776275L))) {
                    Calendar now = Calendar.getInstance();
                    int currentMonth = now.get(Calendar.MONTH) + 1; // Calendar.MONTH is 0-based
                    int currentYear = now.get(Calendar.YEAR);

                    String[] parts = warningDateStr.split(StringDecoder.decode(-196851394841683L));
                    // parts[0] is read as the month and parts[1] as the year. The warning fires in
                    // any later year, or in the same year once the current month reaches the
                    // stored one. Both parts must parse as ints, otherwise Integer.valueOf throws.
                    if (currentYear >= Integer.valueOf(parts[1]) && (currentMonth >= Integer.valueOf(parts[0]) || currentYear > Integer.valueOf(parts[1]))) {
                        tireWarnings[index] = true;                      }
                }
            }
            index++;
        }


        StringBuilder message = new StringBuilder();
        for (index = 0; index < tireWarnings.length; index++) {
            if (tireWarnings[index]) {
                // When the comment entry is non-empty, the custom text replaces the built-in
                // label.
                String tireName = getResources().getResourceEntryName(tireIds[index]);
                String comment = prefs.getString(tireName + StringDecoder.decode(-196877164645459L), StringDecoder.decode(-197053258304595L));
                if (!comment.isEmpty()) {
                    if (!message.toString().equals(StringDecoder.decode(-197057553271891L))) {
                        message.append(StringDecoder.decode(-197079028108371L));
                    }
                    String customMessage = prefs.getString(tireName + StringDecoder.decode(-196958769024083L),StringDecoder.decode(-197014603598931L));
                    message.append(customMessage);
                } else {
                    // Index 7 has no case, so without custom text it adds nothing to the message.
                    switch (index) {
                        case 0:
                            message.append(getString(R.string.car_tire_front_left));
                            break;
                        case 1:
                            if (!message.toString().equals(StringDecoder.decode(-197001718697043L))) {
                                message.append(StringDecoder.decode(-197006013664339L));
                            }
                            message.append(getString(R.string.car_tire_front_right));
                            break;
                        case 2:
                            if (!message.toString().equals(StringDecoder.decode(-197710388300883L))) {
                                message.append(StringDecoder.decode(-197731863137363L));
                            }
                            message.append(getString(R.string.car_tire_rear_left));
                            break;
                        case 3:
                            if (!message.toString().equals(StringDecoder.decode(-197749043006547L))) {
                                message.append(StringDecoder.decode(-197753337973843L));
                            }
                            message.append(getString(R.string.car_battery));
                            break;
                        case 4:
                            if (!message.toString().equals(StringDecoder.decode(-197770517843027L))) {
                                message.append(StringDecoder.decode(-197757632941139L));
                            }
                            message.append(getString(R.string.car_rear_right));
                            break;
                        case 5:
                            if (!message.toString().equals(StringDecoder.decode(-197637373856851L))) {
                                message.append(StringDecoder.decode(-197641668824147L));
                            }
                            message.append(getString(R.string.car_washer));
                            break;
                        case 6:
                            if (!message.toString().equals(StringDecoder.decode(-197658848693331L))) {
                                message.append(StringDecoder.decode(-197680323529811L));
                            }
                            message.append(getString(R.string.car_oil));
                            break;
                        default:
                    }
                }
            }
        }


        if (!message.toString().equals(StringDecoder.decode(-197697503398995L)))  {
        final String alertMessage = getString(R.string.car_warnings) + StringDecoder.decode(-197701798366291L) + message.toString();
        showNotification(alertMessage, 20);
        // startedThread is set only on the branch that posts the notification.
        startedThread = true;
        }
    }

    static boolean startedThread = false;
    void sendMessage(String message) {
        customToast.showText(message);
    }


            /**
             * This may be called from any thread, because the update is posted to the UI thread.
             * It returns without doing anything when the bar is null or the fragment is detached,
             * and any exception is swallowed.
             */
            public void setProgressOnUi(ProgressBar progressBar, int progress) {
        try {
        if (progressBar == null || !isAdded() || getActivity() == null) {
            return; }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        } catch (Exception ignored) {
        }

    }


}
