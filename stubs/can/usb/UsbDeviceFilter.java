/*
 * Stands in for the USB-serial/CAN driver library that the app calls can.usb.UsbDeviceFilter:
 * the base of each adapter driver (the app's own CanableDevice for gs_usb CAN adapters, and
 * FtdiDriver, Ch340Driver and FallbackDriver for serial adapters), the vendor/product id tests
 * that the services and the settings screen use, and the two threads that read bulk-in and write
 * bulk-out through Android's USB host API. Own code, written from the callers (UsbService,
 * UsbService2, UsbServiceTPMS, PrefsFragment, CanableDevice).
 */
package can.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import can.util.UsbRequestHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UsbDeviceFilter {

    static final int VID_FTDI = 0x0403;
    static final int VID_CH340 = 0x1A86;
    private static final int PID_FT232R = 0x6001;
    private static final int PID_FT231X = 0x6015;
    private static final int PID_CH340 = 0x7523;
    // gs_usb firmware (candleLight) on CANable adapters, under its two id pairs
    private static final int VID_GS_USB = 0x1D50;
    private static final int PID_GS_USB = 0x606F;
    private static final int VID_CANDLELIGHT = 0x1209;
    private static final int PID_CANDLELIGHT = 0x2323;
    // Microchip CDC serial CAN adapter (USBtin)
    private static final int VID_MICROCHIP = 0x04D8;
    private static final int PID_USBTIN = 0x000A;
    static final int TIMEOUT_MS = 500;

    protected final UsbDevice device;
    protected final UsbDeviceConnection usbConnection;
    protected boolean connected;
    protected boolean active;
    // Line settings of serial adapters; mode 0 drops DTR and RTS, any other value raises both.
    protected int baudRate = 9600;
    protected int dataBits = 8;
    protected int stopBits = 1;
    protected int parity = 0;
    protected int mode = 1;

    private volatile CanListener.DataListener dataListener;
    private final BlockingQueue<UsbRequest> inRequests = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile UsbEndpoint outEndpoint;
    private UsbInterface claimedInterface;
    private Thread readThread;
    private Thread writeThread;

    protected UsbDeviceFilter(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.usbConnection = connection;
    }

    /**
     * The driver for the device: CanableDevice for gs_usb CAN adapters, the FTDI or CH340 driver
     * by vendor id, and the CDC-ACM FallbackDriver for any other device.
     */
    public static UsbDeviceFilter create(UsbDevice device, UsbDeviceConnection connection) {
        if (isSecondaryDevice(device)) {
            return new CanableDevice(device, connection, -1);
        }
        if (device.getVendorId() == VID_FTDI) {
            return new FtdiDriver(device, connection);
        }
        if (device.getVendorId() == VID_CH340) {
            return new Ch340Driver(device, connection);
        }
        return new FallbackDriver(device, connection);
    }

    /**
     * Serial adapters for the IBUS and TPMS links: FTDI FT232R (0403:6001) and FT231X (0403:6015),
     * CH340 (1A86:7523).
     */
    public static boolean isPrimaryDevice(UsbDevice device) {
        int vid = device.getVendorId();
        int pid = device.getProductId();
        return vid == VID_FTDI && (pid == PID_FT232R || pid == PID_FT231X) || vid == VID_CH340 && pid == PID_CH340;
    }

    /**
     * CAN adapters with gs_usb firmware (1D50:606F, 1209:2323).
     */
    public static boolean isSecondaryDevice(UsbDevice device) {
        int vid = device.getVendorId();
        int pid = device.getProductId();
        return vid == VID_GS_USB && pid == PID_GS_USB || vid == VID_CANDLELIGHT && pid == PID_CANDLELIGHT;
    }

    /**
     * Serial CAN adapters on Microchip's CDC id (04D8:000A).
     */
    public static boolean isSecondaryDeviceAlt(UsbDevice device) {
        return device.getVendorId() == VID_MICROCHIP && device.getProductId() == PID_USBTIN;
    }

    /**
     * Claims the adapter, sets it up and starts reading; false when that fails.
     */
    public abstract boolean connect();

    /**
     * Stops both threads and gives the interface and the connection back.
     */
    public void disconnect() {
        flushFrameBuffer();
        eventReceiver();
        if (claimedInterface != null) {
            usbConnection.releaseInterface(claimedInterface);
        }
        usbConnection.close();
        connected = false;
    }

    public void setDataListener(CanListener.DataListener listener) {
        dataListener = listener;
    }

    /**
     * Queues a copy of the bytes for the writing thread, which sends them bulk-out in the order
     * given.
     */
    public void write(byte[] data) {
        outgoing.offer(data.clone());
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        applyLineSettings();
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        applyLineSettings();
    }

    /**
     * 1 or 2 stop bits.
     */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        applyLineSettings();
    }

    /**
     * 0 none, 1 odd, 2 even, 3 mark, 4 space.
     */
    public void setParity(int parity) {
        this.parity = parity;
        applyLineSettings();
    }

    /**
     * The modem control lines: 0 drops DTR and RTS, any other value raises both.
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyLineSettings();
    }

    /**
     * Sends the line settings and the modem lines to the adapter. Serial drivers override it; CAN
     * adapters have no serial line.
     */
    protected void applyLineSettings() {
    }

    /**
     * CAN adapters override these two; a serial adapter has neither mode.
     */
    public void setLoopbackEnabled(boolean enabled) {
    }

    public void setListenOnly(boolean listenOnly) {
    }

    /**
     * Events of CAN adapters, for the drivers that report them.
     */
    public void onBusState(int state) {
    }

    public void onErrorState(int error) {
    }

    public void onBitrateChanged(int bitrate) {
    }

    public void onFrameReceived(CanListener.CanFrame frame) {
    }

    public void onTxComplete(int requestId) {
    }

    public void onRxOverflow(int numFrames) {
    }

    /**
     * What a bulk-in packet carries for the listener. Drivers whose adapters put a header in
     * front of each packet override it.
     */
    protected byte[] received(byte[] packet) {
        return packet;
    }

    /**
     * Claims the interface by force, finds its bulk endpoints and starts the two threads on them.
     */
    protected boolean openBulkInterface(UsbInterface usbInterface) {
        if (!usbConnection.claimInterface(usbInterface, true)) {
            return false;
        }
        claimedInterface = usbInterface;
        UsbEndpoint inEndpoint = null;
        UsbEndpoint outEndpoint = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        if (inEndpoint == null || outEndpoint == null) {
            return false;
        }
        UsbRequest request = new UsbRequestHelper();
        request.initialize(usbConnection, inEndpoint);
        sessionReceiver();
        prefs();
        queueRequest(request, outEndpoint);
        return true;
    }

    /**
     * Starts the reading thread. It waits for the bulk-in request that queueRequest hands over,
     * then reads one packet of that endpoint per request and gives what it carries to the
     * listener.
     */
    protected void sessionReceiver() {
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UsbRequest request;
                try {
                    request = inRequests.take();
                } catch (InterruptedException e) {
                    return;
                }
                ByteBuffer buffer = ByteBuffer.allocate(request.getEndpoint().getMaxPacketSize());
                // A closed connection ends the wait with null.
                while (!Thread.currentThread().isInterrupted() && request.queue(buffer) && usbConnection.requestWait() == request) {
                    byte[] packet = new byte[buffer.position()];
                    buffer.flip();
                    buffer.get(packet);
                    buffer.clear();
                    byte[] data = received(packet);
                    CanListener.DataListener listener = dataListener;
                    if (listener != null && data.length > 0) {
                        listener.onDataReceived(data);
                    }
                }
                request.close();
            }
        });
        readThread.start();
    }

    /**
     * Starts the writing thread, which sends what write queued to the bulk-out endpoint.
     */
    protected void prefs() {
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] data = outgoing.take();
                        usbConnection.bulkTransfer(outEndpoint, data, data.length, TIMEOUT_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped by eventReceiver
                }
            }
        });
        writeThread.start();
    }

    /**
     * Hands the bulk-in request to the reading thread and the bulk-out endpoint to the writing
     * thread.
     */
    protected void queueRequest(UsbRequest request, UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
        inRequests.offer(request);
    }

    /**
     * Stops the reading thread.
     */
    protected void flushFrameBuffer() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }

    /**
     * Stops the writing thread.
     */
    protected void eventReceiver() {
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
    }
}
