package com.e39.ak.e39ibus.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.diagnostics2.BusLogFragment;
import app.ibus.IbusSettings;
import app.sysalia.NotificationBuilders;
import audio.BusTimer;
import can.usb.CanListener;
import can.usb.UsbDeviceFilter;
import settings.SettingsStore;
import strings.StringDecoder;

/**
 * The IBUS link: opens the USB-serial adapter chosen in the settings, cuts the bytes it reads into
 * bus frames for BusDataHandler and writes the frames the app builds. It also keeps what lives as
 * long as the link: the location handler and the reverse-gear receiver.
 */
public class UsbService extends Service {

    // Sent by PrefsFragment: the IBUS switch turned on, turned off, another adapter chosen (with
    // the extra when one was connected).
    static final String ACTION_START = StringDecoder.decode(-161112971971667L);
    static final String ACTION_STOP = StringDecoder.decode(-164213938359379L);
    static final String ACTION_DEVICE_CHOSEN = StringDecoder.decode(-164832413650003L);
    static final String EXTRA_WAS_CONNECTED = StringDecoder.decode(-164600485416019L);
    // Taken by PrefsFragment's usbReceiver: connected, disconnected, no adapter, USB devices changed.
    static final String ACTION_CONNECTED = StringDecoder.decode(-171854685178963L);
    static final String ACTION_DISCONNECTED = StringDecoder.decode(-171541152566355L);
    static final String ACTION_NO_DEVICE = StringDecoder.decode(-171717246225491L);
    static final String ACTION_DEVICES_CHANGED = StringDecoder.decode(-172597714521171L);
    static final String ACTION_USB_PERMISSION = "com.e39.ak.e39ibus.app.USB_PERMISSION";
    // IBUS line: 9600 baud, 8 data bits, even parity, 1 stop bit
    static final int BAUD_RATE = 9600;
    static final int PARITY_EVEN = 2;
    static final int NOTIFICATION_ID = 1;

    public static boolean connected = false;
    public static boolean serviceRunning = false;
    /**
     * The adapter's driver while it is open, else null.
     */
    public static UsbDeviceFilter port;
    /**
     * The id of the open adapter, -1 when none is open.
     */
    public static int deviceId = -1;
    /**
     * Set when the adapter answers the version request: only adapters with their own firmware do,
     * and only those dim the screen.
     */
    public static boolean dimAvailable = false;
    /**
     * Set by BusDataHandler when the adapter sends its version or its clock.
     */
    public static boolean syncRequested = false;
    /**
     * 0: the adapter's modem lines are down and KeepAliveThread keeps it awake; 1: the lines are
     * up. PrefsFragment changes it, the stored setting is read at start.
     */
    public static int keepAliveMode = 1;
    public static boolean keepAliveRunning = false;
    // Read by other classes, and set there if at all (IbusSettings, IbusReceiver, UsbReadyReceiver).
    public static boolean ibusOn = false;
    public static int usbLastValue = 0;
    public static boolean identExpected = false;
    public static boolean notAvailable = false;
    public static boolean debugEnabled = false;
    public static boolean startupDone = false;
    public static boolean sendStartupRequests = false;
    public static boolean sendKeys = false;
    public static boolean p0 = false;

    static BusDataHandler busDataHandler;

    SharedPreferences preferences;
    UsbManager usbManager;
    LocationHandler locationHandler;
    ReverseReceiver reverseReceiver;
    IbusNotification notifier;
    /**
     * Bytes read that do not make a whole frame yet.
     */
    byte[] pending = new byte[0];
    /**
     * Whether a byte was dropped since the last good frame; only then is a frame looked for further on.
     */
    boolean outOfStep;

    /**
     * Writes the frame to the adapter, if one is open. With echo the frame is also handed to
     * BusDataHandler as if read from the bus, so the app's own frames (lamp control, end of
     * diagnosis) update the screens as the bus would.
     */
    public static void sendFrame(int[] frame, boolean echo) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        sendFrame(bytes, echo);
    }

    public static void sendFrame(byte[] frame, boolean echo) {
        UsbDeviceFilter adapter = port;
        if (adapter != null) {
            adapter.write(frame);
            if (echo) {
                busDataHandler.processPacket(toHex(frame));
            }
        }
    }

    /**
     * Two upper-case hex digits per byte, as BusDataHandler.processPacket reads them.
     */
    static String toHex(byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Resends the adapter's status request each second while keepAliveRunning and connected.
     */
    public static class KeepAliveThread extends Thread {
        private static volatile KeepAliveThread current;

        @Override
        public void run() {
            current = this;
            keepAliveRunning = true;
            while (keepAliveRunning && connected && current == this) {
                IbusSettings.requestStatus();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (current == this) {
                keepAliveRunning = false;
            }
        }
    }

    private final CanListener.DataListener dataListener = new CanListener.DataListener() {
        @Override
        public void onDataReceived(byte[] data) {
            readBytes(data);
        }
    };

    /**
     * Each broadcast is handled on a new thread, because opening the adapter sends control
     * transfers and waits for its answer.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A device that cannot be opened ends here, not in the app.
                    try {
                        String action = intent.getAction();
                        if (Objects.equals(action, ACTION_START)) {
                            scanDevices();
                        } else if (Objects.equals(action, ACTION_STOP)) {
                            closeAdapter();
                            broadcast(ACTION_DISCONNECTED);
                        } else if (Objects.equals(action, ACTION_DEVICE_CHOSEN)) {
                            if (intent.getBooleanExtra(EXTRA_WAS_CONNECTED, false)) {
                                closeAdapter();
                                scanDevices();
                            }
                        } else if (Objects.equals(action, ACTION_USB_PERMISSION)) {
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                openAdapter(device);
                            } else {
                                broadcast(ACTION_NO_DEVICE);
                            }
                        } else if (Objects.equals(action, UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                            broadcast(ACTION_DEVICES_CHANGED);
                            scanDevices();
                        } else if (Objects.equals(action, UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            if (device != null && device.getDeviceId() == deviceId) {
                                closeAdapter();
                                broadcast(ACTION_DISCONNECTED);
                            }
                            broadcast(ACTION_DEVICES_CHANGED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground();
        serviceRunning = true;
        connected = false;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        keepAliveMode = Integer.parseInt(preferences.getString(getString(2131952996), String.valueOf(keepAliveMode)));
        busDataHandler = new BusDataHandler(this, MainActivity.handler);
        locationHandler = new LocationHandler(this);
        reverseReceiver = new ReverseReceiver(new BusTimer(new SettingsStore(), this));
        LocalBroadcastManager.getInstance(this).registerReceiver(reverseReceiver, reverseReceiver.createIntentFilter());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_DEVICE_CHOSEN);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
        // The link comes up with the service when the chosen adapter is attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scanDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        unregisterReceiver(usbReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reverseReceiver);
        closeAdapter();
        if (notifier != null) {
            notifier.cancelNotification();
        }
    }

    /**
     * From API 26 the service runs in the foreground on MyApplication's USB channel; before, the
     * ongoing IbusNotification says that the app is running.
     */
    void startInForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = NotificationBuilders.createBuilder(this, MyApplication.usbChannelId)
                    .setSmallIcon(R.drawable.icon144)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.text_app_is_running))
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            notifier = new IbusNotification(getApplicationContext());
            notifier.showNotification();
        }
    }

    /**
     * Opens the adapter chosen in the settings when it is attached, or asks for the permission to
     * open it. Tells the settings screen when it is not there.
     */
    synchronized void scanDevices() {
        if (connected) {
            return;
        }
        String chosen = preferences.getString(getString(2131952348), "");
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (UsbDeviceFilter.isPrimaryDevice(device) && isChosen(chosen, device)) {
                if (usbManager.hasPermission(device)) {
                    openAdapter(device);
                } else {
                    Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
                    // The answer comes back as extras that the system adds to this intent.
                    int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                    usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, intent, flags));
                }
                return;
            }
        }
        broadcast(ACTION_NO_DEVICE);
    }

    /**
     * The adapter list of the settings stores vendor id, product id and the first digit of the
     * device id; PrefsFragment builds that list in two places, with their own separators.
     */
    static boolean isChosen(String chosen, UsbDevice device) {
        String vendorId = String.valueOf(device.getVendorId());
        String productId = String.valueOf(device.getProductId());
        char number = String.valueOf(device.getDeviceId()).charAt(0);
        return chosen.equals(vendorId + StringDecoder.decode(-399556671343699L) + productId + StringDecoder.decode(-399582441147475L) + number)
                || chosen.equals(vendorId + StringDecoder.decode(-175200464702547L) + productId + StringDecoder.decode(-175226234506323L) + number);
    }

    /**
     * Opens the adapter at 9600 8E1 and starts reading, sets the modem lines as keepAliveMode says,
     * then asks for the adapter's version to learn whether it can dim.
     */
    synchronized void openAdapter(UsbDevice device) {
        if (connected) {
            return;
        }
        UsbDeviceFilter adapter = UsbDeviceFilter.create(device, usbManager.openDevice(device));
        if (!adapter.connect()) {
            broadcast(ACTION_NO_DEVICE);
            return;
        }
        adapter.setBaudRate(BAUD_RATE);
        adapter.setDataBits(8);
        adapter.setStopBits(1);
        adapter.setParity(PARITY_EVEN);
        pending = new byte[0];
        outOfStep = false;
        adapter.setDataListener(dataListener);
        deviceId = device.getDeviceId();
        port = adapter;
        connected = true;
        broadcast(ACTION_CONNECTED);
        if (keepAliveMode == 0) {
            port.setMode(0);
            if (!keepAliveRunning) {
                new KeepAliveThread().start();
            }
        }
        if (keepAliveMode == 1) {
            port.setMode(1);
        }
        syncRequested = false;
        IbusSettings.requestVersion();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dimAvailable = syncRequested;
    }

    static void closeAdapter() {
        UsbDeviceFilter adapter = port;
        port = null;
        connected = false;
        deviceId = -1;
        keepAliveRunning = false;
        if (adapter != null) {
            adapter.disconnect();
        }
    }

    void broadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Adds the bytes to those still pending and hands each whole frame on. A frame is source,
     * length (the bytes after it, at least 3), destination, data and a checksum that makes the
     * XOR of all its bytes 0. A byte that starts no such frame is dropped, so the reading finds
     * the next frame after noise; after such a drop, while the bytes at the start are not yet
     * whole, a whole frame further on is handed on at once and the bytes before it are dropped.
     * Only the driver's reading thread calls it.
     */
    void readBytes(byte[] data) {
        byte[] bytes = Arrays.copyOf(pending, pending.length + data.length);
        System.arraycopy(data, 0, bytes, pending.length, data.length);
        int start = 0;
        while (bytes.length - start >= 2) {
            int length = (bytes[start + 1] & 0xFF) + 2;
            if (length < 5) {
                start++;
                outOfStep = true;
                continue;
            }
            if (bytes.length - start < length) {
                if (!outOfStep) {
                    break;
                }
                int next = start + 1;
                while (next < bytes.length - 1 && !isFrame(bytes, next)) {
                    next++;
                }
                if (next == bytes.length - 1) {
                    break;
                }
                start = next;
                continue;
            }
            if (!isFrame(bytes, start)) {
                start++;
                outOfStep = true;
                continue;
            }
            handleFrame(Arrays.copyOfRange(bytes, start, start + length));
            start += length;
            outOfStep = false;
        }
        pending = Arrays.copyOfRange(bytes, start, bytes.length);
    }

    /**
     * Whether a whole frame with a good checksum starts at start.
     */
    private static boolean isFrame(byte[] bytes, int start) {
        int length = (bytes[start + 1] & 0xFF) + 2;
        if (length < 5 || bytes.length - start < length) {
            return false;
        }
        int xor = 0;
        for (int i = start; i < start + length; i++) {
            xor ^= bytes[i];
        }
        return xor == 0;
    }

    /**
     * Hands the frame to BusDataHandler and, while the bus log is on screen, to the bus log.
     */
    void handleFrame(byte[] frame) {
        String hex = toHex(frame);
        busDataHandler.processPacket(hex);
        if (BusLogFragment.resumedFlag) {
            Intent intent = new Intent(BusLogFragment.busAction);
            intent.putExtra(StringDecoder.decode(-46450230070355L), hex);
            intent.putExtra(StringDecoder.decode(-46398690462803L), hex);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
