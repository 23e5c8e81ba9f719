package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.sysalia.DisplayConfig;
import baudRate.DataHolder;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import strings.StringDecoder;

/**
 * This dashboard fragment turns data broadcasts into gauge text and progress bars. Units, limits
 * and mode settings are static, so every instance shares them, and the receiver reads them
 * directly.
 */
public class EcuEntry extends Fragment implements View.OnClickListener {

    static Timer refreshTimer;
    public static boolean imperialUnits;
    final static String defaultLabel = StringDecoder.decode(-198466302544979L);
    public static String modeSetting = StringDecoder.decode(-201545794096211L);
    public static String temperatureUnit = StringDecoder.decode(-201627398474835L);
    public static String dashText = StringDecoder.decode(-201640283376723L);
    public static String distanceSetting = StringDecoder.decode(-201670348147795L);
    public static int rpmMax = 6500;
    public static int fuelTankSize = 65;
    public static boolean displayEnabled = true;
    static boolean darkFlag = false;
    static boolean mirrorEnabled = true;
    TextView coolantValue;
    TextView distanceView;
    TextView avgValueText;
    TextView avgUnitText;
    SharedPreferences prefs;
    TextView boostText;
    TextView fuelConsumptionView;
    TextView clockText;
    ArrayList cellViews;
    ArrayList cellLayouts;
    ProgressBar barOne;
    ProgressBar coolantBar;
    ProgressBar auxProgressBar;
    TextView boostValue;
    ProgressBar boostBar;
    private UpdateListener listener;
    TextView fuelValue;
    ProgressBar avgBar;
    TextView labelK;
    TextView clockLabel;
    ProgressBar alertBar;
    TextView fuelLabel;
    ProgressBar fuelBar;
    TextView fuelText;
    ProgressBar auxProgressBar2;
    TextView ambientLabelText;
    RelativeLayout bottomPanel;
    DataHolder dataHolder;
    TextView headlineText;
    ArrayList keys;
    ArrayList values;
    TextView fuelView;
    TextView distanceText;
    ImageView iconView;
    TextView ambientView;
    final String keyPrimary = StringDecoder.decode(-181389512576083L);
    final String colorKeyA = StringDecoder.decode(-181337972968531L);
    final String keyTertiary = StringDecoder.decode(-181101749767251L);
    boolean isBusy = false;
    ArrayList history = new ArrayList<>();
    ArrayList extraKeys = new ArrayList<>();
    ArrayList activeTags = new ArrayList<>();
    long lastSentTime = 0L;
    boolean boostModeB = false;
    boolean isActive = false;
    boolean altModeActive = false;
    boolean hasFuelReading = false;
    boolean hasConsumptionReading = false;
    int count = 0;
    ArrayList history2 = new ArrayList<>();
    TextView labelW = null;
    private float lastValue = 0.0F;
    String themeName = StringDecoder.decode(-183704499948627L);
    int counter = 0;

    /**
     * Everything runs inside one try, so an unexpected exception only drops the current broadcast.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getString and the views need an attached fragment, so a broadcast arriving after
                // detach is dropped here.
                if (!isAdded()) return;

                String action = intent.getAction();
                if (Objects.equals(action, StringDecoder.decode(-235725143837779L))) {

                    // When this extra is present, the next block does not derive engineLoad and
                    // leaves valueText untouched.
                    boolean valueRpmExists = intent.hasExtra(StringDecoder.decode(-235351481683027L));

                    if (valueRpmExists) {
                        // history collects each reading kind once, and the contains check keeps it
                        // free of duplicates.
                        if (!history.contains(getString(2131952526))) {
                            history.add(getString(2131952526));
                        }
                        // A tag in activeTags suppresses the display of that reading, while
                        // history is still updated.
                        if (!activeTags.contains(StringDecoder.decode(-235561935080531L))) {
                            int speed;
                            // The value is parsed as an integer first, then as a double truncated
                            // toward zero, so "87.6" gives 87. -500 marks a value that could not
                            // be read at all.
                            try {
                                speed = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-235458855865427L)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    speed = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-236201885207635L)));
                                } catch (Exception c) {
                                    c.printStackTrace();
                                    speed = -500;
                                }
                            }
                            // This is assigned before the -500 check, so counterTwo also receives
                            // the sentinel.
                            IbusCommandHandler.counterTwo = speed;
                            if (speed != -500 && avgValueText != null && avgUnitText != null && !isBusy) {
                                // Fahrenheit is C * 1.8 + 32, truncated before adding; 90 gives
                                // 194.
                                if (temperatureUnit.equals(StringDecoder.decode(-236240539913299L)))
                                    speed = (int) (speed * 1.8) + 32;
                                updateGauge(speed, avgValueText, avgUnitText, avgBar);
                            }
                        }
                    }
                    if (intent.hasExtra(StringDecoder.decode(-236133165730899L)) &&
                            intent.hasExtra(StringDecoder.decode(-236335029193811L))) {

                        if (!history.contains(getString(2131952526))) {
                            history.add(getString(2131952526));
                        }
                        if (!activeTags.contains(StringDecoder.decode(-236377978866771L))) {
                            int engineLoad = -500;
                            boolean loadRead = true;
                            if (!valueRpmExists) {
                                try {
                                    int rpmVal = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-236274899651667L)));
                                    if (!intent.hasExtra(StringDecoder.decode(-235944187169875L))) {
                                        // This is derived only when the first block did not run
                                        // and the extra tested above is absent; otherwise
                                        // engineLoad stays at -500. With scale 1, a value of 1000
                                        // gives ln(1) = 0 and so 310, and 2000 gives 67.2529 *
                                        // 0.693 + 310 = 356. A value of 0 makes the log negative
                                        // infinity, which the int cast turns into
                                        // Integer.MIN_VALUE for a positive scale.
                                        engineLoad = (int) (IbusCommandHandler.scale * 67.2529 * Math.log(rpmVal / 1000.0F) + 310.0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadRead = false;
                                }
                            }
                            // the voltage is only read when the sensor value above could be parsed
                            if (loadRead) {
                                try {
                                    // The raw reading is compared against thresholds scaled by
                                    // 1000 and mapped to 0..100. Above brightnessHigh it gives 0,
                                    // below brightnessMid it gives 100, and in between it falls by
                                    // 1 for every 4 units. With brightnessMid 12, a reading of
                                    // 12200 gives 100 - 200 * 100 / 400 = 50. A reading more than
                                    // 400 above the mid threshold that does not pass the high one
                                    // comes out below 0.
                                    float vuetron = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-235845402922067L)));
                                    // This is stored before the mapping, so brightnessOff keeps
                                    // the unmapped reading divided by 1000; 12200 becomes 12.2.
                                    IbusCommandHandler.brightnessOff = vuetron / 1000.0F;
                                    if (vuetron > IbusCommandHandler.brightnessHigh * 1000.0F) {
                                        // overHighLimit is only ever set here and is never cleared
                                        // in this class.
                                        IbusCommandHandler.overHighLimit = true;
                                        vuetron = 0;
                                    } else if (vuetron < IbusCommandHandler.brightnessMid * 1000.0F) {
                                        vuetron = 100;
                                    } else {
                                        vuetron = 100 - (int) ((vuetron - (IbusCommandHandler.brightnessMid * 1000.0F)) * 100.0F / 400.0F);
                                    }
                                    IbusCommandHandler.retryCount = (int) vuetron;
                                    if (!valueRpmExists) {
                                        // updateLevelLabel gets the value before the unit
                                        // conversion; only valueText carries the converted one.
                                        IbusCommandHandler.updateLevelLabel(engineLoad);
                                        if (temperatureUnit.equals(StringDecoder.decode(-236060151286867L)))
                                            engineLoad = (int) (engineLoad * 1.8) + 32;
                                        IbusCommandHandler.valueText = String.valueOf(engineLoad);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (avgValueText != null && avgUnitText != null) {
                                // While isBusy, the gauge shows the mapped 0..100 value from
                                // retryCount instead of engineLoad.
                                if (isBusy) {
                                    showTextOnUi(avgValueText, String.valueOf(IbusCommandHandler.retryCount));
                                    setProgressOnUi(avgBar, IbusCommandHandler.retryCount);
                                }
                                else updateGauge(engineLoad, avgValueText, avgUnitText, avgBar);
                            }
                        }
                    }
                    // Most readings below are parsed without a guard of their own. One bad or
                    // missing value ends the rest of this broadcast at the catch at the end, and
                    // readings already shown stay.
                    try {
                        // transmission stays 0 when its extra is absent, and the subtraction below
                        // then changes nothing. The preference defaults to true, so the offset
                        // applies unless it is switched off.
                        int transmission = 0;
                        if (intent.hasExtra(StringDecoder.decode(-236055856319571L)))
                            transmission = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-235991431810131L)));
                        if (intent.hasExtra(StringDecoder.decode(-236047266384979L)) && isActive) {
                            int fuelValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186182696078419L)));
                            if (prefs.getBoolean(getString(2131952057), true)) {
                                fuelValue -= transmission;
                            }
                            clearBoldStyle(fuelText);
                            String displayMode = prefs.getString(getString(2131952233), StringDecoder.decode(-186105386667091L));
                            // There are three display modes. The first uses the raw value for the
                            // bar and value / 1000 for the text, and the second divides by 10. Any
                            // other mode multiplies by 0.14503774 and then divides by 10. For 1000
                            // this shows text 1.0, or 100, or bar 14 with text 14.5.
                            if (displayMode.equals(StringDecoder.decode(-186122566536275L))) {
                                setProgressOnUi(barOne, fuelValue);
                                showTextOnUi(fuelText, String.format(Locale.getDefault(), StringDecoder.decode(-186139746405459L), fuelValue / 1000f) + StringDecoder.decode(-186144041372755L));
                            } else if (displayMode.equals(StringDecoder.decode(-186302955162707L))) {
                                int decimal = fuelValue / 10;
                                setProgressOnUi(barOne, decimal);
                                showTextOnUi(fuelText, decimal + StringDecoder.decode(-186320135031891L));
                            } else {
                                // The product is truncated to int before the division, so the bar
                                // and the text lose the same fraction.
                                int conv = (int) (fuelValue * 0.14503774f);
                                setProgressOnUi(barOne, conv / 10);
                                showTextOnUi(fuelText, String.format(Locale.getDefault(), StringDecoder.decode(-186358789737555L), conv / 10f) + StringDecoder.decode(-186242825620563L));
                            }

                        }
                        if (intent.hasExtra(StringDecoder.decode(-186247120587859L)) && isActive) {
                            int speedValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185907818171475L)));
                            if (prefs.getBoolean(getString(2131952057), true)) {
                                speedValue -= transmission;
                            }
                            String displayMode = prefs.getString(getString(2131952233), StringDecoder.decode(-185860573531219L));
                            // These are the same three modes as above, but only the bar is
                            // updated.
                            if (displayMode.equals(StringDecoder.decode(-185877753400403L)))
                                setProgressOnUi(coolantBar, speedValue);
                            else if (displayMode.equals(StringDecoder.decode(-186032372223059L)))
                                setProgressOnUi(coolantBar, speedValue / 10);
                            else {
                                int conv = (int) (speedValue * 0.14503774f);
                                setProgressOnUi(coolantBar, conv / 10);
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-186049552092243L))) {
                            if (!history.contains(getString(2131952596))) {
                                history.add(getString(2131952596));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186083911830611L))) {
                                showTextOnUi(clockLabel, formatNumber(intent.getStringExtra(StringDecoder.decode(-185963652746323L)).replace(StringDecoder.decode(-185998012484691L), StringDecoder.decode(-185989422550099L))));
                                // count is kept across broadcasts. The power and boost formulas
                                // below use the last value received, even when this broadcast has
                                // none.
                                count = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185993717517395L)));
                                IbusCommandHandler.rpmText = String.valueOf(count);
                                // This is the percentage of rpmMax, so 3250 with rpmMax 6500 gives
                                // 50. rpmMax 0 throws here and ends the broadcast.
                                setProgressOnUi(auxProgressBar, (count * 100) / rpmMax);
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-186715272023123L))) {
                            if (!history.contains(getString(2131952695))) {
                                history.add(getString(2131952695));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186775401565267L))) {
                                if (modeSetting.equals(StringDecoder.decode(-186646552546387L))) {
                                    try {
                                        // 0.621371 converts kilometres to miles, truncated, so 100
                                        // gives 62. Only NumberFormatException is caught here; a
                                        // missing extra throws a NullPointerException that reaches
                                        // the outer catch.
                                        showTextOnUi(distanceView, String.valueOf((int) (Float.parseFloat(intent.getStringExtra(StringDecoder.decode(-186663732415571L))) * 0.621371)));
                                    } catch (NumberFormatException e) {
                                        Log.e(StringDecoder.decode(-186861300911187L), e.getMessage());
                                    }
                                } else {
                                    showTextOnUi(distanceView, intent.getStringExtra(StringDecoder.decode(-186887070714963L)));
                                }
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-186809761303635L))) {
                            if (!history.contains(getString(2131952832))) {
                                history.add(getString(2131952832));
                            }
                            String ambientValue = intent.getStringExtra(StringDecoder.decode(-186448984050771L));
                            if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-186500523658323L))) {
                                ambientValue = ambientValue.replace(StringDecoder.decode(-186375969606739L), StringDecoder.decode(-186367379672147L));
                            }
                            showTextOnUi(ambientLabelText, ambientValue);
                        }
                        // This is set when power is computed below, so the boost estimate further
                        // down does not overwrite it in the same broadcast.
                        boolean consumptionFlag = false;
                        if (intent.hasExtra(StringDecoder.decode(-186393149475923L))) {
                            if (!history.contains(getString(2131952581))) {
                                history.add(getString(2131952581));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186423214246995L))) {
                                if (!hasFuelReading && !hasConsumptionReading) {
                                    int consumptionValue;
                                    // Power is value * count / 9550 in integer arithmetic after
                                    // the cast, and with powerInPs the value is scaled by 1.36
                                    // first. 300 at count 3000 gives 94, or 128 with the scaling
                                    // (408 * 3000 / 9550).
                                    if (DisplayConfig.powerInPs) consumptionValue = (int) (Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186590717971539L))) * 1.36) * count / 9550;
                                    else {
                                        consumptionValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186517703527507L))) * count / 9550;
                                    }
                                    showTextOnUi(fuelConsumptionView, String.valueOf(consumptionValue));
                                    alertBar.setMax(100);
                                    // The bar shows the value as a percentage of maxPower, and a
                                    // maxPower of 0 throws here.
                                    setProgressOnUi(alertBar, consumptionValue * 100 / DisplayConfig.maxPower);
                                    consumptionFlag = true;
                                }
                                if (hasConsumptionReading) {
                                    double valFuel = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186564948167763L)));
                                    // The value is divided by 1.355817 when the preference is off
                                    // (it defaults to on), so 400 gives 295.
                                    if (!prefs.getBoolean(getString(2131952338), true)) valFuel /= 1.355817;
                                    showTextOnUi(fuelConsumptionView, String.valueOf((int) valFuel));
                                    alertBar.setMax(100);
                                    setProgressOnUi(alertBar, (int) valFuel * 100 / DisplayConfig.maxTorque);
                                }
                            }
                        }
                        // throttle defaults to 100 when absent, which makes throttleOpen 200
                        // below.
                        int throttle = 100;
                        if (intent.hasExtra(StringDecoder.decode(-185083184450643L))) {
                            throttle = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185117544189011L)));
                        }
                        if (intent.hasExtra(StringDecoder.decode(-185014464973907L)) &&
                                !consumptionFlag) {
                            if (!history.contains(getString(2131952778))) {
                                history.add(getString(2131952778));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-185207738502227L))) {
                                final double boost = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185220623404115L)));
                                // This ranges from 440 at throttle 0 to 200 at throttle 100; a
                                // throttle of 50 gives 320.
                                int throttleOpen = (100 - throttle) * 240 / 100 + 200;
                                // With boost 14.7, count 3000 and throttle 100, this is 0.76 *
                                // 3000 * 6 * 30 / 200 / 1000 = 2.052.
                                double fuelBurnRate = ((boost / 14.7) * 0.76 * count * 6 * 30.0) / throttleOpen / 1000.0;
                                if (!hasFuelReading) {
                                    if (hasConsumptionReading) {
                                        // A count of 0 makes fuelBurnRate 0 and this 0 / 0, which
                                        // is NaN, and the int cast shows that as 0.
                                        double valFuel2 = fuelBurnRate * 9550.0 / count;
                                        if (!prefs.getBoolean(getString(2131952338), true)) valFuel2 /= 1.355817;
                                        showTextOnUi(fuelConsumptionView, String.valueOf((int) valFuel2));
                                        alertBar.setMax(100);
                                        setProgressOnUi(alertBar, (int) valFuel2 * 100 / DisplayConfig.maxTorque);
                                    } else {
                                        if (DisplayConfig.powerInPs) fuelBurnRate = fuelBurnRate * 1.36;
                                        showTextOnUi(fuelConsumptionView, String.valueOf((int) fuelBurnRate));
                                        alertBar.setMax(100);
                                        // The rate is truncated before scaling, so 2.052 counts as
                                        // 2 toward the bar.
                                        setProgressOnUi(alertBar, (int) fuelBurnRate * 100 / DisplayConfig.maxPower);
                                    }
                                }
                            }
                        }
                        // This keeps the next block from replacing the pair shown here in the same
                        // broadcast.
                        boolean instantFuelEconomyActive = false;
                        if (intent.hasExtra(StringDecoder.decode(-185139019025491L)) &&
                                intent.hasExtra(StringDecoder.decode(-185194853600339L))) {
                            try {
                                if (hasFuelReading) {
                                    String minVal = intent.getStringExtra(StringDecoder.decode(-184821191445587L));
                                    String maxVal = intent.getStringExtra(StringDecoder.decode(-184739587066963L));
                                    // Both values are parsed before the replace below, so
                                    // parseDouble sees the text as received; the replaced text is
                                    // only displayed.
                                    int minEconomy = (int) (Double.parseDouble(minVal) * 100.0);
                                    int maxEconomy = (int) (Double.parseDouble(maxVal) * 100.0);
                                    if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-184950040464467L)) && !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-184954335431763L))) {
                                        minVal = minVal.replace(StringDecoder.decode(-184967220333651L), StringDecoder.decode(-184958630399059L));
                                        maxVal = maxVal.replace(StringDecoder.decode(-184984400202835L), StringDecoder.decode(-184975810268243L));
                                    }
                                    showTextOnUi(fuelConsumptionView, minVal + StringDecoder.decode(-184864141118547L) + maxVal);
                                    // The bar takes the mean of both values scaled by 100, so 5.5
                                    // and 7.5 give 650 on a scale of 1000.
                                    setProgressOnUi(alertBar, (minEconomy + maxEconomy) / 2);
                                    alertBar.setMax(1000);
                                    instantFuelEconomyActive = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                instantFuelEconomyActive = false;
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-184855551183955L)) && intent.hasExtra(StringDecoder.decode(-184907090791507L)) && hasFuelReading && !instantFuelEconomyActive) {
                            double speedVal = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185645825166419L)));
                            double fuelFlow = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185559925820499L)));
                            // Inputs of 100 and 10 give 10000 / (10 * 0.85 * 14.5) = 10000 /
                            // 123.25 = 81. A flow of 0 yields infinity, which the cast turns into
                            // Integer.MAX_VALUE, so the placeholder branch is taken.
                            int consumptionKmL = (int) (speedVal * 100.0 / (fuelFlow * 0.85 * 14.5));
                            if (consumptionKmL > 1000) {
                                showTextOnUi(fuelConsumptionView, StringDecoder.decode(-185748904381523L));
                            } else {
                                String imperialStr = StringDecoder.decode(-185766084250707L);
                                if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-185791854054483L)) &&
                                        !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-185796149021779L)))
                                    imperialStr = StringDecoder.decode(-185809033923667L);
                                String kmlValue = String.valueOf(consumptionKmL);
                                while (kmlValue.length() < 3) kmlValue = StringDecoder.decode(-185800443989075L) + kmlValue;
                                StringBuilder gasValueKml = new StringBuilder(kmlValue);
                                gasValueKml.insert(gasValueKml.length() - 2, imperialStr);
                                showTextOnUi(fuelConsumptionView, String.valueOf(gasValueKml.toString()));
                            }
                            // The bar gets the computed value even when it exceeds 1000 and the
                            // text shows the placeholder.
                            setProgressOnUi(alertBar, consumptionKmL);
                            alertBar.setMax(1000);
                        }
                        if (intent.hasExtra(StringDecoder.decode(-185688774839379L))) {
                            if (!history.contains(getString(2131951980))) {
                                history.add(getString(2131951980));
                            }
                            int speed = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185744609414227L)));
                            if (altModeActive) {
                                // The text size steps at 70 and 130 on the value before unit
                                // conversion. For the listed themeName values a step is skipped,
                                // which leaves the previous size in place.
                                if (speed < 70 && !Objects.equals(themeName, StringDecoder.decode(-185370947259475L))) {
                                    setTextSizeSp(fuelText, 2131099696);
                                } else if (speed >= 70 && speed < 130) {
                                    if (Objects.equals(themeName, StringDecoder.decode(-185392422095955L)))
                                        setTextSizeSp(fuelText, 2131099695);
                                    else setTextSizeSp(fuelText, 2131100473);
                                } else if (speed >= 130 && !Objects.equals(themeName, StringDecoder.decode(-185297932815443L))) {
                                    setTextSizeSp(fuelText, 2131100453);
                                }
                                if (temperatureUnit.equals(StringDecoder.decode(-185315112684627L))) {
                                    speed = (int) (speed * 1.8) + 32;
                                }
                                clearBoldStyle(fuelText);

                                if (intent.hasExtra(StringDecoder.decode(-185327997586515L))) {
                                    char gear = IbusCommandHandler.PADDING_CHAR;
                                    // In P or N the gear letter is always shown. In R the extra is
                                    // shown only when it contains the tested substring, and other
                                    // gears always show the extra.
                                    if (gear != 'P' && gear != 'N' && (intent.getStringExtra(StringDecoder.decode(-185504091245651L)).contains(StringDecoder.decode(-185525566082131L))
                                            || IbusCommandHandler.PADDING_CHAR != 'R'))
                                        showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-185413896932435L) + dashText + StringDecoder.decode(-185405306997843L) + intent.getStringExtra(StringDecoder.decode(-185422486867027L)));
                                    else
                                        showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-185461141572691L) + dashText + StringDecoder.decode(-188373129399379L) + IbusCommandHandler.PADDING_CHAR);
                                } else {
                                    showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-188390309268563L) + dashText);
                                }

                                // In this mode the secondary label is hidden; the other branch
                                // writes to labelW instead of fuelText.
                                if (labelW != null) labelW.setVisibility(View.INVISIBLE);
                            } else if (labelW != null) {
                                if (speed < 70 && !Objects.equals(themeName, StringDecoder.decode(-188381719333971L))) {
                                    setTextSizeSp(labelW, 2131099696);
                                } else if (speed >= 70 && speed < 130) {
                                    if (Objects.equals(themeName, StringDecoder.decode(-188420374039635L)))
                                        setTextSizeSp(labelW, 2131099695);
                                    else setTextSizeSp(labelW, 2131100473);
                                } else if (speed >= 130 && !Objects.equals(themeName, StringDecoder.decode(-188291525020755L))) {
                                    setTextSizeSp(labelW, 2131100453);
                                }
                                if (temperatureUnit.equals(StringDecoder.decode(-188308704889939L))) {
                                    speed = (int) (speed * 1.8) + 32;
                                }

                                if (intent.hasExtra(StringDecoder.decode(-188338769661011L))) {
                                    char gear = IbusCommandHandler.PADDING_CHAR;
                                    if (gear != 'P' && gear != 'N' && (intent.getStringExtra(StringDecoder.decode(-188497683450963L)).contains(StringDecoder.decode(-188536338156627L))
                                            || IbusCommandHandler.PADDING_CHAR != 'R'))
                                        showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188562107960403L) + dashText + StringDecoder.decode(-188553518025811L) + intent.getStringExtra(StringDecoder.decode(-188433258941523L)));
                                    else
                                        showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188489093516371L) + dashText + StringDecoder.decode(-188480503581779L) + IbusCommandHandler.PADDING_CHAR);
                                } else {
                                    showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188085366590547L) + dashText);
                                }
                            }

                        }

                        if (intent.hasExtra(StringDecoder.decode(-188111136394323L))) {
                            // With mirrorEnabled off, a fixed placeholder is shown instead of the
                            // reading.
                            if (mirrorEnabled) {
                                if (temperatureUnit.equals(StringDecoder.decode(-188020942081107L))) {
                                    float temp = Float.parseFloat(intent.getStringExtra(StringDecoder.decode(-188033826982995L)));
                                    showTextOnUi(ambientView, String.format(Locale.getDefault(), StringDecoder.decode(-188252870315091L), temp * 1.8 + 32.0) + StringDecoder.decode(-188257165282387L) + dashText);
                                } else {
                                    showTextOnUi(ambientView, intent.getStringExtra(StringDecoder.decode(-188282935086163L)) + StringDecoder.decode(-188192740772947L) + dashText);
                                }
                            } else if (getActivity() != null && isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTextOnUi(ambientView, StringDecoder.decode(-235738028739667L));
                                    }
                                });
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-188218510576723L))) {
                            if (!history.contains(getString(2131952965))) {
                                history.add(getString(2131952965));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-188948655017043L))) {
                                int parkValue = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-188849870769235L)));

                                // The two factors give US and imperial gallons, so 60 shows as 16
                                // or 13 after rounding. Integer.parseInt rejects a fractional
                                // value, which ends the broadcast at the outer catch.
                                if (Objects.equals(distanceSetting, StringDecoder.decode(-188892820442195L)))
                                    parkValue = IbusCommandHandler.usGallons ? Math.round(parkValue * 0.264172f) : Math.round(parkValue * 0.219969f);

                                IbusCommandHandler.labelJ = String.valueOf(parkValue);
                                showTextOnUi(fuelView, String.valueOf(parkValue));
                                int tankSize = fuelTankSize;
                                // A tank size of zero would divide by zero, so the bar is left
                                // unchanged then.
                                if (tankSize != 0) {
                                    setProgressOnUi(boostBar, parkValue * 100 / tankSize);
                                }
                            }
                        }

                        if (!extraKeys.isEmpty()) {
                            for (String cellKey : (ArrayList<String>) extraKeys) {
                                // Only keys also listed in keys get an update; being in extraKeys
                                // alone is not enough.
                                if (intent.hasExtra(cellKey) && keys.contains(cellKey)) {
                                    String updateVal = intent.getStringExtra(cellKey);

                                    // cell labels are matched by their text; the value view sits in the layout at the same index
                                    int counts = 0;
                                    for (TextView cellForUpdate : (ArrayList<TextView>) cellViews) {
                                        // keys and values are parallel lists, and the label for a
                                        // key sits at the same index in values.
                                        String labelFull = (String) values.get(keys.indexOf(cellKey));
                                        // When the label contains the marker, the text is cut one
                                        // character before the marker's last occurrence and then
                                        // trimmed, so that character is dropped too. A marker at
                                        // index 0 gives an end index of -1 and throws, which the
                                        // outer catch absorbs.
                                        String labelMethod = labelFull.contains(StringDecoder.decode(-189047439264851L)) ? labelFull.substring(0, labelFull.lastIndexOf(StringDecoder.decode(-189073209068627L)) - 1).trim() : labelFull.trim();

                                        // Only views without an id (View.NO_ID is -1) count as
                                        // extra cells. counts advances for every entry in
                                        // cellViews, matching or not, so cellViews and cellLayouts
                                        // must stay index-aligned. The value goes into the first
                                        // child of the first child of the layout at that index.
                                        if (cellForUpdate.getId() == -1 && cellForUpdate.getText().equals(labelMethod)) {
                                            LinearLayout mainLlayut = (LinearLayout) ((RelativeLayout) cellLayouts.get(counts)).getChildAt(0);
                                            TextView unusedTView = (TextView) mainLlayut.getChildAt(0);
                                            unusedTView.setText(updateVal);
                                        }
                                        counts += 1;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
