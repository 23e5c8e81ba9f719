/*
 * Drives UsbService2 under Robolectric with shadowed USB connection and device classes, so a CAN
 * adapter or a serial CAN adapter can be attached, its control requests recorded and incoming
 * bytes injected. Each test picks an adapter by writing it into the preferences, starts the
 * service and waits for the static UsbService2.connected flag. It then checks the recorded setup
 * requests, the replies to the serial handshake, which broadcast receivers stay registered, or
 * what decoded CAN frames moved on the speedometer. Because the link state lives in static fields,
 * it is reset before every test.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.CanAndTpmsAdapters;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CanAndTpmsAdapters.Connection.class, CanAndTpmsAdapters.Device.class})
public class CanServiceTest {

    // The one Robolectric application that the service, the activity and the preferences below all
    // share.
    private final Application app = RuntimeEnvironment.getApplication();
    // The default preferences, where choose() stores the adapter and where the first test sets the
    // channels and scales before the service starts.
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // This runs before every test, so each wait on UsbService2.connected below can only pass once
    // the service built in that test has opened its own adapter.
    @Before
    public void pluggedOut() {
        // the service's link state is static: each test starts with no adapter open and no receiver
        UsbService2.connected = false;
        UsbService2.receiverRegistered = false;
    }

    /** The adapter as the settings' CAN adapter list saves it: vendor, product, first digit of the device id. */
    private String choose(UsbDevice adapter) {
        // The three parts are joined with this one separator, so the stored value has to match the
        // settings list's entry exactly.
        String separator = StringDecoder.decode(-368388093676627L);
        // Only the first character of the decimal device id is kept: a device id of 1002 is saved
        // as "1".
        String chosen = adapter.getVendorId() + separator + adapter.getProductId() + separator + String.valueOf(adapter.getDeviceId()).charAt(0);
        // commit() writes synchronously, so the choice is already stored when the test starts the
        // service right after this call.
        prefs.edit().putString(app.getString(R.string.key_list_device_list_baud_rate_speed), chosen).commit();
        // Returned so a test can compare it with the value the service saves back under vid_pid.
        return chosen;
    }

    @Test
    public void canFramesFromTheAdapterMoveTheSpeedometer() {
        // The activity is started first because the speedometer fragment is placed in its
        // container further down.
        App main = App.start();
        String chosen = choose(CanAndTpmsAdapters.attachCanable());
        // the speed and rpm channels switched on, the gauges' scales, no start-up sweep
        prefs.edit().putStringSet(app.getString(2131952058), new HashSet<>(Arrays.asList(
                        StringDecoder.decode(-79925205175379L), StringDecoder.decode(-79770586352723L))))
                .putString(app.getString(2131952189), "260").putString(app.getString(2131952190), "150")
                .putString(app.getString(2131952159), "10").putString(app.getString(2131952155), "20")
                .putString(app.getString(2131952145), "1").putString(app.getString(2131952209), "10")
                .putBoolean(app.getString(2131952208), false).commit();
        // A one-element array lets the anonymous receiver below record the flag while the local
        // itself stays effectively final.
        boolean[] ignition = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the latest broadcast counts: each one overwrites the value from the one
                // before.
                ignition[0] = intent.getBooleanExtra(StringDecoder.decode(-354012838136915L), false);
            }
        }, new IntentFilter(StringDecoder.decode(-353866809248851L)));

        // Android creates the service the settings start, and hands its binder to the speedometer
        ServiceController<UsbService2> service = Robolectric.buildService(UsbService2.class).create();
        // Robolectric hands this binder to any bindService call for UsbService2, so the
        // speedometer gets the same service instance the test created and later starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService2.class),
                service.get().onBind(new Intent(app, UsbService2.class)));
        SpeedometerFragment speedometer = new SpeedometerFragment();
        // commitNow attaches the fragment synchronously, before the service is started and frames
        // begin to arrive.
        main.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, speedometer).commitNow();
        // The arguments are the start flags (0) and the start id (1).
        service.startCommand(0, 1);
        assertTrue(UsbAdapter.runUntil(() -> UsbService2.connected, 5000));

        // gs_usb: host byte order, 500 kbit/s at 87.5 % (prop 1, phase 12 and 2, sjw 1, brp 6), channel started
        List<CanAndTpmsAdapters.Request> requests = CanAndTpmsAdapters.Connection.requests;
        // Index 1 is the second recorded control request.
        assertEquals(1, requests.get(1).request);
        ByteBuffer timing = ByteBuffer.wrap(requests.get(1).data).order(ByteOrder.LITTLE_ENDIAN);
        // The five fields are read in order: prop, phase 1, phase 2, sjw, brp. The sample point is
        // (1 + 1 + 12) / (1 + 1 + 12 + 2) = 14 / 16 = 87.5 %.
        assertArrayEquals(new int[]{1, 12, 2, 1, 6}, new int[]{timing.getInt(), timing.getInt(), timing.getInt(), timing.getInt(), timing.getInt()});
        // Index 3 is the fourth request. Its first data byte has to be 1 for the channel to count
        // as started.
        assertEquals(2, requests.get(3).request);
        assertEquals(1, requests.get(3).data[0]);
        // the adapter found is saved again as chosen
        assertEquals(chosen, prefs.getString(app.getString(R.string.vid_pid), ""));

        // ASC 0x153: 0x1000 / 8 → (512 − 44) / 16 = 29 km/h; DME 0x316: 0x1940 / 6.4 = 1010 rpm;
        // 0x329: ignition bit on
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(CanAndTpmsAdapters.canFrame(0x153, 0, 0x00, 0x10, 0, 0, 0, 0, 0));
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(CanAndTpmsAdapters.canFrame(0x316, 0, 0, 0x40, 0x19, 0, 0, 0, 0));
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(CanAndTpmsAdapters.canFrame(0x329, 0, 100, 0, 0, 0, 0, 1, 0));
        // All three readings are awaited together, because the frames may be decoded in any order
        // within the timeout. (512 − 44) / 16 is 29.25, which is shown as 29.
        assertTrue(UsbAdapter.runUntil(() -> speedometer.getGaugeOne().getSpeed() == 29
                && speedometer.getGaugeTwo().getSpeed() == 1010 && ignition[0], 5000));
        // Besides the gauge, the rpm is kept as text in the static IbusCommandHandler.engineRpm.
        assertEquals("1010", IbusCommandHandler.engineRpm);
        main.close();
    }

    @Test
    public void aServiceCreatedAfterADestroyedOneListensToTheAdapterInsteadOfIt() {
        choose(CanAndTpmsAdapters.attachSerialCan());
        // The first service is created and started, so it opens the serial adapter and registers
        // its receivers.
        ServiceController<UsbService2> first = Robolectric.buildService(UsbService2.class).create().startCommand(0, 1);
        assertTrue(UsbAdapter.runUntil(() -> UsbService2.connected, 5000));
        first.destroy();
        // The second service is only created, not started.
        UsbService2 second = Robolectric.buildService(UsbService2.class).create().get();
        List<Object> receivers = new ArrayList<>();
        // The class-name prefix also matches UsbService2's inner and anonymous receiver classes.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver.getClass().getName().startsWith(UsbService2.class.getName())) {
                receivers.add(registered.broadcastReceiver);
            }
        }
        // Exactly one such receiver is left, and it belongs to the second service. So the
        // destroyed service's receiver has been unregistered, and the new one is not skipped
        // because of the static receiverRegistered flag.
        assertEquals(Arrays.asList((Object) ReflectionHelpers.getField(second, "usbReceiver")), receivers);
    }

    @Test
    public void serialAdapterOpensAt115200AndTakesItsHandshake() {
        choose(CanAndTpmsAdapters.attachSerialCan());
        UsbService2 service = Robolectric.buildService(UsbService2.class).create().startCommand(0, 1).get();
        assertTrue(UsbAdapter.runUntil(() -> UsbService2.connected, 5000));
        // CDC line coding: 115200 baud, 1 stop bit, no parity, 8 data bits
        List<CanAndTpmsAdapters.Request> requests = CanAndTpmsAdapters.Connection.requests;
        // The second-to-last request carries the line coding. Its first four bytes, 00 C2 01 00
        // read little-endian, give 0x0001C200 = 115200; then come stop bits 0, parity 0 and data
        // bits 8.
        assertArrayEquals(new byte[]{0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8}, requests.get(requests.size() - 2).data);

        // carriage return: the adapter took the command; bell: it refused it
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(new byte[]{13});
        // Byte 13 is ASCII carriage return.
        assertTrue(UsbAdapter.runUntil(() -> service.handshakeOk, 5000));
        CanAndTpmsAdapters.Connection.opened.writeIncomingData(new byte[]{7});
        // Byte 7 is ASCII bell. The test also requires handshakeOk to be cleared again, so the two
        // flags never end up both true.
        assertTrue(UsbAdapter.runUntil(() -> service.handshakeFailed && !service.handshakeOk, 5000));
    }
}
