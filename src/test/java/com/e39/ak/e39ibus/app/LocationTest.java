package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.dashboard.DashboardFragment;
import app.sysalia.DisplayConfig;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * GPS fixes become the location broadcast with speed, altitude and the chosen display fields;
     * the first fix also sends the time and the date to the car, later fixes do not.
     */
    @Test
    public void gpsFixesBecomeLocationDataAndSetTheCarClockOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(app.getString(R.string.gps_display_fields), Set.of("altitude", "speed")).commit();
        // the time-sync setting, which nothing in the app loads
        IbusCommandHandler.timeSyncEnabled = true;
        IbusCommandHandler.powerOffSent = false;
        List<Intent> locations = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                locations.add(intent);
            }
        }, new IntentFilter("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA"));
        App running = App.start();
        try {
            LocationManager locationManager = app.getSystemService(LocationManager.class);
            shadowOf(locationManager).simulateLocation(fix(10f, 100));
            assertTrue(UsbAdapter.runUntil(() -> locations.size() == 1, 5000));
            Intent location = locations.get(0);
            // the speed in mph and the altitude in feet, as the unit settings are not kilometres
            assertEquals(22, location.getIntExtra("SPEED", 0));
            assertEquals(328, location.getIntExtra("ALTITUDE", 0));
            assertEquals("328 ft | 22 " + DashboardFragment.modeSetting, location.getStringExtra("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA"));

            // the next fix a second later, at the interval the handler asked for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(locationManager).simulateLocation(fix(20f, 100));
            assertTrue(UsbAdapter.runUntil(() -> locations.size() == 2, 5000));
            List<String> clock = new ArrayList<>();
            for (String frame : running.adapter.written()) {
                if (frame.startsWith("3B 06 80") || frame.startsWith("3B 07 80")) {
                    clock.add(frame.substring(0, 8));
                }
            }
            assertEquals(List.of("3B 06 80", "3B 07 80"), clock);
        } finally {
            IbusCommandHandler.timeSyncEnabled = false;
            running.close();
        }
    }

    /**
     * The first fix has no sample before it: at a steady 20 m/s only rolling resistance and drag,
     * 8.36 kW or 11 PS, not the speed from zero as acceleration.
     */
    @Test
    public void theFirstFixAtSpeedGivesTheSteadyPowerNotASpike() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // no fix before, as in a new process
        Field lastAltitude = DisplayConfig.class.getDeclaredField("lastAltitude");
        lastAltitude.setAccessible(true);
        lastAltitude.setDouble(null, Double.NaN);
        List<Intent> obc = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("com.e39.ak.e39ibus.app.NEW_POWER_DATA")) {
                    obc.add(intent);
                }
            }
        }, new IntentFilter("com.e39.ak.e39ibus.app.NEW_OBC_DATA"));
        App running = App.start();
        try {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(20f, 100));
            assertTrue(UsbAdapter.runUntil(() -> obc.size() == 1, 5000));
            assertEquals(11, obc.get(0).getIntExtra("com.e39.ak.e39ibus.app.NEW_POWER_DATA", -1));
        } finally {
            running.close();
        }
    }

    private static Location fix(float speed, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
