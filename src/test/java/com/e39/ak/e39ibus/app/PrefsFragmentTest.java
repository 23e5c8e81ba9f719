/*
 * Exercises the settings screen, ActivityA hosting PrefsFragment, under Robolectric. Each test
 * builds the activity, finds preferences by the string resources of their keys and drives them
 * through change listeners, clicks and dialogs. It then checks statics, stored preferences or sent
 * broadcasts. A @Before step fills the statics the launcher would provide and closes the USB
 * adapter, because the settings are opened here without MainActivity. The pick helper imitates a
 * list dialog: it stores a value only if the change listener accepts it. The USB tests attach the
 * fake adapter, create UsbService by hand and wait on the adapter's open state.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import app.dashboard.DashboardFragment;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class PrefsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default store that the tests seed and check directly and that the preference screen's
     * values come from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void launcherLoadedItsStatics() {
        // MainActivity.onCreate loads these before the settings can be opened
        MainActivity.themeName = "Dark";
        MainActivity.prefs = prefs;
        // Closing the adapter first means the link tests start with it closed.
        UsbService.closeAdapter();
    }

    /**
     * Each name given goes into the intent as a true boolean extra, as in settings("USB"). setup()
     * creates, starts and resumes the activity, and idling the looper finishes posted work before
     * preferences are looked up.
     */
    private ActivityA settings(String... extras) {
        Intent intent = new Intent(app, ActivityA.class);
        for (String extra : extras) {
            intent.putExtra(extra, true);
        }
        ActivityA activity = Robolectric.buildActivity(ActivityA.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PrefsFragment screen(ActivityA activity) {
        // The cast expects PrefsFragment in android.R.id.content.
        return (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns null when the screen lacks the key, which appPickersLockedWithoutLicence relies on;
     * the result is cast to whatever preference type the caller assigns.
     */
    private <T extends Preference> T pref(ActivityA activity, int key) {
        return screen(activity).findPreference(app.getString(key));
    }

    /** What the list dialog does with a pick. */
    private static void pick(ListPreference list, String value) {
        // The value is stored only if the listener returns true; the looper is then idled for any
        // work the listener posted.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> sent() {
        // All broadcasts sent so far, with the newest at the end.
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void changesReachTheirFields() {
        // the display type the first-run wizard stored is the settings' display choice
        prefs.edit().putString(app.getString(R.string.DisplaySetting), "1").commit();
        ActivityA activity = settings();
        assertEquals("1", ((ListPreference) pref(activity, R.string.key_units)).getValue());
        // Known starting values let the change to "2" be seen reaching displayMode and setting
        // refreshNeeded.
        IbusCommandHandler.displayMode = 1;
        DashboardFragment.refreshNeeded = false;
        // callChangeListener runs the listener without storing anything and returns true when the
        // change is accepted; the string "2" ends up as the int 2.
        assertTrue(pref(activity, R.string.key_units).callChangeListener("2"));
        assertEquals(2, IbusCommandHandler.displayMode);
        assertTrue(DashboardFragment.refreshNeeded);
        pref(activity, R.string.key_male).callChangeListener(true);
        assertTrue(DashboardFragment.userMale);
        pref(activity, R.string.key_kph_j).callChangeListener(true);
        assertTrue(IbusCommandHandler.showKphJ);
        pref(activity, R.string.key_extended_mode_check).callChangeListener(true);
        assertTrue(IbusCommandHandler.extendedMode);
        // a number that does not parse puts the percentage back to 0
        pref(activity, R.string.key_percentage_text).callChangeListener("70");
        assertEquals(70, DashboardFragment.percentage);
        pref(activity, R.string.key_percentage_text).callChangeListener("x");
        assertEquals(0, DashboardFragment.percentage);
    }

    @Test
    public void ibusAdapterPickedAndLinkStartedAndStopped() {
        UsbAdapter adapter = UsbAdapter.attach();
        // Reads the value attach left under the device-list key, then removes it so the screen
        // opens with no device chosen.
        String chosen = prefs.getString(app.getString(R.string.key_list_device_list), "");
        prefs.edit().remove(app.getString(R.string.key_list_device_list)).commit();
        ActivityA activity = settings("USB");
        // UsbService is created by hand; with no device chosen it does not open the adapter, as
        // awaitOpen(300) returning false shows.
        Robolectric.buildService(UsbService.class).create();
        assertFalse(adapter.awaitOpen(300));

        ListPreference devices = pref(activity, R.string.key_list_device_list);
        // Exactly one device is offered: the attached adapter.
        assertArrayEquals(new CharSequence[]{chosen}, devices.getEntryValues());
        pick(devices, chosen);
        // Picking a device sends ACTION_DEVICE_CHOSEN as the latest broadcast.
        assertEquals(UsbService.ACTION_DEVICE_CHOSEN, sent().get(sent().size() - 1).getAction());

        SwitchPreference link = pref(activity, R.string.key_usb);
        SwitchPreference state = pref(activity, R.string.IBUS_key);
        // Switching the link on opens the adapter within 5 s; the IBUS state switch then turns on
        // and shows the connected summary.
        link.performClick();
        assertTrue(adapter.awaitOpen(5000));
        assertTrue(UsbAdapter.runUntil(state::isChecked, 2000));
        assertEquals(app.getString(R.string.conncted), state.getSummary());

        // the settings opened again while connected: switching the link off closes it
        activity = settings("USB");
        link = pref(activity, R.string.key_usb);
        SwitchPreference stateAgain = pref(activity, R.string.IBUS_key);
        // The new screen shows the link as on, read back from what was stored.
        assertTrue(link.isChecked());
        link.performClick();
        // Waits for the service's static connected flag and the new screen's state switch to both
        // go off.
        assertTrue(UsbAdapter.runUntil(() -> !UsbService.connected && !stateAgain.isChecked(), 3000));
        assertEquals(app.getString(R.string.ext_disc), stateAgain.getSummary());
    }

    @Test
    public void linkSwitchedOffOnTheScreenThatSawItConnectStops() {
        UsbAdapter adapter = UsbAdapter.attach();
        String chosen = prefs.getString(app.getString(R.string.key_list_device_list), "");
        prefs.edit().remove(app.getString(R.string.key_list_device_list)).commit();
        ActivityA activity = settings("USB");
        Robolectric.buildService(UsbService.class).create();
        // the service's own scan at its start, with no adapter chosen yet, is over
        assertFalse(adapter.awaitOpen(300));
        pick(pref(activity, R.string.key_list_device_list), chosen);
        SwitchPreference link = pref(activity, R.string.key_usb);
        SwitchPreference state = pref(activity, R.string.IBUS_key);
        link.performClick();
        assertTrue(adapter.awaitOpen(5000));
        assertTrue(UsbAdapter.runUntil(state::isChecked, 2000));
        // A second click on the same switch turns the link off, and the screen that saw the
        // connection must also show it dropped.
        link.performClick();
        assertTrue(UsbAdapter.runUntil(() -> !UsbService.connected && !state.isChecked(), 3000));
    }

    @Test
    public void canAndTpmsAdaptersOffered() {
        UsbAdapter.attach();
        ActivityA activity = settings("USB");
        ListPreference tpms = pref(activity, R.string.key_list_device_tpms);
        // the IBUS adapter is offered for TPMS while UsbService does not hold it
        assertEquals(1, tpms.getEntryValues().length);
        // Picking the only TPMS entry sends a broadcast whose action comes from StringDecoder.
        pick(tpms, tpms.getEntryValues()[0].toString());
        assertEquals(StringDecoder.decode(-166975602330707L), sent().get(sent().size() - 1).getAction());
    }

    @Test
    public void languageChangeRestartsSettingsInThatLanguage() {
        ActivityA activity = settings();
        ListPreference languages = pref(activity, R.string.pref_language);
        // Picking German finishes the activity and starts it again; the restart is built from that
        // intent and must run with a de locale.
        pick(languages, "de");
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityA.class.getName(), restart.getComponent().getClassName());
        ActivityA restarted = Robolectric.buildActivity(ActivityA.class, restart).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void settingsExportedImportedBackAndReset() throws Exception {
        String theme = app.getString(R.string.theme_key);
        prefs.edit().putString(theme, "Blue").commit();
        ActivityA activity = settings();
        pref(activity, R.string.key_backup_pref).performClick();
        // The backup is expected as settings.xml in the app's external files directory, polled for
        // up to 3 s.
        File backup = new File(app.getExternalFilesDir(null), "settings.xml");
        assertTrue(UsbAdapter.runUntil(backup::exists, 3000));

        // The theme is changed after the backup, so the import can be seen to bring "Blue" back.
        prefs.edit().putString(theme, "Red").commit();
        // The browser is opened in import mode on the backup's directory; clicking the file
        // restores the values and finishes the browser.
        ListFileActivity files = Robolectric.buildActivity(ListFileActivity.class, new Intent(app, ListFileActivity.class)
                .putExtra("path", backup.getParent()).putExtra("ImportSettings", true)).setup().get();
        ListView list = files.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (backup.getName().equals(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("title"))) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals("Blue", prefs.getString(theme, ""));
        assertTrue(files.isFinishing());

        // Reset asks for confirmation; the positive button clears the stored theme, sets
        // DashboardFragment.settingsReset and finishes the settings.
        pref(activity, R.string.key_reset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains(theme));
        assertTrue(DashboardFragment.settingsReset);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appPickersLockedWithoutLicence() {
        ActivityA activity = settings();
        // Without a licence both app pickers are left off the screen, so the lookup gives null.
        assertNull(pref(activity, R.string.key_multi_key));
        assertNull(pref(activity, R.string.key_first_picker_pref));
    }

    @Test
    public void seekBarAndNumberInputKeepTheirLimits() {
        ActivityA activity = settings();
        pref(activity, R.string.key_delay_pref).performClick();
        SeekBar seekBar = ShadowAlertDialog.getLatestDialog().findViewById(R.id.seek);
        // The delay dialog's SeekBar opens at 500; setting 5000 stores 2000, the upper limit.
        assertEquals(500, seekBar.getProgress());
        seekBar.setProgress(5000);
        assertEquals(2000, prefs.getInt(app.getString(R.string.key_delay_pref), 0));

        pref(activity, R.string.key_percentage_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The percentage field is the EditText in the preference dialog fragment, found by that
        // fragment's standard tag.
        EditText field = ((androidx.fragment.app.DialogFragment) screen(activity).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog().findViewById(android.R.id.edit);
        field.setText("100");
        assertEquals("100", field.getText().toString());
        // "100" set whole is kept, but typing 1, 0, 1 one key at a time stays at "10": the third
        // keystroke, which would make 101, is dropped.
        field.setText("");
        field.getText().append("1");
        field.getText().append("0");
        field.getText().append("1");
        assertEquals("10", field.getText().toString());
    }
}
