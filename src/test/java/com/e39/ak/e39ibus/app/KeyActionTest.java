/*
 * Drives key handling from the outside: a fake USB adapter feeds bus frames to the running app,
 * and the test reads back dispatched media key events, frames written to the adapter, started
 * activities and toasts. Preferences and static flags set before and between frames decide which
 * branch each key takes, so every setting is committed before the frame it affects is written. The
 * second test calls the volume step directly and checks the clamped target.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ibus2.IbusCommands;

@RunWith(RobolectricTestRunner.class)
public class KeyActionTest {

    /**
     * Robolectric's application, shared by both tests; its default preferences hold the settings
     * the key handler reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Steering-wheel keys from the bus: with the launcher toggle off the next key is a media key,
     * or a CD-changer command while the changer plays; with it on the key starts the app assigned
     * to it, and volume up sends a volume step to the DSP and shows the level.
     */
    @Test
    public void steeringWheelKeysDoWhatThePreferencesAssign() {
        // Registers an activity with a launcher filter under a package, so naming that package as
        // a key assignment can resolve to a start intent.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        prefs.edit().putBoolean(app.getString(R.string.rmt_action_rmtlauncher_toggle), false)
                .putString(app.getString(R.string.rmt_action_step), "2").commit();
        // the volume-step setting, which nothing in the app loads
        IbusCommands.flagT = true;
        // Starts with the changer not playing, so the first key takes the media-key branch.
        CdChangerController.statusBit1Set = false;
        // Runs the app with the steering-wheel control preference paired with true; the returned
        // handle owns the fake adapter and must be closed.
        App running = App.start(app.getString(R.string.key_shortwheel_control), true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        try {
            running.adapter.write("50 04 68 3B 01 06");
            // Polls for up to five seconds until two media key events have been dispatched; the
            // first must carry the previous-track code.
            assertTrue(UsbAdapter.runUntil(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2, 5000));
            assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());

            // the CD changer reports that it plays
            running.adapter.write("18 0A 68 39 02 00 00 3F 00 01 05 7A");
            // Waits until the changer state has been taken in before the same key frame is sent
            // again; sent earlier, it would still go out as a media key.
            assertTrue(UsbAdapter.runUntil(() -> CdChangerController.statusBit1Set, 5000));
            running.adapter.write("50 04 68 3B 01 06");
            assertTrue(UsbAdapter.runUntil(() -> running.adapter.written().contains("68 05 18 38 0A 01 46"), 5000));

            // Turning the toggle on and naming the player package switches the same key frame to
            // starting that package's launcher activity.
            prefs.edit().putBoolean(app.getString(R.string.rmt_action_rmtlauncher_toggle), true)
                    .putString(app.getString(R.string.rmt_action_fwd_assignment), player.getPackageName()).commit();
            running.adapter.write("50 04 68 3B 01 06");
            assertTrue(UsbAdapter.runUntil(() -> {
                // getNextStartedActivity removes one intent per call, so the poll looks at each
                // started intent in turn until the player appears.
                Intent started = shadowOf(app).getNextStartedActivity();
                return started != null && player.equals(started.getComponent());
            }, 5000));

            // The volume key frame must produce the DSP frame and a toast whose text starts with
            // the volume_down string.
            running.adapter.write("50 04 68 32 11 1F");
            assertTrue(UsbAdapter.runUntil(() -> running.adapter.written().contains("68 04 6A 32 21 15"), 5000));
            assertTrue(UsbAdapter.runUntil(() -> ShadowToast.getLatestToast() != null, 5000));
            TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertTrue(text.getText().toString().startsWith(app.getString(R.string.volume_down)));
        } finally {
            // The static flag outlives the test, so it is reset even when an assert fails.
            IbusCommands.flagT = false;
            running.close();
        }
    }

    /**
     * A volume step moves the DSP's attenuation by the step, within 0 to 0x57; from 0x57 a step up
     * is smaller.
     */
    @Test
    public void volumeStepsStayInRangeAndStartSmallerAtTheMaximum() {
        // With a step of 10: 0x52 plus 10 would be 0x5C, so 0x33 clamps the target at 0x57; 0x32
        // from 0x57 moves it by only 7, to 0x50; 0x32 from 3 would go below zero and stops at 0.
        prefs.edit().putString(app.getString(R.string.rmt_action_step), "10").commit();
        // The handler is built directly; stepVolume leaves its result in the static
        // IbusCommands.target, which is read back after each call.
        KeyActionHandler keys = new KeyActionHandler(app);
        IbusCommands.target = 0x52;
        keys.stepVolume(0x33, app, true);
        assertEquals(0x57, IbusCommands.target);
        keys.stepVolume(0x32, app, true);
        assertEquals(0x57 - 7, IbusCommands.target);
        IbusCommands.target = 3;
        keys.stepVolume(0x32, app, true);
        assertEquals(0, IbusCommands.target);
    }
}
