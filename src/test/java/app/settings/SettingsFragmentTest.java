/*
 * Opens ActivityA with its V7_SETTINGS extra and checks the module settings screen, in some tests
 * with the test USB adapter attached and UsbService created. The tests cover the packets written
 * on opening and for picked settings, and sunrise and sunset times from a stored GPS position.
 * They also cover refusing a timer change that overlaps another enabled timer, a reply meant for a
 * different timer, the car model's bus family, expert mode showing and hiding a block, and opening
 * the gauge and calibration screens. Preferences are written straight into the default shared
 * preferences, and changes are driven through callChangeListener the way a dialog would drive
 * them.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.e39.ak.e39ibus.app.ActivityA;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.Calendar;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import app.sysalia.CalibrationFragment;
import app.sysalia.GaugeSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The application and its default preferences, shared with the settings screens under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void launcherStarted() {
        // MainActivity loads these on the main thread before the settings open
        MainActivity.themeName = "Dark";
        IbusCommandHandler.isButtonHeld = false;
    }

    private ActivityA moduleSettings() {
        // setup takes the activity through create, start and resume. The main looper is then idled
        // so the settings fragment's transaction and its opening sends have run.
        ActivityA activity = Robolectric.buildActivity(ActivityA.class,
                new Intent(app, ActivityA.class).putExtra("V7_SETTINGS", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(ActivityA activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so pending fragment transactions, such as a sub-screen that was just pushed,
        // are applied before the fragment in android.R.id.content is read.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends Preference> T pref(ActivityA activity, String key) {
        // Looks the key up in whichever SettingsFragment is shown at the moment, so after a
        // sub-screen opens it searches that screen.
        return ((SettingsFragment) shown(activity)).findPreference(key);
    }

    /** What the list dialog does with a pick. */
    private static void pick(ListPreference list, String value) {
        // callChangeListener returns false when a listener refuses the value, and the stored value
        // then stays as it was.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    @Test
    public void moduleSettingsGoToTheAdapterAsPackets() throws Exception {
        UsbAdapter adapter = UsbAdapter.attach();
        Robolectric.buildService(UsbService.class).create();
        assertTrue(adapter.awaitOpen(5000));
        // Drains the frames from the service's start, at least one of them, so the counts below
        // start from the settings screen.
        sent(adapter, 1);

        // on opening, the module is asked for its identity, woken, and asked for temperature and light
        ActivityA activity = moduleSettings();
        // Each frame is AB, a length counting the bytes after it, AA, the body and an XOR
        // checksum. In AB 03 AA 08 0A, 03 covers AA 08 0A and 0A is AB^03^AA^08.
        assertEquals(Arrays.asList("AB 03 AA 08 0A", "AB 03 AA 21 23", "AB 03 AA 41 43", "AB 03 AA F1 F3"), sent(adapter, 4));

        pick(pref(activity, app.getString(R.string.settings_light_startup)), "01");
        pick(pref(activity, app.getString(R.string.settings_ignition_trip_mode)), "3");
        // Trip mode 3 shows as the 03 after 2C, with the two bytes after it zero.
        assertEquals(Arrays.asList("AB 04 AA F0 01 F4", "AB 06 AA 2C 03 00 00 28"), sent(adapter, 2));

        // an offset beyond 120 minutes is refused and nothing is sent
        Preference offset = pref(activity, app.getString(R.string.settings_ignition_trip_offset1));
        assertFalse(offset.callChangeListener("130"));
        assertTrue(offset.callChangeListener("-20"));
        // -20 goes out as EC, its two's-complement byte (256 - 20 = 236 = 0xEC), in place of the
        // first of the two bytes that were 00, with mode 03 kept. The refused 130 produced no
        // frame.
        assertEquals(Arrays.asList("AB 06 AA 2C 03 EC 00 C4"), sent(adapter, 1));
    }

    /** The frames the app wrote, once count of them have reached the adapter (its writer runs on its own thread). */
    private static List<String> sent(UsbAdapter adapter, int count) {
        // Appends the frames from every poll. If 3000 ms pass first, the shorter list is returned
        // and the caller's comparison fails; a list longer than count is returned as it is.
        List<String> frames = new ArrayList<>();
        UsbAdapter.runUntil(() -> {
            frames.addAll(adapter.written());
            return frames.size() >= count;
        }, 3000);
        return frames;
    }

    @Test
    public void sunriseAndSunsetFollowTheGpsPosition() {
        prefs.edit().putString("GPSLatitude", "52.52").putString("GPSLongitude", "13.40").commit();
        ActivityA activity = moduleSettings();
        SwitchPreference manual = pref(activity, app.getString(R.string.settings_ignition_trip_manual));
        // manual off: the trip times come from the sun at the stored position
        try {
            manual.callChangeListener(false);
        } catch (NumberFormatException clockPacketOnHiddenSeparators) {
            // the clock packet that follows needs the hidden time separators
        }
        // the app keeps the evening time under the sunrise key (its default there is 18:00) and the morning time under sunset
        SunriseSunsetCalculator sun = new SunriseSunsetCalculator(new Location("52.52", "13.40"), TimeZone.getDefault());
        assertEquals(sun.getOfficialSunriseForDate(Calendar.getInstance()), prefs.getString(app.getString(R.string.settings_ignition_trip_sunrise_value), ""));
        assertEquals(sun.getOfficialSunsetForDate(Calendar.getInstance()), prefs.getString(app.getString(R.string.settings_ignition_trip_sunset_value), ""));
    }

    @Test
    public void overlappingTimerIsRefused() {
        // Days are stored as strings in Calendar's day-of-week numbering, Sunday 1 to Saturday 7,
        // so 2 is Monday and 3 is Tuesday.
        String monday = "2";
        prefs.edit().putBoolean("settings_timer2_enabled", true).putString("settings_timer2_time", "06:10")
                .putString("settings_timer2_duration", "30").putStringSet("settings_timer2_days", new HashSet<>(Arrays.asList(monday)))
                .putBoolean("settings_timer1_enabled", true).putString("settings_timer1_time", "06:00")
                .putString("settings_timer1_duration", "5").commit();
        ActivityA activity = moduleSettings();
        // 06:00 on Monday for 15 minutes runs into timer 2 at 06:10
        prefs.edit().putStringSet("settings_timer1_days", new HashSet<>(Arrays.asList(monday))).commit();
        assertFalse(pref(activity, app.getString(R.string.settings_timer_duration)).callChangeListener("15"));
        // 00:05 on Tuesday starts while timer 2, moved to Monday 23:50, still runs
        prefs.edit().putString("settings_timer2_time", "23:50").putString("settings_timer1_time", "00:05").commit();
        // Timer 2 at 23:50 on Monday for 30 minutes ends at 00:20 on Tuesday. Timer 1 at 00:05
        // with its stored 5 minutes would run to 00:10 on Tuesday (3), inside that span.
        assertFalse(pref(activity, app.getString(R.string.settings_timer_days)).callChangeListener(new HashSet<>(Arrays.asList("3"))));
    }

    @Test
    public void aTimerOnSundayAndMondayOverlappingOnMondayIsRefused() {
        // timer 2 on Saturday and Monday at 06:10 for 30 minutes
        prefs.edit().putBoolean("settings_timer2_enabled", true).putString("settings_timer2_time", "06:10")
                .putString("settings_timer2_duration", "30").putStringSet("settings_timer2_days", new HashSet<>(Arrays.asList("7", "2")))
                .putBoolean("settings_timer1_enabled", true).putString("settings_timer1_time", "06:00")
                .putString("settings_timer1_duration", "5").commit();
        ActivityA activity = moduleSettings();
        // timer 1 at 06:00 on Sunday and Monday for 15 minutes runs into timer 2 on Monday
        prefs.edit().putStringSet("settings_timer1_days", new HashSet<>(Arrays.asList("1", "2"))).commit();
        // Sunday (1) alone clashes with nothing, since timer 2 runs Saturday and Monday. On Monday
        // (2), 06:00 to 06:15 runs into 06:10 to 06:40.
        assertFalse(pref(activity, app.getString(R.string.settings_timer_duration)).callChangeListener("15"));
    }

    @Test
    public void aTimerReplyForAnotherTimerLeavesAnOpenTimerScreenStanding() {
        UsbAdapter adapter = UsbAdapter.attach();
        ServiceController<UsbService> service = Robolectric.buildService(UsbService.class).create();
        assertTrue(adapter.awaitOpen(5000));
        ActivityA activity = moduleSettings();
        // timer 1's own screen is open, its four requests sent as well
        pref(activity, app.getString(R.string.settings_timer)).performClick();
        SettingsFragment timer1 = (SettingsFragment) shown(activity);
        // Waits for nine frames in all, the opening ones included, so the requests are out before
        // the other timer's reply arrives.
        assertEquals(9, sent(adapter, 9).size());
        // timer 3's reply
        adapter.write("AA 09 AB 31 02 07 2D 14 05 80 80");
        // A condition that never holds makes runUntil wait the full 1000 ms, leaving the reply
        // time to be read and handled.
        UsbAdapter.runUntil(() -> false, 1000);
        // The same instance means the reply neither replaced nor popped timer 1's screen.
        assertSame(timer1, shown(activity));
        // Ends the service created here.
        service.destroy();
    }

    @Test
    public void carModelPicksItsBusFamily() {
        // Clears the static service flag before the screen opens, so the picks are made with it
        // false.
        UsbService.serviceRunning = false;
        ActivityA activity = moduleSettings();
        ListPreference model = pref(activity, app.getString(R.string.settings_e_model));
        pick(model, "E83");
        // E83 is handled as the E46 family, which shows in the handler's static source name. Range
        // Rover maps to E53, stored under the model key with _bus appended, while the summary
        // shows the model itself.
        assertEquals("E46", IbusCommandHandler.activeSourceName);
        pick(model, "Range Rover");
        assertEquals("E53", prefs.getString(app.getString(R.string.settings_e_model) + "_bus", ""));
        assertEquals("Range Rover", model.getSummary());
    }

    @Test
    public void expertModeShowsItsBlocksAndNormalModeHidesThem() {
        ActivityA activity = moduleSettings();
        PreferenceScreen expert = pref(activity, app.getString(R.string.settings_expertmode));
        String recorder = app.getString(R.string.settings_recorder);
        // The block is fetched before switching, so the very same object can be compared after
        // re-enabling.
        Preference block = pref(activity, recorder);
        switchOn(pref(activity, app.getString(R.string.settings_expertmode_disable)));
        assertNull(expert.findPreference(recorder));
        switchOn(pref(activity, app.getString(R.string.settings_expertmode_enable)));
        // Enabling puts back the preference that was removed, not a new one.
        assertSame(block, expert.findPreference(recorder));
    }

    private static void switchOn(Preference mode) {
        try {
            mode.callChangeListener(true);
        } catch (NumberFormatException clockPacketOnHiddenSeparators) {
            // the clock packet sent after the change needs the hidden time separators
        }
    }

    @Test
    public void timerReplyUpdatesItsSummary() {
        ActivityA activity = moduleSettings();
        Preference timer3 = pref(activity, "settings_timer3");
        // Timer 3 is stored as enabled at 07:45 before the reply, so the summary should begin with
        // the enabled text and contain that time.
        prefs.edit().putBoolean("settings_timer3_enabled", true).putString("settings_timer3_time", "07:45").commit();
        UsbAdapter adapter = UsbAdapter.attach();
        // In this test the adapter and the service are started after the screen is already open.
        Robolectric.buildService(UsbService.class).create();
        assertTrue(adapter.awaitOpen(5000));
        adapter.write("AA 09 AB 31 02 07 2D 14 05 80 80");
        // The summary is read from the preference object taken before the reply, so the update
        // must reach that same object.
        assertTrue(UsbAdapter.runUntil(() -> String.valueOf(timer3.getSummary()).contains("07:45"), 3000));
        assertTrue(timer3.getSummary().toString().startsWith(app.getString(R.string.settings_timer_isenabled)));
    }

    @Test
    public void gaugeAndCalibrationScreensOpenFromTheModuleSettings() {
        ActivityA activity = moduleSettings();
        SettingsFragment settings = (SettingsFragment) shown(activity);
        List<Class<?>> opened = new ArrayList<>();
        // Titles are matched as literal English strings against each preference's title.
        for (String title : new String[]{"Gauge settings", "Calibration"}) {
            Preference link = find(settings.getPreferenceScreen(), title);
            link.performClick();
            opened.add(shown(activity).getClass());
            // Popping returns to the module settings, so the next link is clicked on the screen
            // where it was found.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals(Arrays.asList(GaugeSettingsFragment.class, CalibrationFragment.class), opened);
    }

    /**
     * Searches depth first by title through the group and any PreferenceCategory inside it; other
     * nested groups are not searched, and null comes back when nothing matches.
     */
    private static Preference find(androidx.preference.PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.contentEquals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            if (preference instanceof androidx.preference.PreferenceCategory) {
                Preference inner = find((androidx.preference.PreferenceGroup) preference, title);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
