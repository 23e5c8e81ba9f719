/*
 * Checks that the settings icon on the dashboard page does what the preferences choose for a short
 * and a long press, and what button A does. The actions are set through App.start's preference
 * pairs. The test watches the frames written to the fake adapter and the fragment placed in the
 * activity's container.
 */
package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class DashboardIconTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconTapsDoWhatTheSettingsChoose() {
        // the settings' values as the click listeners compare them: speedometer, and the gear frame
        try (App screen = App.start(app.getString(R.string.short_click_key), StringDecoder.decode(-231151003667539L),
                app.getString(R.string.long_click_key), StringDecoder.decode(-232551163006035L))) {
            // The settings icon sits on page 0, the dashboard.
            View icon = screen.pageView(0).findViewById(R.id.settings_icon);
            // standing still: the gear frame is sent only then
            screen.adapter.write(frame("80 05 BF 18 00 00"));
            // the speed is 0 from the start: wait for the rpm text that only this frame sets
            assertTrue(UsbAdapter.runUntil(() -> "0".equals(IbusCommandHandler.speedDisplayText), 3000));
            // The long press sends the gear frame chosen in the settings, only after the speed
            // reading above has arrived.
            icon.performLongClick();
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(frame("3F 06 00 0C 00 10 01")), 1000));

            // The first click alone does not yet open the speedometer.
            icon.performClick();
            UsbAdapter.runUntil(() -> false, 100);
            assertFalse(container(screen) instanceof SpeedometerFragment);
            // Only a second click replaces the container with the speedometer.
            icon.performClick();
            assertTrue(UsbAdapter.runUntil(() -> container(screen) instanceof SpeedometerFragment, 1000));
        }
    }

    @Test
    public void buttonARunsTheDspInitAndItsLongPressOpensNoDspUnlicensed() {
        try (App screen = App.start()) {
            View buttonA = screen.pageView(0).findViewById(R.id.button_a);
            buttonA.performClick();
            // A single click sends the 3B 03 6A 01 frame.
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(frame("3B 03 6A 01")), 2000));
            buttonA.performLongClick();
            UsbAdapter.runUntil(() -> false, 100);
            // The long press leaves the container without the DSP tabs.
            assertFalse(container(screen) instanceof DspTabsFragment);
        }
    }

    /**
     * Returns whatever fragment currently fills the activity's main container, or null when there
     * is none.
     */
    private static Object container(App screen) {
        return screen.activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
