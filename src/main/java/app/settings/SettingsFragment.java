/*
 * Builds the app's settings screens from one preference XML resource and sends most changes
 * straight to IbusSettings, so they go to the bus module as well as into storage.
 * onCreatePreferences loads the subtree named by the "rootKey" argument, looks up each known
 * preference and attaches listeners; a group is skipped when its preferences are not in the loaded
 * subtree. onNavigateToScreen opens each nested screen as a new instance of this fragment, so
 * every sub-screen runs the same setup against its own part of the tree. The trip switches share
 * the fields below and are kept exclusive by applyDependencies. The eight timers are checked for
 * overlap by isTimerAllowed and described by updateTimerSummary. The fragment also copies outside
 * writes to SharedPreferences back into the visible widgets, and while resumed it listens for a
 * local broadcast that refreshes one timer's summary.
 */
package app.settings;

import app.ibus.IbusSettings;

import app.dashboard.DashboardFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.PrefsFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.TimerPickerFragment;
import com.e39.ak.e39ibus.app.UsbService;

import decimal.DecimalRange;

import app.clock.CalendarFormatter;

import app.sysalia.MinMaxInputFilter;

import toast.CustomToast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * The fragment registers itself as the SharedPreferences listener in onCreatePreferences and
 * unregisters in onDestroy, so the registration lasts for the fragment's whole life and not just
 * while it is visible.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences of the hosting activity, assigned in onCreatePreferences;
     * applyDependencies, isTimerAllowed, updateTimerSummary and showSliderDialog all read through
     * it, so none of them may run before that assignment.
     */
    SharedPreferences prefs;
    /**
     * Created once per fragment in onCreatePreferences and used for the range-error and
     * timer-overlap messages that go with rejected changes.
     */
    CustomToast toaster;

    /**
     * Trip-setting preferences found by key in onCreatePreferences. Each stays null when its key
     * is outside the loaded subtree. applyDependencies adds and removes these exact objects on the
     * trip screen, so they must remain the instances that findPreference returned.
     */
    ListPreference modePref;
    SwitchPreference enablePref;
    EditTextPreference offsetPref1;
    EditTextPreference offsetPref2;

    /**
     * sunrisePref and sunsetPref show the two stored times written by the automatic, manual and
     * preset handlers; they open a time picker when clicked.
     */
    Preference sunrisePref;
    Preference sunsetPref;
    /**
     * The four trip switches (enablePref, manualSwitch, automaticSwitch, presetSwitch) act as one
     * choice: applyDependencies unchecks the others when one of them is turned on.
     */
    SwitchPreference manualSwitch;
    SwitchPreference automaticSwitch;
    SwitchPreference presetSwitch;

    /**
     * Parallel arrays of seven entries, ordered from the locale's first day of the week. dayValues
     * holds Calendar DAY_OF_WEEK numbers as strings ("1" is Sunday through "7" Saturday). These
     * are the values the timer day lists store and isTimerAllowed parses, and dayNames holds the
     * label at the same index.
     */
    String[] dayNames;
    String[] dayValues;
    /**
     * Parallel arrays of seven entries. A timer's output set stores outputKeys values, and
     * updateTimerSummary prints the outputNames entry at the same index.
     */
    String[] outputKeys;
    String[] outputNames;

    /**
     * Set to true while a handler switches other trip or key-light preferences itself. The manual
     * and preset handlers check it before they rewrite the sunrise and sunset times and push
     * settings.
     */
    boolean ignoreChanges = false;
    boolean pendingFlag = false;

    /**
     * Keeps the trip screen consistent after one of the four trip switches changes, or after the
     * screen opens when changedKey is null. For each switch, the new value is used when changedKey
     * names that switch and the stored value is used otherwise. Turning a switch on unchecks the
     * other three and shows only the preferences it needs. Turning it off checks the preset
     * switch, or the manual switch when preset itself was turned off. Example: automatic set to
     * true shows sunrise and sunset, removes mode and both offsets, and unchecks the preset,
     * manual and enable switches.
     */
    private void applyDependencies(PreferenceScreen rootScreen, String changedKey, Object changedValue) {
        // A null screen means the trip menu is not part of this fragment's tree; nothing is
        // changed then. When changedKey matches one of the keys, changedValue must be non-null,
        // because it is parsed through toString.
        if (rootScreen != null) {
            Log.i("Submenu",rootScreen.getKey());

            boolean enableEnabled = false;
            boolean enableManual = false;
            boolean enableAuto = false;
            boolean enablePreset = false;

            // String.equals(null) is false, so with a null changedKey none of the four branches
            // parses changedValue and each of them reads the stored value instead.
            if (getString(R.string.settings_ignition_trip_enabled).equals(changedKey)) {
                enableEnabled = Boolean.parseBoolean(changedValue.toString());
                if (enableEnabled) {
                    rootScreen.addPreference(modePref);
                    rootScreen.addPreference(offsetPref1);
                    rootScreen.addPreference(offsetPref2);
                    // Mode values map to help texts: "3" emergency, "4" preheat, "2" heat/vent.
                    // "1" and any other value fall to the default and show the fixed-mode help.
                    switch (modePref.getValue()) {
                        case "3":
                            modePref.setSummary(getString(R.string.help_trip_emergency));
                            break;
                        case "4":
                            modePref.setSummary(getString(R.string.help_trip_preheat));
                            break;
                        case "2":
                            modePref.setSummary(getString(R.string.help_trip_heatvent));
                            break;
                        default:
                            modePref.setSummary(getString(R.string.help_trip_fixed));
                    }
                    // With enable on, sunrise and sunset are hidden and the three other switches
                    // are cleared, so only the mode and offset preferences stay visible.
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    manualSwitch.setChecked(false);
                    presetSwitch.setChecked(false);
                    automaticSwitch.setChecked(false);
                } else {
                    // Switching enable off falls back to the preset switch, so one trip mode stays
                    // selected, and every dependent preference is hidden.
                    presetSwitch.setChecked(true);
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                }
            } else {
                // Not the changed switch: the stored value is kept for the null-key branch at the
                // end.
                enableEnabled = prefs.getBoolean(getString(R.string.settings_ignition_trip_enabled), false);
            }
            // Manual on hides every dependent preference and clears preset, automatic and enable.
            // Manual off falls back to preset, as enable does.
            if (getString(R.string.settings_ignition_trip_manual).equals(changedKey)) {
                enableManual = Boolean.parseBoolean(changedValue.toString());
                if (enableManual) {
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    presetSwitch.setChecked(false);
                    automaticSwitch.setChecked(false);
                    enablePref.setChecked(false);
                } else {
                    presetSwitch.setChecked(true);
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                }
            } else {
                enableManual = prefs.getBoolean(getString(R.string.settings_ignition_trip_manual), false);
            }
            // Preset on clears the other three switches and hides everything. Preset off checks
            // manual instead of preset, so there is no loop back to itself.
            if (getString(R.string.settings_ignition_trip_preset).equals(changedKey)) {
                enablePreset = Boolean.parseBoolean(changedValue.toString());
                if (enablePreset) {
                    manualSwitch.setChecked(false);
                    automaticSwitch.setChecked(false);
                    enablePref.setChecked(false);
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                } else {
                    // Only the manual switch is set here; visibility is left as it was.
                    manualSwitch.setChecked(true);
                }
            } else {
                enablePreset = prefs.getBoolean(getString(R.string.settings_ignition_trip_preset), false);
            }
            // Automatic on is the only case that adds sunrise and sunset to the screen. Mode and
            // both offsets are removed and the other switches are cleared.
            if (getString(R.string.settings_ignition_trip_auto).equals(changedKey)) {
                enableAuto = Boolean.parseBoolean(changedValue.toString());
                if (enableAuto) {
                    rootScreen.addPreference(sunsetPref);
                    rootScreen.addPreference(sunrisePref);
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                    presetSwitch.setChecked(false);
                    manualSwitch.setChecked(false);
                    enablePref.setChecked(false);
                } else {
                    presetSwitch.setChecked(true);
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    modePref.setSummary(getString(R.string.settings_ignition_trip_disabledsummary));
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                }
            } else {
                enableAuto = prefs.getBoolean(getString(R.string.settings_ignition_trip_auto), false);
            }
            // The screen has just been opened. Visibility follows the stored switches, and the
            // first true one wins in the order enable, manual, preset, automatic. When all four
            // are false, nothing is added or removed.
            if (changedKey == null) {
                if (enableEnabled) {
                    switch (modePref.getValue()) {
                        case "3":
                            modePref.setSummary(getString(R.string.help_trip_emergency));
                            break;
                        case "4":
                            modePref.setSummary(getString(R.string.help_trip_preheat));
                            break;
                        case "2":
                            modePref.setSummary(getString(R.string.help_trip_heatvent));
                            break;
                        default:
                            modePref.setSummary(getString(R.string.help_trip_fixed));
                    }
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                } else if (enableManual) {
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                } else if (enablePreset) {
                    rootScreen.removePreference(sunsetPref);
                    rootScreen.removePreference(sunrisePref);
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                } else if (enableAuto) {
                    // For automatic, only mode and the offsets are removed; sunrise and sunset
                    // stay as they are in the tree.
                    rootScreen.removePreference(modePref);
                    rootScreen.removePreference(offsetPref2);
                    rootScreen.removePreference(offsetPref1);
                }
            }
        }
    }

    /**
     * Decides whether a timer change may be stored. It returns false when the edited timer's run
     * would overlap the run of any other enabled-duration timer on a shared day or an adjacent
     * day. The timer number is the digits of changedKey, and each sibling key is built by
     * replacing "1" in the timer-1 resource key with that number. Example: a key ending in 3 gives
     * digits "3", so the days, time and duration keys of timer 3 are read. A disabled timer is
     * always allowed.
     */
    private boolean isTimerAllowed(String changedKey, Object changedValue) {
        boolean timerEnabled;
        Set<String> timerDays, tmpDays;
        String[] timerTime, tmpTime;
        int timerDuration = 0, tmpDuration;


        // For each field, the pending value wins when changedKey is that field; otherwise the
        // stored value is read. The pending value is a Boolean for the switch, a Set<String> for
        // the days, an "HH:mm" string for the time and a numeric string for the duration.
        if (changedKey.equals(getString(R.string.settings_timer_enabled).replace("1", changedKey.replaceAll("[^\\d]", "")))) {
            timerEnabled = Boolean.parseBoolean(changedValue.toString());
        } else {
            timerEnabled = prefs.getBoolean(getString(R.string.settings_timer_enabled).replace("1", changedKey.replaceAll("[^\\d]", "")), false);
        }

        if (changedKey.equals(getString(R.string.settings_timer_days).replace("1", changedKey.replaceAll("[^\\d]", "")))) {
            timerDays = (Set<String>) changedValue;
        } else {
            timerDays = prefs.getStringSet(getString(R.string.settings_timer_days).replace("1", changedKey.replaceAll("[^\\d]", "")), Collections.emptySet());
        }

        if (changedKey.equals(getString(R.string.settings_timer_time).replace("1", changedKey.replaceAll("[^\\d]", "")))) {
            // The time is split on ':' into hour and minute strings, for example "06:00" into
            // ["06", "00"]. The own duration defaults to 30 minutes when nothing is stored.
            timerTime = changedValue.toString().split(":");
        } else {
            timerTime = prefs.getString(getString(R.string.settings_timer_time).replace("1", changedKey.replaceAll("[^\\d]", "")), "06:00").split(":");
        }

        if (changedKey.equals(getString(R.string.settings_timer_duration).replace("1", changedKey.replaceAll("[^\\d]", "")))) {
            timerDuration = Integer.parseInt(changedValue.toString());
        } else {
            timerDuration = Integer.parseInt(prefs.getString(getString(R.string.settings_timer_duration).replace("1", changedKey.replaceAll("[^\\d]", "")), "30"));
        }
        Log.d("timerChanged",changedKey + " " + timerDays.toString()+ " " + Arrays.toString(timerTime)+ " " + timerDuration);

        // A disabled timer never runs, so it cannot collide with another timer.
        if (!timerEnabled) {
            return true;
        }
        // Both calendars start at the current moment with only hour and minute replaced. Seconds
        // and milliseconds therefore come from now, and every difference below is cut to whole
        // minutes by the integer division by 60 and 1000.
        Calendar timerCal = Calendar.getInstance();
        timerCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timerTime[0]));
        timerCal.set(Calendar.MINUTE, Integer.parseInt(timerTime[1]));
        // Timers are numbered 1 to 8. The edited timer is skipped, so it is only compared with the
        // seven others.
        for (int a = 1; a <= 8; a++) {
            Log.d("timerNo", a + "");

            if (a == Integer.parseInt(changedKey.replaceAll("[^\\d]", ""))) {
                continue;
            }
            tmpDays = prefs.getStringSet(getString(R.string.settings_timer_days).replace("1", String.valueOf(a)), Collections.emptySet());
            tmpTime = prefs.getString(getString(R.string.settings_timer_time).replace("1", String.valueOf(a)), "06:00").split(":");
            // Other timers with no stored duration default to "0" and are skipped as if they did
            // not exist, unlike the own default of 30.
            tmpDuration = Integer.parseInt(prefs.getString(getString(R.string.settings_timer_duration).replace("1", String.valueOf(a)), "0"));

            if (tmpDuration == 0) {
                continue;
            }

            Calendar tmpCal = Calendar.getInstance();
            tmpCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmpTime[0]));
            tmpCal.set(Calendar.MINUTE, Integer.parseInt(tmpTime[1]));

            // For each day of the edited timer, the other timer is compared on the same day, then
            // on the day before, then on the day after. This catches runs that cross midnight. The
            // week wraps, so day 1's previous day is 7 and day 7's next day is 1.
            for (String day : timerDays) {
                if (tmpDays.contains(day)) {
                    Log.d("timerHasDay",day + " " + tmpDays.toString() + " " + Arrays.toString(tmpTime) + " " + tmpDuration);
                    // Both calendars are moved to the same weekday, so only the time of day
                    // decides the order of the two starts.
                    timerCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
                    tmpCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));

                    Log.d("timerDiff","" + ((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000));
                    // Whichever timer starts first must end before the other one starts. Example:
                    // the edited timer at 06:20 and the other at 06:00 with 30 minutes gives a
                    // difference of 20, which is below 30, so false. With the edited timer at
                    // 06:40 the difference is 40 and the check passes.
                    if (timerCal.getTimeInMillis() > tmpCal.getTimeInMillis()) {
                        Log.d("timerDiff",((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) + " <-> " + tmpDuration);
                        if (((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) < tmpDuration) {
                            return false;
                        }
                    } else if (timerCal.getTimeInMillis() < tmpCal.getTimeInMillis()) {
                        // Here the edited timer starts first, so its own duration is the limit.
                        // Example: 06:00 with 30 minutes against another start at 06:20 gives 20 <
                        // 30, so false.
                        Log.d("timerDiff",((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000) + " <-> " + timerDuration);
                        if ((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000 < timerDuration) {
                            return false;
                        }
                    } else {
                        // Identical start times on the same day always count as an overlap.
                        return false;
                    }
                }
                // The other timer also runs on the previous weekday, so its late run may reach
                // past midnight into this day. Example: the edited timer at 00:10 on day 3 and the
                // other at 23:50 on day 2 with 30 minutes gives 20 < 30, so false.
                if (tmpDays.contains(String.valueOf(Integer.parseInt(day) - 1)) || (Integer.parseInt(day) == 1 && tmpDays.contains(String.valueOf(7)))) {
                    Log.d("timerDayBefore",day + " " + tmpDays.toString() + " " + Arrays.toString(tmpTime)+ " " + tmpDuration);
                    timerCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
                    // For day 1, the other calendar is placed on day 1 and moved back 86400000 ms
                    // (24 hours), so it lies exactly one day before the edited timer instead of at
                    // a weekday elsewhere in the same week.
                    if (Integer.parseInt(day) == 1) {
                        tmpCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
                        tmpCal.setTimeInMillis(tmpCal.getTimeInMillis() - 86400000);
                    } else {
                        tmpCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day) - 1);
                    }
                    Log.d("timerDays", "current:" + timerCal.get(Calendar.DAY_OF_WEEK) +" before: " + tmpCal.get(Calendar.DAY_OF_WEEK)); 
                    if (timerCal.getTimeInMillis() > tmpCal.getTimeInMillis()) {
                        Log.d("timerDiffBefore",((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) + " <-> " + tmpDuration);
                        if (((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) < tmpDuration) {
                            return false;
                        }
                    } else if (timerCal.getTimeInMillis() < tmpCal.getTimeInMillis()) {
                        Log.d("timerDiffBefore",((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000) + " <-> " + timerDuration);
                        if ((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000 < timerDuration) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    // The 24-hour shift is undone so tmpCal is back at its unshifted day before
                    // the day-after check sets it again.
                    if (Integer.parseInt(day) == 1) {
                        tmpCal.setTimeInMillis(tmpCal.getTimeInMillis() + 86400000);
                    }
                }
                // Same as the previous-day case, but the other timer runs the next day, so an
                // edited run late in the evening must end before the other timer's next-morning
                // start. For day 7, the calendar is moved forward 24 hours instead of being set to
                // day 1.
                if (tmpDays.contains(String.valueOf(Integer.parseInt(day) + 1)) || (Integer.parseInt(day) == 7 && tmpDays.contains(String.valueOf(1)))) {
                    Log.d("timerDayAfter", day + " " + tmpDays.toString() + " " + Arrays.toString(tmpTime)+ " " + tmpDuration);
                    timerCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
                    if (Integer.parseInt(day) == 7) {
                        tmpCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
                        tmpCal.setTimeInMillis(tmpCal.getTimeInMillis() + 86400000);
                    } else {
                        tmpCal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day)+ 1);
                    }
                    Log.d("timerDays", "current:" + timerCal.get(Calendar.DAY_OF_WEEK) +" after: " + tmpCal.get(Calendar.DAY_OF_WEEK));
                    if (timerCal.getTimeInMillis() > tmpCal.getTimeInMillis()) {
                        Log.d("timerDiffAfter",((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) + " <-> " + tmpDuration);
                        if (((timerCal.getTimeInMillis() - tmpCal.getTimeInMillis()) / 60 / 1000) < tmpDuration) {
                            return false;
                        }
                    } else if (timerCal.getTimeInMillis() < tmpCal.getTimeInMillis()) {
                        Log.d("timerDiffAfter",((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000) + " <-> " + timerDuration);
                        if ((tmpCal.getTimeInMillis() - timerCal.getTimeInMillis()) / 60 / 1000 < timerDuration) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    // Undoes the forward shift made for day 7, matching the restore after the
                    // previous-day check.
                    if (Integer.parseInt(day) == 7) {
                        tmpCal.setTimeInMillis(tmpCal.getTimeInMillis() - 86400000);
                    }
                }
            }
        }
        // No comparison found an overlap with any of the other timers.
        return true;
    }

    /**
     * Rebuilds the summary and icon of timer `index`'s screen. A pending change passed in through
     * changedKey and changedValue overrides the stored value for that one field. Example: days
     * {"2"}, time "06:00", 30 minutes, no holiday flag and outputs {"Lights"} give a newline, then
     * Monday's name, then "06:00, 30 min, " and the side-marker title, after the enabled or
     * disabled prefix.
     */
    private void updateTimerSummary(int index, String changedKey, Object changedValue) {
        boolean timerEnabled;
        Set<String> timerDays;
        Set<String> outputSelection;
        String timerTime;
        int timerDuration;
        boolean timerHoliday;

        // Every key is formed by replacing "1" in the timer-1 resource key with the index, the
        // same scheme isTimerAllowed and onCreatePreferences use. Defaults: disabled, "06:00", 30
        // minutes, no holiday, empty day and output sets.
        if (getString(R.string.settings_timer_enabled).replace("1", String.valueOf(index)).equals(changedKey)) {
            timerEnabled = Boolean.parseBoolean(changedValue.toString());
        } else {
            timerEnabled = prefs.getBoolean(getString(R.string.settings_timer_enabled).replace("1", String.valueOf(index)), false);
        }
        if (getString(R.string.settings_timer_time).replace("1", String.valueOf(index)).equals(changedKey)) {
            timerTime = changedValue.toString();
        } else {
            timerTime = prefs.getString(getString(R.string.settings_timer_time).replace("1", String.valueOf(index)), "06:00");
        }
        if (getString(R.string.settings_timer_duration).replace("1", String.valueOf(index)).equals(changedKey)) {
            timerDuration = Integer.parseInt(changedValue.toString());
        } else {
            timerDuration = Integer.parseInt(prefs.getString(getString(R.string.settings_timer_duration).replace("1", String.valueOf(index)), "30"));
        }
        if (getString(R.string.settings_timer_ignoreholiday).replace("1", String.valueOf(index)).equals(changedKey)) {
            timerHoliday = Boolean.parseBoolean(changedValue.toString());
        } else {
            timerHoliday = prefs.getBoolean(getString(R.string.settings_timer_ignoreholiday).replace("1", String.valueOf(index)), false);
        }
        if (getString(R.string.settings_timer_days).replace("1", String.valueOf(index)).equals(changedKey)) {
            timerDays = (Set<String>) changedValue;
        } else {
            timerDays = prefs.getStringSet(getString(R.string.settings_timer_days).replace("1", String.valueOf(index)), Collections.emptySet());
        }

        if (getString(R.string.settings_timer_outputs).replace("1", String.valueOf(index)).equals(changedKey)) {
            outputSelection = (Set<String>) changedValue;
        } else {
            outputSelection = prefs.getStringSet(getString(R.string.settings_timer_outputs).replace("1", String.valueOf(index)), Collections.emptySet());
        }

        // Nothing is updated when the timer's screen is not in this fragment's tree, since
        // findPreference returns null then.
        PreferenceScreen rootScreen = (PreferenceScreen) findPreference(getString(R.string.settings_timer).replace("1", String.valueOf(index)));
        if (rootScreen == null) {
            return;
        }
        try {
            // The switch is only synced on calls without a pending change, when the screen opens
            // or a broadcast arrives. Any exception here is logged and the summary is still built.
            SwitchPreference switchPreference = (SwitchPreference) findPreference(getString(R.string.settings_timer_enabled).replace("1", String.valueOf(index)));

            if (changedKey == null) {
                switchPreference.setChecked(timerEnabled);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The summary starts on a new line. Day names follow the iteration order of the set, not
        // the order of the week, and values that are not in dayValues add nothing.
        StringBuilder summaryText = new StringBuilder();
        summaryText.append("\n");
        for (String selected : timerDays) {
            for (int z = 0; z < dayValues.length; z++) {
                if (selected.equals(dayValues[z])) {
                    summaryText.append(dayNames[z]).append(", ");
                }
            }
        }
        summaryText.append(timerTime);
        // The duration is always printed in minutes, followed by a separator, even when no holiday
        // text or outputs come after it.
        summaryText.append(", ").append(String.valueOf(timerDuration)).append(" min").append(", ");
        if (timerHoliday) {
            summaryText.append(getString(R.string.help_timer_ignore_holidays)).append(", ");
        }
        // Outputs are space-separated names. An output key that is not in outputKeys adds nothing.
        for (String output : outputSelection) {
            for (int z1 = 0; z1 < outputKeys.length; z1++) {
                if (output.equals(outputKeys[z1])) {
                    summaryText.append(outputNames[z1]).append(" ");
                }
            }
        }
        // A disabled timer puts its text on a new line below the disabled label and shows a
        // transparent icon; an enabled timer puts the text after the label and shows the timer
        // drawable.
        if (!timerEnabled) {
            rootScreen.setSummary(getString(R.string.settings_timer_isdisabled) + "\n" + summaryText);
            rootScreen.setIcon(android.R.color.transparent);
        } else {
            Log.i("timerScreenText", summaryText.toString());
            rootScreen.setSummary(getString(R.string.settings_timer_isenabled) + " " + summaryText);
            rootScreen.setIcon(R.drawable.timer);
        }
    }

    /**
     * Runs for the top screen and for every nested screen opened through onNavigateToScreen. It
     * loads the subtree, fills the lookup arrays, registers the SharedPreferences listener and
     * then wires each preference group whose preferences are present in this subtree.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        Log.i("PreferencesV7", "onCreatePreferences, rootKey: " + rootKey);

        // A "rootKey" argument comes from onNavigateToScreen. setPreferencesFromResource throws
        // IllegalArgumentException when that key does not name a screen in the XML, and the
        // framework-supplied rootKey is then used instead.
        if (getArguments() != null) {
            try {
                String loadKey = getArguments().getString("rootKey");
                setPreferencesFromResource(R.xml.preferences_v7, loadKey);
            } catch (IllegalArgumentException e) {
                setPreferencesFromResource(R.xml.preferences_v7, rootKey);
            }
        } else {
            setPreferencesFromResource(R.xml.preferences_v7, rootKey);
        }
        // CustomToast keeps the activity that is current at this point; every message shown by
        // this fragment goes through it.
        toaster = new CustomToast(getActivity());

        // weekday names and values, starting at the locale's first day of the week
        String[] weekdays = Arrays.copyOfRange(new DateFormatSymbols(Locale.getDefault()).getWeekdays(), 1, new DateFormatSymbols(Locale.getDefault()).getWeekdays().length);
        // getWeekdays() has an empty slot at index 0, so the copied array holds the names for
        // DAY_OF_WEEK 1 to 7 at indexes 0 to 6. The loop rotates them from the locale's first day.
        // Example: a locale that starts on Monday (2) gives values "2","3","4","5","6","7","1"
        // with the matching names from Monday to Sunday.
        int localStart = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        dayValues = new String[7];
        dayNames = new String[7];

        for (int i = 0; i < 7; i++) {
            int index = i + localStart;
            if (index > 7) {
                index = index - 7;
            }
            this.dayNames[i] = weekdays[index - 1];
            dayValues[i] = String.valueOf(index);
        }
        // The first output key is the interior-light switch key. The others are literal strings
        // that are stored as-is in each timer's output set, so renaming them would orphan existing
        // selections.
        outputKeys = new String[]{getString(R.string.settings_enablemainlights_key), "Lights", "Option 1", "Option 2", "Option 3", "Option 4", "Option 5"};
        outputNames = new String[]{getString(R.string.settings_timer_mainlights), getString(R.string.title_sidemarkers), "Option 1", "Option 2", "Option 3", "Option 4", "Option 5"};

        getPreferenceScreen();

        // The IbusSettings static context and prefs are filled only when no context was set
        // before; prefs is set only when the context was null and prefs was still unset.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (IbusSettings.appContext == null) {
            IbusSettings.appContext = getActivity().getApplicationContext();
            if (IbusSettings.prefs == null)
                IbusSettings.prefs = prefs;
        }
        // Each write to SharedPreferences now calls onSharedPreferenceChanged, including the
        // writes made by the handlers below.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Blinking values "0","1","2" map to off, external and integrated. The initial summary
        // joins the title and the current entry with ", ". The change handler looks up the label
        // by the index of the new value and joins with a space.
        String[] blinkingLabels = new String[]{getString(R.string.general_off), getString(R.string.title_external), getString(R.string.title_integrated)};
        ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_hazards_blinking));
        if (pref != null) {
            pref.setEntries(blinkingLabels);
            pref.setEntryValues(new String[]{"0", "1", "2"});
            pref.setSummary(getString(R.string.title_blinking_mode) + ", " + pref.getEntry());
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    // The change is forwarded before the summary is updated, and true is returned
                    // so the library stores the new value.
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    int index = pref.findIndexOfValue(changedValue.toString());
                    pref.setSummary(getString(R.string.title_blinking_mode) + " " + blinkingLabels[index]);
                    return true;
                }
            });
        }

        // The hazard checkboxes are only forwarded to IbusSettings; returning true lets the
        // library store them.
        Preference hazardsSpeedPref = (CheckBoxPreference) findPreference(getString(R.string.settings_hazards_speed));
        if (hazardsSpeedPref != null) {
            hazardsSpeedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    return true;
                }
            });
        }

        Preference hazardsEntryPref = (CheckBoxPreference) findPreference(getString(R.string.settings_hazards_entry));
        if (hazardsEntryPref != null) {
            hazardsEntryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    return true;
                }
            });
        }

        //opens the light settings
        Preference lightControlsPref = findPreference(getString(R.string.settings_lightcontrols));
        // Light controls are not a screen here: the click finishes the activity with RESULT_OK and
        // an intent whose action is "START_LIGHT_CONTROL", so the caller can act on that action.
        if (lightControlsPref != null) {
            lightControlsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent in = new Intent();
                    in.setAction("START_LIGHT_CONTROL");
                    getActivity().setResult(Activity.RESULT_OK, in);
                    getActivity().finish();
                    return true;
                }
            });
        }

        //begin view trip setting
        enablePref = (SwitchPreference) findPreference(getString(R.string.settings_ignition_trip_enabled));
        // The remaining trip preferences are looked up the same way; any of them is null when this
        // fragment shows a different subtree.
        sunrisePref = findPreference(getString(R.string.settings_ignition_trip_sunrise_value));
        manualSwitch = (SwitchPreference) findPreference(getString(R.string.settings_ignition_trip_manual));
        presetSwitch = (SwitchPreference) findPreference(getString(R.string.settings_ignition_trip_preset));
        sunsetPref = findPreference(getString(R.string.settings_ignition_trip_sunset_value));
        modePref = (ListPreference) findPreference(getString(R.string.settings_ignition_trip_mode));
        offsetPref1 = (EditTextPreference) findPreference(getString(R.string.settings_ignition_trip_offset1));
        offsetPref2 = (EditTextPreference) findPreference(getString(R.string.settings_ignition_trip_offset2));
        automaticSwitch = (SwitchPreference) findPreference(getString(R.string.settings_ignition_trip_auto));

        // All nine trip preferences must be present, otherwise no trip listeners are attached,
        // because every handler below touches several of them.
        if (enablePref != null && sunrisePref != null && sunsetPref != null && presetSwitch != null && manualSwitch != null
                && modePref != null && offsetPref1 != null && offsetPref2 != null && automaticSwitch != null) {

            // Sunrise click: manual and preset are unchecked while ignoreChanges is set, the
            // PrefsFragment.debugEnabled static is raised and a TimerPickerFragment is opened with
            // a boolean argument named by this preference's key. Returning false lets the normal
            // click handling continue.
            sunrisePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ignoreChanges = true;
                    manualSwitch.setChecked(false);
                    presetSwitch.setChecked(false);
                    ignoreChanges = false;
                    PrefsFragment.debugEnabled = true;
                    TimerPickerFragment newFragment = new TimerPickerFragment();
                    newFragment.show(getActivity().getFragmentManager(), "TimePicker");
                    Bundle args = new Bundle();
                    args.putBoolean(preference.getKey(), true);
                    newFragment.setArguments(args);
                    return false;
                }
            });

            // Sunset click works like sunrise but raises PrefsFragment.dialogTwoShown instead and
            // passes no arguments to the picker.
            sunsetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ignoreChanges = true;
                    manualSwitch.setChecked(false);
                    presetSwitch.setChecked(false);
                    ignoreChanges = false;
                    PrefsFragment.dialogTwoShown = true;
                    TimerPickerFragment newFragment = new TimerPickerFragment();
                    newFragment.show(getActivity().getFragmentManager(), "TimePicker");
                    return false;
                }
            });
            // The automatic switch first updates visibility on the trip menu screen. Then, whether
            // it was turned on or off, it recomputes both stored times from the GPSLatitude and
            // GPSLongitude strings (default "0") for the current moment and time zone. Last,
            // IbusSettings.applySettingChange is called with an empty key and a null value.
            automaticSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    PreferenceScreen rootScreen = (PreferenceScreen) findPreference(getString(R.string.settings_ignition_trip_menu));
                    applyDependencies(rootScreen, preference.getKey(), changedValue);

                    DecimalRange decimalRange = new DecimalRange(prefs.getString("GPSLatitude", "0"), prefs.getString("GPSLongitude","0"));
                    CalendarFormatter calendarFormatter = new CalendarFormatter(decimalRange, Calendar.getInstance().getTimeZone());
                    prefs.edit().putString(getString(R.string.settings_ignition_trip_sunrise_value), calendarFormatter.formatDate(Calendar.getInstance())).apply();
                    prefs.edit().putString(getString(R.string.settings_ignition_trip_sunset_value), calendarFormatter.formatTime(Calendar.getInstance())).apply();

                    IbusSettings.applySettingChange("", null, getActivity().getApplicationContext());
                    return true;
                }
            });
            // Manual on: a background thread sends a trip setting of all zeros, pauses 40 ms and
            // then calls applySettingChange with an empty key. Manual off, when not set by code:
            // the stored times become "18:00" and "06:00" when both coordinates are "0", or
            // computed values otherwise, and are then pushed. Both cases end in applyDependencies.
            manualSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        ignoreChanges = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Object.wait needs the caller to hold the monitor, so the
                                    // block locks the Runnable itself (this inside the anonymous
                                    // class) to get the 40 ms pause between the two sends.
                                    synchronized (this) {
                                        IbusSettings.sendTripSetting(0, 0, 0);
                                        wait(40);
                                        IbusSettings.applySettingChange("", null, getActivity().getApplicationContext());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        ignoreChanges = false;
                    } else if (!ignoreChanges) {
                        if (prefs.getString("GPSLatitude", "0").equals("0") && prefs.getString("GPSLongitude", "0").equals("0")) {
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunrise_value), "18:00").apply();
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunset_value), "06:00").apply();
                        } else {
                            DecimalRange decimalRange = new DecimalRange(prefs.getString("GPSLatitude", "0"), prefs.getString("GPSLongitude", "0"));
                            CalendarFormatter calendarFormatter = new CalendarFormatter(decimalRange, Calendar.getInstance().getTimeZone());
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunrise_value), calendarFormatter.formatDate(Calendar.getInstance())).apply();
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunset_value), calendarFormatter.formatTime(Calendar.getInstance())).apply();
                        }
                        IbusSettings.applySettingChange("", null, getActivity().getApplicationContext());
                    }
                    PreferenceScreen rootScreen = (PreferenceScreen) findPreference(getString(R.string.settings_ignition_trip_menu));
                    applyDependencies(rootScreen, preference.getKey(), changedValue);
                    return true;
                }
            });

            // The preset handler repeats the manual handler step by step, so a change to one of
            // them usually needs the same change in the other.
            presetSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        ignoreChanges = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        IbusSettings.sendTripSetting(0, 0, 0);
                                        wait(40);
                                        IbusSettings.applySettingChange("", null, getActivity().getApplicationContext());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        ignoreChanges = false;
                    } else if (!ignoreChanges) {
                        if (prefs.getString("GPSLatitude", "0").equals("0") && prefs.getString("GPSLongitude", "0").equals("0")) {
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunrise_value), "18:00").apply();
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunset_value), "06:00").apply();
                        } else {
                            DecimalRange decimalRange = new DecimalRange(prefs.getString("GPSLatitude", "0"), prefs.getString("GPSLongitude", "0"));
                            CalendarFormatter calendarFormatter = new CalendarFormatter(decimalRange, Calendar.getInstance().getTimeZone());

                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunrise_value), calendarFormatter.formatDate(Calendar.getInstance())).apply();
                            prefs.edit().putString(getString(R.string.settings_ignition_trip_sunset_value), calendarFormatter.formatTime(Calendar.getInstance())).apply();
                        }
                        IbusSettings.applySettingChange("", null, getActivity().getApplicationContext());
                    }
                    PreferenceScreen rootScreen = (PreferenceScreen) findPreference(getString(R.string.settings_ignition_trip_menu));
                    applyDependencies(rootScreen, preference.getKey(), changedValue);
                    return true;
                }
            });



            // Enable on: the mode summary is set and the mode and both offsets are sent, parsed
            // from the current widget values. Enable off: all zeros are sent. Visibility is then
            // updated on the screen keyed settings_ignition_trip.
            enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        switch (modePref.getValue()) {
                            case "3":
                                modePref.setSummary(getString(R.string.help_trip_emergency));
                                break;
                            case "4":
                                modePref.setSummary(getString(R.string.help_trip_preheat));
                                break;
                            case "2":
                                modePref.setSummary(getString(R.string.help_trip_heatvent));
                                break;
                            default:
                                modePref.setSummary(getString(R.string.help_trip_fixed));
                        }
                        IbusSettings.sendTripSetting(Integer.parseInt(modePref.getValue()), Integer.parseInt(offsetPref1.getText()), Integer.parseInt(offsetPref2.getText()));
                    } else {
                        IbusSettings.sendTripSetting(0, 0, 0);
                    }
                    PreferenceScreen rootScreen = (PreferenceScreen) findPreference(getString(R.string.settings_ignition_trip));
                    applyDependencies(rootScreen, preference.getKey(), changedValue);
                    return true;
                }
            });

            // The mode labels line up with the values: fixed "1", heat/vent "2", emergency "3",
            // preheat "4". These values are the ones the summary switches above test.
            String[] modes = new String[]{getString(R.string.title_trip_fixed), getString(R.string.title_trip_heatvent), getString(R.string.title_trip_emergency), getString(R.string.title_trip_preheat)};
            String[] modeValues = new String[]{"1", "2", "3", "4"};
            modePref.setEntries(modes);
            modePref.setEntryValues(modeValues);
            // The new mode is not stored until this handler returns true, so it is sent from
            // changedValue together with the stored offsets, each defaulting to "0".
            modePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    switch (changedValue.toString()) {
                        case "3":
                            modePref.setSummary(getString(R.string.help_trip_emergency));
                            break;
                        case "4":
                            modePref.setSummary(getString(R.string.help_trip_preheat));
                            break;
                        case "2":
                            modePref.setSummary(getString(R.string.help_trip_heatvent));
                            break;
                        default:
                            modePref.setSummary(getString(R.string.help_trip_fixed));
                            break;
                    }
                    IbusSettings.sendTripSetting(Integer.parseInt(changedValue.toString()), Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_offset1), "0")), Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_offset2), "0")));
                    return true;
                }
            });

            // The dialog message copies the summary text as it is at setup time.
            offsetPref1.setDialogMessage(offsetPref1.getSummary());
            // The keyboard allows signed digits, and MinMaxInputFilter restricts typing to the
            // range -120 to 120 before the change handler checks it again.
            offsetPref1.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editText.setFilters(new InputFilter[]{new MinMaxInputFilter(-120, 120, getActivity())});
                }
            });
            // An empty or out-of-range value shows the range error with xx and yy replaced by -120
            // and 120, and returns false, so the stored offset stays unchanged. A valid value is
            // sent with the stored mode and the stored second offset. Example: "45" sends (mode,
            // 45, offset2).
            offsetPref1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (!changedValue.toString().isEmpty() && Integer.parseInt(changedValue.toString()) <= 120 && Integer.parseInt(changedValue.toString()) >= -120) {
                        IbusSettings.sendTripSetting(Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_mode), "0")), Integer.parseInt(changedValue.toString()), Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_offset2), "0")));
                    } else {
                        String text = getString(R.string.general_parse_error_range_offset).replace("xx", String.valueOf(-120)).replace("yy", String.valueOf(120));
                        toaster.showText(text);
                        return false;
                    }
                    return true;
                }
            });
            // The second offset uses the same dialog, filter and range check as the first. It
            // sends the stored mode and first offset together with the new second offset.
            offsetPref2.setDialogMessage(offsetPref2.getSummary());
            offsetPref2.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editText.setFilters(new InputFilter[]{new MinMaxInputFilter(-120, 120, getActivity())});
                }
            });
            offsetPref2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (!changedValue.toString().isEmpty() && Integer.parseInt(changedValue.toString()) <= 120 && Integer.parseInt(changedValue.toString()) >= -120) {
                        IbusSettings.sendTripSetting(Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_mode), "0")), Integer.parseInt(prefs.getString(getString(R.string.settings_ignition_trip_offset1), "0")), Integer.parseInt(changedValue.toString()));
                    } else {
                        String text = getString(R.string.general_parse_error_range_offset).replace("xx", String.valueOf(-120)).replace("yy", String.valueOf(120));
                        toaster.showText(text);
                        return false;
                    }
                    return true;
                }
            });
        }
        //end view trip setting

        //begin view key light settings
        final CheckBoxPreference keyLightA = (CheckBoxPreference) findPreference(getString(R.string.settings_keylights_onstart_disabled));
        // Three key-light checkboxes: checking A clears B and C, and checking B or C clears A.
        // Each handler then forwards its own change unless ignoreChanges is set at that point.
        final CheckBoxPreference keyLightB = (CheckBoxPreference) findPreference(getString(R.string.settings_keylights_onstart_motion));
        final CheckBoxPreference keyLightC = (CheckBoxPreference) findPreference(getString(R.string.settings_keylights_onstart_sensor));

        if (keyLightA != null && keyLightB != null && keyLightC != null) {
            keyLightA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        ignoreChanges = true;
                        keyLightB.setChecked(false);
                        keyLightC.setChecked(false);
                        ignoreChanges = false;
                    }
                    if (!ignoreChanges) {
                        IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    }
                    return true;
                }
            });
            keyLightB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        ignoreChanges = true;
                        keyLightA.setChecked(false);
                        ignoreChanges = false;
                    }
                    if (!ignoreChanges) {
                        IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    }
                    return true;
                }
            });
            keyLightC.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        ignoreChanges = true;
                        keyLightA.setChecked(false);
                        ignoreChanges = false;
                    }
                    if (!ignoreChanges) {
                        IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    }
                    return true;
                }
            });
        }
        //end view key light settings

        //begin view lockfeedback settings
        ListPreference lockFeedbackPref = (ListPreference) findPreference(getString(R.string.settings_locking_feedback));
        // Lock feedback values "0" to "3" map to off and the three labels. The change is forwarded
        // and then stored by the library.
        if (lockFeedbackPref != null) {
            final String[] feedbacks = new String[]{getString(R.string.general_off), "Typ 1", "Typ 2", "Relais"};
            final String[] feedbackValues = new String[]{"0", "1", "2", "3"};
            lockFeedbackPref.setEntries(feedbacks);
            lockFeedbackPref.setEntryValues(feedbackValues);

            lockFeedbackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    return true;
                }
            });
        }
        //end view lockfeedback settings

        //begin view interior light settings
        SwitchPreference lightSwitch = (SwitchPreference) findPreference(getString(R.string.settings_enablemainlights_key));
        // The summary follows the switch state, both at setup and on each change, before the
        // change is forwarded.
        if (lightSwitch != null) {
            if (lightSwitch.isChecked()) {
                lightSwitch.setSummary(getString(R.string.help_interiorlights_2));
            } else {
                lightSwitch.setSummary(getString(R.string.help_interiorlights_1));
            }
            lightSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        lightSwitch.setSummary(getString(R.string.help_interiorlights_2));
                    } else {
                        lightSwitch.setSummary(getString(R.string.help_interiorlights_1));
                    }
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    return true;
                }
            });
        }
        //end view interior light settings

        Preference autoRemoveKeyPref = (SwitchPreference) findPreference(getString(R.string.settings_autoremovekey));
        // Automatic key removal is only forwarded to IbusSettings.
        if (autoRemoveKeyPref != null) {
            autoRemoveKeyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity().getApplicationContext());
                    return true;
                }
            });
        }
        //end view auto key removal

        for (int a = 1; a < 9; a++) {
            // Timers 1 to 8 are wired in turn; a timer whose screen is not in this subtree is
            // skipped. Any exception while wiring one timer is logged, so the other timers still
            // get their listeners.
            try {
                String timerKey = getString(R.string.settings_timer).replace("1", String.valueOf(a));
                String enableKey = getString(R.string.settings_timer_enabled).replace("1", String.valueOf(a));
                String timeKey = getString(R.string.settings_timer_time).replace("1", String.valueOf(a));
                String durationKey = getString(R.string.settings_timer_duration).replace("1", String.valueOf(a));
                String daysKey = getString(R.string.settings_timer_days).replace("1", String.valueOf(a));
                String holidayKey = getString(R.string.settings_timer_ignoreholiday).replace("1", String.valueOf(a));
                String outputKey = getString(R.string.settings_timer_outputs).replace("1", String.valueOf(a));

                PreferenceScreen screen = (PreferenceScreen) findPreference(timerKey);
                if (screen != null) {
                    final int aa = a;

                    //set dialog onPreferenceClick for preference that calls timer picker
                    final Preference timeStartPref = findPreference(timeKey);
                    // The start-time click opens the picker with the key under "TimerStart" and
                    // the timer number under "timerno", so the picker knows which timer to store.
                    timeStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            TimerPickerFragment newFragment = new TimerPickerFragment();
                            newFragment.show(getActivity().getFragmentManager(), "TimePicker");
                            Bundle args = new Bundle();
                            args.putString("TimerStart", preference.getKey());
                            args.putInt("timerno", aa);
                            newFragment.setArguments(args);
                            return true;
                        }
                    });

                    //set input filters for duration preference
                    final EditTextPreference durationPref = (EditTextPreference) findPreference(durationKey);
                    // Duration input allows only unsigned digits limited by MinMaxInputFilter to 1
                    // to 30 minutes.
                    durationPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(EditText editText) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setFilters(new InputFilter[]{new MinMaxInputFilter(1, 30, getActivity())});
                        }
                    });

                    // The day and output lists get the localized, rotated day arrays and the
                    // output arrays built above, so the stored values stay DAY_OF_WEEK numbers and
                    // output keys.
                    final MultiSelectListPreference daysPref = (MultiSelectListPreference) findPreference(daysKey);
                    daysPref.setEntries(dayNames);
                    daysPref.setEntryValues(dayValues);

                    final MultiSelectListPreference modesPref = (MultiSelectListPreference) findPreference(outputKey);
                    modesPref.setEntries(outputNames);
                    modesPref.setEntryValues(outputKeys);

                    final SwitchPreference timerSwitch = (SwitchPreference) findPreference(enableKey);

                    // The summary is built once from stored values before any listener is
                    // attached.
                    updateTimerSummary(a, null, null);

                    final CheckBoxPreference extraPref = (CheckBoxPreference) findPreference(holidayKey);
                    final int timerIndex = a;

                    // A day change is first checked by isTimerAllowed with the new set. If
                    // allowed, the summary is rebuilt with the pending set and the schedule is
                    // sent. Otherwise the overlap error is shown and false keeps the old days.
                    daysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object changedValue) {
                            if (isTimerAllowed(preference.getKey(), changedValue)) {
                                updateTimerSummary(timerIndex, preference.getKey(), changedValue);
                                IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);

                                return true;
                            } else {
                                toaster.showText(getString(R.string.settings_timer_error));
                                return false;

                            }
                        }
                    });
                    // Holiday and output changes are forwarded without an overlap check.
                    extraPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object changedValue) {
                            IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);
                            return true;

                        }
                    });
                    modesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object changedValue) {
                            IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);
                            return true;
                        }
                    });
                    // An empty duration is rejected with the 1 to 30 range message. Any other
                    // value goes through the same overlap check as the days, with the new
                    // duration.
                    durationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object changedValue) {
                            if (changedValue.toString().isEmpty()) {
                                String text = getString(R.string.general_parse_error_range_offset).replace("xx", String.valueOf(1)).replace("yy", String.valueOf(30));
                                toaster.showText(text);
                                return false;

                            }
                            if (isTimerAllowed(preference.getKey(), changedValue)) {
                                IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);
                                return true;

                            } else {
                                toaster.showText(getString(R.string.settings_timer_error));
                                return false;
                            }
                        }
                    });
                    // The first child of each timer screen is taken as the category holding the
                    // switch and its five preferences. While the timer is off, the category is cut
                    // down to the switch alone.
                    final PreferenceCategory timerSettings = (PreferenceCategory) screen.getPreference(0);


                    if (!timerSwitch.isChecked()) {
                        PreferenceCategory timerSettings1 = timerSettings;
                        timerSettings1.removeAll();
                        timerSettings1.addPreference(timerSwitch);
                    }

                    // Turning the timer on adds the five preferences back in a fixed order;
                    // turning it off empties the category again and keeps the switch. Both cases
                    // send the schedule.
                    timerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object changedValue) {
                            if (Boolean.parseBoolean(changedValue.toString())) {
                                timerSettings.addPreference(timeStartPref);
                                timerSettings.addPreference(durationPref);
                                timerSettings.addPreference(daysPref);
                                timerSettings.addPreference(extraPref);
                                timerSettings.addPreference(modesPref);
                                IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);

                            } else {
                                timerSettings.removeAll();
                                timerSettings.addPreference(timerSwitch);
                                IbusSettings.sendTimerSchedule(timerIndex, getActivity().getApplicationContext(), preference.getKey(), changedValue);
                            }
                            return true;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The media control change is forwarded with the activity itself as context instead of the
        // application context.
        final ListPreference mediaControlPref = (ListPreference) findPreference(getString(R.string.settings_multimedia_control));
        if (mediaControlPref != null) {
            mediaControlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    return true;
                }
            });
        }

        // The speed limit is normally stored as an int. getInt throws when a string was stored
        // under the key, and then the string is parsed instead.
        final Preference limitPref = findPreference(getString(R.string.settings_speedlimit));
        if (limitPref != null) {
            int limit;
            try {
                limit = prefs.getInt(limitPref.getKey(), 0);
            } catch (Exception e) {
                limit = Integer.parseInt(prefs.getString(limitPref.getKey(), String.valueOf(0)));
            }
            // A summary of 0 means off, 150 shows the default text, and any other value is
            // inserted in place of "xx". showSliderDialog's reset button uses the same three
            // cases.
            if (limit == 0) {
                limitPref.setSummary(getString(R.string.general_off));
            } else if (limit == 150) {
                limitPref.setSummary(getString(R.string.help_speedlimit_defaulttext));
            } else {
                limitPref.setSummary(getString(R.string.help_speedlimit_value).replace("xx", String.valueOf(limit)));
            }

            limitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String unit = DashboardFragment.dashValue;
                    // Slider for the speed limit: maximum 150, fallback 0, step 10, unit taken
                    // from DashboardFragment.dashValue.
                    showSliderDialog(preference.getTitle().toString(), preference.getKey(), 150, 0, unit, 10);
                    return true;
                }
            });
        }

        final ListPreference etaSourcePref = (ListPreference) findPreference(getString(R.string.settings_eta_source));
        if (etaSourcePref != null) {
            etaSourcePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    return true;
                }
            });
        }

        // After forwarding, a non-empty new selection clears the temperature_order set when that
        // set is non-empty and shows the reset notice. temperature_order is also where the
        // expert-mode switch keeps the selection.
        final MultiSelectListPreference multiselectPref = (MultiSelectListPreference) findPreference(getString(R.string.settings_tempgauge_sources));
        if (multiselectPref != null) {
            multiselectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    if (!prefs.getStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()).isEmpty() && !((Set<String>) changedValue).isEmpty()) {
                        prefs.edit().putStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()).apply();
                        showResetToast();
                    }
                    return true;
                }
            });
        }

        final Preference counterPref = findPreference(getString(R.string.settings_speedlimit_counter));
        if (counterPref != null) {
            counterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The counter slider runs in milliseconds with maximum 5000, fallback 1000 and
                    // step 20, so the seek bar has 250 steps.
                    showSliderDialog(counterPref.getTitle().toString(), counterPref.getKey(), 5000, 1000, "ms", 20);
                    return true;
                }
            });
        }

        // The startup summary has "110" replaced by the stored startup value (default 110), and
        // "km/h" replaced by dashValue when modeSetting is "mph".
        final CheckBoxPreference speedlimitPref = (CheckBoxPreference) findPreference(getString(R.string.settings_speedlimit_startup));
        if (speedlimitPref != null) {
            String unit = DashboardFragment.modeSetting;
            String summary = String.valueOf(speedlimitPref.getSummary()).replace("110", String.valueOf(prefs.getInt(getString(R.string.settings_speedlimit_startup_value), 110)));


            if (Objects.equals(unit, "mph"))
                summary = summary.replace("km/h", DashboardFragment.dashValue);

            speedlimitPref.setSummary(summary);
            speedlimitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    // Checking opens a slider for the startup value (maximum 200, fallback 110,
                    // step 10) instead of forwarding; unchecking forwards the change. In both
                    // cases the checkbox state is stored.
                    if (Boolean.parseBoolean(changedValue.toString())) {
                        showSliderDialog(getString(R.string.general_settings), getString(R.string.settings_speedlimit_startup_value), 200, 110, DashboardFragment.dashValue, 10);
                    } else {
                        IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    }
                    return true;
                }
            });
        }

        // Both stalk-button checkboxes are only forwarded.
        final CheckBoxPreference speedPref1 = (CheckBoxPreference) findPreference(getString(R.string.settings_stalk_buttons_alternative_disable));
        if (speedPref1 != null) {
            speedPref1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    return true;
                }
            });
        }
        final CheckBoxPreference speedPref2 = (CheckBoxPreference) findPreference(getString(R.string.settings_stalk_buttons));
        if (speedPref2 != null) {
            speedPref2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusSettings.applySettingChange(preference.getKey(), changedValue, getActivity());
                    return true;
                }
            });
        }

        // Blocks and switches for expert mode. The two switches mirror each other and run the same
        // logic, with normalMode's value inverted. Each block is only wired when all seven
        // preferences are found.
        final PreferenceCategory speedlimitBlock = (PreferenceCategory) findPreference(getString(R.string.settings_category_speedlimit));
        final PreferenceCategory temperatureBlock = (PreferenceCategory) findPreference(getString(R.string.settings_temperature));
        final PreferenceCategory recorderBlock = (PreferenceCategory) findPreference(getString(R.string.settings_recorder));
        final PreferenceCategory stalkBlock = (PreferenceCategory) findPreference(getString(R.string.settings_category_stalk_buttons));

        final SwitchPreference expertMode = (SwitchPreference) findPreference(getString(R.string.settings_expertmode_enable));
        final SwitchPreference normalMode = (SwitchPreference) findPreference(getString(R.string.settings_expertmode_disable));
        final PreferenceScreen expertRoot = (PreferenceScreen) findPreference(getString(R.string.settings_expertmode));
        if (speedlimitBlock != null && temperatureBlock != null && recorderBlock != null && stalkBlock != null
                && normalMode != null && expertMode != null && expertRoot != null) {
            // normalMode false means expert mode on. Its values come back from the keys where they
            // were kept while expert mode was off. normalMode true keeps the current expert values
            // in those keys and resets the live preferences.
            normalMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {

                    expertMode.setChecked(!Boolean.parseBoolean(changedValue.toString()));

                    if (!Boolean.parseBoolean(changedValue.toString())) {
                        // Expert values are read back in pairs: temperature_order into the
                        // temperature sources, brakesensor into media control, speedlimit_relais
                        // into the speed limit, tempgauge_selection into the ETA source, three
                        // booleans into the checkboxes and the counter offset into the counter.
                        multiselectPref.setValues(prefs.getStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()));
                        mediaControlPref.setValue(prefs.getString(getString(R.string.settings_brakesensor), "0"));
                        // Kept limits above 80 come back as 150. Example: "400" becomes 150, "60"
                        // stays 60 and "0" stays 0.
                        int value = Integer.parseInt(prefs.getString(getString(R.string.settings_speedlimit_relais), "0"));
                        if (value > 80)
                            value = 150;
                        prefs.edit().putInt(limitPref.getKey(), value).apply();
                        etaSourcePref.setValue(prefs.getString(getString(R.string.settings_tempgauge_selection), "1"));
                        speedlimitPref.setChecked(prefs.getBoolean(getString(R.string.settings_speedlimit_mph), false));
                        speedPref2.setChecked(prefs.getBoolean(getString(R.string.settings_temperature_mph), false));
                        speedPref1.setChecked(prefs.getBoolean(getString(R.string.settings_tempgauge_activate_averagespeed), false));
                        prefs.edit().putInt(counterPref.getKey(), prefs.getInt(getString(R.string.settings_speedlimit_counter_offset), 0)).apply();
                        // The keys temperature_order, brakesensor, speedlimit_relais and
                        // speedlimit_mph are cleared after reading; the other stored keys keep
                        // their values.
                        prefs.edit().putStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()).apply();
                        prefs.edit().putString(getString(R.string.settings_brakesensor), "0").apply();
                        prefs.edit().putString(getString(R.string.settings_speedlimit_relais), "0").apply();
                        prefs.edit().putBoolean(getString(R.string.settings_speedlimit_mph), false).apply();

                        if (expertRoot != null) {
                            expertRoot.addPreference(speedlimitBlock);
                            // The temperature block is shown only when activeSourceName is neither
                            // of the two names tested.
                            if (!Objects.equals(IbusCommandHandler.activeSourceName, "E46") && !Objects.equals(IbusCommandHandler.activeSourceName, "Mini"))
                                expertRoot.addPreference(temperatureBlock);
                            expertRoot.addPreference(recorderBlock);
                            expertRoot.addPreference(stalkBlock);
                        }
                        IbusSettings.applySettingChange(null, null, getActivity());
                    } else {

                        if (expertRoot != null) {
                            expertRoot.removePreference(speedlimitBlock);
                            if (temperatureBlock != null)
                                expertRoot.removePreference(temperatureBlock);
                            expertRoot.removePreference(recorderBlock);
                            expertRoot.removePreference(stalkBlock);
                        }

                        // store old settings for mode,speed and temperature / set to standard after deactivating expert mode
                        prefs.edit().putStringSet(getString(R.string.settings_temperature_order), multiselectPref.getValues()).apply();
                        // The speed limit is kept in coarse steps: 1 to 50 becomes 40, 51 to 70
                        // becomes 60, 71 to 100 becomes 80, above 100 becomes 400, and 0 stays 0.
                        // Example: 65 is kept as "60", 120 as "400".
                        prefs.edit().putString(getString(R.string.settings_brakesensor), mediaControlPref.getValue()).apply();
                        int value = prefs.getInt(limitPref.getKey(), 0);
                        if (value > 0 && value <= 50)
                            value = 40;
                        else if (value > 50 && value <= 70)
                            value = 60;
                        else if (value > 70 && value <= 100)
                            value = 80;
                        else if (value > 100)
                            value = 400;

                        prefs.edit().putString(getString(R.string.settings_speedlimit_relais), String.valueOf(value)).apply();
                        prefs.edit().putBoolean(getString(R.string.settings_speedlimit_mph), speedlimitPref.isChecked()).apply();
                        prefs.edit().putBoolean(getString(R.string.settings_temperature_mph), speedPref2.isChecked()).apply();
                        prefs.edit().putBoolean(getString(R.string.settings_tempgauge_activate_averagespeed), speedPref1.isChecked()).apply();
                        prefs.edit().putString(getString(R.string.settings_tempgauge_selection), etaSourcePref.getValue()).apply();
                        // The counter is kept in the offset key before the live counter is reset
                        // to 0.
                        prefs.edit().putInt(getString(R.string.settings_speedlimit_counter_offset), prefs.getInt(getString(R.string.settings_speedlimit_counter), 0)).apply();
                        // The live preferences are reset to standard values: media control "0", no
                        // temperature sources, checkboxes unchecked, speed limit and counter 0,
                        // ETA source "1". IbusSettings then gets applySettingChange with null key
                        // and value.
                        mediaControlPref.setValue("0");
                        multiselectPref.setValues(Collections.emptySet());
                        speedPref2.setChecked(false);
                        speedPref1.setChecked(false);
                        // reset user limit to default = 0
                        prefs.edit().putInt(getString(R.string.settings_speedlimit), 0).apply();
                        prefs.edit().putInt(getString(R.string.settings_speedlimit_counter), 0).apply();
                        speedlimitPref.setChecked(false);
                        etaSourcePref.setValue("1");
                        IbusSettings.applySettingChange(null, null, getActivity());
                    }

                    return true;
                }
            });

            // expertMode true restores the kept values and shows the blocks; false keeps the
            // current values and hides them. This is the same code as the normalMode handler with
            // the value not inverted.
            expertMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {

                    normalMode.setChecked(!Boolean.parseBoolean(changedValue.toString()));

                    if (Boolean.parseBoolean(changedValue.toString())) {
                        multiselectPref.setValues(prefs.getStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()));
                        mediaControlPref.setValue(prefs.getString(getString(R.string.settings_brakesensor), "0"));
                        int value = Integer.parseInt(prefs.getString(getString(R.string.settings_speedlimit_relais), "0"));
                        if (value > 80)
                            value = 150;
                        prefs.edit().putInt(limitPref.getKey(), value).apply();
                        etaSourcePref.setValue(prefs.getString(getString(R.string.settings_tempgauge_selection), "1"));
                        speedlimitPref.setChecked(prefs.getBoolean(getString(R.string.settings_speedlimit_mph), false));
                        speedPref2.setChecked(prefs.getBoolean(getString(R.string.settings_temperature_mph), false));
                        speedPref1.setChecked(prefs.getBoolean(getString(R.string.settings_tempgauge_activate_averagespeed), false));
                        prefs.edit().putInt(counterPref.getKey(), prefs.getInt(getString(R.string.settings_speedlimit_counter_offset), 0)).apply();
                        prefs.edit().putStringSet(getString(R.string.settings_temperature_order), Collections.emptySet()).apply();
                        prefs.edit().putString(getString(R.string.settings_brakesensor), "0").apply();
                        prefs.edit().putString(getString(R.string.settings_speedlimit_relais), "0").apply();
                        prefs.edit().putBoolean(getString(R.string.settings_speedlimit_mph), false).apply();

                        if (expertRoot != null) {
                            expertRoot.addPreference(speedlimitBlock);
                            if (!Objects.equals(IbusCommandHandler.activeSourceName, "E46") && !Objects.equals(IbusCommandHandler.activeSourceName, "Mini"))
                                expertRoot.addPreference(temperatureBlock);
                            expertRoot.addPreference(recorderBlock);
                            expertRoot.addPreference(stalkBlock);
                        }
                        IbusSettings.applySettingChange(null, null, getActivity());
                    } else {

                        if (expertRoot != null) {
                            expertRoot.removePreference(speedlimitBlock);
                            if (temperatureBlock != null)
                                expertRoot.removePreference(temperatureBlock);
                            expertRoot.removePreference(recorderBlock);
                            expertRoot.removePreference(stalkBlock);
                        }

                        // store old settings for mode,speed and temperature / set to standard after deactivating expert mode
                        prefs.edit().putStringSet(getString(R.string.settings_temperature_order), multiselectPref.getValues()).apply();
                        prefs.edit().putString(getString(R.string.settings_brakesensor), mediaControlPref.getValue()).apply();

                        int value = prefs.getInt(limitPref.getKey(), 0);
                        if (value > 0 && value <= 50)
                            value = 40;
                        else if (value > 50 && value <= 70)
                            value = 60;
                        else if (value > 70 && value <= 100)
                            value = 80;
                        else if (value > 100)
                            value = 400;
                        prefs.edit().putString(getString(R.string.settings_speedlimit_relais), String.valueOf(value)).apply();

                        prefs.edit().putBoolean(getString(R.string.settings_speedlimit_mph), speedlimitPref.isChecked()).apply();
                        prefs.edit().putBoolean(getString(R.string.settings_temperature_mph), speedPref2.isChecked()).apply();
                        prefs.edit().putBoolean(getString(R.string.settings_tempgauge_activate_averagespeed), speedPref1.isChecked()).apply();

                        prefs.edit().putString(getString(R.string.settings_tempgauge_selection), etaSourcePref.getValue()).apply();

                        prefs.edit().putInt(getString(R.string.settings_speedlimit_counter_offset), prefs.getInt(getString(R.string.settings_speedlimit_counter), 0)).apply();

                        mediaControlPref.setValue("0");
                        multiselectPref.setValues(Collections.emptySet());

                        speedPref2.setChecked(false);
                        speedPref1.setChecked(false);

                        // reset user limit to default = 0
                        prefs.edit().putInt(getString(R.string.settings_speedlimit), 0).apply();
                        prefs.edit().putInt(getString(R.string.settings_speedlimit_counter), 0).apply();

                        speedlimitPref.setChecked(false);

                        etaSourcePref.setValue("1");
                        IbusSettings.applySettingChange(null, null, getActivity());
                    }
                    return true;
                }
            });

            // At setup, for the two source names tested here, the temperature block is removed
            // from the expert screen and the average-speed checkbox from the speed limit block.
            if (Objects.equals(IbusCommandHandler.activeSourceName, "E46") || Objects.equals(IbusCommandHandler.activeSourceName, "Mini")) {
                expertRoot.removePreference(temperatureBlock);
                speedlimitBlock.removePreference(speedPref1);
            }
        }
        // Module status is handled like light controls: the activity finishes with RESULT_OK and
        // the "START_MODULE_STATUS" action.
        Preference moduleStatusPref = findPreference(getString(R.string.settings_modulestatus));
        if (moduleStatusPref != null) {
            //opens the module status page
            moduleStatusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent in = new Intent();
                    in.setAction("START_MODULE_STATUS");
                    getActivity().setResult(Activity.RESULT_OK, in);
                    getActivity().finish();
                    return true;
                }
            });
        }
        // Entries and values are the same eight strings. On a change, the selection is stored in
        // IbusCommandHandler.isSourceActiveE, and it is grouped into one of four bus names stored
        // in activeSourceName and under the model key plus "_bus". Any model not named in a branch
        // falls into the last group.
        final ListPreference modelSelector = (ListPreference) findPreference(getString(R.string.settings_e_model));
        if (modelSelector != null) {
            final String[] models = {"E38", "E39", "E46", "E53", "E83", "E85", "Range Rover", "Mini"};
            modelSelector.setEntries(models);
            modelSelector.setEntryValues(models);
            modelSelector.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    IbusCommandHandler.isSourceActiveE = changedValue.toString();
                    if (IbusCommandHandler.isSourceActiveE.equals("E46") || IbusCommandHandler.isSourceActiveE.equals("E83") || IbusCommandHandler.isSourceActiveE.equals("E85")) {
                        IbusCommandHandler.activeSourceName = "E46";
                    } else if (IbusCommandHandler.isSourceActiveE.equals("Range Rover") || IbusCommandHandler.isSourceActiveE.equals("E53")) {
                        IbusCommandHandler.activeSourceName = "E53";
                    } else if (IbusCommandHandler.isSourceActiveE.equals("Mini")) {
                        IbusCommandHandler.activeSourceName = "Mini";
                    } else {
                        IbusCommandHandler.activeSourceName = "E39";
                    }
                    prefs.edit().putString(getString(R.string.settings_e_model) + "_bus", IbusCommandHandler.activeSourceName).apply();
                    System.out.println("BMW model " + changedValue.toString());
                    // The summary is set to the entry whose value equals the new selection; the
                    // loop stops at the first match.
                    CharSequence[] entries = modelSelector.getEntries();
                    CharSequence[] values = modelSelector.getEntryValues();
                    for (int j = 0; j < entries.length; j++) {
                        if (values[j].equals(changedValue.toString())) {
                            modelSelector.setSummary(entries[j]);
                            break;
                        }
                    }
                    // The change is applied only while UsbService.serviceRunning is set.
                    if (UsbService.serviceRunning)
                        IbusSettings.applySettingChange(null, null, getActivity());
                    return true;
                }
            });
            modelSelector.setSummary(modelSelector.getEntry());
        }

        // Light startup values are the strings "0", "01" and "80", which map to always off, always
        // on and restoring the previous mode.
        final ListPreference temp = (ListPreference) findPreference(getString(R.string.settings_light_startup));
        if (temp != null) {
            final String[] options = {getString(R.string.always_off), getString(R.string.always_on), getString(R.string.restore_previous_mode)};
            final String[] keys = {"0", "01", "80"};
            temp.setEntries(options);
            temp.setEntryValues(keys);
            temp.setDefaultValue("0");
            // Example of the parse: "80" reaches setLightMode as 128, "01" as 1 and "0" as 0.
            temp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object changedValue) {
                    // values are hexadecimal
                    IbusSettings.setLightMode(Integer.parseInt(changedValue.toString(), 16));
                    return true;
                }
            });
        }
    }

    /**
     * Opens a dialog with a seek bar whose positions stand for multiples of step. Each movement
     * writes the setting at once, so no confirm button exists. Only the neutral reset button
     * closes the dialog, since it is not cancelable. That button pushes all settings and, for the
     * speed limit, refreshes the summary.
     */
    public void showSliderDialog(String title, final String setting, final int max, final int value, String unit, final int step) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // Set up the input
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.seekbar, null);
        // The layout must contain seekBar1 and value; if either is missing, the slider part is
        // skipped and only the dialog buttons work.
        builder.setView(view);
        final SeekBar slider = (SeekBar) view.findViewById(R.id.seekBar1);
        final TextView valueText = (TextView) view.findViewById(R.id.value);

        // The current value is read as an int, or parsed from a string when the key holds a
        // string, with `value` as the fallback in both cases.
        int state = value;
        try {
            state = prefs.getInt(setting, value);
        } catch (Exception e) {
            e.printStackTrace();
            state = Integer.parseInt(prefs.getString(setting, String.valueOf(value)));
        }

        int stored = state;
        int maximum = max;
        final String finalUnit = unit;


        // For "mph", the shown and maximum values are converted from the stored km/h by 0.6214,
        // cut to an int. Example: 150 stored becomes 93, so the bar has maximum 9 at step 10 and
        // starts at 9.
        if (unit.equals("mph")) {
            stored = (int) (stored * 0.6214);
            maximum = (int) (maximum * 0.6214);
        }
        if (valueText != null && slider != null) {
            // Positions are value divided by step, truncated. Example: 150 with step 10 gives a
            // maximum of 15; 1000 ms with step 20 gives position 50.
            slider.setMax(maximum / step);
            slider.setProgress(stored / step);
            String value1 = String.valueOf(stored) + " " + unit;
            // The speed limit label tests the stored value before conversion: 0 is off, 150 is the
            // default text, and other values show the converted number.
            if (setting.equals(getString(R.string.settings_speedlimit))) {
                if (state == 0)
                    valueText.setText(getString(R.string.general_off));
                else if (state == 150)
                    valueText.setText(getString(R.string.help_speedlimit_defaulttext));
                else
                    valueText.setText(getString(R.string.help_speedlimit_value).replace("xx", String.valueOf(stored)));
            } else {
                valueText.setText(value1);
            }

            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes are ignored once the fragment is detached, because getString and the
                    // stored setting need an attached fragment.
                    if (isAdded()) {
                        if (finalUnit.equals("mph")) {
                            // mph positions are converted back to km/h before writing. Example:
                            // position 9 at step 10 writes (int)(90 / 0.6214) = 144.
                            prefs.edit().putInt(setting, (int) ((step * progress) / 0.6214)).apply();
                        } else {
                            prefs.edit().putInt(setting, step * progress).apply();
                        }
                        String value2 = String.valueOf((step * progress)) + " " + finalUnit;

                        // For the speed limit, position 0 shows off and position 15 (150 at step
                        // 10) shows the default text; other positions show the number.
                        if (setting.equals(getString(R.string.settings_speedlimit))) {
                            if (progress == 0)
                                valueText.setText(getString(R.string.general_off));
                            else if (progress == 15)
                                valueText.setText(getString(R.string.help_speedlimit_defaulttext));
                            else
                                valueText.setText(getString(R.string.help_speedlimit_value).replace("xx", String.valueOf(progress * step)));
                        } else {
                            valueText.setText(value2);
                        }
                    }
                }
            });
        }
        // The reset button pushes all settings with null key and value. For the speed limit it
        // rewrites the summary from the stored int. A limit above 0 also clears a non-zero
        // speedlimit_relais and shows the reset notice.
        builder.setNeutralButton(getString(R.string.general_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IbusSettings.applySettingChange(null, null, getActivity());
                if (setting.equals(getString(R.string.settings_speedlimit))) {
                    Preference pref2 = findPreference(setting);
                    int limit = prefs.getInt(setting, 0);
                    if (limit == 0)
                        pref2.setSummary(getString(R.string.general_off));
                    else if (limit == 150)
                        pref2.setSummary(getString(R.string.help_speedlimit_defaulttext));
                    else
                        pref2.setSummary(getString(R.string.help_speedlimit_value).replace("xx", String.valueOf(limit)));

                    if (limit > 0) {
                        if (!prefs.getString(getString(R.string.settings_speedlimit_relais), "0").equals("0")) {
                            prefs.edit().putString(getString(R.string.settings_speedlimit_relais), "0").apply();
                            showResetToast();
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows the motor-variant information text. It is used whenever an expert-mode value was
     * cleared because a standard setting was changed.
     */
    void showResetToast() {
        Context cx = getActivity();
        CustomToast toast = new CustomToast(cx);
        String text = getString(R.string.general_info_motor_variant);
        toast.showText(text);
    }

    /**
     * Each nested screen opens as a new SettingsFragment whose "rootKey" argument names the
     * screen. It replaces the activity's content view and goes on the back stack, so Back returns
     * to the parent screen.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen screen) {
        Fragment advancedSettings = new SettingsFragment();
        Bundle args = new Bundle();
        Log.i("onNavigateToScreen", "rootKey: " + screen.getKey());
        args.putString("rootKey", screen.getKey());
        advancedSettings.setArguments(args);
        getFragmentManager().beginTransaction().replace(android.R.id.content, advancedSettings).addToBackStack(null).commit();
    }


    /**
     * Runs before the library handles a click, which for a nested screen ends in
     * onNavigateToScreen. Only screen clicks get extra work here.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Log.i("PreferenceTreeClick", "Screen " + preference.getPreferenceManager().getPreferenceScreen() + " Pref " + preference);
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen screen = (PreferenceScreen) preference;
            if (screen.getKey().equals(getString(R.string.settings_infotainment))) {
                // Opening the infotainment screen sends brightness levels 0 to 7 from a background
                // thread with 50 ms between them, about 400 ms in all, without blocking the click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 8; i++) {
                            IbusSettings.setBrightness(i);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else if (screen.getKey().equals(getString(R.string.settings_ignition_trip))) {
                // Opening the trip screen runs applyDependencies with no changed key, so
                // visibility follows the stored switches.
                applyDependencies(screen, null, null);
            } else if (screen.getKey().equals(getString(R.string.settings_expertmode))) {
                // Opening expert mode makes the two switches agree with expertMode and shows or
                // hides the four blocks. A missing preference throws and only logs the error.
                try {
                    PreferenceCategory speedlimitBlock = (PreferenceCategory) findPreference(getString(R.string.settings_category_speedlimit));
                    PreferenceCategory temperatureBlock = (PreferenceCategory) findPreference(getString(R.string.settings_temperature));
                    PreferenceCategory recorderBlock = (PreferenceCategory) findPreference(getString(R.string.settings_recorder));
                    PreferenceCategory stalkBlock = (PreferenceCategory) findPreference(getString(R.string.settings_category_stalk_buttons));

                    SwitchPreference expertMode = (SwitchPreference) findPreference(getString(R.string.settings_expertmode_enable));
                    SwitchPreference normalMode = (SwitchPreference) findPreference(getString(R.string.settings_expertmode_disable));
                    if (!expertMode.isChecked()) {
                        normalMode.setChecked(true);
                        expertMode.setChecked(false);
                        screen.removePreference(speedlimitBlock);
                        if (temperatureBlock != null)
                            screen.removePreference(temperatureBlock);
                        screen.removePreference(recorderBlock);
                        screen.removePreference(stalkBlock);
                    } else {
                        normalMode.setChecked(false);
                        expertMode.setChecked(true);
                        screen.addPreference(speedlimitBlock);
                        if (temperatureBlock != null)
                            screen.addPreference(temperatureBlock);
                        screen.addPreference(recorderBlock);
                        screen.addPreference(stalkBlock);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The click is always passed on, so navigation to the screen still happens after the work
        // above.
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Adds a vertical divider between preference rows once the list view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView rv = getListView();
        rv.addItemDecoration(new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Refreshes one timer summary from stored values when a local broadcast arrives. The action
     * and the int extra name are both strings returned by StringDecoder.decode, and a missing
     * number defaults to timer 1.
     */
    BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(strings.StringDecoder.decode(-6253631147091L))) {
                if (intent.hasExtra(strings.StringDecoder.decode(-4754687560787L))) {
                    updateTimerSummary(intent.getIntExtra(strings.StringDecoder.decode(-4754687560787L), 1), null, null);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.i("PrefsV7", "paused");
        // The receiver is registered in onResume and removed here, so broadcasts only update the
        // summaries while the fragment is visible.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(infoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PrefsV7", "resumed");
        // It listens for the same action that onReceive compares against.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(infoReceiver,
                new IntentFilter(strings.StringDecoder.decode(-6253631147091L)));

        // Runs only when the static vinInvalid flag is false and the USB service is running. After
        // 300 ms, a background thread requests identity, sends a wake-up, and requests temperature
        // and light sensor, each 100 ms apart. isAdded is checked once, before the first pause.
        if (!IbusSettings.vinInvalid && UsbService.serviceRunning) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdded()) {
                            Thread.sleep(300);
                            IbusSettings.requestIdentity();
                            Thread.sleep(100);
                            IbusSettings.sendWakeup();
                            Thread.sleep(100);
                            IbusSettings.requestTemperature();
                            Thread.sleep(100);
                            IbusSettings.requestLightSensor();
                            Thread.sleep(100);

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Copies a value written elsewhere into the matching widget of this fragment. Keys outside
     * this subtree find no preference and are ignored. Comparing before setting stops the loop:
     * the write made by setValue or setChecked calls this method again, which then finds both
     * sides equal.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            Log.i("sharedPreferenceChanged", key);
            // For list preferences, empty stored strings are ignored, so a cleared value never
            // blanks the visible choice.
            if (pref instanceof ListPreference) {
                ListPreference modePref = (ListPreference) pref;
                if (!prefs.getString(key, "").isEmpty() && !prefs.getString(key, "").equals(modePref.getValue()))
                    modePref.setValue(prefs.getString(key, ""));
            } else if (pref instanceof CheckBoxPreference) {
                // CheckBoxPreference and SwitchPreference are separate classes, so each needs its
                // own branch. Both compare the stored boolean with the current state, using false
                // when nothing is stored.
                CheckBoxPreference disablePref = (CheckBoxPreference) pref;
                if (prefs.getBoolean(key, false) != disablePref.isChecked())
                    disablePref.setChecked((prefs.getBoolean(key, false)));
            } else if (pref instanceof SwitchPreference) {
                SwitchPreference disablePref = (SwitchPreference) pref;
                if (prefs.getBoolean(key, false) != disablePref.isChecked()) {
                    disablePref.setChecked((prefs.getBoolean(key, false)));
                }
            } else if (pref instanceof MultiSelectListPreference) {
                // A multi-select is only replaced when its current set already contains every
                // stored value, that is when the stored set is the same or a subset.
                MultiSelectListPreference disablePref = (MultiSelectListPreference) pref;
                if (disablePref.getValues().containsAll(prefs.getStringSet(key, Collections.emptySet()))) {
                    disablePref.setValues(prefs.getStringSet(key, Collections.emptySet()));
                }
            } else if (pref instanceof EditTextPreference) {
                // Text preferences take non-empty stored strings that differ from the shown text.
                EditTextPreference cbPref = (EditTextPreference) pref;
                if (!prefs.getString(key, "").isEmpty() && !prefs.getString(key, "").equals(cbPref.getText())) {
                    cbPref.setText(prefs.getString(key, ""));
                }
            }
        }
    }

    /**
     * Only logs the start; the setup work happens in onCreatePreferences and onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("Pref", "start");
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreatePreferences before the fragment goes away.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
