package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ibus.ApkInstallTask;
import app.ibus.IbusSettings;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class BusLinkTest {

    /**
     * The adapter's version and status replies become the version text and the stored clock settings, a
     * frame with a wrong checksum is dropped and the temperature frame right behind it decoded at once.
     */
    @Test
    public void framesFromTheAdapterAreCutCheckedAndDecoded() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> coolant = new ArrayList<>();
        // the temperature broadcast BusDataHandler sends for each IKE temperature frame
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                coolant.add(intent.getIntExtra(StringDecoder.decode(-17154258144339L), 0));
            }
        }, new IntentFilter(StringDecoder.decode(-17549395135571L)));
        App running = App.start();
        UsbAdapter adapter = running.adapter;

        // version and status replies; the status reply comes first on a real start (UsbReadyReceiver)
        adapter.write("AA 19 AB E0 00 00 00 00 01 40 57 42 41 44 4E 33 32 30 30 30 12 34 56 78 01 00 DF",
                "AA 0A AB 00 01 02 03 50 00 00 00 5B");
        String version = "1" + StringDecoder.decode(-258492765473875L) + "2" + StringDecoder.decode(-258518535277651L) + "3"
                + StringDecoder.decode(-258509945343059L) + "80";
        assertTrue(UsbAdapter.runUntil(() -> version.equals(ApkInstallTask.versionText), 5000));
        UsbAdapter.runUntil(() -> false, 200);
        adapter.write("AA 0A AB 08 01 40 04 00 00 00 00 46", "80 05 BF 19 0A 48 00", "80 05 BF 19 0C 50 7F");
        assertTrue(UsbAdapter.runUntil(() -> !coolant.isEmpty(), 5000));
        UsbAdapter.runUntil(() -> false, 300);
        assertEquals(List.of(80), coolant);
        assertEquals(12, IbusCommandHandler.minTemp);

        // the clock settings reply, stored as the settings screen's values
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(UsbAdapter.runUntil(() -> prefs.contains(app.getString(R.string.key_vehicle_region)), 5000));
        assertEquals(StringDecoder.decode(-260790572977235L), prefs.getString(app.getString(R.string.key_vehicle_region), ""));
        assertFalse(prefs.getBoolean(app.getString(R.string.timer_option_countdown), true));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_timer_climate_on_start), false));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_timer_duration_zero), false));
        running.close();
    }

    /**
     * The clock settings reply, stored also when it is the first reply after start: the region
     * from bits 6 and 7 of its second byte, and the duration as none, a whole day or a time window.
     */
    @Test
    public void clockSettingsReplyGivesRegionAndDuration() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        App running = App.start();
        // the first reply after start; its last setting stored is the countdown flag
        running.adapter.write(App.frame("AA 0A AB 08 00 C0 00 16 00 00 00"));
        assertTrue(UsbAdapter.runUntil(() -> prefs.contains(app.getString(R.string.key_timer_countdown_active)), 5000));
        long[][] regions = {{0xC0, -260799162911827L}, {0x40, -260790572977235L}, {0x80, -260816342781011L}, {0x00, -260807752846419L}};
        for (long[] region : regions) {
            IbusSettings.storeClockSettings(new int[]{0xAA, 0x0A, 0xAB, 0x08, 0x00, (int) region[0], 0x00, 0x16, 0x00, 0x00, 0x00, 0x00}, app);
            assertEquals(StringDecoder.decode(region[1]), prefs.getString(app.getString(R.string.key_vehicle_region), ""));
        }
        int[] durationKeys = {2131952063, 2131952064, 2131952067};
        int[][] durations = {{0x00, 0x00}, {0x05, 0xA0}, {0x01, 0xE0}};
        for (int i = 0; i < durations.length; i++) {
            IbusSettings.storeClockSettings(new int[]{0xAA, 0x0A, 0xAB, 0x08, 0x00, 0x00, 0x00, 0x16, 0x00, durations[i][0], durations[i][1], 0x00}, app);
            for (int key = 0; key < durationKeys.length; key++) {
                assertEquals(key == i, prefs.getBoolean(app.getString(durationKeys[key]), key != i));
            }
        }
        running.close();
    }

    /**
     * A long reply arriving in two reads is handed on whole, though its first part holds bytes
     * that pass as a frame (80 03 BF 3C 00).
     */
    @Test
    public void aLongFrameInTwoReadsIsNotCut() {
        App running = App.start();
        String reply = App.frame("AA 0C AB 00 04 05 06 51 80 03 BF 3C 00");
        running.adapter.write(reply.substring(0, reply.length() - 3));
        UsbAdapter.runUntil(() -> false, 300);
        running.adapter.write(reply.substring(reply.length() - 2));
        assertTrue(UsbAdapter.runUntil(() -> ApkInstallTask.versionText.startsWith("4") && ApkInstallTask.versionText.endsWith("81"), 3000));
        running.close();
    }
}
