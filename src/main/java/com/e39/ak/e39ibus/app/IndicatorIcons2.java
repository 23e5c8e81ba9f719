/*
 * Refreshes a fixed set of indicator ImageViews inside a given root view so that their drawables,
 * visibility and colour tint match status kept in static fields of CarStatusFlags,
 * IbusCommandHandler, DashboardFragment and MainActivity. A call first looks up the views by id,
 * then either collapses to a single compact image or takes the full path. The full path derives
 * the navigation and auxiliary flags, picks an icon set by comparing MainActivity.model with a
 * list of decoded strings, assigns a drawable to each slot, decides overall visibility and finally
 * tints each slot with an enabled or disabled colour. State is shared through static fields in
 * both directions: each call reads the latest values written elsewhere and writes some back.
 * Because it changes views, Android requires it to run on the thread that owns them.
 */
package com.e39.ak.e39ibus.app;

import app.dashboard.DashboardFragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import strings.StringDecoder;

/**
 * Abstract and without instance members, so the class serves only as a holder for the static flags
 * below and the static updateIcons entry point. Callers reach it as IndicatorIcons2.updateIcons
 * and never need an object.
 */
public abstract class IndicatorIcons2
{

    /**
     * When true, updateIcons skips all flag derivation and shows only the compact main image, with
     * the other slots hidden. No code in this class assigns it, so its value is whatever package
     * code wrote before calling updateIcons; it starts as false.
     */
    static boolean compactMode = false;
    /**
     * Auxiliary state of the first slot. Each full-path call recomputes it from
     * IbusCommandHandler.hasTrunk when mode is above zero, and sets it to false otherwise. The
     * icon switch, the hide-all test and the tint step all read it. A compact-mode call leaves it
     * at its last value.
     */
    static boolean firstAuxActive = false;
    /**
     * Auxiliary state of the second slot, recomputed the same way from IbusCommandHandler.hasRear
     * and read by the same three later steps.
     */
    static boolean secondAuxActive = false;
    /**
     * Auxiliary state of the third slot, taken from IbusCommandHandler.hasFront but also forced to
     * false whenever CarStatusFlags.keepQR is false.
     */
    static boolean thirdAuxActive = false;
    /**
     * Auxiliary state of the fourth slot, taken from IbusCommandHandler.hasSide with the same
     * keepQR override as the third slot.
     */
    static boolean fourthAuxActive = false;

    /**
     * Takes a root view that contains the indicator ids and changes those child views in place; it
     * returns nothing and reports no failure, since every Exception and Error is caught and
     * printed. Its side effects reach beyond the views: it may set DashboardFragment.isNavEnabled
     * to true, may clear CarStatusFlags.seventhEnabled and fourthIconEnabled, and rewrites the
     * four aux fields above. Each full-path call derives drawables, visibility and tint again from
     * the current static state, so calling it again refreshes the display.
     */
    public static void updateIcons(View view)
    {
        // One try block wraps the whole method. A failure at any step, such as a null
        // MainActivity.model or MainTabsFragment.viewPager, or a view that is not found, stops the
        // update at that point and leaves the earlier changes in place, so the views can be left
        // partly updated.
        try
        {
            // findViewById returns null when an id is not in this view's hierarchy. The compact
            // branch uses these results directly, while the full branch checks seven of them for
            // null before drawing anything.
            ImageView indicatorMain = view.findViewById(R.id.indicatorMain);
            ImageView indicatorFirst = view.findViewById(R.id.indicatorFirst);
            ImageView indicatorSecond = view.findViewById(R.id.indicatorSecond);
            ImageView indicatorThird = view.findViewById(R.id.indicatorThird);
            ImageView indicatorFourth = view.findViewById(R.id.indicatorFourth);
            ImageView indicatorSixth = view.findViewById(R.id.indicatorSixth);
            ImageView indicatorSeventh = view.findViewById(R.id.indicatorSeventh);
            ImageView indicatorFourthIcon = view.findViewById(R.id.indicatorFourthIcon);
            ImageView rearDoors = view.findViewById(R.id.rearDoors);

            // Compact branch: reads no preferences or flags, and leaves the aux fields,
            // DashboardFragment.isNavEnabled and CarStatusFlags exactly as they were.
            if (compactMode)
            {
                // setImageResource takes a drawable resource id, given here as a literal number.
                // Every setImageResource call below follows the same pattern, so changing an icon
                // means changing the number at that call.
                indicatorMain.setImageResource(2131231762);
                // Hides the seven other slot views. indicatorMain keeps whatever visibility it had
                // before, because this branch only replaces its drawable and leaves its visibility
                // alone.
                indicatorFirst.setVisibility(View.GONE);
                indicatorSecond.setVisibility(View.GONE);
                indicatorThird.setVisibility(View.GONE);
                indicatorFourth.setVisibility(View.GONE);
                indicatorSixth.setVisibility(View.GONE);
                indicatorFourthIcon.setVisibility(View.GONE);
                indicatorSeventh.setVisibility(View.GONE);
            }
            else
            {

                // Default SharedPreferences for the view's context, read only for the navigation
                // flag in the next condition.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());

                // Java binds && tighter than ||, so this reads: current pager item not 0, OR
                // (navigation preference true AND (resetFlag false OR threadRunning)). Example: on
                // item 2 the flag is raised whatever the preferences say. On item 0, with the
                // preference absent (it defaults to true), resetFlag true and threadRunning false,
                // the inner test fails and nothing is assigned.
                if (MainTabsFragment.viewPager.getCurrentItem() != 0 || sharedPref.getBoolean(view.getContext().getString(R.string.navigation_flag), true) && (!IbusCommandHandler.StatusFlags.resetFlag || IbusCommandHandler.threadRunning))
                {
                    // This method only ever assigns true, so when the condition fails the value
                    // from earlier calls or other code stays in place. The hide-all test near the
                    // end reads it.
                    DashboardFragment.isNavEnabled = true;
                }

                //here override prefs if keep enabled are set to false

                if (!CarStatusFlags.keepF)
                {
                    // This writes the shared CarStatusFlags field rather than a local copy, so
                    // seventhEnabled stays false after this call returns, for every later reader,
                    // until something sets it again. It runs before the switch and the tint step,
                    // so the slot is hidden and tinted with the disabled colour in the same pass.
                    CarStatusFlags.seventhEnabled = false;
                }
                // The same kind of override for fourthIconEnabled, gated by keepA instead of
                // keepF. It also changes the shared field, so it outlasts this call.
                if (!CarStatusFlags.keepA)
                {
                    CarStatusFlags.fourthIconEnabled = false;
                }

                // A mode above zero copies the four has* flags from IbusCommandHandler. A mode of
                // zero or below clears all four aux fields, so aux drawables and active tints can
                // only appear while mode is positive.
                if (IbusCommandHandler.mode > 0)
                {
                    firstAuxActive = IbusCommandHandler.hasTrunk;
                    secondAuxActive = IbusCommandHandler.hasRear;
                    thirdAuxActive = IbusCommandHandler.hasFront;
                    fourthAuxActive = IbusCommandHandler.hasSide;
                    // A false keepQR suppresses only the third and fourth aux values; the first
                    // and second keep what was copied. Example: mode 1, hasFront true and keepQR
                    // false leave thirdAuxActive false, so the third slot falls back to its StateA
                    // or idle drawable.
                    if (!CarStatusFlags.keepQR)
                    {
                        thirdAuxActive = false;
                        fourthAuxActive = false;
                    }
                }
                else
                {
                    firstAuxActive = false;
                    secondAuxActive = false;
                    thirdAuxActive = false;
                    fourthAuxActive = false;
                }

                // If any of these seven slot views is missing, the full path draws nothing
                // further. The navigation flag and aux-field updates above have already happened
                // by then and are not undone.
                if (indicatorSecond != null && indicatorFirst != null && indicatorThird != null && indicatorFourth != null && indicatorSixth != null && indicatorSeventh != null && indicatorFourthIcon != null)
                {
                    // pick the icon set for the current screen
                    String currentScreen = MainActivity.model;
                    // Index into the switch below. Values 0 to 13 pick a specific icon set, and -1
                    // selects the default branch.
                    int screenIndex;
                    // Comparisons run in order and the first match wins. String.equals makes each
                    // test exact and case-sensitive, so a model value that matches none of the
                    // fourteen decoded constants gets -1. A null model throws here, and the outer
                    // catch absorbs it before any drawable is set.
                    if (currentScreen.equals(StringDecoder.decode(-200588016389203L)))
                        screenIndex = 0;
                    else if (currentScreen.equals(StringDecoder.decode(-200205764299859L)))
                        screenIndex = 1;
                    else if (currentScreen.equals(StringDecoder.decode(-200218649201747L)))
                        screenIndex = 2;
                    else if (currentScreen.equals(StringDecoder.decode(-200115569986643L)))
                        screenIndex = 3;
                    else if (currentScreen.equals(StringDecoder.decode(-200149929725011L)))
                        screenIndex = 4;
                    else if (currentScreen.equals(StringDecoder.decode(-200321728416851L)))
                        screenIndex = 5;
                    else if (currentScreen.equals(StringDecoder.decode(-200356088155219L)))
                        screenIndex = 6;
                    else if (currentScreen.equals(StringDecoder.decode(-200248713972819L)))
                        screenIndex = 7;
                    else if (currentScreen.equals(StringDecoder.decode(-200283073711187L)))
                        screenIndex = 8;
                    else if (currentScreen.equals(StringDecoder.decode(-201013218151507L)))
                        screenIndex = 9;
                    else if (currentScreen.equals(StringDecoder.decode(-201021808086099L)))
                        screenIndex = 10;
                    else if (currentScreen.equals(StringDecoder.decode(-201038987955283L)))
                        screenIndex = 11;
                    else if (currentScreen.equals(StringDecoder.decode(-201056167824467L)))
                        screenIndex = 12;
                    else if (currentScreen.equals(StringDecoder.decode(-200983153380435L)))
                        screenIndex = 13;
                    else
                        screenIndex = -1;

                    // Each numbered case sets the main drawable and then picks the first and
                    // second slot drawables by priority: the StateA flag first, then the aux flag,
                    // then an idle drawable. The cases differ in how they treat the third and
                    // fourth slots and in whether the seventh slot may appear. The switch sets no
                    // visibility for the main, first or second slots; that is decided after the
                    // switch.
                    switch (screenIndex)
                    {
                        // Full layout: all four slots use the three-way priority, and the sixth,
                        // seventh and fourthIcon slots each appear only while their CarStatusFlags
                        // flag is set. Cases 1, 2, 6, 7, 8, 9 and 12 follow the same structure
                        // with their own resource ids.
                        case 0:
                            indicatorMain.setImageResource(2131230877);
                            // Priority example: with firstStateA and firstAuxActive both true the
                            // StateA drawable wins, because the aux test is reached only in the
                            // else branch. With both false the idle drawable is used.
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230882);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131230885);
                            } else {
                                indicatorFirst.setImageResource(2131230883);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230888);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131230891);
                            } else {
                                indicatorSecond.setImageResource(2131230889);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131230864);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131230867);
                            } else {
                                indicatorThird.setImageResource(2131230865);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131230870);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131230873);
                            } else {
                                indicatorFourth.setImageResource(2131230871);
                            }
                            // The slot is made visible before its drawable is replaced. When the
                            // flag is false the slot is hidden and keeps its old drawable until a
                            // later call shows it again.
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230861);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131230879);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230875);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Same structure as case 0. The seventh slot's drawable id here also
                        // appears in case 3 and in the default branch.
                        case 1:
                            indicatorMain.setImageResource(2131230911);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230918);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131230921);
                            } else {
                                indicatorFirst.setImageResource(2131230916);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230924);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131230927);
                            } else {
                                indicatorSecond.setImageResource(2131230925);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131230897);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131230900);
                            } else {
                                indicatorThird.setImageResource(2131230898);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131230903);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131230906);
                            } else {
                                indicatorFourth.setImageResource(2131230904);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230894);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131230915);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230908);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Same full layout as case 0, with this icon set's own ids for every slot.
                        case 2:
                            indicatorMain.setImageResource(2131230946);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230952);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131230955);
                            } else {
                                indicatorFirst.setImageResource(2131230953);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230958);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131230961);
                            } else {
                                indicatorSecond.setImageResource(2131230959);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131230932);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131230935);
                            } else {
                                indicatorThird.setImageResource(2131230933);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131230938);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131230941);
                            } else {
                                indicatorFourth.setImageResource(2131230939);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230929);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131230949);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230943);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // The third and fourth slots ignore thirdStateA and fourthStateA in this
                        // case: each is given a drawable and shown only while its aux flag is
                        // true, and hidden otherwise. The seventh slot uses the same drawable id
                        // as case 1.
                        case 3:
                            indicatorMain.setImageResource(2131230971);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230974);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131230977);
                            } else {
                                indicatorFirst.setImageResource(2131230975);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230980);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131230983);
                            } else {
                                indicatorSecond.setImageResource(2131230981);
                            }
                            // The drawable is set before the slot is made visible, so the slot
                            // never appears with a stale image when it comes back.
                            if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131230965);
                                indicatorThird.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorThird.setVisibility(View.GONE);
                            }
                            if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131230967);
                                indicatorFourth.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorFourth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230963);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131230915);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230969);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Third and fourth slots follow the same aux-only rule as case 3. The
                        // seventh slot is hidden unconditionally at the end of this case, whatever
                        // seventhEnabled says, although the tint step later still colours it.
                        case 4:
                            indicatorMain.setImageResource(2131230989);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230992);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131230995);
                            } else {
                                indicatorFirst.setImageResource(2131230993);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230998);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231001);
                            } else {
                                indicatorSecond.setImageResource(2131230999);
                            }
                            // Cases 4 and 5 share the same drawable ids for the third and fourth
                            // aux images.
                            if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231005);
                                indicatorThird.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorThird.setVisibility(View.GONE);
                            }
                            if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231007);
                                indicatorFourth.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorFourth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230985);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230987);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            // Runs after the other slots are set, so this case never shows the
                            // seventh slot, even when seventhEnabled survived the keepF override.
                            indicatorSeventh.setVisibility(View.GONE);
                            break;
                        // Third and fourth slots are aux-only as in case 4, but here the seventh
                        // slot may appear, using the same drawable id as case 7.
                        case 5:
                            indicatorMain.setImageResource(2131231011);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231014);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231017);
                            } else {
                                indicatorFirst.setImageResource(2131231015);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231020);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231023);
                            } else {
                                indicatorSecond.setImageResource(2131231021);
                            }
                            if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231005);
                                indicatorThird.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorThird.setVisibility(View.GONE);
                            }
                            if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231007);
                                indicatorFourth.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorFourth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231003);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231077);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231009);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Full layout as in case 0, with this set's own ids for all four slots and
                        // for the sixth, seventh and fourthIcon slots.
                        case 6:
                            indicatorMain.setImageResource(2131231041);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231045);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231049);
                            } else {
                                indicatorFirst.setImageResource(2131231047);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231051);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231055);
                            } else {
                                indicatorSecond.setImageResource(2131231053);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131231027);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231031);
                            } else {
                                indicatorThird.setImageResource(2131231029);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131231033);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231037);
                            } else {
                                indicatorFourth.setImageResource(2131231035);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231025);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231043);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231039);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Full layout as in case 0. Its seventh drawable id also appears in case
                        // 5.
                        case 7:
                            indicatorMain.setImageResource(2131231074);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231080);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231083);
                            } else {
                                indicatorFirst.setImageResource(2131231081);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231086);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231089);
                            } else {
                                indicatorSecond.setImageResource(2131231087);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131231061);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231064);
                            } else {
                                indicatorThird.setImageResource(2131231062);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131231067);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231070);
                            } else {
                                indicatorFourth.setImageResource(2131231068);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231058);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231077);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231072);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Full layout as in case 0. Its seventh drawable id also appears in case
                        // 9.
                        case 8:
                            indicatorMain.setImageResource(2131231201);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231206);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231209);
                            } else {
                                indicatorFirst.setImageResource(2131231207);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231212);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231215);
                            } else {
                                indicatorSecond.setImageResource(2131231213);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131231188);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231191);
                            } else {
                                indicatorThird.setImageResource(2131231189);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131231194);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231197);
                            } else {
                                indicatorFourth.setImageResource(2131231195);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231185);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231203);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231199);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Full layout as in case 0, with its own ids for everything except the
                        // seventh slot, which it shares with case 8.
                        case 9:
                            indicatorMain.setImageResource(2131231107);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231110);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231113);
                            } else {
                                indicatorFirst.setImageResource(2131231111);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231116);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231119);
                            } else {
                                indicatorSecond.setImageResource(2131231117);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131231094);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231097);
                            } else {
                                indicatorThird.setImageResource(2131231095);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131231100);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231103);
                            } else {
                                indicatorFourth.setImageResource(2131231101);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231091);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231203);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231105);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Third and fourth slots are aux-only, as in case 3, and the seventh slot
                        // is always hidden, as in case 4. Cases 10 and 11 share the ids of the
                        // third and fourth aux drawables.
                        case 10:
                            indicatorMain.setImageResource(2131231125);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231128);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231131);
                            } else {
                                indicatorFirst.setImageResource(2131231129);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231134);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231137);
                            } else {
                                indicatorSecond.setImageResource(2131231135);
                            }
                            if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231141);
                                indicatorThird.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorThird.setVisibility(View.GONE);
                            }
                            if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231143);
                                indicatorFourth.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorFourth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231121);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231123);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            indicatorSeventh.setVisibility(View.GONE);
                            break;
                        // Same pattern as case 10: aux-only third and fourth slots, sharing case
                        // 10's ids, and a seventh slot that is always hidden.
                        case 11:
                            indicatorMain.setImageResource(2131231147);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231150);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231153);
                            } else {
                                indicatorFirst.setImageResource(2131231151);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231156);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231159);
                            } else {
                                indicatorSecond.setImageResource(2131231157);
                            }
                            if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231141);
                                indicatorThird.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorThird.setVisibility(View.GONE);
                            }
                            if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231143);
                                indicatorFourth.setVisibility(View.VISIBLE);
                            } else
                            {
                                indicatorFourth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231139);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231145);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            indicatorSeventh.setVisibility(View.GONE);
                            break;
                        // Full layout as in case 0, using a separate block of resource ids for
                        // every slot.
                        case 12:
                            indicatorMain.setImageResource(2131231702);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231707);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231710);
                            } else {
                                indicatorFirst.setImageResource(2131231708);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231713);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231714);
                            } else {
                                indicatorSecond.setImageResource(2131231714);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131231689);
                            } else if (thirdAuxActive) {
                                indicatorThird.setImageResource(2131231692);
                            } else {
                                indicatorThird.setImageResource(2131231690);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131231695);
                            } else if (fourthAuxActive) {
                                indicatorFourth.setImageResource(2131231698);
                            } else {
                                indicatorFourth.setImageResource(2131231696);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231686);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231704);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231700);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Only the first and second slots receive drawables; the third and fourth
                        // are hidden outright. The sixth, seventh and fourthIcon slots keep the
                        // usual flag-driven visibility.
                        case 13:
                            indicatorMain.setImageResource(2131231431);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131231434);
                            } else if (firstAuxActive) {
                                indicatorFirst.setImageResource(2131231016);
                            } else {
                                indicatorFirst.setImageResource(2131231433);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131231437);
                            } else if (secondAuxActive) {
                                indicatorSecond.setImageResource(2131231022);
                            } else {
                                indicatorSecond.setImageResource(2131231436);
                            }
                            // These two slots are hidden here, but the visibility step after the
                            // switch can make them visible again unless the model is one of the
                            // five values it excludes.
                            indicatorThird.setVisibility(View.GONE);
                            indicatorFourth.setVisibility(View.GONE);
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131231429);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131231432);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131231430);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                        // Reached when the model matches none of the fourteen values. There is no
                        // aux branch here, so the first to fourth slots switch only between a
                        // StateA drawable and a plain one, and aux state affects only their tint.
                        // Every id here except the first slot's plain drawable is the same as in
                        // case 1.
                        default:
                            indicatorMain.setImageResource(2131230911);
                            if (CarStatusFlags.firstStateA) {
                                indicatorFirst.setImageResource(2131230918);
                            } else {
                                indicatorFirst.setImageResource(2131230919);
                            }
                            if (CarStatusFlags.secondStateA) {
                                indicatorSecond.setImageResource(2131230924);
                            } else {
                                indicatorSecond.setImageResource(2131230925);
                            }
                            if (CarStatusFlags.thirdStateA) {
                                indicatorThird.setImageResource(2131230897);
                            } else {
                                indicatorThird.setImageResource(2131230898);
                            }
                            if (CarStatusFlags.fourthStateA) {
                                indicatorFourth.setImageResource(2131230903);
                            } else {
                                indicatorFourth.setImageResource(2131230904);
                            }
                            if (CarStatusFlags.sixthEnabled)
                            {
                                indicatorSixth.setVisibility(View.VISIBLE);
                                indicatorSixth.setImageResource(2131230894);
                            }
                            else
                            {
                                indicatorSixth.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.seventhEnabled)
                            {
                                indicatorSeventh.setVisibility(View.VISIBLE);
                                indicatorSeventh.setImageResource(2131230915);
                            }
                            else
                            {
                                indicatorSeventh.setVisibility(View.GONE);
                            }
                            if (CarStatusFlags.fourthIconEnabled)
                            {
                                indicatorFourthIcon.setVisibility(View.VISIBLE);
                                indicatorFourthIcon.setImageResource(2131230908);
                            }
                            else
                                indicatorFourthIcon.setVisibility(View.GONE);
                            break;
                    }

                    // The main slot and the first four slots are hidden only when isNavEnabled is
                    // false and all eleven status and aux flags are false. Example: if only
                    // secondAuxActive is true, the else branch shows them. The sixth, seventh and
                    // fourthIcon slots are not changed here and keep what the switch set.
                    if (!DashboardFragment.isNavEnabled && !CarStatusFlags.firstStateA && !CarStatusFlags.secondStateA && !CarStatusFlags.fourthStateA && !CarStatusFlags.thirdStateA && !CarStatusFlags.seventhEnabled && !CarStatusFlags.fourthIconEnabled && !CarStatusFlags.sixthEnabled && !firstAuxActive && !secondAuxActive && !fourthAuxActive && !thirdAuxActive)
                    {
                        // Hides the main slot along with the four slots, so an idle state with
                        // navigation off shows none of them. The switch above had already given
                        // them drawables, which stay attached while they are hidden.
                        indicatorMain.setVisibility(View.GONE);
                        indicatorFirst.setVisibility(View.GONE);
                        indicatorSecond.setVisibility(View.GONE);
                        indicatorThird.setVisibility(View.GONE);
                        indicatorFourth.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Shows the main, first and second slots together whenever any flag is
                        // active. This is the only place in the full path that makes them visible.
                        indicatorMain.setVisibility(View.VISIBLE);
                        indicatorFirst.setVisibility(View.VISIBLE);
                        indicatorSecond.setVisibility(View.VISIBLE);
                        // Five more decoded model values for which the third and fourth slots keep
                        // the visibility the switch gave them. For any other model, both are
                        // forced visible below.
                        if (!MainActivity.model.equals(StringDecoder.decode(-200987448347731L)) && !MainActivity.model.equals(StringDecoder.decode(-201159247039571L)) && !MainActivity.model.equals(StringDecoder.decode(-201193606777939L)) && !MainActivity.model.equals(StringDecoder.decode(-201090527562835L)) && !MainActivity.model.equals(StringDecoder.decode(-201107707432019L)))
                        {
                            // Because this runs after the switch, it takes precedence over any
                            // GONE the switch set on these two slots. The slots reappear with the
                            // drawable they last held.
                            indicatorThird.setVisibility(View.VISIBLE);
                            indicatorFourth.setVisibility(View.VISIBLE);
                        }
                    }


                    // Chooses the colour resource for the disabled tint. The alternate colour is
                    // used only when themeName exactly equals the decoded value; every other theme
                    // gets colorFooterDisabled.
                    int iconFreeDay;
                    if (MainActivity.themeName.equals(StringDecoder.decode(-201124887301203L)))
                        iconFreeDay = R.color.colorFooterDisabledFreeDay;
                    else
                        iconFreeDay = R.color.colorFooterDisabled;

                    // The result is passed to ContextCompat.getColor, so resolveThemeColor must
                    // return a colour resource id, not a packed ARGB value. It is resolved once
                    // and reused for every enabled tint below.
                    int iconEnabledColor = CarStatusFlags.resolveThemeColor();

                    // PorterDuff SRC_IN keeps the drawable's alpha and replaces its colour, so
                    // each icon keeps its shape and only its colour switches between enabled and
                    // disabled. The tint is applied even when the slot is hidden, so it is already
                    // correct when the slot is shown later.
                    if (CarStatusFlags.seventhEnabled)
                    {
                        indicatorSeventh.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else
                        indicatorSeventh.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);


                    // Like the seventh slot, the sixth slot's colour follows only its
                    // CarStatusFlags flag; aux state plays no part for these three extra slots.
                    if (CarStatusFlags.sixthEnabled)
                    {
                        indicatorSixth.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else
                        indicatorSixth.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);


                    // fourthIconEnabled may have been cleared by the keepA override earlier in
                    // this call, in which case this slot gets the disabled colour.
                    if (CarStatusFlags.fourthIconEnabled)
                    {
                        indicatorFourthIcon.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else
                        indicatorFourthIcon.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);

                    // A slot is tinted active when either its StateA flag or its aux flag is set,
                    // which mirrors the two non-idle branches used when its drawable was picked.
                    if (CarStatusFlags.secondStateA || secondAuxActive)
                    {
                        indicatorSecond.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else
                        indicatorSecond.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);

                    // In the default branch the first slot's drawable ignores firstAuxActive, but
                    // this test still gives it the enabled colour when the aux flag alone is set.
                    if (CarStatusFlags.firstStateA || firstAuxActive)
                        indicatorFirst.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    else
                        indicatorFirst.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);


                    // After a keepQR override, thirdAuxActive is false, so this slot is coloured
                    // active only by thirdStateA.
                    if (CarStatusFlags.thirdStateA || thirdAuxActive)
                        indicatorThird.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    else
                        indicatorThird.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);


                    // The same rule for the fourth slot: fourthStateA or fourthAuxActive selects
                    // the enabled colour, otherwise the disabled one.
                    if (CarStatusFlags.fourthStateA || fourthAuxActive)
                    {
                        indicatorFourth.setColorFilter(ContextCompat.getColor(view.getContext(), iconEnabledColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else
                        indicatorFourth.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);

                    // The main slot always gets the disabled colour, whatever the flags say; only
                    // its drawable and visibility vary between calls.
                    indicatorMain.setColorFilter(ContextCompat.getColor(view.getContext(), iconFreeDay), android.graphics.PorterDuff.Mode.SRC_IN);

                }
            }
        }

        catch (Exception e)
        {
            // The stack trace is printed and the method returns normally, so the caller cannot
            // tell that the update stopped partway.
            e.printStackTrace();
        }

        catch (Error e)
        {
            // Catching Error also covers failures such as running out of memory while loading a
            // drawable. These are likewise printed and swallowed, and the views keep whatever
            // changes were made before the failure.
            e.printStackTrace();
        }
    }
}
