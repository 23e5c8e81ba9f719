/*
 * The test opens the steering-wheel button settings, which are ActivityA started with the
 * MFL_SETTINGS extra. It assigns an app, a key and a system event to three buttons through each
 * button's selection dialog. It then runs KeyActionHandler with decoded tokens and checks the
 * activity it starts and the broadcast it sends. A launcher activity is registered in the package
 * manager first, so that the dialog can offer it.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.launcher.AppInfo;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class SteeringWheelButtonsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the button's selection list and taps the row with this label or package. */
    private void assign(PreferenceFragmentCompat screen, int key, String label) {
        screen.findPreference(app.getString(key)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppInfo row = (AppInfo) list.getAdapter().getItem(i);
            if (label.equals(row.label) || label.equals(row.packageName)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    @Test
    public void appAndSystemEventAssignedToButtonsArePerformed() {
        // The activity gets a MAIN intent filter with the LAUNCHER category, so that it can appear
        // among the rows the dialog offers; it is later matched there by its package name.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);

        // themeName is static and is set before the activity is built, so the activity reads it
        // while it is being created.
        MainActivity.themeName = "Dark";
        ActivityA settings = Robolectric.buildActivity(ActivityA.class,
                new Intent(app, ActivityA.class).putExtra("MFL_SETTINGS", true)).setup().get();
        // Idling lets the preference fragment attach before findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat buttons = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);

        assign(buttons, R.string.key_swbtns_volup, "org.example.maps");
        assign(buttons, R.string.key_swbtns_voldown, "Next");
        assign(buttons, R.string.key_swbtns_source, "Google Assistant");
        // Choosing the system-event row for the source button stores the platform's voice-assist
        // action string, not the row's label.
        assertEquals(Intent.ACTION_VOICE_ASSIST, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.key_swbtns_source), ""));

        // the keys KeyActionHandler tells apart, as the tokens it compares them with
        KeyActionHandler handler = new KeyActionHandler(app);
        // The first token starts the assigned app: the intent it starts names the package that was
        // registered above.
        handler.handleAction(StringDecoder.decode(-224777272200275L), new CdChangerController());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("org.example.maps", started.getComponent().getPackageName());

        handler.handleAction(StringDecoder.decode(-226108712062035L), new CdChangerController());
        // The broadcast to check is the last one recorded; its action and its int extra of 300 are
        // compared with decoded names.
        Intent key = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(StringDecoder.decode(-226039992585299L), key.getAction());
        assertEquals(300, key.getIntExtra(StringDecoder.decode(-226005632846931L), 0));
    }
}
