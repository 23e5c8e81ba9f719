/*
 * Turns one received broadcast Intent into dashboard updates. run first checks that the fragment
 * behind receiver is still attached, then matches the intent action against four groups and
 * handles each extra that is present, in a fixed order. Most values are filtered through the
 * fragment's activeTags and history collections, and some are scaled by preference-driven factors.
 * They are then written to views through showTextOnUi, setProgressOnUi and updateGauge, while
 * other view work is posted to the activity's UI thread as updater Runnables built from this task.
 * State is shared through static fields on DashboardFragment and IbusCommandHandler and through
 * the fragment's SharedPreferences, and this task also writes some of them, such as
 * IbusCommandHandler.rpmValue, displayString and per-value timestamps.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.Objects;

import app.sysalia.DisplayConfig;
import com.e39.ak.e39ibus.app.CdChangerController;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.TempScale;
import strings.StringDecoder;

/**
 * Holds the three references one broadcast needs so its handling can run later as a Runnable;
 * every updater created in run, such as RpmViewUpdater or CounterViewUpdater, is handed this task
 * itself.
 */
class BroadcastUpdateTask implements Runnable {
    /**
     * Every view, preference, flag and counter that run reads or writes is reached through
     * receiver.fragment, which must be attached; run checks that before anything else.
     */
    final DashboardFragment.DataReceiver receiver;
    final Intent intent;
    final Context context;

    /**
     * Only stores the references; nothing is read from the intent until run executes.
     */
    BroadcastUpdateTask(DashboardFragment.DataReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }


    /**
     * Each group of extras is tested with its own if rather than else-if, so a single intent can
     * update many views in one pass.
     */
    @Override
    public void run() {
        // The matching catch at the end of run takes any exception not handled locally, which ends
        // processing of every later extra and action for this intent.
        try {
            // All work, including every getActivity() call below, happens only while the fragment
            // is added; for a detached fragment the whole intent is dropped.
            if (receiver.fragment.isAdded()) {

                // These three actions share the sensor-value block below. Order inside it matters:
                // the rpm block stores IbusCommandHandler.rpmValue before the torque block further
                // down reads it, so both values from one intent are used together.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-13778413849683L)) || Objects.equals(intent.getAction(), StringDecoder.decode(-17549395135571L))
                        || Objects.equals(intent.getAction(), StringDecoder.decode(-8766187015251L))) {

                    // The text goes to ambientText unless activeTags holds the decoded tag; the
                    // boost block further down can overwrite the same view with the device name.
                    if (intent.hasExtra(StringDecoder.decode(-187582855416915L))) {
                        if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-187724589337683L)))
                            receiver.fragment.showTextOnUi(
                                    receiver.fragment.ambientText,
                                    intent.getStringExtra(StringDecoder.decode(-187638689991763L))
                            );
                    }
                    // With mirrorEnabled the received text is joined with a decoded separator and
                    // DashboardFragment.dashText; otherwise a fixed decoded string replaces the
                    // value entirely.
                    if (intent.hasExtra(StringDecoder.decode(-190546382851155L))) {
                        if (DashboardFragment.mirrorEnabled) {
                            receiver.fragment.showTextOnUi(
                                    receiver.fragment.ambientView,
                                    intent.getStringExtra(StringDecoder.decode(-190327339519059L)) +
                                            StringDecoder.decode(-190365994224723L) +
                                            DashboardFragment.dashText
                            );
                        } else {
                            receiver.fragment.showTextOnUi(receiver.fragment.ambientView, StringDecoder.decode(-190357404290131L));
                        }
                    }

                    // The whole block, including the timestamp write, is skipped while activeTags
                    // holds the tag; scaling is applied only when the boolean preference is true,
                    // which defaults to false, so by default the raw text is shown.
                    if (intent.hasExtra(StringDecoder.decode(-190378879126611L))) {
                        if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-191074663828563L))) {
                            if (receiver.fragment.prefs.getBoolean(StringDecoder.decode(-191263642389587L), false)) {
                                try {
                                    // The replace normalises the text before Float.parseFloat;
                                    // text that still does not parse throws NumberFormatException,
                                    // which is logged in the catch below and leaves labelV
                                    // unchanged.
                                    String hexValue = intent.getStringExtra(
                                            StringDecoder.decode(-191186332978259L)
                                    ).replace(
                                            StringDecoder.decode(-190782606052435L),
                                            StringDecoder.decode(-190808375856211L)
                                    );
                                    float hexIntValue = Float.parseFloat(hexValue);
                                    double finalValue;
                                    // The unit choice is read under a resource-string key with a
                                    // decoded default and compared with three decoded strings in
                                    // turn; the first match picks the factor.
                                    String usessTemp = receiver.fragment.prefs.getString(receiver.fragment.getString(2131952148), StringDecoder.decode(-190799785921619L));
                                    // The selected unit decides the scale factor
                                    if (usessTemp.equals(StringDecoder.decode(-190825555725395L))) {
                                        // Example: 1.5 times 23.3 gives 34.95, which the int cast
                                        // below turns into 34.
                                        finalValue = hexIntValue * 23.3;
                                    } else if (usessTemp.equals(StringDecoder.decode(-190816965790803L))) {
                                        // Example: 2.0 times 26.5 gives 53.0, shown as 53.
                                        finalValue = hexIntValue * 26.5;
                                    } else if (usessTemp.equals(StringDecoder.decode(-190971584613459L))) {
                                        // For example 2.0 gives 35.8, which is shown as 35.
                                        finalValue = hexIntValue * 17.9;
                                    } else {
                                        // Repeats the first factor, so a missing or unknown unit
                                        // string scales exactly like the first option.
                                        finalValue = hexIntValue * 23.3;
                                    }
                                    // The later int cast truncates toward zero instead of
                                    // rounding, so 34.95 becomes 34 and -0.5 becomes 0.
                                    float shownValue = (float) finalValue;
                                    receiver.fragment.showTextOnUi(
                                            receiver.fragment.labelV,
                                            String.valueOf((int) shownValue)
                                    );
                                } catch (NumberFormatException e) {
                                    Log.e(StringDecoder.decode(-190993059449939L), e.getMessage());
                                }
                            } else {
                                // Use raw value
                                receiver.fragment.showTextOnUi(
                                        receiver.fragment.labelV,
                                        intent.getStringExtra(StringDecoder.decode(-190920045005907L))
                                );
                            }
                            // Sits outside the parse try, so once syncDone is set the current time
                            // in milliseconds is stored even when parsing failed. The key is a
                            // resource string plus a decoded suffix.
                            if (DashboardFragment.syncDone) {
                                receiver.fragment.prefs.edit().putString(
                                        receiver.fragment.getString(2131952100) + StringDecoder.decode(-189451166190675L),
                                        String.valueOf(System.currentTimeMillis())).apply();
                            }
                        }
                    }

                    // Same parse, scale and truncate steps as the labelV block, but the target is
                    // ambientLabelText, there is no activeTags filter, and it has its own
                    // preference flag.
                    if (intent.hasExtra(StringDecoder.decode(-189627259849811L))) {

                        if (receiver.fragment.prefs.getBoolean(StringDecoder.decode(-189223532923987L), false)) {
                            try {
                                String hexValue = intent.getStringExtra(
                                        StringDecoder.decode(-189146223512659L)
                                ).replace(
                                        StringDecoder.decode(-189292252400723L),
                                        StringDecoder.decode(-189318022204499L)
                                );
                                // A failed parse ends in the catch below, leaving ambientLabelText
                                // unchanged; the timestamp write after this if/else still runs.
                                float hexIntValue = Float.parseFloat(hexValue);
                                double finalValue;
                                String usessTemp = receiver.fragment.prefs.getString(receiver.fragment.getString(2131952148), StringDecoder.decode(-189309432269907L));
                                // The selected unit decides the scale factor
                                if (usessTemp.equals(StringDecoder.decode(-190022396841043L))) {
                                    finalValue = hexIntValue * 23.3;
                                } else if (usessTemp.equals(StringDecoder.decode(-190013806906451L))) {
                                    finalValue = hexIntValue * 26.5;
                                } else if (usessTemp.equals(StringDecoder.decode(-190030986775635L))) {
                                    // Example: 2.0 times 17.9 gives 35.8, shown as 35.
                                    finalValue = hexIntValue * 17.9;
                                } else {
                                    finalValue = hexIntValue * 23.3;
                                }
                                float shownValue = (float) finalValue;
                                receiver.fragment.showTextOnUi(
                                        receiver.fragment.ambientLabelText,
                                        String.valueOf((int) shownValue)
                                );
                            } catch (NumberFormatException e) {
                                Log.e(StringDecoder.decode(-190069641481299L), e.getMessage());
                            }
                        } else {
                            // Use raw value
                            receiver.fragment.showTextOnUi(
                                    receiver.fragment.ambientLabelText,
                                    intent.getStringExtra(StringDecoder.decode(-189979447168083L))
                            );
                        }
                        // Uses a separate resource-string key, so each value keeps its own
                        // last-received time.
                        if (DashboardFragment.syncDone) {
                            receiver.fragment.prefs.edit().putString(
                                    receiver.fragment.getString(2131952104) + StringDecoder.decode(-189747518934099L),
                                    String.valueOf(System.currentTimeMillis())).apply();
                        }
                    }

                    // Range text is shown exactly as received, with no tag or history filter, and
                    // then gets its own timestamp.
                    if (intent.hasExtra(StringDecoder.decode(-189768993770579L))) {
                        receiver.fragment.showTextOnUi(
                                receiver.fragment.textRange,
                                intent.getStringExtra(StringDecoder.decode(-189923612593235L))
                        );
                        if (DashboardFragment.syncDone) {
                            receiver.fragment.prefs.edit().putString(
                                    receiver.fragment.getString(2131952027) + StringDecoder.decode(-192689571531859L),
                                    String.valueOf(System.currentTimeMillis())).apply();
                        }
                    }

                    // Shown raw, with no filter and no timestamp.
                    if (intent.hasExtra(StringDecoder.decode(-192728226237523L))) {
                        receiver.fragment.showTextOnUi(
                                receiver.fragment.clockLabel2,
                                intent.getStringExtra(StringDecoder.decode(-192496298003539L))
                        );
                    }

                    // The coolant value has three display modes, tested in order. timerRunning
                    // wins over darkFlag, and the plain integer is the fallback. Nothing is shown
                    // while activeTags holds the tag.
                    if (intent.hasExtra(StringDecoder.decode(-28381302656083L))) {
                        if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-193363881397331L))) {
                            String temperature = String.valueOf(
                                    intent.getIntExtra(
                                            StringDecoder.decode(-28381302656083L),
                                            0
                                    )
                            );

                            // While timerRunning is set, the received value is ignored and the
                            // formatted IbusCommandHandler.totalDistance is shown in the same
                            // label.
                            if (DashboardFragment.timerRunning) {
                                receiver.fragment.showTextOnUi(
                                        receiver.fragment.coolantLabelValue,
                                        receiver.fragment.formatNumber(String.valueOf(IbusCommandHandler.totalDistance))
                                );
                            } else if (DashboardFragment.darkFlag) {
                                // In darkFlag mode the raw integer is multiplied by a float taken
                                // from preferences and by a unit factor before display.
                                try {
                                    int intValue = intent.getIntExtra(
                                            StringDecoder.decode(-28381302656083L),
                                            0
                                    );

                                    // A boolean preference, true by default, picks which of two
                                    // string preferences supplies the multiplier. Both pass
                                    // through a replace before parseFloat, and a malformed string
                                    // lands in the catch below with the label left as it was.
                                    float usessTemp = receiver.fragment.prefs.getBoolean(StringDecoder.decode(-193187787738195L), true)
                                            ? Float.parseFloat(receiver.fragment.prefs.getString(
                                            StringDecoder.decode(-193101888392275L),
                                            StringDecoder.decode(-191675959250003L)
                                    ).replace(
                                            StringDecoder.decode(-191693139119187L),
                                            StringDecoder.decode(-191718908922963L)
                                    ))
                                            : Float.parseFloat(receiver.fragment.prefs.getString(
                                            StringDecoder.decode(-191710318988371L),
                                            StringDecoder.decode(-191796218334291L)
                                    ).replace(
                                            StringDecoder.decode(-191813398203475L),
                                            StringDecoder.decode(-191839168007251L)
                                    ));

                                    Log.i(StringDecoder.decode(-191830578072659L), intValue + StringDecoder.decode(-191744678726739L) + usessTemp);

                                    // These factors are one thousandth of the ones used for the
                                    // string values above (0.0233 against 23.3), because this
                                    // value arrives as an integer.
                                    double factor;
                                    String usessTempUnit = receiver.fragment.prefs.getString(receiver.fragment.getString(2131952148), StringDecoder.decode(-191409671277651L));
                                    // The selected unit decides the scale factor
                                    if (usessTempUnit.equals(StringDecoder.decode(-191401081343059L))) {
                                        factor = 0.0233;
                                    } else if (usessTempUnit.equals(StringDecoder.decode(-191426851146835L))) {
                                        factor = 0.0265;
                                    } else if (usessTempUnit.equals(StringDecoder.decode(-191444031016019L))) {
                                        factor = 0.0179;
                                    } else {
                                        factor = 0.0233;
                                    }
                                    // Example: intValue 1500, multiplier 1.0 and factor 0.0233
                                    // give 34.95, shown as 34 after the int cast and formatNumber.
                                    float finalValue = (float) (usessTemp * (intValue * factor));
                                    Log.i(StringDecoder.decode(-191328066899027L), String.valueOf(finalValue));
                                    receiver.fragment.showTextOnUi(
                                            receiver.fragment.coolantLabelValue,
                                            receiver.fragment.formatNumber(String.valueOf((int) finalValue))
                                    );
                                } catch (NumberFormatException e) {
                                    Log.e(StringDecoder.decode(-191353836702803L), e.getMessage());
                                }
                            } else {
                                // The fallback formats the plain integer; because getIntExtra
                                // defaults to 0, an unreadable value shows as a formatted 0.
                                receiver.fragment.showTextOnUi(
                                        receiver.fragment.coolantLabelValue,
                                        receiver.fragment.formatNumber(temperature)
                                );
                            }
                        }
                    }

                    // The distance text is shown only when history lacks the resource string and
                    // activeTags lacks the decoded tag; both checks must pass.
                    if (intent.hasExtra(StringDecoder.decode(-16565847624787L))) {
                        String distValue = intent.getStringExtra(StringDecoder.decode(-16565847624787L));
                        if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952695))) {
                            if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-192294434540627L))) {
                                receiver.fragment.showTextOnUi(receiver.fragment.distanceView, distValue);
                            }
                        }
                    }

                    // Under the same two filters, the rpm is stored globally, drives barOne and is
                    // shown in clockLabel.
                    if (intent.hasExtra(StringDecoder.decode(-16746236251219L))) {
                        String rpmValue = intent.getStringExtra(StringDecoder.decode(-16746236251219L));
                        if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952596))) {
                            if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-177390898023507L))) {
                                // Stored before any view update so the torque calculation later in
                                // this same run uses this sample.
                                IbusCommandHandler.rpmValue = rpmValue;
                                // Percent of rpmMax by integer division: "3000" with rpmMax 7000
                                // gives 300000 / 7000 = 42. Integer.valueOf needs a plain integer
                                // string; anything else throws, which the outer catch takes.
                                receiver.fragment.setProgressOnUi(receiver.fragment.barOne,
                                        (Integer.valueOf(rpmValue) * 100) / DashboardFragment.rpmMax);
                                receiver.fragment.showTextOnUi(receiver.fragment.clockLabel,
                                        receiver.fragment.formatNumber(rpmValue));
                            }
                        }
                        // Posted even when the filters above suppressed the direct updates, so
                        // RpmViewUpdater runs for every rpm extra.
                        receiver.fragment.getActivity().runOnUiThread(
                                new RpmViewUpdater(this, rpmValue)
                        );
                    }

                    // The boost block runs only when IbusCommandHandler.isMatchE() is true and
                    // boostView exists.
                    if (intent.hasExtra(StringDecoder.decode(-177408077892691L))) {
                        if (IbusCommandHandler.isMatchE()) {
                            if (receiver.fragment.boostView != null) {
                                int boostValue = intent.getIntExtra(StringDecoder.decode(-177442437631059L), 0);
                                String boostText = String.valueOf(boostValue);
                                if (boostValue == -128) {
                                    StringDecoder.decode(-177064480509011L);
                                }
                                if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-177081660378195L))) {
                                    // updateGauge gets the raw value together with boostView,
                                    // averageText and gauge3, unless activeTags holds the decoded
                                    // tag.
                                    receiver.fragment.updateGauge(boostValue, receiver.fragment.boostView, receiver.fragment.averageText, receiver.fragment.gauge3);
                                }
                                int counterA;
                                // firstRun is one-shot: the first boost sample after it is set
                                // becomes the baseline counterA, clamped so it is never negative.
                                // Later samples leave the baseline alone until the flag is set
                                // again.
                                if (receiver.fragment.firstRun) {
                                    receiver.fragment.firstRun = false;
                                    if (boostValue > 0) {
                                        counterA = boostValue;
                                    } else {
                                        counterA = 0;
                                    }
                                    receiver.fragment.counterA = counterA;
                                }
                                // fuelBar progress has two sources. A positive
                                // IbusCommandHandler.counterTwo is used directly; otherwise
                                // boostValue is measured from the baseline counterA.
                                // temperatureUnit matching the decoded string selects the 167/176
                                // scale, and any other value selects the 75/80 scale.
                                if (receiver.fragment.fuelBar != null) {
                                    if (IbusCommandHandler.isMatchD()) {
                                        if (IbusCommandHandler.counterTwo > 0) {
                                            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-177253459070035L))) {
                                                // Once counterTwo passes the top of the scale and
                                                // altDisplayState is clear, startupTimer.onFinish is
                                                // called directly on this thread, with any exception
                                                // it throws swallowed, instead of waiting for the
                                                // timer.
                                                if (IbusCommandHandler.counterTwo > 167.0 && !DashboardFragment.altDisplayState) {
                                                    try {
                                                        receiver.fragment.startupTimer.onFinish();
                                                    } catch (Exception ignored) {
                                                    }
                                                } else if (!DashboardFragment.altDisplayState) {
                                                    if (!receiver.fragment.isActive && !receiver.fragment.altModeActive) {
                                                        receiver.fragment.setBoldStyle(receiver.fragment.fuelText);
                                                        // Example: counterTwo 50 gives 5000 / 167.0 = 29.94,
                                                        // cast to 29 percent. The bar is updated only while
                                                        // both isActive and altModeActive are false.
                                                        receiver.fragment.setProgressOnUi(
                                                                receiver.fragment.fuelBar,
                                                                (int) ((IbusCommandHandler.counterTwo * 100) / 167.0)
                                                        );
                                                    }
                                                }
                                            } else if (IbusCommandHandler.counterTwo > 75 && !DashboardFragment.altDisplayState) {
                                                try {
                                                    receiver.fragment.startupTimer.onFinish();
                                                } catch (Exception ignored) {
                                                }
                                            } else if (!DashboardFragment.altDisplayState) {
                                                if (!receiver.fragment.isActive && !receiver.fragment.altModeActive) {
                                                    receiver.fragment.setBoldStyle(receiver.fragment.fuelText);
                                                    // Integer division on this scale: counterTwo 50
                                                    // gives 5000 / 75 = 66 percent.
                                                    receiver.fragment.setProgressOnUi(receiver.fragment.fuelBar, (IbusCommandHandler.counterTwo * 100) / 75);
                                                }
                                            }
                                        } else {
                                            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-177249164102739L))) {
                                                // A baseline already at or above the top of the
                                                // scale finishes at once. Reaching the else branch
                                                // therefore guarantees counterA is below 167, so the
                                                // divisor 176 - counterA stays above 9.
                                                if (receiver.fragment.counterA >= 167.0) {
                                                    try {
                                                        receiver.fragment.startupTimer.onFinish();
                                                    } catch (Exception ignored) {
                                                    }
                                                } else {
                                                    if (boostValue <= 176.0 && !DashboardFragment.layoutLocked) {
                                                        if (!receiver.fragment.isActive && !receiver.fragment.altModeActive) {
                                                            receiver.fragment.setBoldStyle(receiver.fragment.fuelText);
                                                            // Fills at most half the bar across the span from
                                                            // the baseline to 176. Example: counterA 20 and
                                                            // boostValue 98 give 7800 / 156.0 = 50.0, halved to
                                                            // 25. Values above 176 skip the update.
                                                            receiver.fragment.setProgressOnUi(receiver.fragment.fuelBar, (int) (((boostValue - receiver.fragment.counterA) * 100) / (176.0 - receiver.fragment.counterA) / 2));
                                                        }
                                                    }
                                                    // The first sample for which
                                                    // TempScale.isOverThreshold is true starts the real
                                                    // countdown and sets layoutLocked. While it stays
                                                    // set, both this start and the bar updates above are
                                                    // skipped.
                                                    if (TempScale.isOverThreshold(boostValue) && !DashboardFragment.layoutLocked) {
                                                        receiver.fragment.startupTimer.start();
                                                        DashboardFragment.layoutLocked = true;
                                                    }
                                                }
                                            } else {
                                                // Same structure on the smaller scale. The else
                                                // branch implies counterA is below 75, so 80 -
                                                // counterA is at least 6 and the division is never
                                                // by zero.
                                                if (receiver.fragment.counterA >= 75) {
                                                    try {
                                                        receiver.fragment.startupTimer.onFinish();
                                                    } catch (Exception ignored) {
                                                    }
                                                } else {
                                                    if (boostValue <= 80 && !DashboardFragment.layoutLocked) {
                                                        if (!receiver.fragment.isActive && !receiver.fragment.altModeActive) {
                                                            receiver.fragment.setBoldStyle(receiver.fragment.fuelText);
                                                            // Integer example: counterA 20 and boostValue 50
                                                            // give 3000 / 60 = 50, halved to 25.
                                                            receiver.fragment.setProgressOnUi(receiver.fragment.fuelBar, ((boostValue - receiver.fragment.counterA) * 100) / (80 - receiver.fragment.counterA) / 2);
                                                        }
                                                    }
                                                    if (TempScale.isOverThreshold(boostValue) && !DashboardFragment.layoutLocked) {
                                                        receiver.fragment.startupTimer.start();
                                                        DashboardFragment.layoutLocked = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // BoostViewUpdater is posted under the same isActive and
                                // altModeActive condition that guards the bar updates.
                                if (!receiver.fragment.isActive && !receiver.fragment.altModeActive)
                                    receiver.fragment.getActivity().runOnUiThread(new BoostViewUpdater(this));
                                // While showDeviceName is set, every boost sample overwrites
                                // ambientText with IbusCommandHandler.deviceName, replacing text
                                // set by the ambient extra earlier in this run.
                                if (IbusCommandHandler.showDeviceName)
                                    receiver.fragment.showTextOnUi(
                                            receiver.fragment.ambientText,
                                            IbusCommandHandler.deviceName
                                    );
                            }
                        }
                    }

                    // Fuel level is handled only when isMatchG() is true, history lacks the
                    // resource string and activeTags lacks the decoded tag.
                    if (intent.hasExtra(StringDecoder.decode(-177262049004627L))) {
                        if (IbusCommandHandler.isMatchG()) {
                            if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952965))) {
                                if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-177970718608467L))) {
                                    int value = intent.getIntExtra(StringDecoder.decode(-177871934360659L), 0);
                                    String valueString = String.valueOf(value);
                                    int fuelTankSize = DashboardFragment.fuelTankSize;
                                    // A zero tank size skips the bar, which avoids dividing by
                                    // zero, but the number is still shown. Example: 40 with a tank
                                    // of 70 gives 4000 / 70 = 57 percent.
                                    if (fuelTankSize != 0) {
                                        receiver.fragment.setProgressOnUi(receiver.fragment.boostBar, value * 100 / fuelTankSize);
                                    }
                                    receiver.fragment.showTextOnUi(receiver.fragment.fuelView, valueString);
                                }
                            }
                        }
                    }

                    if (intent.hasExtra(StringDecoder.decode(-178030848150611L))) {
                        // Read before the filters so the else branch below can show the
                        // unconverted value.
                        int fuelFlow = intent.getIntExtra(StringDecoder.decode(-177627121224787L), 0);
                        if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952581))) {
                            // hasConsumptionReading chooses between a torque derived from the
                            // value and the value itself; the history check applies to both
                            // choices.
                            if (receiver.fragment.hasConsumptionReading && !receiver.fragment.activeTags.contains(StringDecoder.decode(-176295681363027L))) {
                                if (DisplayConfig.powerInPs) {
                                    // Dividing by 1.36 converts PS to kW with truncation: 150
                                    // becomes 110.
                                    fuelFlow = (int) (fuelFlow / 1.36);
                                }
                                // Torque from power and engine speed
                                int consumption;
                                // When the stored rpm equals a decoded marker string or is zero,
                                // 2000 is used instead, so the division never sees zero. Example:
                                // 110 times 9550 divided by 3000 gives 350.
                                if (!IbusCommandHandler.rpmValue.equals(StringDecoder.decode(-176325746134099L)) && Integer.valueOf(IbusCommandHandler.rpmValue) != 0) {
                                    consumption = (fuelFlow * 9550) / Integer.valueOf(IbusCommandHandler.rpmValue);
                                } else {
                                    consumption = (fuelFlow * 9550) / 2000;
                                }
                                // The boolean preference defaults to true. When it is false, the
                                // result is divided by 1.355817, the number of N·m in one lb·ft,
                                // so 350 becomes 258.
                                if (!receiver.fragment.prefs.getBoolean(receiver.fragment.getString(2131952338), true)) {
                                    consumption = (int) (consumption / 1.355817);
                                }

                                receiver.fragment.showTextOnUi(
                                        receiver.fragment.fuelConsumptionView,
                                        String.valueOf(consumption)
                                );

                                int maxTorque = DisplayConfig.maxTorque;
                                // A zero maxTorque skips the bar but still shows the number.
                                // Example: 350 against 400 gives 87 percent.
                                if (maxTorque != 0) {
                                    receiver.fragment.setProgressOnUi(receiver.fragment.alertBar, consumption * 100 / maxTorque);
                                }
                            } else {
                                // The raw value is shown only while DashboardFragment.alertActive
                                // is false and activeTags lacks the decoded tag. Example: 150
                                // against a maxPower of 300 gives a 50 percent bar.
                                if (!DashboardFragment.alertActive) {
                                    if (!receiver.fragment.activeTags.contains(StringDecoder.decode(-176330041101395L))) {
                                        receiver.fragment.showTextOnUi(receiver.fragment.fuelConsumptionView, String.valueOf(fuelFlow));
                                        int maxPower = DisplayConfig.maxPower;
                                        if (maxPower != 0) {
                                            receiver.fragment.setProgressOnUi(receiver.fragment.alertBar, (fuelFlow * 100) / maxPower);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (intent.hasExtra(StringDecoder.decode(-176201192082515L))) {
                        // StatusViewUpdater is posted whenever this extra exists, with no filters.
                        receiver.fragment.getActivity().runOnUiThread(new StatusViewUpdater(this));
                    }
                    if (intent.hasExtra(StringDecoder.decode(-17154258144339L))) {
                        // -500 is the default getIntExtra returns when the value cannot be read as
                        // an int; the gauge below treats it as no value.
                        int oilTemperatureValue = intent.getIntExtra(StringDecoder.decode(-17154258144339L), -500);
                        // A pending notification is shown with 2 as its second argument, unless
                        // the fragment's flagH is set.
                        if (IbusCommandHandler.notificationPending) {
                            if (!receiver.fragment.flagH) receiver.fragment.showNotification(
                                    receiver.fragment.getString(2131952842),
                                    2);
                        }
                        if (oilTemperatureValue != -500) {
                            if (!receiver.fragment.isBusy && !receiver.fragment.activeTags.contains(StringDecoder.decode(-176145357507667L))) {
                                // The gauge update needs history to lack the resource string,
                                // avgReset to be false and both text views to be non-null, on top
                                // of isBusy being false and the tag being absent.
                                if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952526)) && !receiver.fragment.avgReset && receiver.fragment.avgValueText != null && receiver.fragment.avgUnitText != null) {
                                    receiver.fragment.updateGauge(oilTemperatureValue, receiver.fragment.avgValueText, receiver.fragment.avgUnitText, receiver.fragment.avgBar);
                                }
                            }
                        }
                        // While isBusy is set and avgReset is not, avgBar and avgValueText show
                        // IbusCommandHandler.retryCount instead, even when the received value was
                        // -500.
                        if ((receiver.fragment.isBusy) && !receiver.fragment.avgReset) {
                            receiver.fragment.setProgressOnUi(receiver.fragment.avgBar, IbusCommandHandler.retryCount);
                            receiver.fragment.showTextOnUi(receiver.fragment.avgValueText, String.valueOf(IbusCommandHandler.retryCount));
                        }
                    }

                    if (intent.hasExtra(StringDecoder.decode(-176179717246035L))) {
                        // 110 and above counts as normal and clears flagI; lower values may raise
                        // a notification and post LowValueViewUpdater.
                        int ignitionTiming = intent.getIntExtra(StringDecoder.decode(-176763832798291L), 0);
                        if (ignitionTiming >= 110) {
                            if (receiver.fragment.isAdded() && receiver.fragment.getActivity() != null) {
                                receiver.fragment.getActivity().runOnUiThread(new NormalValueViewUpdater(this));
                            }
                            // Clearing flagI lets the low-value notification below fire again.
                            receiver.fragment.flagI = false;
                        } else {
                            // The notification needs mode other than 3, more than 10000 ms since
                            // IbusCommandHandler.lastTimestamp and since the fragment's
                            // lastCheckTime, and flagI false. LowValueViewUpdater is posted
                            // regardless of these conditions.
                            if (IbusCommandHandler.mode != 3) {
                                if (IbusCommandHandler.lastTimestamp + 10000L < System.currentTimeMillis()) {
                                    if (!receiver.fragment.flagI) {
                                        if (receiver.fragment.lastCheckTime + 10000L < System.currentTimeMillis())
                                            receiver
                                                    .fragment.showNotification(
                                                    receiver.fragment.getString(2131952843),
                                                    3
                                            );
                                    }
                                }
                            }
                            if (receiver.fragment.isAdded() && receiver.fragment.getActivity() != null) {
                                receiver.fragment.getActivity().runOnUiThread(new LowValueViewUpdater(this));
                            }
                        }
                        // A brand equal to either of two decoded strings picks the first unit
                        // string; any other brand, including null, picks the second.
                        String unit =
                                (Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-176549084433491L))) || (Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-176553379400787L)))
                                        ? StringDecoder.decode(-176935631490131L)
                                        : StringDecoder.decode(-176566264302675L);
                        StringBuffer sb = new StringBuffer(String.valueOf(ignitionTiming));
                        // The unit goes before the last character. 123 becomes "12", unit, "3"; a
                        // single digit 5 gets the unit in front; -5 becomes "-", unit, "5".
                        sb.insert(sb.length() - 1, unit);
                        // The formatted text is stored globally before the history check, so
                        // displayString is updated even when labelV0 is not.
                        IbusCommandHandler.displayString = String.valueOf(sb);
                        if (!receiver.fragment.history.contains(receiver.fragment.getString(2131952832))) {
                            receiver.fragment.showTextOnUi(receiver.fragment.labelV0, String.valueOf(sb));
                        }
                    }

                    if (intent.hasExtra(StringDecoder.decode(-176557674368083L))) {
                        // The composite text is built only while avgReset is set, which is also
                        // when the gauge path above is skipped, so the two never write
                        // avgValueText in the same pass.
                        if (receiver.fragment.avgReset) {
                            int value = intent.getIntExtra(StringDecoder.decode(-176471775022163L), 0);
                            StringBuilder buffer = new StringBuilder();
                            String vDots = StringDecoder.decode(-176523314629715L);
                            // vDots keeps its first decoded value only for the two matching
                            // brands; every other brand gets the alternative.
                            if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-176686523386963L))
                                    && !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-176690818354259L))) {
                                vDots = StringDecoder.decode(-176703703256147L);
                            }
                            buffer.append(value);
                            // Values below 10 get a decoded string inserted before their digit.
                            // vDots then goes just before the last character, so 23 becomes "2",
                            // vDots, "3".
                            if (value < 10)
                                buffer.insert(buffer.length() - 1, StringDecoder.decode(-176695113321555L));
                            buffer.insert(buffer.length() - 1, vDots);
                            buffer.append(StringDecoder.decode(-176720883125331L));
                            // The second part is appended only when another extra exists; a second
                            // value below 20 is replaced by a fixed decoded string rather than its
                            // number.
                            if (intent.hasExtra(StringDecoder.decode(-176742357961811L))) {
                                int valueA;
                                buffer.append(StringDecoder.decode(-176669343517779L));
                                valueA = intent.getIntExtra(StringDecoder.decode(-179572741409875L), 0);
                                if (valueA < 20) {
                                    buffer.append(StringDecoder.decode(-179619986050131L));
                                } else
                                    buffer.append(valueA);
                                buffer.append(StringDecoder.decode(-179499726965843L));
                            }
                            receiver.fragment.showTextOnUi(receiver.fragment.avgValueText, buffer.toString());
                        }
                    }
                }

                // This action only sets headerText, and only while DashboardFragment.debugToggle
                // is false.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-179516906835027L))) {
                    if (!DashboardFragment.debugToggle) {
                        receiver.fragment.showTextOnUi(receiver.fragment.headerText, intent.getStringExtra(StringDecoder.decode(-179297863502931L)));
                    }
                }

                if (Objects.equals(intent.getAction(), StringDecoder.decode(-179473957162067L))) {
                    // Both header views are filled from two different extras, although only the
                    // first extra's presence is checked.
                    if (intent.hasExtra(StringDecoder.decode(-180169741864019L))) {
                        receiver.fragment.showTextOnUi(receiver.fragment.headerView, intent.getStringExtra(StringDecoder.decode(-180195511667795L)));
                        receiver.fragment.showTextOnUi(receiver.fragment.subHeaderView, intent.getStringExtra(StringDecoder.decode(-179774604872787L)));
                    }
                    // Both extras must exist. The two counters, 0 if unreadable, are stored on the
                    // fragment before CounterViewUpdater is posted.
                    if (intent.hasExtra(StringDecoder.decode(-179937813630035L)) && intent.hasExtra(StringDecoder.decode(-179967878401107L))) {
                        receiver.fragment.counterD = intent.getIntExtra(StringDecoder.decode(-178494704618579L), 0);
                        receiver.fragment.counterC = intent.getIntExtra(StringDecoder.decode(-178524769389651L), 0);
                        receiver.fragment.getActivity().runOnUiThread(new CounterViewUpdater(this));
                    }
                    if (intent.hasExtra(StringDecoder.decode(-178425985141843L))) {
                        // The static countdown may be null, in which case nothing is cancelled and
                        // no updater is posted.
                        CountDownTimer countdownTimer = DashboardFragment.startupCountdown;
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            receiver.fragment.getActivity().runOnUiThread(new TimerCancelViewUpdater(this));
                        }
                    }
                }

                if (Objects.equals(intent.getAction(), StringDecoder.decode(-178434575076435L))) {
                    try {
                        // Four extras must all exist and the boolean one must be true; otherwise
                        // the action changes nothing.
                        if (intent.hasExtra(StringDecoder.decode(-178194056907859L))) {
                            if (intent.hasExtra(StringDecoder.decode(-178129632398419L))) {
                                if (intent.hasExtra(StringDecoder.decode(-178155402202195L))) {
                                    if (intent.hasExtra(StringDecoder.decode(-178370150566995L))) {
                                        if (intent.getBooleanExtra(StringDecoder.decode(-178288546188371L), false)) {
                                            CdChangerController cdChanger = new CdChangerController();
                                            // A new CdChangerController is made for every intent;
                                            // its setDiscTrack result, computed from two int
                                            // extras that default to 0, becomes the displayed
                                            // message.
                                            String cdChangerMessage = cdChanger.setDiscTrack(
                                                    intent.getIntExtra(StringDecoder.decode(-179018690628691L), 0),
                                                    intent.getIntExtra(StringDecoder.decode(-179078820170835L), 0)
                                            );
                                            // A second boolean extra appends a decoded suffix to
                                            // the message.
                                            if (intent.getBooleanExtra(StringDecoder.decode(-178980035923027L), false)) {
                                                cdChangerMessage = cdChangerMessage + StringDecoder.decode(-179173309451347L);
                                            }
                                            // The same message is written to both headerView and
                                            // subHeaderView.
                                            receiver.fragment.showTextOnUi(receiver.fragment.headerView, cdChangerMessage);
                                            receiver.fragment.showTextOnUi(receiver.fragment.subHeaderView, cdChangerMessage);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures in this action are logged here with their message and never
                        // reach the outer catch.
                        Log.e(StringDecoder.decode(-179211964157011L), StringDecoder.decode(-179104589974611L) + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions that reach this point are printed, and no later extra or action of this
            // intent is processed.
            e.printStackTrace();
        }
    }
}
