/*
 * The test plugs in a TPMS receiver through shadowed USB classes and stores settings that choose
 * it, together with pressure and temperature limits. It counts TpmsMonitor broadcasts and starts
 * UsbServiceTPMS. It then checks the control requests that set up the serial line and writes
 * receiver frames into the opened connection. Finally it waits for the wheel values, the alarm
 * notification, and the screen that the notification opens. waitFor polls every condition while
 * advancing the main looper.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.CanAndTpmsAdapters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.sysalia.TpmsMonitor;
import strings.StringDecoder;

/**
 * The shadows record each control request in Connection.requests and let the test feed bytes
 * through Connection.opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CanAndTpmsAdapters.Connection.class, CanAndTpmsAdapters.Device.class})
public class TpmsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receiverFramesGiveWheelValuesTheAlarmAndTheBroadcast() throws Exception {
        UsbDevice receiver = CanAndTpmsAdapters.attachTpmsReceiver();
        // the receiver chosen in the settings, and the TPMS limits (3.0 and 1.8 bar, 75 °C) set
        String separator = StringDecoder.decode(-359235518368851L);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_list_device_tpms), 6790 + separator + 29987 + separator + String.valueOf(receiver.getDeviceId()).charAt(0))
                .putBoolean(app.getString(R.string.tpms_settings_complete_key), true)
                .putString(app.getString(R.string.tpms_pressure_type_key), "bar")
                .putInt(app.getString(R.string.tpms_pressure_high_key), 3000)
                .putInt(app.getString(R.string.tpms_pressure_low_key), 1800)
                .putInt(app.getString(R.string.tpms_temperature_high_key), 75).commit();
        // A one-element array lets the anonymous receiver count, since a local int could not be
        // changed from inside it.
        int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(TpmsMonitor.broadcastAction));

        // as the settings' receiver choice starts it
        Robolectric.buildService(UsbServiceTPMS.class).create().startCommand(0, 1);
        waitFor(() -> UsbServiceTPMS.connected);
        // CH340 line 19200 baud (divisor 0xD9, prescaler 2), 8N1
        CanAndTpmsAdapters.Request baud = CanAndTpmsAdapters.Connection.requests.get(CanAndTpmsAdapters.Connection.requests.size() - 3);
        assertEquals(0x1312, baud.value);
        assertEquals(0xD902, baud.index);
        assertEquals(0xC3, CanAndTpmsAdapters.Connection.requests.get(CanAndTpmsAdapters.Connection.requests.size() - 2).index);

        // front left 64 × 3.44 = 220 kPa at 75 − 50 = 25 °C; rear right 137 kPa, under 1.8 bar
        // three times: the third raises the alarm
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(new byte[]{0x55, (byte) 0xAA, 8, 0x00, 64, 75, 0, 0});
        for (int i = 0; i < 3; i++) {
            // 40 × 3.44 is 137.6, kept as 137 kPa, which is under the 180 kPa of the 1.8 bar
            // limit; so the frame counts as low pressure.
            CanAndTpmsAdapters.Connection.opened.writeIncomingData(new byte[]{0x55, (byte) 0xAA, 8, 0x11, 40, 70, 0, 0});
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // One frame for the front left and three for the rear right make four broadcasts, and the
        // alarm is notification id 4.
        waitFor(() -> broadcasts[0] == 4 && shadowOf(notifications).getNotification(4) != null);
        assertEquals(220, TpmsMonitor.pressureFrontLeft);
        assertEquals(25, TpmsMonitor.tempFrontLeft);
        assertEquals(137, TpmsMonitor.pressureRearRight);
        Notification alarm = shadowOf(notifications).getNotification(4);
        assertEquals("2020", alarm.getChannelId());
        // 137 kPa is shown as 1.37 bar, after the localized message and the wheel's name.
        assertEquals(app.getString(R.string.tpms_low_pressure_alert_message) + " " + app.getString(R.string.rear_right) + " 1.37 bar",
                alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on the alarm opens the tyre screen
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(alarm.contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.dashboard2.DashboardFragment);
    }

    // Up to 500 rounds, each advancing looper time by 10 ms and sleeping 10 ms of real time so the
    // other threads can run, give about five seconds in all. The final assert fails if the
    // condition never became true.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
