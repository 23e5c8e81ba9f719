package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dashboard.PdcFragment;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void send(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
    }

    /**
     * The gear selector's frames: reverse, then drive (the high digit of byte 5).
     */
    private static final String REVERSE = App.frame("80 08 BF 13 00 10 00 00 00");
    private static final String DRIVE = App.frame("80 08 BF 13 00 80 00 00 00");

    private int volume() {
        return prefs.getInt("head_unit_volume", -1);
    }

    /**
     * The gear selector's reverse switches to the PDC page, keeps the PDC module awake and lowers the volume a
     * second later; leaving it restores the volume. The volume keys lower it and raise it to the
     * limit.
     */
    @Test
    public void reverseGearShowsThePdcPageAndLowersTheVolumeUntilItEnds() {
        // the head unit's volume, and the reverse-gear settings, which nothing in the app loads
        prefs.edit().putInt("head_unit_volume", 30).putInt("head_unit_volume_saved", 30).commit();
        IbusCommandHandler.sendPdcSwitch = true;
        IbusCommandHandler.reverseMode = true;
        IbusCommandHandler.isClockShown = true;
        IbusCommandHandler.savedVolume = 10;
        App running = App.start();
        try {
            running.adapter.write(REVERSE);
            assertTrue(UsbAdapter.runUntil(() -> MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage, 5000));
            assertTrue(UsbAdapter.runUntil(() -> running.adapter.written().contains("3F 03 60 1B 47"), 5000));
            // lowered, and marked so (the receiver's thread sets the mark after the level)
            assertTrue(UsbAdapter.runUntil(() -> volume() == 10 && IbusCommandHandler.active, 5000));

            running.adapter.write(DRIVE);
            assertTrue(UsbAdapter.runUntil(() -> volume() == 30 && !IbusCommandHandler.reverseActive, 5000));

            send("VOLUMEDOWN");
            assertTrue(UsbAdapter.runUntil(() -> volume() == 10 && IbusCommandHandler.active, 5000));
            send("VOLUMEUP");
            assertTrue(UsbAdapter.runUntil(() -> volume() == 40 && !IbusCommandHandler.active, 5000));
        } finally {
            PdcFragment.keepAliveActive = false;
            IbusCommandHandler.sendPdcSwitch = false;
            IbusCommandHandler.reverseMode = false;
            IbusCommandHandler.isClockShown = false;
            running.close();
        }
    }

    /**
     * Leaving reverse within the first second cancels it: the volume stays as it was.
     */
    @Test
    public void aShortReverseChangesNothing() {
        prefs.edit().putInt("head_unit_volume", 30).commit();
        IbusCommandHandler.isClockShown = true;
        IbusCommandHandler.savedVolume = 10;
        App running = App.start();
        try {
            running.adapter.write(REVERSE);
            assertTrue(UsbAdapter.runUntil(() -> IbusCommandHandler.gearMarker == 'R', 1000));
            running.adapter.write(DRIVE);
            assertTrue(UsbAdapter.runUntil(() -> IbusCommandHandler.gearMarker == 'D', 1000));
            UsbAdapter.runUntil(() -> false, 1500);
            assertEquals(30, volume());
            assertFalse(IbusCommandHandler.reverseActive);
        } finally {
            IbusCommandHandler.isClockShown = false;
            running.close();
        }
    }
}
