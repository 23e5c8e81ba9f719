package com.e39.ak.e39ibus.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import strings.StringDecoder;

/**
 * An IBUS adapter (CH340, 1A86:7523) plugged in as the host's USB device, with permission
 * granted and chosen in the settings, for the app's own UsbService to open. Frames are hex bytes,
 * "80 04 BF 19 0C 1A" or "8004BF190C1A".
 */
public final class UsbAdapter {

    public final UsbDevice device;
    private ShadowUsbDeviceConnection connection;

    private UsbAdapter(UsbDevice device) {
        this.device = device;
    }

    /**
     * Plugs the adapter in and stores it as the settings' adapter choice (the value PrefsFragment
     * lists for it). Its bulk-in endpoint carries one byte a packet, so each byte written is read
     * at once.
     */
    public static UsbAdapter attach() {
        Context context = RuntimeEnvironment.getApplication();
        UsbInterface usbInterface = new UsbInterface(0, 0, null, 0xFF, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(2, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 49);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, 0, 0, null,
                "USB Serial", "2.64", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.key_list_device_list),
                device.getVendorId() + StringDecoder.decode(-399556671343699L) + device.getProductId()
                        + StringDecoder.decode(-399582441147475L) + String.valueOf(device.getDeviceId()).charAt(0)).commit();
        return new UsbAdapter(device);
    }

    /**
     * Runs the main looper until UsbService has opened the adapter; false after the timeout.
     */
    public boolean awaitOpen(long timeoutMs) {
        if (!runUntil(() -> UsbService.connected && UsbService.port != null, timeoutMs)) {
            return false;
        }
        connection = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(UsbService.port, "usbConnection"));
        return true;
    }

    /**
     * Puts the frames on the bus side of the adapter, for the app to read.
     */
    public void write(String... frames) {
        for (String frame : frames) {
            connection.writeIncomingData(bytes(frame));
        }
        // The shadow's pipe wakes the reading thread only on a flush (else within a second).
        Object request = ReflectionHelpers.getField(ReflectionHelpers.getField(connection, "dataListener"), "this$0");
        try {
            ((java.io.OutputStream) ReflectionHelpers.getField(request, "incomingDataPipedOutputStream")).flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The frames the app wrote to the adapter since the last call, cut by their length byte.
     */
    public List<String> written() {
        byte[] data;
        try {
            InputStream stream = connection.getOutgoingDataStream();
            data = new byte[stream.available()];
            stream.read(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> frames = new ArrayList<>();
        for (int start = 0; start < data.length; ) {
            int end = start + 1 < data.length ? Math.min(data.length, start + (data[start + 1] & 0xFF) + 2) : data.length;
            StringBuilder frame = new StringBuilder();
            for (int i = start; i < end; i++) {
                frame.append(i > start ? " " : "").append(String.format("%02X", data[i] & 0xFF));
            }
            frames.add(frame.toString());
            start = end;
        }
        return frames;
    }

    /**
     * Runs the main looper (the app's threads go on beside it) until the condition holds; false
     * after the timeout.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    static byte[] bytes(String frame) {
        String hex = frame.replaceAll("\\s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
