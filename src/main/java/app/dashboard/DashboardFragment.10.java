package app.dashboard;

import static strings.StringDecoder.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import strings.StringDecoder;
import app.sysalia.DisplayConfig;
import com.e39.ak.e39ibus.app.CdChangerController;
import com.e39.ak.e39ibus.app.DspTabsFragment;
import com.e39.ak.e39ibus.app.KeyActionHandler;
import java.util.Timer;

/**
 * Dashboard screen whose gauge and alert modes are switched by tapping their labels and persisted
 * in prefs. Static flags here are shared by every instance and readable from other classes.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener  {
    boolean isActive = false;
    boolean altModeActive = false;
    boolean hasFuelReading = false;
    boolean hasConsumptionReading = false;
    boolean visibleFlag = true;
    boolean animated = true;
    boolean boostModeA = false;
    boolean boostModeB = false;
    boolean boostModeC = false;
    SharedPreferences prefs;
    final String keyPrimary = StringDecoder.decode(-181389512576083L);
    final String keyTertiary = StringDecoder.decode(-181101749767251L);
    final String keyPrefix = StringDecoder.decode(-183987967790163L);
    TextView modeHintView = null;
    TextClock clockView;
    ImageView iconOne;
    ImageView iconView;
    ImageView iconLeft2;
    ImageView dragTargetLeft;
    ImageView iconCenter;
    Button buttonA;
    Button buttonB;
    Button buttonB2;
    Button buttonC;

    TextView hudTitleText;
    TextView hudValueText;
    TextView hudUnitText;
    TextView leftInfoTitle;
    TextView leftInfoValue;
    TextView leftInfoUnit;
    TextView rightInfoTitle;
    TextView rightInfoValue;
    TextView rightInfoUnit;
    TextView bottomInfoTitle;
    TextView bottomInfoValue;
    TextView bottomInfoUnit;

    TextView headerText;
    TextView clockSecondsValue;
    TextView clockHoursValue;
    TextView clockText;
    TextView fuelText;
    TextView fuelConsumptionView;
    TextView baroText;
    TextView distanceText;
    TextView statusText;
    TextView ambientLabelText;
    TextView avgText;
    TextView avgValueText;
    TextView avgUnitText;
    TextView alertText;
    TextView alertModeText;
    TextView alertIconText;
    TextView distanceView;
    TextView airView;
    TextView headerView;
    TextView warningTextRight;
    TextView boostView;
    TextView ambientText;
    TextView coolantLabelUnit;
    TextView coolantLabelValue;
    TextView fuelView;
    TextView fuelLabel;
    TextView averageText;
    TextView averageLabel;
    TextView avgLabel;
    TextView textRange;
    TextView boostText;
    TextView fuelGaugeValue;
    TextView ambientView;
    ProgressBar fuelBar;
    ProgressBar coolantBar;
    ProgressBar barOne;
    ProgressBar boostBar;
    ProgressBar avgBar;
    ProgressBar gauge3;
    ProgressBar alertBar;
    ProgressBar auxProgressBar2;
    ProgressBar auxProgressBar;
    TableLayout gaugeTable;
    RelativeLayout leftPanel;
    RelativeLayout bottomPanel;
    Context appContext;
    Timer timer;
    /**
     * Static, so its value outlives this fragment's view and is shared with any other instance.
     */
    public static boolean alertActive = false;
    public static String temperatureUnit = StringDecoder.decode(-201627398474835L);
    public static String dashText = StringDecoder.decode(-201640283376723L);
    public static boolean alertEnabled = false;
    public static boolean hideDrag = true;
    public static boolean altDisplayState = false;
    String themeName = StringDecoder.decode(-183704499948627L);
    int accentColor = 0;
    int barDrawable = 0;
    long lastAlertTime = 0;


    /**
     * Precondition: prefs must be assigned before this runs, because the prefs reads below sit
     * outside any try block and would throw on null.
     */
    void bindViews(View v) {
        int dmode = com.e39.ak.e39ibus.app.IbusCommandHandler.displayMode;
        // Header buttons and the HUD/info text views are bound only for display modes 0, 1, 2, 4
        // and 5; in any other mode these fields keep their previous values, which may be null.
        if ( dmode == 0 || dmode == 2 || dmode == 4  || dmode == 1 || dmode == 5) {

            buttonB = v.findViewById(2131296517);
            buttonB2 = v.findViewById(2131296518);
            buttonC = v.findViewById(2131296519);


            buttonA = v.findViewById(2131296710);

            iconOne = v.findViewById(2131296892);
            if (iconOne != null) {
                iconOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.e39.ak.e39ibus.app.IbusCommandHandler.buildModelPacket(false);
                    }
                });
            }

            // buttonA is dereferenced without a null check, so every layout used by the modes
            // above must contain this view.
            buttonA.setOnClickListener(this);
            buttonA.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true consumes the long press in both branches, so the short click
                    // on buttonA does not also fire, even when the phone is not active.
                    if (com.e39.ak.e39ibus.app.IbusCommandHandler.isPhoneActive()) {
                        getActivity().getSupportFragmentManager().p().p(2131296631, new DspTabsFragment()).h();
                    }
                    return true;
                }
            });

            hudTitleText = v.findViewById(2131297191);
            hudValueText = v.findViewById(2131297192);
            hudUnitText = v.findViewById(2131297193);
            leftInfoTitle = v.findViewById(2131296628);
            leftInfoValue = v.findViewById(2131296616);
            leftInfoUnit = v.findViewById(2131296615);
            rightInfoTitle = v.findViewById(2131296629);
            rightInfoValue = v.findViewById(2131296618);
            rightInfoUnit = v.findViewById(2131296617);
            bottomInfoTitle = v.findViewById(2131296489);
            bottomInfoValue = v.findViewById(2131296491);
            bottomInfoUnit = v.findViewById(2131296490);
        }

        clockView = v.findViewById(2131297462);
        headerText = v.findViewById(2131296891);

        clockSecondsValue = v.findViewById(2131297458);
        clockHoursValue = v.findViewById(2131297457);
        ambientText = v.findViewById(2131297456);
        fuelGaugeValue = v.findViewById(2131296841);
        boostView = v.findViewById(2131296640);
        averageText = v.findViewById(2131296642);
        ambientView = v.findViewById(2131296641);

        statusText = v.findViewById(2131297350);
        distanceView = v.findViewById(2131297356);
        airView = v.findViewById(2131297355);

        avgText = v.findViewById(2131297071);
        avgValueText = v.findViewById(2131297073);
        avgUnitText = v.findViewById(2131297072);
        baroText = v.findViewById(2131297551);
        ambientLabelText = v.findViewById(2131297553);
        distanceText = v.findViewById(2131297552);
        averageLabel = v.findViewById(2131296764);
        textRange = v.findViewById(2131296766);
        boostText = v.findViewById(2131296765);
        avgLabel = v.findViewById(2131296304);
        fuelView = v.findViewById(2131296306);
        fuelLabel = v.findViewById(2131296305);
        fuelConsumptionView = v.findViewById(2131296344);
        coolantLabelValue = v.findViewById(2131297255);
        coolantLabelUnit = v.findViewById(2131297254);
        alertModeText = v.findViewById(2131297162);
        alertText = v.findViewById(2131297164);
        alertIconText = v.findViewById(2131297163);
        fuelText = v.findViewById(2131296727);
        clockText = v.findViewById(2131296726);

        // gauge
        fuelBar = v.findViewById(2131297181);
        coolantBar = v.findViewById(2131297180);
        barOne = v.findViewById(2131297186);
        boostBar = v.findViewById(2131297185);
        avgBar = v.findViewById(2131297178);
        gauge3 = v.findViewById(2131297177);
        alertBar = v.findViewById(2131297179);
        auxProgressBar2 = v.findViewById(2131297183);
        auxProgressBar = v.findViewById(2131297184);
        iconLeft2 = v.findViewById(2131296827);
        iconCenter = v.findViewById(2131296829);
        headerView = v.findViewById(2131297505);
        warningTextRight = v.findViewById(2131297506);



        // Both flags default to true when the preference has never been written.
        visibleFlag = prefs.getBoolean(getString(2131952110), true);
        animated = prefs.getBoolean(getString(2131952237), true);

        try {
            // The alternative icon views must be looked up before the listeners below are
            // attached; the click handlers are wired to whichever pair is bound here.
            if (hideDrag) {
                // alternative icon views when the drag layout is hidden
                iconLeft2 = v.findViewById(2131296828);
                iconCenter = v.findViewById(2131296830);
            }

            // One handler instance is shared by all four listeners in this block.
            KeyActionHandler kh = new KeyActionHandler(getContext());
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kh.handleAction(decode(-234814610771027L), new CdChangerController());
                }
            });
            warningTextRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kh.handleAction(decode(-234857560443987L), new CdChangerController());
                }
            });

            // Both icons must be present; if either is missing, neither gets a listener.
            if (iconCenter != null && iconLeft2 != null) {
                iconCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kh.handleAction(decode(-234866150378579L), new CdChangerController());
                    }
                });
                iconLeft2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kh.handleAction(decode(-234767366130771L), new CdChangerController());
                    }
                });
            }
        } catch (Exception e) {}

        // If both saved flags are true, the isActive branch wins. The tap cycle below always saves
        // them as mutually exclusive.
        try {
            // restore the gauge mode saved on the last toggle
            isActive = prefs.getBoolean(decode(-183086024658003L), false);
            altModeActive = prefs.getBoolean(decode(-183279298186323L), false);

            if (isActive) {

                showTextOnUi(clockText, getString(2131952519));
                showTextOnUi(fuelText, decode(-183223463611475L));

                try {
                    // The restored maximum comes from a stored int with a default of 2000, applied
                    // to both bars. Entering the same mode by tapping uses a fixed 2800 instead.
                    int max = prefs.getInt(getString(2131952056), 2000);
                    coolantBar.setMax(max);
                    coolantBar.setVisibility(View.VISIBLE);
                    fuelBar.setMax(max);
                    fuelText.setTypeface(null, Typeface.NORMAL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (altModeActive) {

                showTextOnUi(clockText, getString(2131951980));
                showTextOnUi(fuelText, decode(-183262118317139L) + dashText);

                try {

                    fuelBar.setProgress(0);

                    // The fuel bar maximum depends on temperatureUnit: 100 when it matches the
                    // decoded unit, otherwise 212.
                    if (temperatureUnit.equals(decode(-203779177090131L))) {
                        fuelBar.setMax(100);
                    } else {
                        fuelBar.setMax(212);
                    }
                    coolantBar.setVisibility(View.GONE);
                    fuelText.setTypeface(null, Typeface.NORMAL);
                    if (themeName.equals(decode(-203774882122835L))) {
                        fuelText.setTextColor(getResources().getColor(2131099695));
                    } else {
                        fuelText.setTextColor(getResources().getColor(2131100473));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ( animated) {
                if (themeName.equals(decode(-203817831795795L))) {
                    fuelText.setTextColor(getResources().getColor(2131099695));
                } else {
                    fuelText.setTextColor(getResources().getColor(2131100473));
                }
            }

            fuelConsumptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These three handlers only clear their own flag, and a second tap does
                    // nothing more. The fuel consumption tap also always requests a fuel refresh.
                    if (boostModeA) {
                        boostModeA = false;
                    }
                    com.e39.ak.e39ibus.app.IbusCommandHandler.fuelRefreshRequested = true;
                }
            });

            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boostModeB) {
                        boostModeB = false;
                    }
                }
            });

            baroText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boostModeC) {
                        boostModeC = false;
                    }
                }
            });


            // cycles through trip computer, temperature gauge and off
            clockText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    if (!isActive && !altModeActive) {
                        showTextOnUi(clockText, getString(2131952519));
                        showTextOnUi(fuelText, decode(-233315667184723L));

                        try {
                            // Progress is zeroed before the maximum changes, so a stale value from
                            // the previous mode is not drawn against the new scale.
                            coolantBar.setProgress(0);
                            coolantBar.setMax(2800);
                            coolantBar.setVisibility(View.VISIBLE);
                            fuelBar.setProgress(0);
                            fuelBar.setMax(2800);
                            fuelText.setTypeface(null, Typeface.NORMAL);
                            if ( animated) {
                                // accentColor is used as a drawable resource id; it starts at 0,
                                // and with 0 the lookup would fail and be caught below.
                                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                            }
                            if (themeName.equals(decode(-233337142021203L))) {
                                fuelText.setTextColor(getResources().getColor(2131099695));
                            } else {
                                fuelText.setTextColor(getResources().getColor(2131100473));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The flags are updated after the try, so a failed view update still
                        // advances the mode.
                        isActive = true;
                        altModeActive = false;
                    } else if (!altModeActive && isActive) {
                        showTextOnUi(clockText, getString(2131951980));
                        showTextOnUi(fuelText, decode(-233242652740691L) + dashText);

                        try {

                            fuelBar.setProgress(0);


                            if (temperatureUnit.equals(decode(-233264127577171L))) {
                                fuelBar.setMax(100);
                            } else {
                                fuelBar.setMax(212);
                            }
                            coolantBar.setVisibility(View.GONE);

                            fuelText.setTypeface(null, Typeface.NORMAL);
                            if (themeName.equals(decode(-233277012479059L))) {
                                fuelText.setTextColor(getResources().getColor(2131099695));
                            } else {
                                fuelText.setTextColor(getResources().getColor(2131100473));
                            }
                            updateTextStyle(fuelText);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        altModeActive = true;
                        isActive = false;

                        // modeHintView is null-checked because it starts as null.
                        if (modeHintView != null) {
                            modeHintView.setVisibility(View.GONE);

                        }
                    } else {
                        showTextOnUi(clockText, getResources().getString(2131951906));
                        isActive = false;
                        altModeActive = false;
                        try {
                            fuelBar.setProgress(0);
                            fuelBar.setMax(100);
                            coolantBar.setVisibility(View.GONE);
                            // In off mode, altDisplayState chooses the label and colour set.
                            // animated decides whether the style goes to the bar drawable or to
                            // the text colour, and only one of the two is changed.
                            if (!altDisplayState) {
                                showTextOnUi(fuelText, getResources().getString(2131951909));
                                fuelText.setTypeface(null, Typeface.BOLD);
                                if (themeName.equals(decode(-233285602413651L))) {
                                    if (animated) {
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231280));
                                    } else {
                                        fuelText.setTextColor(getResources().getColor(2131099777));
                                    }
                                } else {
                                    if (animated) {
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231279));
                                    } else {
                                        fuelText.setTextColor(getResources().getColor(2131099696));
                                    }
                                }

                            } else {

                                showTextOnUi(fuelText, getResources().getString(2131951911));

                                if (animated) {
                                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                                }
                                if (themeName.equals(decode(-233994272017491L))) {
                                    fuelText.setTextColor(getResources().getColor(2131099695));
                                } else {
                                    fuelText.setTextColor(getResources().getColor(2131100473));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Both flags are saved on every tap, each with its own apply(); they are the
                    // values restored on the next bind.
                    prefs.edit().putBoolean(decode(-234037221690451L), isActive).apply();
                    prefs.edit().putBoolean(decode(-233938437442643L), altModeActive).apply();
                }
            });

            alertModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Cleared first, so if anything below throws, the alert stays inactive.
                        alertActive = false;
                        // cycles through off, consumption and fuel alert mode
                        if (!hasFuelReading && !hasConsumptionReading) {
                            hasConsumptionReading = true;
                        } else {
                            if (hasConsumptionReading && !hasFuelReading) {
                                hasConsumptionReading = false;
                                hasFuelReading = true;
                            } else if (hasFuelReading) {
                                hasConsumptionReading = false;
                                hasFuelReading = false;
                            }
                        }
                        // Saved before the UI update, so the new mode is kept even if the text
                        // updates fail.
                        prefs.edit().putBoolean(decode(-234174660643923L), hasFuelReading).apply();
                        prefs.edit().putBoolean(decode(-234080171363411L), hasConsumptionReading).apply();

                        if (hasFuelReading) {
                            alertActive = true;
                            showTextOnUi(alertModeText, getString(2131952520));
                            showTextOnUi(alertIconText, decode(-233745163914323L));
                        } else {
                            if (hasConsumptionReading) {
                                alertActive = true;
                                showTextOnUi(alertModeText, getResources().getString(2131952778));

                                // The consumption icon text follows a boolean preference that
                                // defaults to true.
                                if (prefs.getBoolean(getString(2131952338), true)) {
                                    showTextOnUi(alertIconText, getResources().getString(2131952780));
                                } else {
                                    showTextOnUi(alertIconText, getResources().getString(2131952781));
                                }

                            } else {
                                alertActive = false;
                                showTextOnUi(alertModeText, getResources().getString(2131952581));

                                if (DisplayConfig.sportMode) {
                                    showTextOnUi(alertIconText, getResources().getString(2131952585));
                                } else {
                                    showTextOnUi(alertIconText, getResources().getString(2131952584));
                                }

                            }
                        }
                        // Every tap clears the alert text and zeroes the alert bar, whatever the
                        // new mode is.
                        showTextOnUi(alertText, decode(-233732279012435L));
                        setProgressOnUi(alertBar, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            dragTargetLeft = v.findViewById(2131296675);
            // Each drop target gets its own listener instance.
            dragTargetLeft.setOnDragListener(new ReorderDragListener());

            iconView = v.findViewById(2131296446);
            iconView.setOnDragListener(new ReorderDragListener());

        } catch (Exception e) {}

        gaugeTable = v.findViewById(2131296329);
        leftPanel = v.findViewById(2131297507);
        bottomPanel = v.findViewById(2131297508);

        int modeCheck = com.e39.ak.e39ibus.app.IbusCommandHandler.displayMode;
        // Display mode 2 binds the header views above but does not load the drag layout; only
        // modes 0, 1, 4 and 5 do.
        boolean check = modeCheck == 0  || modeCheck == 1 || modeCheck == 4 || modeCheck == 5;

        if (check) {

            // A failed layout load is logged and ignored, and the fragment keeps its default
            // arrangement.
            try {
                loadDragLayout();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    void playAlertSound () {
        // Nothing plays unless alerts are enabled and audio is active; both checks run before any
        // player is created.
        if (!alertEnabled) return;
        if (com.e39.ak.e39ibus.app.IbusCommandHandler.isAudioActive()) {
            // prevent overlapping by time comparision
            long nowTime = System.currentTimeMillis();
            // There is a throttle window of 4000 ms from the last recorded start. For example,
            // with lastAlertTime = 10000, calls up to now = 14000 return, and a call at 14001
            // plays. With lastAlertTime still 0, the first call always passes.
            if ( lastAlertTime + 4000 >= nowTime ) {
                return;
            }
            Log.i(StringDecoder.decode(-196546452163667L),StringDecoder.decode(-196602286738515L) + com.e39.ak.e39ibus.app.IbusCommandHandler.driverCallback + StringDecoder.decode(-196696776019027L)+com.e39.ak.e39ibus.app.IbusCommandHandler.counterOne);
            // A new player is created on every call that passes the throttle.
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), 2131886080);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        player.start();
                        // The timestamp is only updated from the prepared callback after start()
                        // succeeds, so the throttle does not apply until that callback has run.
                        lastAlertTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }
    }
}
