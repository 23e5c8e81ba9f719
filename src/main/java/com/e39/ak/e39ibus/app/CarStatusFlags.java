/*
 * Keeps a set of static status flags that other code sets, and redraws a row of status icons
 * inside a given view from them. updateIcons reads these flags, shared preferences and several
 * static fields of IbusCommandHandler, MainActivity and MainTabsFragment. It then chooses a
 * drawable, visibility, tint and alpha for each icon, grouped by the current model code. It also
 * writes some state back: toggleState, the four alt flags and DashboardFragment.isNavEnabled. When
 * keepF or keepA is false it clears seventhEnabled or fourthIconEnabled. A separate extra icon is
 * shown or hidden in step with IbusCommandHandler.flagTogglePhase. Clicking that icon sends a
 * frame through UsbService.
 */
package com.e39.ak.e39ibus.app;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import strings.StringDecoder;
import app.dashboard.DashboardFragment;

/**
 * Holds only static members, so every caller reads and writes the same flag values, and a change
 * made anywhere shows on the next updateIcons call.
 */
public abstract class CarStatusFlags {
    /**
     * Controls the eighth icon: when true the icon is shown and tinted with the theme color, and
     * when false it is hidden. updateIcons forces it to false whenever keepA is false.
     */
    public static boolean fourthIconEnabled = false;
    /**
     * The four state flags take priority over the matching alt flag, for the second, third, fourth
     * and fifth icon in turn. When set, the icon gets its state drawable and the theme tint.
     */
    public static boolean firstStateA = false;
    public static boolean secondStateA = false;
    public static boolean thirdStateA = false;
    public static boolean fourthStateA = false;
    /**
     * Controls the seventh icon. updateIcons resets it to false whenever keepF is false, so it
     * only survives a redraw while keepF stays true.
     */
    public static boolean seventhEnabled = false;
    /**
     * Controls the sixth icon: visible with the theme tint when true, hidden when false. Nothing
     * in updateIcons resets it.
     */
    public static boolean sixthEnabled = false;
    public static boolean extraEnabled = false;
    /**
     * While false, each non-simple updateIcons call clears fourthIconEnabled before drawing.
     */
    static boolean keepA = true;
    /**
     * Reloaded from preferences on every non-simple updateIcons call and flipped by the eighth
     * icon's click listener for model index 1 and 2. It picks both the main icon and the eighth
     * icon drawable for those two models.
     */
    static boolean toggleState = false;
    /**
     * While false, each non-simple updateIcons call clears seventhEnabled before drawing.
     */
    static boolean keepF = true;
    /**
     * Links the toggle phases of the extra icon. It is set true once the icon is shown in the
     * toggled phase, and set false whenever the icon is shown in the other phase. The delayed hide
     * only acts if it is still true when the hide fires.
     */
    static boolean hideTimerDue = true;
    /**
     * While false, the fourth and fifth alt flags are forced off even when IbusCommandHandler
     * reports them.
     */
    static boolean keepQR = true;
    /**
     * When true, updateIcons shows only the main icon, with one fixed drawable, and hides seven of
     * the eight secondary icons. The extra icon logic still runs afterwards.
     */
    public static boolean simpleMode = false;
    /**
     * The four alt flags are recomputed on each non-simple updateIcons call from
     * IbusCommandHandler. They rank below the matching state flag when choosing a drawable, but
     * still lower the icon's alpha to 0.8.
     */
    static boolean altSecondActive = false;
    static boolean altThirdActive = false;
    static boolean altFourthActive = false;
    static boolean altFifthActive = false;

    /**
     * Redraws all status icons found under view. The simple-mode or full-mode branch runs first,
     * then the extra icon block. Everything is inside one try, so a missing view, a null static
     * field or a failed resource lookup ends the redraw early. The error is only printed.
     */
    public static void updateIcons(View view){
        // Catches Error as well as Exception, so even failures such as a bad resource lookup are
        // logged here and not passed to the caller.
        try {
            ImageView main = view.findViewById(R.id.main_menu_button);
            ImageView second = view.findViewById(R.id.imageView);
            ImageView third = view.findViewById(R.id.imageView2);
            ImageView four = view.findViewById(R.id.imageView3);
            ImageView five = view.findViewById(R.id.imageView4);
            ImageView six = view.findViewById(R.id.imageView5);
            ImageView seven = view.findViewById(R.id.imageView7);
            ImageView eighth = view.findViewById(R.id.imageView8);
            ImageView highlightExtra = view.findViewById(R.id.imageViewExtra);


            // Simple mode gives main a fixed drawable but does not change its visibility or tint.
            // It hides second to eighth but does not touch highlightExtra.
            if (simpleMode) {
                setIconIfChanged(main, 2131231762);
                second.setVisibility(View.GONE);
                third.setVisibility(View.GONE);
                four.setVisibility(View.GONE);
                five.setVisibility(View.GONE);
                six.setVisibility(View.GONE);
                eighth.setVisibility(View.GONE);
                seven.setVisibility(View.GONE);
            } else {

            // Reads the page index of the static view pager. If the pager is not set yet, the call
            // throws and the outer catch skips the rest of this redraw.
            int screen = MainTabsFragment.viewPager.getCurrentItem();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
            String navigationSetting = view.getContext().getString(2131952255);

            // A reset counts only while the handler thread is not running. With resetFlag true and
            // threadRunning false, navReset is true.
            boolean navReset = IbusCommandHandler.StatusFlags.resetFlag && !IbusCommandHandler.threadRunning;
            // && binds tighter than ||, so this reads as screen != 0 || (setting && !navReset).
            // Example: screen 0, setting true, navReset true gives false. This line only ever sets
            // isNavEnabled to true and never clears it, so an earlier true value stays.
            if (screen != 0 || preferences.getBoolean(navigationSetting, true) && !navReset) {
                DashboardFragment.isNavEnabled = true;
            }

            // This clearing happens before the switch, so a false keepF hides the seventh icon on
            // this same redraw.
            if (!keepF)
                seventhEnabled = false;

            if (!keepA)
                fourthIconEnabled = false;

            // Defaults to false when the preference was never written, so models 1 and 2 start
            // with their untoggled main and eighth drawables.
            toggleState = preferences.getBoolean(StringDecoder.decode(-201442714881107L), false);

            // A mode of zero or below clears all four alt flags. Any positive mode copies the four
            // has-flags from IbusCommandHandler.
            if(IbusCommandHandler.mode > 0){

                altSecondActive = IbusCommandHandler.hasTrunk;
                altThirdActive = IbusCommandHandler.hasRear;
                altFourthActive = IbusCommandHandler.hasFront;
                altFifthActive = IbusCommandHandler.hasSide;

                // Applied after the copy, so keepQR false wins over hasFront and hasSide, while
                // the trunk and rear values are kept.
                if(!keepQR) {
                    altFourthActive = false;
                    altFifthActive =  false;

                }
            } else {

                altSecondActive = false;
                altThirdActive =  false;
                altFourthActive = false;
                altFifthActive =  false;
            }



            // All seven secondary icons must be present. If any is missing, the drawable,
            // visibility, tint and alpha steps are all skipped. main is not checked, so a missing
            // main still throws inside the switch and is caught by the outer catch.
            if (third != null && second != null && four != null && five != null && six != null && seven != null && eighth != null) {

                Log.i(StringDecoder.decode(-201481369586771L), StringDecoder.decode(-201408355142739L));

                // Select the icon set for the current model code
                String model = MainActivity.model;
                // Stays -1 when the model string matches none of the fourteen codes, which sends
                // the switch to its default branch. A null model throws on equals and ends the
                // redraw through the outer catch.
                int modelIndex = -1;
                if (model.equals(StringDecoder.decode(-202138499583059L))) {
                    modelIndex = 0;
                } else if (model.equals(StringDecoder.decode(-202048305269843L))) {
                    modelIndex = 1;
                } else if (model.equals(StringDecoder.decode(-202078370040915L))) {
                    modelIndex = 2;
                } else if (model.equals(StringDecoder.decode(-202250168732755L))) {
                    modelIndex = 3;
                } else if (model.equals(StringDecoder.decode(-202284528471123L))) {
                    modelIndex = 4;
                } else if (model.equals(StringDecoder.decode(-202181449256019L))) {
                    modelIndex = 5;
                } else if (model.equals(StringDecoder.decode(-202215808994387L))) {
                    modelIndex = 6;
                } else if (model.equals(StringDecoder.decode(-202228693896275L))) {
                    modelIndex = 7;
                } else if (model.equals(StringDecoder.decode(-201850736774227L))) {
                    modelIndex = 8;
                } else if (model.equals(StringDecoder.decode(-201893686447187L))) {
                    modelIndex = 9;
                } else if (model.equals(StringDecoder.decode(-201764837428307L))) {
                    modelIndex = 10;
                } else if (model.equals(StringDecoder.decode(-201782017297491L))) {
                    modelIndex = 11;
                } else if (model.equals(StringDecoder.decode(-201799197166675L))) {
                    modelIndex = 12;
                } else if (model.equals(StringDecoder.decode(-201983880760403L))) {
                    modelIndex = 13;
                }

                // Most cases follow one pattern. For icons two to five, the state flag beats the
                // alt flag, which beats the idle drawable. Icons six, seven and eight are shown
                // with a fixed drawable only while their enable flag is set. Cases 3, 4, 5, 10, 11
                // and 13 reduce icons four and five to alt-only or always hidden.
                switch (modelIndex) {
                    case 0:
                        setIconIfChanged(main, 2131230876);
                        // Example: with firstStateA and altSecondActive both true, the state
                        // drawable 2131230881 is chosen. The alt flag still sets the 0.8 alpha
                        // further down.
                        if (firstStateA) {
                            setIconIfChanged(second, 2131230881);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131230884);
                        } else {
                            setIconIfChanged(second, 2131230880);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230887);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131230890);
                        } else {

                            setIconIfChanged(third, 2131230886);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131230863);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131230866);
                        } else {

                            setIconIfChanged(four, 2131230862);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131230869);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131230872);
                        } else {

                            setIconIfChanged(five, 2131230868);
                        }
                        // Visibility is set before the drawable, so a hidden icon never triggers a
                        // drawable lookup in setIconIfChanged.
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230860);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131230878);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131230874);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // For this model the main icon follows toggleState, which was just read
                        // from preferences. A click on the eighth icon therefore changes main only
                        // on the next updateIcons call.
                        if (toggleState) {
                            setIconIfChanged(main, 2131230912);
                        } else {
                            setIconIfChanged(main, 2131230910);
                        }
                        if (firstStateA) {
                            setIconIfChanged(second, 2131230917);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131230920);
                        } else {
                            setIconIfChanged(second, 2131230916);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230923);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131230926);
                        } else {

                            setIconIfChanged(third, 2131230922);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131230896);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131230899);
                        } else {

                            setIconIfChanged(four, 2131230895);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131230902);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131230905);
                        } else {

                            setIconIfChanged(five, 2131230901);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230893);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131230914);

                        } else {
                            seven.setVisibility(View.GONE);
                        }

                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            // A new listener replaces the old one on every redraw. It captures
                            // this call's preferences and the eighth view, so a click flips the
                            // shared toggleState, saves it, and swaps the eighth drawable at once
                            // without a full redraw.
                            eighth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    toggleState = !toggleState;
                                    // apply() writes asynchronously, so the new value is in the
                                    // shared field at once, while the stored copy may land later.
                                    // The key is passed through StringDecoder just like the one
                                    // read at the top of updateIcons.
                                    preferences.edit().putBoolean(StringDecoder.decode(-201210786647123L), toggleState).apply();

                                    if (toggleState) {
                                        setIconIfChanged(eighth, 2131230909);
                                    } else
                                       setIconIfChanged(eighth, 2131230907);

                                }
                            });

                            // Sets the eighth drawable for the current toggleState when the icon
                            // is first shown; later changes come from the click listener above.
                            if(toggleState) {
                                setIconIfChanged(eighth, 2131230909);
                            } else {
                                setIconIfChanged(eighth, 2131230907);
                            }

                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // Same structure as model index 1, including the toggle listener on the
                        // eighth icon, but with its own drawables for every icon.
                        if (toggleState) {
                            setIconIfChanged(main, 2131230947);
                        } else {
                            setIconIfChanged(main, 2131230945);
                        }
                        if (firstStateA) {
                            setIconIfChanged(second, 2131230951);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131230954);
                        } else {
                            setIconIfChanged(second, 2131230950);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230957);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131230960);
                        } else {

                            setIconIfChanged(third, 2131230956);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131230931);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131230934);
                        } else {

                            setIconIfChanged(four, 2131230930);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131230937);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131230940);
                        } else {

                            setIconIfChanged(five, 2131230936);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230928);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131230948);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            // Same toggle listener as in case 1. It flips the shared toggleState,
                            // persists it under a decoded key and updates only the eighth icon's
                            // drawable at once.
                            eighth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    toggleState = !toggleState;
                                    preferences.edit().putBoolean(StringDecoder.decode(-201249441352787L), toggleState).apply();

                                    if (toggleState) {
                                        setIconIfChanged(eighth, 2131230944);
                                    } else
                                        setIconIfChanged(eighth, 2131230942);

                                }
                            });
                            if(toggleState) {
                                setIconIfChanged(eighth, 2131230944);
                            } else {
                                setIconIfChanged(eighth, 2131230942);
                            }

                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                        break;
                    // For this model, icons four and five ignore thirdStateA and fourthStateA:
                    // each is shown only while its alt flag is set. The block after the switch may
                    // still make them visible again.
                    case 3:
                        setIconIfChanged(main, 2131230970);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131230973);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131230976);
                        } else {
                            setIconIfChanged(second, 2131230972);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230979);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131230982);
                        } else {

                            setIconIfChanged(third, 2131230978);
                        }
                        // The GONE set here can be overridden after the switch. When anything is
                        // active, four and five become visible unless the model matches one of the
                        // six excluded codes.
                        if (altFourthActive) {
                            setIconIfChanged(four, 2131230964);
                            four.setVisibility(View.VISIBLE);
                        } else {
                            four.setVisibility(View.GONE);
                        }
                        if (altFifthActive) {
                            setIconIfChanged(five, 2131230966);
                            five.setVisibility(View.VISIBLE);
                        } else {
                            five.setVisibility(View.GONE);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230962);
                        } else {
                            six.setVisibility(View.GONE);
                        }

                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            // Reuses the seventh-icon drawable from model index 1 and the default
                            // branch, not one of its own.
                            setIconIfChanged(seven, 2131230914);

                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131230968);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                        break;
                    case 4:
                        // Like case 3, but icon seven is always hidden here, whatever
                        // seventhEnabled holds, because of the unconditional GONE at the end of
                        // this case.
                        setIconIfChanged(main, 2131230988);

                        if (firstStateA) {
                            setIconIfChanged(second, 2131230991);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131230994);
                        } else {
                            setIconIfChanged(second, 2131230990);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230997);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231000);
                        } else {

                            setIconIfChanged(third, 2131230996);
                        }
                        if (altFourthActive) {
                            // The alt drawables 2131231004 and 2131231006 for icons four and five
                            // are shared with case 5.
                            setIconIfChanged(four, 2131231004);
                            four.setVisibility(View.VISIBLE);
                        } else {
                            four.setVisibility(View.GONE);
                        }
                        if (altFifthActive) {
                            setIconIfChanged(five, 2131231006);
                            five.setVisibility(View.VISIBLE);
                        } else {
                            five.setVisibility(View.GONE);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230984);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131230986);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                        // Placed after the other icons so that seven stays hidden for this model
                        // even when seventhEnabled is true. Its tint below still follows
                        // seventhEnabled.
                        seven.setVisibility(View.GONE);


                        break;

                    case 5:
                        // Alt-only icons four and five as in case 4, sharing its drawables, but
                        // here seven follows seventhEnabled.
                        setIconIfChanged(main, 2131231010);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231013);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231016);
                        } else {
                            setIconIfChanged(second, 2131231012);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231019);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231022);
                        } else {

                            setIconIfChanged(third, 2131231018);
                        }
                        if (altFourthActive) {
                            setIconIfChanged(four, 2131231004);
                            four.setVisibility(View.VISIBLE);
                        } else {
                            four.setVisibility(View.GONE);
                        }
                        if (altFifthActive) {
                            setIconIfChanged(five, 2131231006);
                            five.setVisibility(View.VISIBLE);
                        } else {
                            five.setVisibility(View.GONE);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231002);
                        } else {
                            six.setVisibility(View.GONE);
                        }

                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            // The same seventh drawable is also used by case 7.
                            setIconIfChanged(seven, 2131231076);

                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231008);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                        break;

                    case 6:
                        // Full pattern for all four icons. Unlike most cases, each state drawable
                        // id here is two below its idle id rather than one above.
                        setIconIfChanged(main, 2131231040);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231044);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231048);
                        } else {
                            setIconIfChanged(second, 2131231046);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231050);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231054);
                        } else {

                            setIconIfChanged(third, 2131231052);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131231026);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131231030);
                        } else {

                            setIconIfChanged(four, 2131231028);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131231032);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131231036);
                        } else {

                            setIconIfChanged(five, 2131231034);
                        }

                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231024);
                        } else {
                            six.setVisibility(View.GONE);
                        }

                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231042);
                        } else {
                            seven.setVisibility(View.GONE);
                        }

                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231038);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;
                    case 7:
                        // Full pattern for all four icons. The seventh icon reuses case 5's
                        // drawable 2131231076.
                        setIconIfChanged(main, 2131231073);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231079);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231082);
                        } else {

                            setIconIfChanged(second, 2131231078);
                        }

                        if (secondStateA) {
                            setIconIfChanged(third, 2131231085);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231088);
                        } else {

                            setIconIfChanged(third, 2131231084);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131231060);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131231063);
                        } else {

                            setIconIfChanged(four, 2131231059);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131231066);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131231069);
                        } else {

                            setIconIfChanged(five, 2131231065);
                        }

                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231057);
                        } else {
                            six.setVisibility(View.GONE);
                        }

                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231076);
                        } else {
                            seven.setVisibility(View.GONE);
                        }

                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231071);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;

                    case 8:
                        // Full pattern for all four icons. The seventh drawable 2131231202 is
                        // shared with case 9.
                        setIconIfChanged(main, 2131231200);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231205);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231208);
                        } else {

                            setIconIfChanged(second, 2131231204);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231211);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231214);
                        } else {

                            setIconIfChanged(third, 2131231210);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131231187);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131231190);
                        } else {

                            setIconIfChanged(four, 2131231186);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131231193);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131231196);
                        } else {

                            setIconIfChanged(five, 2131231192);
                        }

                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231184);
                        } else {
                            six.setVisibility(View.GONE);
                        }

                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231202);
                        } else {
                            seven.setVisibility(View.GONE);
                        }

                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231198);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;
                    case 9:
                        // Full pattern for all four icons. Only the seventh drawable is borrowed,
                        // from case 8.
                        setIconIfChanged(main, 2131231106);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231109);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231112);
                        } else {

                            setIconIfChanged(second, 2131231108);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231115);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231118);
                        } else {

                            setIconIfChanged(third, 2131231114);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131231093);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131231096);
                        } else {

                            setIconIfChanged(four, 2131231092);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131231099);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131231102);
                        } else {

                            setIconIfChanged(five, 2131231098);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231090);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231202);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231104);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;

                    case 10:
                        // Alt-only icons four and five, with seven always hidden at the end of the
                        // case, mirroring case 4 with its own drawables.
                        setIconIfChanged(main, 2131231124);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231127);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231130);
                        } else {

                            setIconIfChanged(second, 2131231126);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231133);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231136);
                        } else {

                            setIconIfChanged(third, 2131231132);
                        }
                        if (altFourthActive) {
                            setIconIfChanged(four, 2131231140);
                            four.setVisibility(View.VISIBLE);
                        } else {
                            four.setVisibility(View.GONE);
                        }
                        if (altFifthActive) {
                            setIconIfChanged(five, 2131231142);
                            five.setVisibility(View.VISIBLE);
                        } else {
                            five.setVisibility(View.GONE);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231120);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231122);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        seven.setVisibility(View.GONE);
                        break;

                    case 11:
                        setIconIfChanged(main, 2131231146);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231149);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231152);
                        } else {

                            setIconIfChanged(second, 2131231148);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231155);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231158);
                        } else {

                            setIconIfChanged(third, 2131231154);
                        }
                        if (altFourthActive) {
                            // Icons four and five reuse case 10's alt drawables. As in case 10,
                            // seven is hidden at the end regardless of seventhEnabled.
                            setIconIfChanged(four, 2131231140);
                            four.setVisibility(View.VISIBLE);
                        } else {
                            four.setVisibility(View.GONE);
                        }
                        if (altFifthActive) {
                            setIconIfChanged(five, 2131231142);
                            five.setVisibility(View.VISIBLE);
                        } else {
                            five.setVisibility(View.GONE);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231138);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231144);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        seven.setVisibility(View.GONE);
                        break;

                    case 12:
                        // Full pattern, except that icon three uses 2131231711 both when
                        // altThirdActive and when idle. Only secondStateA changes its drawable,
                        // while tint and alpha below still tell the alt state apart.
                        setIconIfChanged(main, 2131231701);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231706);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231709);
                        } else {

                            setIconIfChanged(second, 2131231705);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231712);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231711);
                        } else {

                            setIconIfChanged(third, 2131231711);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131231688);
                        } else if (altFourthActive) {
                            setIconIfChanged(four, 2131231691);
                        } else {

                            setIconIfChanged(four, 2131231687);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131231694);
                        } else if (altFifthActive) {
                            setIconIfChanged(five, 2131231697);
                        } else {

                            setIconIfChanged(five, 2131231693);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231685);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231703);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231699);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }
                        break;

                    case 13:
                        // Only icons two and three are drawn here; their alt drawables 2131231016
                        // and 2131231022 are the ones case 5 uses. Four and five are hidden,
                        // subject to the visibility block after the switch.
                        setIconIfChanged(main, 2131231431);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131231434);
                        } else if (altSecondActive) {
                            setIconIfChanged(second, 2131231016);
                        } else {
                            setIconIfChanged(second, 2131231433);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131231437);
                        } else if (altThirdActive) {
                            setIconIfChanged(third, 2131231022);
                        } else {
                            setIconIfChanged(third, 2131231436);
                        }
                        four.setVisibility(View.GONE);
                        five.setVisibility(View.GONE);
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131231429);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131231432);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131231430);
                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                        break;

                    // Reached when the model matched none of the codes (modelIndex -1). No alt
                    // branch exists here, so alt flags affect only tint and alpha. main and eighth
                    // use the untoggled drawables of case 1 and ignore toggleState.
                    default:
                        setIconIfChanged(main, 2131230910);
                        if (firstStateA) {
                            setIconIfChanged(second, 2131230917);
                        } else {
                            setIconIfChanged(second, 2131230916);
                        }
                        if (secondStateA) {
                            setIconIfChanged(third, 2131230923);
                        } else {
                            setIconIfChanged(third, 2131230922);
                        }
                        if (thirdStateA) {
                            setIconIfChanged(four, 2131230896);
                        } else {
                            setIconIfChanged(four, 2131230895);
                        }
                        if (fourthStateA) {
                            setIconIfChanged(five, 2131230902);
                        } else {
                            setIconIfChanged(five, 2131230901);
                        }
                        if (sixthEnabled) {
                            six.setVisibility(View.VISIBLE);
                            setIconIfChanged(six, 2131230893);
                        } else {
                            six.setVisibility(View.GONE);
                        }
                        if (seventhEnabled) {
                            seven.setVisibility(View.VISIBLE);
                            setIconIfChanged(seven, 2131230914);
                        } else {
                            seven.setVisibility(View.GONE);
                        }
                        if (fourthIconEnabled) {
                            eighth.setVisibility(View.VISIBLE);
                            setIconIfChanged(eighth, 2131230907);

                        } else {
                            eighth.setVisibility(View.GONE);
                        }

                }
                // Runs after every case. When navigation is off and all eleven flags are false,
                // main through five are hidden. Six, seven and eight are left alone; with their
                // flags false, each case has already hidden them.
                if (!DashboardFragment.isNavEnabled && !firstStateA && !secondStateA && !fourthStateA && !thirdStateA && !seventhEnabled && !fourthIconEnabled && !sixthEnabled && !altSecondActive && !altThirdActive && !altFifthActive && !altFourthActive) {
                    main.setVisibility(View.GONE);
                    second.setVisibility(View.GONE);
                    third.setVisibility(View.GONE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.GONE);

                } else {
                    // Any single active flag, or navigation being enabled, makes main, second and
                    // third visible. This overrides any GONE set on those three in the switch.
                    main.setVisibility(View.VISIBLE);
                    second.setVisibility(View.VISIBLE);
                    third.setVisibility(View.VISIBLE);

                    // Four and five are forced visible unless the model equals one of six codes.
                    // For those models the visibility chosen in the switch, such as alt-only or
                    // always hidden, is kept.
                    if (!MainActivity.model.equals(StringDecoder.decode(-202005355596883L)) && !MainActivity.model.equals(StringDecoder.decode(-201902276381779L)) && !MainActivity.model.equals(StringDecoder.decode(-201936636120147L)) && !MainActivity.model.equals(StringDecoder.decode(-200459167370323L)) && !MainActivity.model.equals(StringDecoder.decode(-200476347239507L)) && !MainActivity.model.equals(StringDecoder.decode(-200493527108691L))) {
                        four.setVisibility(View.VISIBLE);
                        five.setVisibility(View.VISIBLE);
                    }
                }
                // The tint for inactive icons, picked between two color resources by whether the
                // theme name equals one decoded value.
                int colorChecked = MainActivity.themeName.equals(StringDecoder.decode(-200394742860883L)) ? 2131099713 : 2131099778;
                // The tint for active icons, taken from the theme name by resolveThemeColor.
                int customColor = resolveThemeColor();
                // Tint is applied even to hidden icons, so a later visibility change shows the
                // right color without another redraw.
                if (seventhEnabled) {
                    seven.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                } else {
                    seven.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }
                if (sixthEnabled) {
                    six.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                } else {
                    six.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }
                if (fourthIconEnabled) {
                    eighth.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                } else {
                    eighth.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }

               // An icon counts as active for tinting when either its state flag or its alt flag
               // is set. Example: secondStateA false and altThirdActive true still gives the third
               // icon the theme color.
               if (secondStateA || altThirdActive){
                   third.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
               }
               else {
                   third.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
               }

                if (firstStateA || altSecondActive){
                    second.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                }
                else {
                    second.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }

                if (thirdStateA || altFourthActive){
                    four.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                }
                else {
                    four.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }

                if (fourthStateA || altFifthActive){
                    five.setColorFilter(ContextCompat.getColor(view.getContext(), customColor), PorterDuff.Mode.SRC_IN);
                }
                else {
                    five.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }

                // Alpha follows only the alt flag. With firstStateA and altSecondActive both true,
                // the second icon shows its state drawable and the theme tint, but at 0.8 alpha.
                if (altSecondActive) {
                    second.setAlpha(0.8f);
                } else {
                    second.setAlpha(1f);
                }

                if (altThirdActive) {
                    third.setAlpha(0.8f);
                } else {
                    third.setAlpha(1f);
                }

                if (altFourthActive) {
                    four.setAlpha(0.8f);
                } else {
                    four.setAlpha(1f);
                }

                if (altFifthActive) {
                    five.setAlpha(0.8f);
                } else {
                    five.setAlpha(1f);
                }
                if (!simpleMode) {
                    main.setColorFilter(ContextCompat.getColor(view.getContext(), colorChecked), PorterDuff.Mode.SRC_IN);
                }

                }
            }

            // Runs in both simple and full mode, but only while flagFirstFrame is false. Otherwise
            // the extra icon is left exactly as the last call set it.
            if (!IbusCommandHandler.flagFirstFrame) {
                ImageView ignitionView = highlightExtra;
                if (ignitionView != null) {
                    Timer hideTimer;
                    TimerTask hideTask;
                    SharedPreferences ignitionPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                    // The feature defaults to on: an absent preference lets the extra icon logic
                    // run.
                    String ignitionSetting = view.getContext().getString(2131952082);
                    if (ignitionPrefs.getBoolean(ignitionSetting, true)) {
                        // Replaced on each qualifying redraw. A click builds a packet with
                        // buildModelPacket(false) and sends it at once through
                        // UsbService.sendFrame.
                        ignitionView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                                int[] packet = IbusCommandHandler.buildModelPacket(false);
                                UsbService.sendFrame(packet, false);

                            }
                        });

                        // Timer and task are created but never scheduled
                        Timer timer = new Timer();
                        hideTimer = timer;
                        timer.cancel();
                        hideTask = new TimerTask() {
                            public void run() {
                                try {

                                    if(hideTimerDue) {

                                        ignitionView.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Two-phase swap. With flagTogglePhase false, the icon shows drawable
                        // 2131231397 and hideTimerDue becomes false. The next call with the phase
                        // true sees hideTimerDue false, shows 2131231398, schedules a hide and
                        // sets hideTimerDue true. Further calls in the true phase then do nothing
                        // until the phase flips back.
                        if (IbusCommandHandler.flagTogglePhase) {
                            if (!hideTimerDue) {
                                ignitionView.setImageResource(2131231398);

                                ignitionView.setVisibility(View.VISIBLE);
                                // new Handler() binds to the calling thread's Looper, so this must
                                // run on a thread with a Looper, normally the UI thread. Otherwise
                                // the constructor throws and the outer catch ends the redraw.
                                Handler timerHandler = new Handler();
                                timerHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Checked when the 2000 ms delay ends, not when it was
                                            // posted. If a call in the false phase reset
                                            // hideTimerDue meanwhile, the icon stays visible with
                                            // the new drawable.
                                            if(hideTimerDue) {
                                                ignitionView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, 2000);
                                // Set right after posting. The runnable runs later on the same
                                // Looper, so it normally sees true and hides the icon.
                                hideTimerDue = true;
                            }
                        } else {
                            hideTimerDue = false;
                            ignitionView.setImageResource(2131231397);

                            ignitionView.setVisibility(View.VISIBLE);
                        }
                        // Tinted with the theme color on every call while the setting is on,
                        // including calls in the true phase that changed nothing else.
                        ignitionView.setColorFilter(ContextCompat.getColor(view.getContext(), resolveThemeColor()), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } catch (Exception | Error e) {
            // Any failure, for example a null static field, is only printed. Icons already updated
            // before the failure keep their new state.
            e.printStackTrace();
        }
    }

    /**
     * Maps the current theme name to a color resource id. The first of five matching names wins,
     * and 2131099714 is returned when none match. A null theme name throws on equals; in
     * updateIcons that is caught by the outer try.
     */
    static int resolveThemeColor() {
        int themeColor = 2131099714;
        String theme = MainActivity.themeName;
        if (theme.equals(StringDecoder.decode(-200605196258387L))) {
            themeColor = 2131100473;
        } else if (theme.equals(StringDecoder.decode(-200613786192979L))) {
            themeColor = 2131100453;
        } else if (theme.equals(StringDecoder.decode(-200630966062163L))) {
            themeColor = 2131099696;
        } else if (theme.equals(StringDecoder.decode(-200532181814355L))) {
            themeColor = 2131099777;
        } else if (theme.equals(StringDecoder.decode(-200540771748947L))) {
            themeColor = 2131100474;
        }

        return themeColor;
    }

    /**
     * Compares the two ConstantState objects by reference, so it reports a difference whenever
     * they are not the same instance. It loads the resource's drawable just to compare, and throws
     * if the view has no drawable or the resource cannot be found.
     */
    static boolean differsFromResource(ImageView imageView, int drawableResourceId) {
        // Callers must ensure the view already has a drawable. setIconIfChanged checks this first,
        // since calling getConstantState on a null drawable throws here.
        Drawable.ConstantState drawable = imageView.getDrawable().getConstantState();
        return drawable != ContextCompat.getDrawable(imageView.getContext(), drawableResourceId).getConstantState();
    }

    /**
     * Sets the drawable only when the view has none or its current one differs from the requested
     * resource, so repeated redraws with the same state skip setImageResource. Any exception, such
     * as an unknown resource id, is swallowed and leaves the view unchanged.
     */
    static void setIconIfChanged(ImageView imageView, int drawableResourceId) {
        try {
            if (imageView.getDrawable() == null)
                imageView.setImageResource(drawableResourceId);
             else if (differsFromResource(imageView, drawableResourceId))
                imageView.setImageResource(drawableResourceId);
        } catch (Exception ignored) {
        }
    }
}
