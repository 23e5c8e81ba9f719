/*
 * Runs MyApplication.onCreate on a host made to look like a known head unit, with a fake car
 * service registered under the name car, and checks the effects: the USB notification channel, the
 * saved language, the binding to the car service and the relay of its callbacks as play-state
 * broadcasts. Data reaches the app only through the callback the app registers with the fake, and
 * keys go back through LauncherManager into the same fake, whose recorded keys and values the test
 * reads.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Binder;
import android.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import app.car.CarService;
import app.car.ICarCallback;
import app.car.ICarService;
import app.car.LauncherManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * The app's start creates the USB channel; on a head unit with USB controls on it applies the
     * saved language, binds the car service and relays its media and radio data as play-state
     * broadcasts; a head-unit key goes to the car service.
     */
    @Test
    public void onAHeadUnitTheCarServiceIsBoundAndItsDataRelayed() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The channel already exists from the onCreate Robolectric ran when it built the
        // application.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(MyApplication.usbChannelId));

        // the host: a head unit of the kind the code knows, with its car service
        ShadowBuild.setModel("XTRONS_IX");
        CarService carService = new CarService();
        ShadowServiceManager.addBinderService("car", ICarService.class, carService);
        ((Binder) ReflectionHelpers.callStaticMethod(Class.forName("android.os.ServiceManager"), "getService", from(String.class, "car")))
                .attachInterface(carService, "android.car.server.ICarService");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_usb_controls_enabled), true)
                .putString(app.getString(R.string.pref_language), "de").commit();
        // Applying the saved language can change the default locale, so the old one is restored in
        // finally for later tests.
        Locale before = Locale.getDefault();
        try {
            // Android creates the application again on the next start
            app.onCreate();
            assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // Binding completes asynchronously; waits up to eight seconds for the data manager and
            // a registered callback.
            assertTrue(UsbAdapter.runUntil(() -> LauncherManager.dataManager != null && !carService.callbacks.isEmpty(), 8000));
            ICarCallback callback = carService.callbacks.get(0);

            Bundle id3 = new Bundle();
            id3.putString("title", "Song");
            id3.putString("artist", "Band");
            // ID3 data arrives as a nested bundle under value, keyed media.id3.
            callback.onDataChanged("callback.dm.data_changed", 0, 0, null, data("media.id3", id3), 0);
            Bundle avrcp = new Bundle();
            // The AVRCP array is ordered track, artist, album, so its first item becomes the
            // track.
            avrcp.putStringArray("value", new String[]{"Track", "Artist", "Album"});
            avrcp.putString("key", "state.bt.avrcp_info");
            callback.onDataChanged("callback.dm.data_changed", 0, 0, null, avrcp, 0);
            Bundle radio = new Bundle();
            radio.putInt("value", 10170);
            radio.putString("key", "data.radio.composite_main_freq");
            callback.onDataChanged("callback.dm.data_changed", 0, 0, null, radio, 0);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The three callbacks give three broadcasts in the same order, all with the play-state
            // action; the radio one is marked with radioIX.
            assertEquals(3, sent.size());
            assertEquals("Band", sent.get(0).getStringExtra("artist"));
            assertEquals("Song", sent.get(0).getStringExtra("track"));
            assertEquals("Track", sent.get(1).getStringExtra("track"));
            assertTrue(sent.get(2).getBooleanExtra("radioIX", false));
            for (Intent intent : sent) {
                assertEquals("com.android.music.playstatechanged", intent.getAction());
            }

            // Key 55 reaches the fake as a send_mcu_key request with the key in arg_int.
            LauncherManager.getInstance().sendMcuKey(55);
            assertEquals("request.main.send_mcu_key", carService.keys.get(carService.keys.size() - 1));
            assertEquals(55, carService.values.get(carService.values.size() - 1).getInt("arg_int"));
        } finally {
            // Restored even when an assert fails.
            Locale.setDefault(before);
        }
    }

    private static Bundle data(String key, Bundle value) {
        Bundle data = new Bundle();
        data.putString("key", key);
        data.putBundle("value", value);
        return data;
    }
}
