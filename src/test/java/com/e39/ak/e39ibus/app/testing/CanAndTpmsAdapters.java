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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's side of the second and third adapters: a CANable/candleLight CAN adapter (gs_usb,
 * 1D50:606F) or a serial one (04D8:000A), and a TPMS receiver (CH340, 1A86:7523), attached with
 * permission. The bulk-in endpoints of the first and the last carry one frame a packet. Tests name
 * {@link Connection} and {@link Device} in {@code @Config(shadows = …)}: the connection answers
 * gs_usb's control requests as the adapter does (a 48 MHz CAN clock) and keeps the control requests
 * the app sends; the device has its id from its bus path, as Android gives it.
 */
public final class CanAndTpmsAdapters {

    /** A gs_usb frame: echo id, CAN id, dlc, channel, flags, pad, 8 data bytes. */
    public static final int CAN_FRAME = 20;
    /** A TPMS receiver frame: 55 AA, length, wheel, pressure, temperature, flags, check. */
    public static final int TPMS_FRAME = 8;

    private CanAndTpmsAdapters() {
    }

    public static UsbDevice attachCanable() {
        return attach(0x1D50, 0x606F, CAN_FRAME);
    }

    /** A serial (SLCAN) CAN adapter on Microchip's CDC id, one byte a packet. */
    public static UsbDevice attachSerialCan() {
        return attach(0x04D8, 0x000A, 1);
    }

    public static UsbDevice attachTpmsReceiver() {
        return attach(0x1A86, 0x7523, TPMS_FRAME);
    }

    private static UsbDevice attach(int vendorId, int productId, int packetSize) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, packetSize, 0),
                new UsbEndpoint(2, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", vendorId, productId, 0, 0, 0, null,
                null, "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        Connection.requests.clear();
        return device;
    }

    /** A received CAN frame, little-endian as gs_usb sends it. */
    public static byte[] canFrame(int canId, int... data) {
        ByteBuffer buffer = ByteBuffer.allocate(CAN_FRAME).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(-1).putInt(canId).put((byte) data.length).put((byte) 0).put((byte) 0).put((byte) 0);
        for (int b : data) {
            buffer.put((byte) b);
        }
        return buffer.array();
    }

    /** A control request the app sent to the adapter. */
    public static final class Request {
        public final int request;
        public final int value;
        public final int index;
        public final byte[] data;

        Request(int request, int value, int index, byte[] data) {
            this.request = request;
            this.value = value;
            this.index = index;
            this.data = data;
        }
    }

    @Implements(UsbDevice.class)
    public static class Device {
        /** bus × 1000 + address, from "/dev/bus/usb/BBB/AAA" */
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        /** The connection the app opened last. */
        public static volatile Connection opened;
        public static final List<Request> requests = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            opened = this;
            if ((requestType & UsbConstants.USB_DIR_IN) == 0) {
                byte[] data = new byte[length];
                if (length > 0) {
                    System.arraycopy(buffer, 0, data, 0, length);
                }
                requests.add(new Request(request, value, index, data));
            } else if (request == 4) {
                // gs_usb bit-timing constants: feature, then the CAN clock
                ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 48000000);
            }
            return length;
        }
    }
}
