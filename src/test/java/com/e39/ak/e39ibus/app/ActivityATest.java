/*
 * Launches the settings activity with boolean extras and checks which fragment it shows, which
 * preference screen that fragment is rooted at, the theme it takes from saved preferences, the
 * result it returns on back, and where a search hit leads. shown() idles the main looper first, so
 * pending fragment transactions are committed before the content fragment is looked up.
 * fromLauncher follows the main activity's menu: it saves a theme, selects the settings item and
 * starts the intent that produced. searchHit opens the search screen from the main preferences,
 * types a query and clicks its single hit.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsFragment;
import app.sysalia.SportModeFragment;
import app.sysalia.TpmsSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityATest {

    /**
     * Each test starts the settings directly, so the theme name the launcher would have set is
     * given here first.
     */
    @Before
    public void launcherLoadedTheTheme() {
        // MainActivity.onCreate loads the theme name from the preferences before any settings open
        MainActivity.themeName = "Dark";
    }

    /**
     * Each name passed becomes an extra set to true; setup() then takes the activity through
     * create, start and resume.
     */
    private ActivityA start(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityA.class);
        for (String extra : extras) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(ActivityA.class, intent).setup().get();
    }

    private static Fragment shown(ActivityA activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment placed in the activity's content view, where every screen checked here is
        // shown.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String rootOf(Fragment fragment) {
        // Works only for preference fragments; the key of the root screen tells which nested
        // screen was opened.
        return ((PreferenceFragmentCompat) fragment).getPreferenceScreen().getKey();
    }

    @Test
    public void extrasPickTheScreen() {
        assertEquals(PrefsFragment.class, shown(start()).getClass());
        assertEquals(SportModeFragment.class, shown(start(strings.StringDecoder.decode(-124889217797203L))).getClass());
        assertEquals(SettingsFragment.class, shown(start("V7_SETTINGS")).getClass());
        assertEquals(PrefsFragment2.class, shown(start("MFL_SETTINGS")).getClass());
        assertEquals(TpmsSettingsFragment.class, shown(start("TPMS_SETTINGS")).getClass());
        // With CHLH added, the V7 settings open at the nested screen keyed by the TPMS category
        // rather than at the top.
        Fragment v7Nested = shown(start("V7_SETTINGS", "CHLH"));
        assertEquals(SettingsFragment.class, v7Nested.getClass());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.key_tpms_category), rootOf(v7Nested));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.key_usb_screen), rootOf(shown(start("USB"))));
    }

    /** The settings as MainActivity's menu opens them, MainActivity having loaded the saved theme. */
    private ActivityA fromLauncher(String theme) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the preferences are in place before MainActivity is
        // created.
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.theme_key), theme).putBoolean("dialog", true).commit();
        // Only create() is run, which is where the theme is loaded; the menu item can be handled
        // from then on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_settings));
        Intent settings;
        // Other activities may be started first, so intents are skipped until one targets
        // ActivityA; if none does, getNextStartedActivity returns null and the loop throws.
        do {
            settings = shadowOf(main).getNextStartedActivity();
        } while (!ActivityA.class.getName().equals(settings.getComponent().getClassName()));
        return Robolectric.buildActivity(ActivityA.class, settings).setup().get();
    }

    @Test
    public void themeFollowsTheSavedColourScheme() {
        TypedValue primary = new TypedValue();
        fromLauncher("Red").getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // The same TypedValue is reused, and each resolveAttribute call overwrites its data.
        assertEquals(0xFFC62828, primary.data);
        fromLauncher("Purple").getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(0xFF212121, primary.data);
    }

    @Test
    public void backReturnsStatusWasActiveOnlyWhenAsked() {
        ActivityA asked = start("STATUS_WAS_ACTIVE");
        // onKeyDown is called directly with a back press rather than dispatched through the
        // window.
        asked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        assertEquals("STATUS_WAS_ACTIVE", shadowOf(asked).getResultIntent().getAction());
        ActivityA plain = start();
        plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Without the extra, back sets no result intent at all.
        assertNull(shadowOf(plain).getResultIntent());
    }

    @Test
    public void searchHitOpensTheScreenHoldingThePreference() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.key_tpms_category), rootOf(searchHit("Keylights onstart motion")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.key_usb_screen), rootOf(searchHit("Usb device key")));
    }

    @Test
    public void searchHitAfterTheSettingsWereRecreatedOpensTheScreen() {
        ActivityA recreated = Robolectric.buildActivity(ActivityA.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityA.class)).setup().recreate().get();
        // After recreate() the search screen must still be reachable and must still open the
        // screen holding the preference.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.key_usb_screen), rootOf(searchHit(recreated, "Usb device key")));
    }

    /** The screen that a search's only hit opens. */
    private Fragment searchHit(String text) {
        return searchHit(start(), text);
    }

    private Fragment searchHit(ActivityA activity, String text) {
        PrefsFragment main = (PrefsFragment) shown(activity);
        // The preference that opens the search screen, found on the main settings fragment.
        main.findPreference(strings.StringDecoder.decode(-396533014367315L)).performClick();
        Fragment search = shown(activity);
        ((EditText) ((android.view.ViewGroup) search.getView()).getChildAt(0)).setText(text);
        ListView hits = (ListView) ((android.view.ViewGroup) search.getView()).getChildAt(1);
        // Exactly one hit is required, so a query that matches several preferences fails here
        // instead of opening the wrong one.
        assertEquals(1, hits.getAdapter().getCount());
        // Clicks the first row by position; no row view is needed, so null is passed.
        hits.performItemClick(null, 0, 0);
        return shown(activity);
    }
}
