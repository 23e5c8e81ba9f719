/*
 * Runs an Android foreground service that finds a USB serial adapter for a TPMS receiver, opens it
 * and passes each received frame to a TpmsMonitor. A scan starts from onStartCommand or from
 * broadcasts handled by usbReceiver. scanDevices matches attached devices against a saved
 * vendor/product/path string, then either opens the matching device directly or asks for USB
 * permission. The receiver's permission branch opens the device once the extras report a grant.
 * DeviceThread builds a driver through UsbDeviceFilter, configures the serial line and sets the
 * static connected flag, which the receiver's disconnect branches and onDestroy clear again. The
 * scanning flag keeps scans from overlapping, and ensureForeground runs first in onCreate and
 * onStartCommand.
 */
package com.e39.ak.e39ibus.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import strings.StringDecoder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.sysalia.ChannelFactory;
import app.sysalia.NotificationBuilders;
import app.sysalia.NotificationHelper;
import app.sysalia.TpmsMonitor;
import can.usb.CanListener;
import can.usb.FallbackDriver;
import can.usb.UsbDeviceFilter;

/**
 * Most connection state lives in static fields, so connected, activeDevice and the other statics
 * are shared with any code that reads UsbServiceTPMS directly and outlast a single instance of the
 * service.
 */
public class UsbServiceTPMS extends Service {

    public static final String ACTION_IBUS_OPEN = StringDecoder.decode(-379065382374483L);
    public static final String ACTION_USB_CONNECT = StringDecoder.decode(-379112627014739L);
    public static final String ACTION_IBUS_START = StringDecoder.decode(-378915058519123L);
    public static final String ACTION_IBUS_STOP = StringDecoder.decode(-378983777995859L);
    public static final String ACTION_USB_REFRESH = StringDecoder.decode(-382076154448979L);

    public static final String ACTION_USB_STATUS = StringDecoder.decode(-381577938242643L);
    public static final String ACTION_IBUS_SEND = StringDecoder.decode(-381702492294227L);
    public static final String ACTION_IBUS_FRAME = StringDecoder.decode(-382570075688019L);

    public static final String ACTION_IBUS_DEBUG = StringDecoder.decode(-382179233664083L);
    public static final String ACTION_IBUS_DEVICE = StringDecoder.decode(-382329557519443L);
    public static final String ACTION_USB_LIST = StringDecoder.decode(-380809139096659L);
    public static final String ACTION_USB_CHANGED = StringDecoder.decode(-380882153540691L);
    public static final String ACTION_USB_ATTACHED = StringDecoder.decode(-380594390731859L);
    public static final String ACTION_USB_DETACHED= StringDecoder.decode(-381311650270291L);
    public static final String ACTION_USB_PERMISSION = StringDecoder.decode(-381199981120595L);
    public static final String ACTION_START_POLLING = StringDecoder.decode(-384215048162387L);
    public static final String ACTION_STOP_POLLING = StringDecoder.decode(-383828501105747L);
    public static final String ACTION_SEND_FRAME = StringDecoder.decode(-383996004830291L);
    public static final String ACTION_IBUS_STATUS = StringDecoder.decode(-384644544891987L);
    public static final String ACTION_IBUS_DATA = StringDecoder.decode(-384760509008979L);
    public static final String ACTION_IBUS_REQUEST = StringDecoder.decode(-384747624107091L);
    public static final String ACTION_IBUS_CONFIG = StringDecoder.decode(-384524285807699L);
    public static final String ACTION_IBUS_RESET = StringDecoder.decode(-382990982483027L);
    public static final String ACTION_IBUS_ERROR = StringDecoder.decode(-382956622744659L);
    public static final String ACTION_IBUS_LOG = StringDecoder.decode(-382703219674195L);
    private static final String ACTION_IBUS_SCAN = StringDecoder.decode(-382849248562259L);


    /**
     * Set true in onCreate and false in onDestroy, so other classes can test whether an instance
     * is currently alive.
     */
    public static boolean serviceRunning = false;

    static ArrayList frameQueue = new ArrayList<>();
    static long retryDelayMs = 1000;
    static int pollCounter = 1;

    static UsbDeviceFilter activeDevice;
    public static String channelId = StringDecoder.decode(-382823478758483L);
    /**
     * Indexed by a nibble from 0 to 15 in toHex, so the decoded string needs at least 16
     * characters.
     */
    protected static final char[] HEX_CHARS = StringDecoder.decode(-383454838950995L).toCharArray();
    static byte[] pendingBytes = new byte[0];
    static long lastFrameTime = 0;
    static long lastActivityTime = System.currentTimeMillis();
    /**
     * Static guard shared by registerUsbReceiver and onDestroy, so the receiver is unregistered
     * only after a registration succeeded.
     */
    static boolean receiverRegistered = false;
    static byte[] lastFrameBytes = new byte[0];
    SharedPreferences prefs;
    /**
     * Created in onCreate and afterwards written only by connectionListener with the state that
     * the CAN layer reports.
     */
    static AtomicBoolean flagOn;
    /**
     * Becomes true only at the end of a successful DeviceThread connect. The receiver's disconnect
     * and detach branches and onDestroy clear it, and scanDevices and onStartCommand skip scanning
     * while it is true.
     */
    public static boolean connected;
    public static long startTime;
    /**
     * usbConnection and usbDevice are filled by scanDevices or by the permission branch of
     * usbReceiver and then read by DeviceThread, which builds its driver from both.
     */
    private UsbDeviceConnection usbConnection;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private  Context appContext;
    TpmsMonitor monitor;
    int frameBufferSize=35;
    Object[] frameBuffer = new Object[frameBufferSize];

    private static Handler statusHandler;
    private IBinder binder = new LocalBinder();
    private int notificationId = 3;
    IbusNotification ibusNotification;
    int errorCount = 0;
    int resetCount = 0;
    byte statusByte = 0;
    byte flagByte = 0;
    /**
     * Installed on activeDevice by DeviceThread after a successful connect, so it only receives
     * data from an open device.
     */
    private CanListener.DataListener dataListener = new CanListener.DataListener() {


        @Override
        public void onDataReceived(byte[] data) {
            Throwable error;
                try {

                    // Every chunk is logged as hex, including empty ones, before the length check.
                    Log.i(StringDecoder.decode(-357955618114643L), toHex(data));

                    // Only non-empty chunks reach the monitor. Any exception from the log or the
                    // monitor is caught and printed, so one bad frame does not stop later
                    // callbacks.
                    if (data.length > 0) {
                        monitor.broadcastFrame(data);
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                }

                error.printStackTrace();
        }


    };
    /**
     * Only mirrors the reported state into flagOn. Nothing else in this class reacts to it.
     */
    private CanListener.CanFrame connectionListener = new CanListener.CanFrame() {

        @Override
        public void onStateChanged(boolean state) {
            flagOn.set(state);
        }
    };
    /**
     * Handles the five actions added in registerUsbReceiver. Each branch compares the intent
     * action with a decoded literal and runs USB work off the main thread.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            {
                try {
                    // A fresh thread per broadcast keeps openDevice, disconnect and scanDevices
                    // off the main thread, so onReceive returns at once. Two broadcasts can
                    // therefore be handled at the same time, and scanning guards scanDevices
                    // against that.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Permission result: a true boolean extra opens the device chosen
                                // by scanDevices or requestUsbPermission and starts DeviceThread.
                                if (Objects.equals(intent.getAction(), StringDecoder.decode(-358097352035411L))) {
                                    try {
                                        Bundle xtras = intent.getExtras();
                                        // getExtras may return null. The resulting exception is
                                        // caught just below and only printed.
                                        if (xtras.getBoolean(StringDecoder.decode(-356594113481811L))) {
                                            try {
                                                // usbDevice here is the device that scanDevices left
                                                // set before it called requestUsbPermission.
                                                usbConnection = usbManager.openDevice(usbDevice);
                                                new DeviceThread().start();
                                            } catch (Error | Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // This thread has no Looper, so the toast is shown on the main thread.
                                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), StringDecoder.decode(-356624178252883L), Toast.LENGTH_SHORT).show());
                                            // On refusal a broadcast goes out through the caller's
                                            // Context, unlike the results of scanDevices, which
                                            // use LocalBroadcastManager.
                                            Intent btDevice = new Intent(StringDecoder.decode(-356722962500691L));
                                            context.sendBroadcast(btDevice);

                                        }
                                        return;
                                    } catch (Exception x) {
                                        x.printStackTrace();
                                    }
                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-356280580869203L))) {
                                    Log.i(StringDecoder.decode(-357148164262995L), StringDecoder.decode(-357075149818963L));
                                // Scans only when no device is open and no scan is running.
                                // scanDevices repeats this check under a lock, so this one only
                                // skips needless work.
                                if (!connected && !scanning) {
                                    scanDevices();
                                }

                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-357311373020243L))) {

                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // On Android O and later, the foreground notification
                                            // is replaced with a disconnected text under the same
                                            // notificationId. Older versions cancel the
                                            // IbusNotification instead.
                                            Notification notification = buildNotification(getString(R.string.app_notification_usb_disconnected));
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-356800271912019L));
                                            notificationManager.notify(notificationId, notification);
                                        } else {
                                            ibusNotification.cancelNotification();
                                        }
                                        // connected is cleared again below, outside the try, so it
                                        // ends false even if disconnect() throws.
                                        activeDevice.disconnect();
                                        connected = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    connected = false;
                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-356856106486867L))) {
                                    Log.i(StringDecoder.decode(-359948482939987L), StringDecoder.decode(-359828223855699L));

                                    // The labeled block only decides whether to call scanDevices.
                                    // It looks for one entry that is not the device UsbService
                                    // holds and whose vendor/product pair is one of the three
                                    // accepted pairs.
                                    loop:
                                    if (!connected && !scanning) {
                                        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                                        if (!deviceList.isEmpty()) {
                                            Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator();
                                            UsbDevice device;
                                            int vendorId;
                                            int productId;
                                            // The loop runs until such an entry appears or the
                                            // iterator runs out. For example, vendor 1027 with
                                            // product 24577 and a device id other than
                                            // UsbService.deviceId ends the loop and triggers a
                                            // scan, while vendor 1027 with product 1 keeps it
                                            // going.
                                            do {
                                                if (!iterator.hasNext()) {
                                                    break loop;
                                                }

                                                Map.Entry<String, UsbDevice> entry = iterator.next();
                                                device = entry.getValue();
                                                vendorId = device.getVendorId();
                                                productId = device.getProductId();
                                            } while (device.getDeviceId() == UsbService.deviceId
                                                    || (vendorId != 6790 || productId != 29987)
                                                    && (vendorId != 1027 || productId != 24577)
                                                    && (vendorId != 1027 || productId != 24597));


                                            // scanDevices walks the whole device list again on its
                                            // own and applies the saved preferences, so the entry
                                            // found above is only a hint that a scan is
                                            // worthwhile.
                                            scanDevices();
                                        }
                                    }

                                    // Runs whether or not a scan started. It builds one line from
                                    // the action and every extra key, followed by the value and
                                    // its class name when the value is not null, and prints it to
                                    // standard output.
                                    String xtra = intent.getAction();
                                    if (intent.getExtras() != null) {
                                        Bundle bundle = intent.getExtras();
                                        if (bundle != null) {
                                            Set<String> keys = bundle.keySet();
                                            Iterator<String> it = keys.iterator();
                                            while (it.hasNext()) {
                                                String key = it.next();
                                                Object value = bundle.get(key);
                                                xtra = xtra + StringDecoder.decode(-359849698692179L) + key;
                                                if (value != null && value.toString() != null) {
                                                    xtra = xtra + StringDecoder.decode(-360085921893459L) + value.toString() + StringDecoder.decode(-359961367841875L) + value.getClass().getName() + StringDecoder.decode(-359957072874579L);
                                                }
                                            }
                                        }
                                    }
                                    System.out.println(xtra);
                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-359982842678355L))) {
                                    // Detach check: if the remembered device's vendor id still
                                    // appears among the attached devices, the branch returns
                                    // without disconnecting.
                                    deviceCheck:
                                    try {
                                        if (usbDevice != null) {
                                            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                                            if (!deviceList.isEmpty()) {
                                                Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator();

                                                Map.Entry<String, UsbDevice> entry;
                                                do {
                                                    if (!iterator.hasNext()) {
                                                        break deviceCheck;
                                                    }

                                                    entry = iterator.next();
                                                } while (usbDevice.getVendorId() != entry.getValue().getVendorId());

                                                // the device is still attached
                                                return;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // Reached when no usbDevice is remembered, the list is empty,
                                    // no vendor id matches or the check threw. The open driver is
                                    // then closed and connected is cleared.
                                    try {
                                        if (connected) {
                                            activeDevice.disconnect();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    connected = false;
                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-359776684248147L))) {
                                    // The next two branches switch loopback on or off. Both act
                                    // only while connected, so activeDevice has been set.
                                    if (connected) {
                                        activeDevice.setLoopbackEnabled(true);
                                    }
                                } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-360476763917395L)) &&
                                        connected) {
                                        activeDevice.setLoopbackEnabled(false);
                                }
                            } catch (Error | Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }


    };

    /**
     * Builds two characters per byte from HEX_CHARS, high nibble first, so the output is always
     * twice the input length and empty for an empty array.
     */
    public static String toHex(byte[] data) {
        char[] output = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. For example, byte -81 becomes
            // 175, which gives indexes 175 >>> 4 = 10 and 175 & 0x0F = 15.
            int byteValue = data[i] & 0xFF;
            output[i * 2] = HEX_CHARS[byteValue >>> 4];
            output[i * 2 + 1] = HEX_CHARS[byteValue & 0x0F];
        }
        return new String(output);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    int reconnectAttempts = 0;
    int maxRetries = 10;
    /**
     * Volatile because it is read without the lock in onStartCommand and in the receiver threads.
     * It is set only inside scanDevices.
     */
    volatile boolean scanning = false;

    /**
     * Picks the first attached device that matches the saved vendor/product/path tuple and one of
     * the three accepted pairs. It then opens the device or requests permission, and otherwise
     * broadcasts that nothing usable was found.
     */
    private void scanDevices() {
        // The no_tpms_scan preference disables scanning completely, before the scanning flag is
        // touched.
        if (prefs.getBoolean(getString(R.string.no_tpms_scan), false)) return;
        // The check and the set happen together under the lock, so only one of two racing callers
        // gets past this point. Every exit path below sets scanning back to false.
        synchronized (this) {
            if (scanning || connected) return;
            scanning=true;
        }
        try {

            HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
               boolean supportedDevicePresent=false;
                int deviceId;
                int deviceProductId;
                int deviceVendorId;
                // find the usable device
                for (Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, UsbDevice> entry = iterator.next();
                    // The candidate is stored in the field right away, because
                    // requestUsbPermission and DeviceThread read usbDevice rather than a
                    // parameter.
                    this.usbDevice = entry.getValue();
                    deviceVendorId = this.usbDevice.getVendorId();
                    deviceProductId = this.usbDevice.getProductId();
                    // Only the first decimal digit of the device id is kept. For example, id 1004
                    // becomes "1004", whose first character '1' parses to 1. This digit is what
                    // gets saved and compared as the path.
                    deviceId = Integer.parseInt(String.valueOf(String.valueOf(this.usbDevice.getDeviceId()).charAt(0)));

                    // The saved value is split with the same separator that the save step below
                    // uses to join vendor, product and path.
                    String thisDevicePrefs = prefs.getString(this.getString(R.string.settings_usb_device), StringDecoder.decode(-359205453597779L));

                    String[] devicePrefs = thisDevicePrefs.split(StringDecoder.decode(-359235518368851L));
                    Log.i(StringDecoder.decode(-359261288172627L),Arrays.toString(devicePrefs));
                    Log.i(StringDecoder.decode(-359166798892115L),StringDecoder.decode(-379709627468883L)+ deviceVendorId +StringDecoder.decode(-379739692239955L)+ deviceProductId +StringDecoder.decode(-379615138188371L)+deviceId+StringDecoder.decode(-379610843221075L));
                    int devicePrefsId=deviceId;
                    int devicePrefVendorId=deviceVendorId;
                    int devicePrefProductId=deviceProductId;
                    // With three parts, the product always comes from the preference and the path
                    // only when the ignore-path setting is off. With two parts only the product is
                    // read. Any part left unread keeps the device's own value and so matches
                    // trivially.
                    if(devicePrefs.length==3) {
                        devicePrefProductId=Integer.parseInt(devicePrefs[1]);
                        boolean anypath = prefs.getBoolean(this.getString(R.string.settings_usb_ignorepath), false);
                        // When paths are ignored, devicePrefsId stays equal to deviceId, so a
                        // receiver plugged into a different port still matches.
                        if (anypath) {

                        } else {
                            devicePrefsId=Integer.parseInt(devicePrefs[2]);
                        }
                    }
                    else if(devicePrefs.length==2) {
                        devicePrefProductId=Integer.parseInt(devicePrefs[1]);
                    }
                    // The vendor is always parsed from the first part. A value that is not a
                    // number throws NumberFormatException, which is caught at the end of the
                    // method, so the scan ends with scanning reset and no broadcast.
                    devicePrefVendorId=Integer.parseInt(devicePrefs[0]);
                    int deviceIdPrefs=devicePrefsId;
                    int deviceVendorIdPrefs=devicePrefVendorId;
                    int deviceProductIdPrefs=devicePrefProductId;
                    // All conditions must hold: the device is not the one held by UsbService, it
                    // matches the saved vendor, product and path, and it is one of the three
                    // accepted vendor/product pairs.
                    if (this.usbDevice.getDeviceId() != UsbService.deviceId && deviceIdPrefs == deviceId && deviceProductIdPrefs==deviceProductId && deviceVendorIdPrefs==deviceVendorId &&  (deviceVendorId == 6790 && deviceProductId == 29987 || deviceVendorId == 1027 && deviceProductId == 24577 || deviceVendorId == 1027 && deviceProductId == 24597)) {
                        // The match is saved back as vendor, product and the current path digit,
                        // so a preference saved with fewer parts is upgraded to the full
                        // three-part form.
                        prefs.edit().putString(this.getString(R.string.settings_usb_device), deviceVendorIdPrefs + StringDecoder.decode(-359235518368851L)+deviceProductIdPrefs+StringDecoder.decode(-359235518368851L)+deviceId).apply();
                        // With permission already granted, the device is opened here. Otherwise
                        // permission is requested and the permission branch of usbReceiver
                        // continues later.
                        if (this.usbManager.hasPermission(this.usbDevice)) {
                            //if device already connected, get the connection

                            try {
                                this.usbConnection = this.usbManager.openDevice(this.usbDevice);
                                new DeviceThread().start();
                                // The method returns right after starting DeviceThread, so
                                // connected may still be false while the thread is connecting.
                                scanning=false;
                                return;
                            } catch (Error | Exception e) {
                                e.printStackTrace();
                                scanning=false;
                                return;
                            }
                        } else {
                            Log.i(StringDecoder.decode(-379653792894035L), StringDecoder.decode(-379855656356947L));
                            // usbDevice stays set on this path because the permission branch opens
                            // exactly this device.
                            this.requestUsbPermission();
                            scanning=false;
                            return;
                        }
                    }
                    else {
                        // A device that fails the match but is still a primary device by
                        // UsbDeviceFilter's test is noted, so the final broadcast can say that
                        // supported hardware is attached.
                        if(UsbDeviceFilter.isPrimaryDevice(usbDevice)){
                            supportedDevicePresent=true;
                        }
                    }
                    // Both fields are cleared for every device that does not match, so usbDevice
                    // is null after the loop only when nothing matched.
                    this.usbConnection = null;
                    this.usbDevice = null;
                }
                // The "no match" broadcast goes out only when nothing matched. The extra is added
                // only when supported hardware was seen.
                if(!connected && usbDevice==null){
                    Intent device = new Intent(StringDecoder.decode(-379774051978323L));
                    if(supportedDevicePresent)device.putExtra(StringDecoder.decode(-379348850216019L), true);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(device);

                }
            } else {
                // A separate broadcast is sent when no USB devices are attached at all.
                Intent device = new Intent(StringDecoder.decode(-379555008646227L));
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(device);

            }
        } catch (Exception | Error e) {

            e.printStackTrace();
        }
        // Reached after the normal end of the loop and after caught exceptions, so a failed scan
        // never leaves scanning stuck at true.
        scanning=false;
    }

    /**
     * Gives in-process clients that bind to the service a direct reference to this instance.
     */
    public class LocalBinder extends Binder {
        public UsbServiceTPMS getService() {
            return UsbServiceTPMS.this;
        }
    }

    /**
     * Tapping the notification opens MainActivity. The intent and title suffix depend on the
     * Android version, and the result is used both for startForeground and for later status
     * updates under notificationId.
     */
    private Notification buildNotification(String text) {
        Intent notificationIntent = new Intent(appContext, MainActivity.class);
        PendingIntent pendingIntent;
        String titleSuffix;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must declare its mutability. This one is immutable
            // because nothing needs to fill in its intent.
            pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            titleSuffix = StringDecoder.decode(-359308532812883L);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            titleSuffix = StringDecoder.decode(-359317122747475L);
        }
        NotificationHelper.init();
        Notification.Builder notificationBuilder = NotificationBuilders.createBuilder(this, channelId)
                .setSmallIcon(R.drawable.ic_icon)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launch_canbus))
                .setContentTitle(appContext.getString(R.string.app_name) + titleSuffix)
                .setContentText(text)
                .setContentIntent(pendingIntent);

        // On Android 12 and later, this asks for the foreground notification to appear at once
        // instead of after the platform's short delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        return notificationBuilder.build();
    }

    /**
     * Creates the channel only when none exists under this id, because Android keeps a channel's
     * importance once it has been created.
     */
    private static void createNotificationChannel(Context context,String id, int importance) {
        String name = context.getString(R.string.app_name);
        String description = StringDecoder.decode(-359351482485843L);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NotificationManager.class);

        if (notificationManager != null) {
            NotificationChannel existing = notificationManager.getNotificationChannel(id);
            // A repeated call with the same id is a no-op, so ensureForeground can call this
            // safely.
            if (existing == null) {

                NotificationChannel channel = ChannelFactory.create(id, name, importance);
                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Asks the system to show the permission dialog for the current usbDevice. The outcome arrives
     * as a broadcast of the intent built here.
     */
    private void requestUsbPermission() {
        Log.i(StringDecoder.decode(-378240748653651L), StringDecoder.decode(-378287993293907L));

        Intent intent = new Intent(StringDecoder.decode(-378369597672531L));
        // Restricting the intent to this package means only this app's receivers get the
        // permission result.
        intent.setPackage(getPackageName());

        // The PendingIntent is mutable on Android 12 and later because UsbManager adds the device
        // and the permission result as extras to it.
        PendingIntent permissionIntent =
                PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        usbManager.requestPermission(usbDevice, permissionIntent);
    }

    @Override
    public void onCreate() {
        // appContext must be set before ensureForeground, because buildNotification reads
        // resources and builds PendingIntents through it.
        appContext = this;
        System.out.println(StringDecoder.decode(-358711532358739L));
        // Called before anything else so the service becomes a foreground service as soon as
        // possible after it is created.
        ensureForeground();
        try {

            // The receiver is registered before flagOn, usbManager and prefs are set, so a
            // broadcast handled very early could find them still unset. The resulting exceptions
            // are caught in the receiver's threads.
            registerUsbReceiver();
            this.flagOn=new AtomicBoolean();
            this.connected=false;
            UsbServiceTPMS.startTime =System.currentTimeMillis();
            this.serviceRunning =true;
            // The monitor is created once per instance and receives every frame from dataListener.
            if(this.monitor==null)this.monitor=new TpmsMonitor(getApplicationContext());
            this.usbManager = (UsbManager) this.getSystemService(UsbManager.class);
            prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
           final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the opened connection into a configured driver and publishes it in the static
     * activeDevice. Each successful open in scanDevices or the permission branch starts a new
     * instance.
     */
    private final class DeviceThread extends Thread {


        public void run() {
            try {
                // UsbDeviceFilter picks a driver for the device. A null result means no driver
                // fits, and the connection is closed below.
                UsbServiceTPMS.activeDevice = UsbDeviceFilter.create(usbDevice, usbConnection);
                if (UsbServiceTPMS.activeDevice != null) {


                    try {
                        // When connect fails, the connection opened by the caller is closed here,
                        // so no handle is left open.
                        if (!UsbServiceTPMS.activeDevice.connect()) {
                            // When connect() fails, the broadcast sent depends on whether the
                            // fallback driver was chosen.
                            if (UsbServiceTPMS.activeDevice instanceof FallbackDriver) {
                                Intent success = new Intent(StringDecoder.decode(-360326440062035L));
                                appContext.sendBroadcast(success);
                            } else {
                                Intent success = new Intent(StringDecoder.decode(-358943460592723L));
                                appContext.sendBroadcast(success);
                            }
                            if (usbConnection != null) usbConnection.close();
                            return;
                        } else {
                            // The line is set to 19200 baud, 8 data bits and 1 stop bit, with
                            // setParity(0), before the listener is attached, so the first data is
                            // read with these settings.
                            UsbServiceTPMS.activeDevice.setBaudRate(19200);
                            UsbServiceTPMS.activeDevice.setDataBits(8);
                            UsbServiceTPMS.activeDevice.setStopBits(1);
                            UsbServiceTPMS.activeDevice.setParity(0);

                            // The listener is attached before connected becomes true, so frames
                            // may arrive slightly before other code sees the device as connected.
                            UsbServiceTPMS.activeDevice.setDataListener(dataListener);
                            // Setting this flag makes later scans return early and enables the
                            // loopback and disconnect branches of the receiver.
                            connected = true;
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    if (ibusNotification != null) {
                                        ibusNotification = new IbusNotification(getApplicationContext());
                                        ibusNotification.showNotification();
                                    }
                                } else {
                                    Notification notification = buildNotification(getString(R.string.app_notification_usb_connected));
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
                                    if (notificationManager != null && notification != null) {
                                        notificationManager.notify(notificationId, notification);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This success broadcast, like the failure ones above, goes through
                            // appContext.sendBroadcast rather than LocalBroadcastManager.
                            Intent success = new Intent(StringDecoder.decode(-360524008557651L));
                            appContext.sendBroadcast(success);
                            // A Toast needs a Looper, so it is shown on the main thread and this
                            // thread can end.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.app_notification_usb_connected), Toast.LENGTH_SHORT).show();
                                }
                            });


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (usbConnection != null) {
                    usbConnection.close();
                }

            } catch (Error e) {

                e.printStackTrace();
            }

        }
    }

    private boolean foregroundStarted = false;

    /**
     * The foregroundStarted flag makes this idempotent per instance, so repeated onStartCommand
     * calls do not post the notification again.
     */
    void ensureForeground() {
        try {

            if (foregroundStarted) return;
            foregroundStarted = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                // The channel has to exist before startForeground posts a notification on it from
                // Android O on.
                createNotificationChannel(this,channelId, NotificationManager.IMPORTANCE_DEFAULT);
                // The text depends on whether a device is already open. In onCreate connected may
                // still hold a value from an earlier instance, because it is static.
                if (connected) {
                    startForeground(notificationId, buildNotification(getApplicationContext().getString(R.string.app_notification_usb_connected)));
                } else {

                    startForeground(notificationId, buildNotification(getApplicationContext().getString(2131952512)));
                }


            } else {
                // Pre-Oreo: use IbusNotification
                if (this.ibusNotification == null) {
                    // Before Android O there are no channels, so only the IbusNotification helper
                    // is created here.
                    this.ibusNotification = new IbusNotification(getApplicationContext());

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The flags are reset after the try block, so they end cleared even if unregistering or
     * disconnecting throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so other classes stop treating the service as running during teardown.
        serviceRunning = false;
        try {
            if (receiverRegistered) {
                appContext.unregisterReceiver(usbReceiver);
            }
            if (connected) {
                activeDevice.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // receiverRegistered is static, and clearing it lets the next instance register its own
        // receiver.
        receiverRegistered = false;
        connected = false;
    }

    /**
     * Each start ensures foreground state and, when idle, starts a scan on a background thread,
     * because scanDevices makes USB calls.
     */
    @Override
    public int onStartCommand(Intent xtras, int flags, int startId) {
        ensureForeground();
        // Started when a TPMS receiver is chosen in the settings: the saved receiver is looked for.
        if (!connected && !scanning) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanDevices();
                }
            }).start();
        }


        // START_NOT_STICKY means the system does not restart the service on its own after killing
        // it. A new start command is needed.
        return START_NOT_STICKY;
    }


    /**
     * The handler is stored in a static field, so the last handler set by any caller is the one
     * kept.
     */
    public void setStatusHandler(Handler handler) {
        this.statusHandler = handler;
    }


    /**
     * Registers usbReceiver once for its five actions through appContext, which onCreate sets to
     * this service.
     */
    private void registerUsbReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(StringDecoder.decode(-380246498380883L));
            filter.addAction(StringDecoder.decode(-380426887007315L));
            filter.addAction(StringDecoder.decode(-379881426160723L));
            filter.addAction(StringDecoder.decode(-380027455048787L));
            filter.addAction(StringDecoder.decode(-378721784990803L));

            if (!receiverRegistered) {
                // Not exported where the three-argument form exists, so other apps cannot send
                // these actions to this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    appContext.registerReceiver(
                            usbReceiver,
                            filter,
                            Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    appContext.registerReceiver(usbReceiver, filter);
                }
            }

            // Also set when the receiver was already registered. It stays false only if
            // registration threw, and that exception is swallowed.
            receiverRegistered = true;
        } catch (Exception ignored) {
        }
    }
}
