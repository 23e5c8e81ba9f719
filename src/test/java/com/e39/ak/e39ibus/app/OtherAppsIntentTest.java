/*
 * Checks how broadcasts from other apps reach the car bus, the app's screens and its floating
 * overlay, by running the app's receivers under Robolectric. The tests watch the hex frames the
 * fake USB adapter records, local broadcasts and the app's statics. Most action and extra names
 * come from StringDecoder and are used as they come. Tests that start the app with App.start close
 * it in a finally block, and they also put back the static flags they set. Outcomes are polled
 * with UsbAdapter.runUntil, which returns whether its condition held before the timeout.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.ibus2.IbusCommands;
import app.sysalia.UsbReadyReceiver;
import pages.OverlayPage;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsIntentTest {

    /**
     * The application serves as the Context for preferences and for sending broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent caught by listen, in arrival order; tests check its size and read entries by
     * index.
     */
    private final List<Intent> local = new ArrayList<>();

    /**
     * Registers one receiver for all the given actions on LocalBroadcastManager, so only the app's
     * in-process local broadcasts are collected.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    /**
     * The bytes the app wrote, as characters.
     */
    private static String written(App running) {
        StringBuilder text = new StringBuilder();
        // Each recorded frame is hex byte pairs separated by spaces; each pair is parsed and
        // appended as one char, with frames joined directly, so "4C 33" gives "L3".
        for (String frame : running.adapter.written()) {
            for (String b : frame.split(" ")) {
                text.append((char) Integer.parseInt(b, 16));
            }
        }
        return text.toString();
    }

    /**
     * A navigation app's turn becomes text on the car display, scrolled in 20-character windows;
     * a volume change becomes a volume step frame.
     */
    @Test
    public void navigationTextAndVolumeFromOtherAppsReachTheCar() {
        // commit stores the volume step of 2 synchronously, before the app starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.sp_vol_step_key), "2").commit();
        // the text-mirroring and volume-step settings, which nothing in the app loads
        IbusCommandHandler.mirrorEnabled = true;
        IbusCommands.flagT = true;
        // Resets these two service statics to their starting values before the app starts.
        NotificationService.notified = false;
        UsbService.usbLastValue = 0;
        App running = App.start();
        try {
            String separator = StringDecoder.decode(-215328344149075L);
            // The intent names IbusReceiver explicitly; its extras are a true flag and the two
            // parts of the turn text, "L" and "30m".
            app.sendBroadcast(new Intent(StringDecoder.decode(-214941797092435L)).setClass(app, IbusReceiver.class)
                    .putExtra(StringDecoder.decode(-214422106049619L), true)
                    .putExtra(StringDecoder.decode(-214628264479827L), "L")
                    .putExtra(StringDecoder.decode(-214675509120083L), "30m"));
            // 21 characters: two windows on the display, one after the other
            String text = "L" + separator + "30m";
            StringBuilder written = new StringBuilder();
            // Each poll appends the decoded output to the buffer; the wait ends when the second
            // window appears after position 0. That window is characters 1 to 20 of the text, so
            // it drops the leading "L".
            assertTrue(UsbAdapter.runUntil(() -> written.append(written(running)).indexOf(text.substring(1, 21)) > 0, 5000));
            // The first window is characters 0 to 19; it must be found before the second, which
            // shows the order of scrolling.
            int first = written.indexOf(text.substring(0, 20));
            assertTrue(first >= 0 && first < written.indexOf(text.substring(1, 21)));

            // A volume extra of 5 is sent to the same receiver by class.
            app.sendBroadcast(new Intent(StringDecoder.decode(-219640491314259L)).setClass(app, IbusReceiver.class)
                    .putExtra(StringDecoder.decode(-219885304450131L), 5));
            // With the step of 2 stored above, the test expects this exact frame among the written
            // ones.
            assertTrue(UsbAdapter.runUntil(() -> running.adapter.written().contains("68 04 6A 32 21 15"), 5000));
        } finally {
            // The statics set at the start are restored even when an assertion fails, and only
            // then is the app closed.
            IbusCommandHandler.mirrorEnabled = false;
            IbusCommands.flagT = false;
            running.close();
        }
    }

    /**
     * The Deep OBD app's status reply is forwarded to the app's screens, and its sensor values in
     * JSON become one local intent with a value per sensor.
     */
    @Test
    public void deepObdRepliesAndSensorValuesBecomeLocalIntents() {
        // Listens for both local actions the test expects, one for each incoming broadcast.
        listen(StringDecoder.decode(-90765702630483L), StringDecoder.decode(-92419265039443L));
        // This goes to app.sysalia.IbusReceiver, a different class from the IbusReceiver used in
        // the other tests here.
        app.sendBroadcast(new Intent(StringDecoder.decode(-90456464985171L)).setClass(app, app.sysalia.IbusReceiver.class)
                .putExtra(StringDecoder.decode(-90825832172627L), StringDecoder.decode(-90757112695891L)));
        // JSON holding one array with one object; both field names come from StringDecoder, with
        // OilTemp as the sensor and 91 as its value.
        String json = "{\"" + StringDecoder.decode(-92384905301075L) + "\":[{\"" + StringDecoder.decode(-93282553465939L)
                + "\":\"OilTemp\",\"" + StringDecoder.decode(-93286848433235L) + "\":\"91\"}]}";
        app.sendBroadcast(new Intent(StringDecoder.decode(-94352000322643L)).setClass(app, app.sysalia.IbusReceiver.class)
                .putExtra(StringDecoder.decode(-92440739875923L), json));
        // Exactly two local intents are expected, and the index checks assume the forwarded reply
        // arrives before the sensor values.
        assertTrue(UsbAdapter.runUntil(() -> local.size() == 2, 5000));
        assertTrue(local.get(0).getBooleanExtra(StringDecoder.decode(-90980450995283L), false));
        // The sensor name becomes the extra's key and its value the string extra, so OilTemp reads
        // back as "91".
        assertEquals("91", local.get(1).getStringExtra("OilTemp"));
    }

    /**
     * When the connectivity service reports the USB adapter ready, the app asks the adapter for
     * its clock and identity, wakes the bus and tells its screens.
     */
    @Test
    public void usbReadyAsksTheAdapterAndTellsTheScreens() {
        App running = App.start();
        // the start-up requests setting, which nothing in the app loads
        UsbService.sendStartupRequests = true;
        // The screens' action is the incoming one without its _V7 suffix; only the outgoing action
        // is listened for.
        listen("com.e39.ak.e39ibus.app..connectivityservices.USB_READY");
        try {
            app.sendBroadcast(new Intent("com.e39.ak.e39ibus.app..connectivityservices.USB_READY_V7"));
            assertTrue(UsbAdapter.runUntil(() -> local.size() == 1, 5000));
            StringBuilder written = new StringBuilder();
            // Each poll appends the frames joined by spaces plus a trailing space. The wait needs
            // the three request frames back to back, in this order.
            assertTrue(UsbAdapter.runUntil(() -> written.append(String.join(" ", running.adapter.written())).append(' ')
                    .indexOf("AB 03 AA E0 E2 AB 03 AA 08 0A AB 03 AA 21 23") >= 0, 5000));
        } finally {
            UsbService.sendStartupRequests = false;
            running.close();
        }
    }

    /**
     * While the app is in the background, values sent to the overlay show in a floating window;
     * the car's wake-up starts MainActivity.
     */
    @Test
    public void overlayShowsValuesInTheBackgroundAndWakeUpStartsTheApp() {
        // Launch-on-power is stored before start so that the wake-up sent later starts
        // MainActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_launch_on_power), true).commit();
        App running = App.start(app.getString(R.string.key_overlay_pref), true);
        // Pausing and stopping the activity puts the app in the background, where the overlay is
        // to show.
        running.controller.pause().stop();
        try {
            app.sendBroadcast(new Intent(StringDecoder.decode(-170368626494547L)).setClass(app, DisplayOverlayReceiver.class)
                    .putExtra(StringDecoder.decode(-169973489503315L), new int[]{90, 2300}));
            // A condition that never holds simply lets queued work run for 100 ms.
            UsbAdapter.runUntil(() -> false, 100);
            ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class));
            TextView values = null;
            // Scans every view the shadow window manager holds for one containing overlay_values;
            // if several match, the last one wins.
            for (View view : windows.getViews()) {
                if (view.findViewById(R.id.overlay_values) != null) {
                    values = view.findViewById(R.id.overlay_values);
                }
            }
            // The int array {90, 2300} is expected as its values joined by one space.
            assertEquals("90 2300", values.getText().toString());

            // Drains the activity starts recorded so far, so the next one read is the start that
            // the wake-up causes.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // earlier starts
            }
            app.sendBroadcast(new Intent(StringDecoder.decode(-170025029110867L)).setClass(app, DisplayOverlayReceiver.class));
            UsbAdapter.runUntil(() -> false, 100);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The static overlay flag is cleared as well as the app closed, even after a failure.
            OverlayPage.active = false;
            running.close();
        }
    }

    /**
     * A volume of seven digits from another app is shown as whole units and two decimals.
     */
    @Test
    public void aSevenDigitVolumeIsShownWithItsTwoDecimals() {
        // Both extras carry 1234567. The expected text is "1", a decoded part, "23", another
        // decoded part and the vol_l string: the whole units 1 and the two decimals 23.
        app.sendBroadcast(new Intent(StringDecoder.decode(-217669101325395L)).setClass(app, IbusReceiver.class)
                .putExtra(StringDecoder.decode(-217252489497683L), 1234567).putExtra(StringDecoder.decode(-217256784464979L), 1234567));
        String shown = "1" + StringDecoder.decode(-215839445257299L) + "23" + StringDecoder.decode(-215830855322707L)
                + app.getString(R.string.vol_l);
        // No App is started here; the result is read from the static lastDisplayText, not from bus
        // frames.
        assertTrue(UsbAdapter.runUntil(() -> shown.equals(IbusCommandHandler.lastDisplayText), 5000));
    }
}
