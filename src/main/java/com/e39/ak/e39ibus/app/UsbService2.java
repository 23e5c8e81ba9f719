/*
 * Runs an Android service that finds a USB bus adapter and opens it either as a binary CAN device
 * or as a text-command serial device. Incoming bytes are decoded into display values and handed to
 * a UI Handler. Attach, detach, permission and settings broadcasts reach usbReceiver, which does
 * its work on a new thread and may call scanDevices; a device that matches is opened by
 * UsbInitThread. Received data goes through dataListener: binary records pass through handleFrame
 * and text lines through processResponse, and both end in dispatchFrame, which writes numbers into
 * valueSlots. A TimerTask built by createPollTask then sends each filled slot to uiHandler as a
 * Message and clears it. Much of the state is static and shared by the reader, timer and receiver
 * threads, including connected, canMode, serialDriver, uiHandler and the sample counters.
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
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.sysalia.ChannelFactory;
import app.sysalia.NotificationBuilders;
import app.sysalia.NotificationHelper;
import app.dashboard.DashboardFragment;
import app.diagnostics2.BusLogFragment;
import app.util.HexFormat;
import gauges.GaugePainter;
import can.usb.CanableDevice;
import can.usb.CanListener;
import can.usb.FallbackDriver;
import can.usb.UsbDeviceFilter;
import app.specs.ModelSpecTable;

/**
 * Bound and started service. onCreate registers the receiver and sets up shared state,
 * onStartCommand starts a scan on a worker thread unless one is running or a device is connected,
 * and onDestroy unregisters, stops polling and disconnects. A bound client reaches the instance
 * through LocalBinder.
 */
public class UsbService2 extends Service {
    /**
     * Action names, preference keys and log tags are resolved once, at class load, through
     * StringDecoder.decode.
     */
    static final String intentActionAttach = strings.StringDecoder.decode(-353497442061395L);
    public static final String intentActionDetach = strings.StringDecoder.decode(-353548981668947L);
    public static final String intentActionUsbState = strings.StringDecoder.decode(-352221836774483L);
    public static final String prefKeyDeviceList = strings.StringDecoder.decode(-352290556251219L);
    public static final String prefKeyBaudRate = strings.StringDecoder.decode(-352084397821011L);
    public static final String prefKeyParity = strings.StringDecoder.decode(-352672808340563L);
    public static final String prefKeyStopBits = strings.StringDecoder.decode(-352818837228627L);
    public static final String prefKeyUnits = strings.StringDecoder.decode(-352419405270099L);
    public static final String prefKeyTemperature = strings.StringDecoder.decode(-352548254288979L);
    public static final String prefKeyRpm = strings.StringDecoder.decode(-355434472311891L);
    public static final String prefKeySpeed = strings.StringDecoder.decode(-355584796167251L);
    public static final String prefKeyFuel = strings.StringDecoder.decode(-355352867933267L);
    public static final String prefKeyVoltage = strings.StringDecoder.decode(-356014292896851L);
    public static final String prefKeyOdometer = strings.StringDecoder.decode(-355773774728275L);
    public static final String prefKeyRange = strings.StringDecoder.decode(-354395090226259L);
    public static final String prefKeyVin = strings.StringDecoder.decode(-354511054343251L);
    public static final String prefKeyLanguage = strings.StringDecoder.decode(-354094442515539L);
    public static final String prefKeyAuto = strings.StringDecoder.decode(-354944846040147L);
    public static final String prefKeyDisplay = strings.StringDecoder.decode(-355095169895507L);
    public static final String prefKeyClock = strings.StringDecoder.decode(-354661378198611L);
    public static final String prefKeyAlarm = strings.StringDecoder.decode(-354657083231315L);
    public static final String prefKeyTimer = strings.StringDecoder.decode(-354764457413715L);
    public static final String logTagSerial = strings.StringDecoder.decode(-357839653997651L);
    public static final String logTagBus = strings.StringDecoder.decode(-357423042169939L);
    public static final String logTagFrame = strings.StringDecoder.decode(-357388682431571L);
    public static final String logTagPoll = strings.StringDecoder.decode(-357530416352339L);
    private static final String logTagMain = strings.StringDecoder.decode(-358226201054291L);
    private static final String logTagNotify = strings.StringDecoder.decode(-358324985302099L);
    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean serviceRunning;
    /**
     * Static, so one handler serves every instance. dispatchFrame drops every frame while this is
     * null, and the poll task sends its messages here.
     */
    private static Handler uiHandler;
    /**
     * Set true by UsbInitThread once the driver connects, and cleared on the detach paths and in
     * onDestroy. sendCommand writes nothing while it is false, and scans start only while it is
     * false.
     */
    public static boolean connected;
    public static long startTimeMillis;
    public static String notificationChannelId;
    protected static final char[] hexDigits;
    /**
     * Driver for the current device, replaced on each UsbInitThread run; it is null when
     * UsbDeviceFilter.create returns null.
     */
    static UsbDeviceFilter serialDriver;
    /**
     * Created anew in each onCreate; stateListener copies the adapter's enabled state into it.
     */
    static AtomicBoolean readyFlag;
    static byte[] rxBuffer;
    static boolean enabledFlag;
    static boolean receiverRegistered;
    /**
     * True while scanDevices walks the device list. Callers check it together with connected
     * before starting another scan.
     */
    static boolean scanning;
    /**
     * Chosen in UsbInitThread by UsbDeviceFilter.isSecondaryDevice. It decides whether
     * dataListener treats input as binary records or as text.
     */
    private static boolean canMode;
    /**
     * Requested poll period. The poll task compares it with pollIntervalMs and reschedules itself
     * when the two differ.
     */
    static int pollPeriodMs;
    static byte[] pendingBytes;
    static long defaultPollMs;
    static int pollDivider;
    static ArrayList commandQueue;
    static int lastRpmRaw;
    static int fuelRawOffset;
    static long lastFrameTime;
    static long bootMillis;
    /**
     * Taken from bit 0 of byte 3 in 0x0329 frames; while it is set, computeGear returns its
     * fallback text.
     */
    static boolean speedInvalid;
    /**
     * Counter value from the previous 0x0545 frame; computeSpeed subtracts it from the new value.
     */
    static int lastSpeedRaw;
    /**
     * Last non-negative result of computeSpeed's load-based path, reused whenever a new result
     * comes out negative.
     */
    static int lastRawValue;
    static long lastSampleMillis;
    /**
     * Used as pulsesPerRev / 2 with integer division, so 6 gives 3. Values of 0 or 1 make that
     * divisor zero, and the ArithmeticException is caught in dispatchFrame, which drops that
     * frame.
     */
    public static int pulsesPerRev = 6;
    public static boolean useAltCalc = false;
    public static boolean rawMode = false;
    static boolean sendingFlag;
    /**
     * Default shared preferences, assigned in onCreate and read by scanDevices, UsbInitThread and
     * the receiver.
     */
    SharedPreferences preferences;
    Timer pollTimer;
    TimerTask pollTask;
    /**
     * Notification helper used below API 26, where no foreground notification is built.
     */
    IbusNotification notifier;
    int slotCount = 35;
    /**
     * Thirty-five value slots indexed the same way as Message.what. The reader thread fills them
     * in dispatchFrame, and the timer thread sends each non-null slot and then sets it back to
     * null.
     */
    Object[] valueSlots = new Object[35];
    boolean restarting = false;
    private IBinder binder = new LocalBinder();
    /**
     * Set true by 0x043D and 0x043F frames. Once set, 0x0153 frames stop writing computeGear's
     * result into slot 16, and nothing in this class sets it back to false.
     */
    private boolean fuelOverride = false;
    /**
     * The device chosen by scanDevices. UsbInitThread and requestUsbPermission read this field, so
     * it must be set before either is called.
     */
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private UsbManager usbManager;
    static {
        serviceRunning = false;
        uiHandler = null;
        connected = false;
        startTimeMillis = 0;
        commandQueue = new ArrayList<>();
        defaultPollMs = 1000L;
        pollDivider = 1;
        notificationChannelId = strings.StringDecoder.decode(-358337870203987L);
        canMode = false;
        // The digit table is built from decoded text when the class loads.
        hexDigits = strings.StringDecoder.decode(-358020042624083L).toCharArray();
        pendingBytes = new byte[0];
        lastRpmRaw = Integer.MIN_VALUE;
        fuelRawOffset = -1342177280;
        lastFrameTime = 0;
        scanning = false;
        // Captured when the class loads, not when the service is created.
        bootMillis = System.currentTimeMillis();
        rxBuffer = new byte[0];
        speedInvalid = false;
        lastSpeedRaw = 0;
        lastRawValue = 0;
        lastSampleMillis = 0;
        sendingFlag = false;
        enabledFlag = true;
        // Matches the initial pollIntervalMs of 1, so the first poll tick does not trigger a
        // reschedule.
        pollPeriodMs = 1;
        receiverRegistered = false;
    }

    /**
     * Treats byte 4 as an ASCII digit, so 51 ('3') gives 3 and a non-digit byte gives a value
     * outside 0 to 9. It also passes the number to IbusCommandHandler.updateLevelLabel as a side
     * effect.
     */
    int parseGearNumber(byte[] data) {
        int gear = (data[4] & 255) - 48;
        IbusCommandHandler.updateLevelLabel(gear);
        return gear;
    }

    /**
     * Byte 3 values up to 128 are returned as they are; higher values become negative offsets from
     * 128. For example, 130 gives -2 and 200 gives -72.
     */
    int parseTorque(byte[] data) {
        int t = data[3] & 255;
        return t > 128 ? -((t - 128) * 1) : data[3] & 255;
    }

    /**
     * Reads a little-endian 16-bit value from bytes 2 and 3, divides it by 6.4 and truncates. For
     * example, bytes 0x00 and 0x19 give 6400 / 6.4 = 1000. dispatchFrame stores the result in
     * speedRaw.
     */
    int parseCoolantTemp(byte[] data) {
        return (int) ((((data[3] & 255) << 8) | (data[2] & 255)) / 6.4d);
    }

    /**
     * Builds a status text from three parts. The low nibble of byte 1 picks the base text, the low
     * three bits of byte 0 give a number used in case 5, and bits 3, 6 and 7 of byte 0 add a
     * prefix and one of four suffixes. For example, byte 0 = 0x43 and byte 1 = 0x05 give the case
     * 5 text with 3 appended, no prefix, and the suffix for bit 6 set and bit 7 clear.
     */
    String describeState(byte[] data) {
        String statusMsg = strings.StringDecoder.decode(-367988661718099L);
        int glowStatus = data[0] & 7;
        Log.i(strings.StringDecoder.decode(-367980071783507L), glowStatus + strings.StringDecoder.decode(-353329938336851L));
        strings.StringDecoder.decode(-353334233304147L);
        // Nibble values 0 and 11 to 15 keep the initial text.
        switch (data[1] & 15) {
            case 1:
                statusMsg = strings.StringDecoder.decode(-353321348402259L);
                break;
            case 2:
                statusMsg = strings.StringDecoder.decode(-353351413173331L);
                break;
            case 3:
                statusMsg = strings.StringDecoder.decode(-353226859121747L);
                break;
            case 4:
                statusMsg = strings.StringDecoder.decode(-353222564154451L);
                break;
            case 5:
                statusMsg = strings.StringDecoder.decode(-353235449056339L);
                switch (glowStatus) {
                    case 0:
                        statusMsg = strings.StringDecoder.decode(-353261218860115L);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        statusMsg = strings.StringDecoder.decode(-353252628925523L) + glowStatus;
                        break;
                    case 7:
                        statusMsg = strings.StringDecoder.decode(-353278398729299L);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                statusMsg = strings.StringDecoder.decode(-353269808794707L);
                break;
            case 7:
                statusMsg = strings.StringDecoder.decode(-353433017551955L);
                break;
            case 8:
                statusMsg = strings.StringDecoder.decode(-353424427617363L);
                break;
            case 9:
                statusMsg = strings.StringDecoder.decode(-353450197421139L);
                break;
            case 10:
                statusMsg = strings.StringDecoder.decode(-353445902453843L);
                break;
            default:
                break;
        }
        if ((data[0] & 8) == 8) {
            statusMsg = strings.StringDecoder.decode(-353458787355731L) + statusMsg;
        }
        byte flags = data[0];
        // The four branches cover every combination of bits 6 and 7, so exactly one suffix is
        // appended.
        if ((flags & 64) != 64 && (flags & 128) != 128) {
            statusMsg = statusMsg + strings.StringDecoder.decode(-353484557159507L);
        } else if ((flags & 64) == 64 && (flags & 128) != 128) {
            statusMsg = statusMsg + strings.StringDecoder.decode(-353480262192211L);
        } else if ((flags & 64) != 64 && (flags & 128) == 128) {
            statusMsg = statusMsg + strings.StringDecoder.decode(-353355708140627L);
        } else if ((flags & 64) == 64 && (flags & 128) == 128) {
            statusMsg = statusMsg + strings.StringDecoder.decode(-353385772911699L);
        }
        return statusMsg;
    }

    // Estimates the engaged gear from the ratio of rpm to speed and the model's gear ratios.
    String computeGear() {
        // Each threshold is the midpoint between two adjacent gear ratios. For example, gear1 4.0
        // and gear2 2.0 put the first boundary at 3.0. The bands cover every value only when the
        // ratios fall from gear1 to gear6.
        // A ModelSpec row holds gears 1 to 6, reverse and the final drive, in its field order.
        ModelSpecTable.ModelSpec ratios = new ModelSpecTable().findSpec(model);
        // A set speedInvalid flag, or an engineLoad below 1, skips the estimate and returns the
        // text at the end of this method.
        if (!speedInvalid) {
            int load = engineLoad;
            if (load >= 1) {
                float finalDrive = ratios.weight;
                float gear1 = ratios.length;
                float gear2 = ratios.wheelbase;
                float gear3 = ratios.width;
                float gear4 = ratios.height;
                float gear5 = ratios.ratio;
                float gear6 = ratios.offset;
                // For example, speedRaw 1000, finalDrive 3.0 and load 20 give 1000 * 2 * 60 / 3.0
                // / 1000 / 20 = 2.0.
                float ratio = speedRaw * 2 * 60.0F / finalDrive / 1000.0F / load;
                float firstLimit = gear1 - (gear1 - gear2) / 2.0F;
                // The first band has no upper limit, so any ratio at or above the first midpoint,
                // infinity included, counts as first gear.
                if (ratio >= firstLimit) {
                    return strings.StringDecoder.decode(-353171024546899L);
                }
                if (ratio < firstLimit && ratio >= gear2 - (gear2 - gear3) / 2.0F) {
                    return strings.StringDecoder.decode(-353183909448787L);
                }
                if (ratio < gear2 - (gear2 - gear3) / 2.0F && ratio >= gear3 - (gear3 - gear4) / 2.0F) {
                    return strings.StringDecoder.decode(-353213974219859L);
                }
                if (ratio < gear3 - (gear3 - gear4) / 2.0F && ratio >= gear4 - (gear4 - gear5) / 2.0F) {
                    return strings.StringDecoder.decode(-353089420168275L);
                }
                if (ratio < gear4 - (gear4 - gear5) / 2.0F && ratio >= gear5 - (gear5 - gear6) / 2.0F) {
                    return strings.StringDecoder.decode(-353085125200979L);
                }
                // The last band has no lower limit, so small, zero and negative ratios all land
                // here.
                if (ratio < gear5 - (gear5 - gear6) / 2.0F) {
                    return strings.StringDecoder.decode(-353098010102867L);
                }
                // Reached only when no band matches, for example when ratio is NaN, or when the
                // ratios do not fall gear by gear and leave gaps.
                return strings.StringDecoder.decode(-353128074873939L);
            }
        }
        return strings.StringDecoder.decode(-353836744477779L);
    }

    /**
     * Same base text and number logic as describeState, but only the bit 3 prefix is applied; bits
     * 6 and 7 add nothing here.
     */
    String describeMode(byte[] data) {
        String statusMsg = strings.StringDecoder.decode(-353398657813587L);
        int glowStatus = data[0] & 7;
        Log.i(strings.StringDecoder.decode(-353390067878995L), glowStatus + strings.StringDecoder.decode(-353016405724243L));
        strings.StringDecoder.decode(-353037880560723L);
        switch (data[1] & 15) {
            case 1:
                statusMsg = strings.StringDecoder.decode(-353042175528019L);
                break;
            case 2:
                statusMsg = strings.StringDecoder.decode(-353055060429907L);
                break;
            case 3:
                statusMsg = strings.StringDecoder.decode(-353050765462611L);
                break;
            case 4:
                statusMsg = strings.StringDecoder.decode(-353063650364499L);
                break;
            case 5:
                statusMsg = strings.StringDecoder.decode(-352956276182099L);
                switch (glowStatus) {
                    case 0:
                        statusMsg = strings.StringDecoder.decode(-352947686247507L);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        statusMsg = strings.StringDecoder.decode(-352973456051283L) + glowStatus;
                        break;
                    case 7:
                        statusMsg = strings.StringDecoder.decode(-352964866116691L);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                statusMsg = strings.StringDecoder.decode(-352990635920467L);
                break;
            case 7:
                statusMsg = strings.StringDecoder.decode(-352982045985875L);
                break;
            case 8:
                statusMsg = strings.StringDecoder.decode(-353007815789651L);
                break;
            case 9:
                statusMsg = strings.StringDecoder.decode(-352999225855059L);
                break;
            case 10:
                statusMsg = strings.StringDecoder.decode(-353149549710419L);
                break;
            default:
                break;
        }
        return (data[0] & 8) == 8 ? strings.StringDecoder.decode(-353179614481491L) + statusMsg : statusMsg;
    }

    /**
     * Set from parseFuelFlow in 0x0316 frames, and passed to computeWheelSpeed together with
     * speedRaw.
     */
    int rpm = 0;
    /**
     * Set from parseCoolantTemp in 0x0316 frames. computeGear and the alternative path of
     * computeSpeed read it, and the latter divides by it.
     */
    int speedRaw = 0;
    byte lastFlags = 0;
    /**
     * Byte 6 of the latest 0x0329 frame, passed on to updateIgnition.
     */
    byte lastStatus = 0;
    /**
     * Default model for computeGear's ratio lookup; the receiver replaces it from preferences.
     */
    public ModelSpecTable.VehicleModel model = ModelSpecTable.VehicleModel.E39_520d;

    /**
     * Needs appContext, which onCreate sets. Tapping the notification opens MainActivity. From API
     * 31 the PendingIntent must state its mutability, so FLAG_IMMUTABLE is added, and
     * FOREGROUND_SERVICE_IMMEDIATE asks for the notification to be shown without the usual delay.
     */
    private Notification buildForegroundNotification(String text) {
        Intent intent = new Intent(appContext, MainActivity.class);
        if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper.init();
            return NotificationBuilders.createBuilder(this, notificationChannelId).setSmallIcon(R.drawable.ic_arrow_down_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), 2131689476))
                    .setContentTitle(appContext.getString(R.string.app_name) + strings.StringDecoder.decode(-366038746565715L))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                    .build();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.init();
        return NotificationBuilders.createBuilder(this, notificationChannelId).setSmallIcon(R.drawable.ic_arrow_down_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), 2131689476))
                .setContentTitle(appContext.getString(R.string.app_name) + strings.StringDecoder.decode(-365682264280147L))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * In CAN mode every non-empty record goes to handleFrame. In text mode the first byte decides
     * what happens: 13 (carriage return) marks an acknowledgement and 7 (bell) a failure, three
     * decoded single characters are ignored, one more decoded character sends the data to
     * processResponse, and an exact match with one decoded string is ignored. Any exception is
     * printed and the record is dropped.
     */
    private CanListener.DataListener dataListener = new CanListener.DataListener() {
        @Override
        public void onDataReceived(byte[] data) {
            try {
                if (canMode) {
                    if (data.length > 0) {
                        handleFrame(data);
                    }
                    return;
                }
                if (data.length > 0) {
                    if (data[0] == 13) {
                        // A reset or reconnect that was requested is marked complete on the next
                        // acknowledgement byte.
                        if (UsbService2.this.pendingReset) {
                            UsbService2.this.resetPending = true;
                        }
                        if (UsbService2.this.reconnectPending) {
                            UsbService2.this.reconnectDone = true;
                        }
                        UsbService2.this.handshakeOk = true;
                        UsbService2.this.handshakeFailed = false;
                        Log.i(strings.StringDecoder.decode(-362650017369171L), strings.StringDecoder.decode(-362607067696211L) + String.valueOf(data[0]));
                    } else if (data[0] == 7) {
                        UsbService2.this.handshakeOk = false;
                        UsbService2.this.handshakeFailed = true;
                        Log.e(strings.StringDecoder.decode(-362778866388051L), strings.StringDecoder.decode(-362821816061011L) + String.valueOf(data[0]));
                    } else if (strings.StringDecoder.decode(-362718736845907L).getBytes()[0] == data[0] || strings.StringDecoder.decode(-362744506649683L).getBytes()[0] == data[0] || strings.StringDecoder.decode(-362735916715091L).getBytes()[0] == data[0]) {
                    } else if (strings.StringDecoder.decode(-362761686518867L).getBytes()[0] == data[0]) {
                        processResponse(data);
                    } else if (Arrays.equals(strings.StringDecoder.decode(-362753096584275L).getBytes(), data)) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies the adapter's enabled state into readyFlag, so readyFlag must already exist, which
     * onCreate ensures.
     */
    private CanListener.CanFrame stateListener = new CanListener.CanFrame() {
        @Override
        public void onStateChanged(boolean enabled) {
            readyFlag.set(enabled);
        }
    };

    /**
     * Creates the channel only when no channel with this id exists, so repeated calls from
     * ensureForeground leave it unchanged.
     */
    private static void createChannel(Context context, String channelId, int importance) {
        String channelName = context.getString(R.string.app_name);
        String description = strings.StringDecoder.decode(-366103171075155L);
        NotificationManager manager = (NotificationManager) context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = ChannelFactory.create(channelId, channelName, importance);
            channel.setDescription(description);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Every broadcast is handled on its own new thread, which keeps openDevice, the handshake wait
     * loop and scanning off the main thread. Each branch compares the action with a decoded name.
     * All exceptions and errors inside the thread are swallowed by the final catch.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-360966390189139L))) {
                                // Enum valueOf throws for a stored name that is not a model, and
                                // the outer catch then keeps the previous model.
                                model = ModelSpecTable.VehicleModel.valueOf(preferences.getString(getString(R.string.models), strings.StringDecoder.decode(-361116714044499L)));
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-360725872020563L))) {
                                try {
                                    // A true boolean extra opens the stored usbDevice and starts
                                    // UsbInitThread; a false one shows a toast and broadcasts
                                    // another action. If there are no extras, the
                                    // NullPointerException is caught just below.
                                    if (intent.getExtras().getBoolean(strings.StringDecoder.decode(-360859016006739L))) {
                                        try {
                                            usbConnection = usbManager.openDevice(usbDevice);
                                            new UsbInitThread().start();
                                        } catch (Error | Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // This thread has no Looper, so the toast is shown on the main thread.
                                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), strings.StringDecoder.decode(-360906260646995L), Toast.LENGTH_SHORT).show());
                                        Intent i2 = new Intent(strings.StringDecoder.decode(-361537620839507L));
                                        context.sendBroadcast(i2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-361649289989203L))) {
                                Log.i(strings.StringDecoder.decode(-361249858030675L), strings.StringDecoder.decode(-361417361755219L));
                                // Starts a scan only when no device is connected and no scan is
                                // already running.
                                if (!connected && !scanning) {
                                    scanDevices();
                                }
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-364282104941651L))) {
                                try {
                                    restarting = false;
                                    if (!canMode) {
                                        int cnt = 0;
                                        // Sends the command up to 16 times, 200 ms apart, roughly
                                        // 3.2 s in all, and stops as soon as dataListener on the
                                        // reader thread sets handshakeOk after an acknowledgement
                                        // byte. The counter breaks at 15 after the sixteenth send.
                                        while (!handshakeOk) {
                                            sendCommand(strings.StringDecoder.decode(-364445313698899L));
                                            Thread.sleep(200);
                                            if (cnt == 15) {
                                                break;
                                            }
                                            cnt++;
                                        }
                                    }
                                    // From API 26 the foreground notification is replaced with the
                                    // detached text; below that, the older notification is
                                    // cancelled through notifier.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        Notification n = buildForegroundNotification(getString(R.string.detached));
                                        ((NotificationManager) getSystemService(strings.StringDecoder.decode(-364436723764307L))).notify(notificationId, n);
                                    } else {
                                        notifier.cancelNotification();
                                    }
                                    handshakeOk = false;
                                    handshakeFailed = false;
                                    serialDriver.disconnect();
                                    connected = false;
                                    strings.StringDecoder.decode(-364355119385683L);
                                    strings.StringDecoder.decode(-364870515461203L);
                                    new Timer();
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                processResponse(strings.StringDecoder.decode(-362366549527635L).getBytes(strings.StringDecoder.decode(-360944915352659L)));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the catch, so connected is cleared even when the
                                // notification or disconnect step throws.
                                connected = false;
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-364703011736659L))) {
                                Log.i(strings.StringDecoder.decode(-363122463771731L), strings.StringDecoder.decode(-363139643640915L));
                                if (!connected && !scanning) {
                                    HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
                                    if (!usbDevices.isEmpty()) {
                                        for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                                            UsbDevice dev = entry.getValue();
                                            // A scan starts only when an attached device has
                                            // vendor id 1027, or vendor 1240 with product 10, or
                                            // passes UsbDeviceFilter.isSecondaryDevice.
                                            if (dev.getVendorId() == 1027 || ((dev.getVendorId() == 1240 && dev.getProductId() == 10) || UsbDeviceFilter.isSecondaryDevice(dev))) {
                                                scanDevices();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Builds one line from the action plus each extra's key, value and
                                // class name, and prints it.
                                String result = intent.getAction();
                                if (intent.getExtras() != null) {
                                    BaseBundle data = intent.getExtras();
                                    if (data != null) {
                                        for (String key : data.keySet()) {
                                            Object value = data.get(key);
                                            result = ((result + strings.StringDecoder.decode(-363178298346579L)) + key);
                                            if (value != null) {
                                                if (value.toString() != null) {
                                                    result = result + strings.StringDecoder.decode(-363259902725203L) + value.toString() + strings.StringDecoder.decode(-363255607757907L) + value.getClass().getName() + strings.StringDecoder.decode(-363268492659795L);
                                                }
                                            }
                                        }
                                    }
                                }
                                System.out.println(result);
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-363294262463571L))) {
                                try {
                                    if (usbDevice != null) {
                                        HashMap<String, UsbDevice> usbDevices2 = usbManager.getDeviceList();
                                        if (!usbDevices2.isEmpty()) {
                                            for (Map.Entry<String, UsbDevice> entry : usbDevices2.entrySet()) {
                                                // If any attached device shares usbDevice's vendor
                                                // id, the connection is treated as still present and
                                                // run returns without disconnecting. Only the vendor
                                                // id is compared, so a different device from the
                                                // same vendor also keeps the connection.
                                                if (usbDevice.getVendorId() == entry.getValue().getVendorId()) {
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                }
                                // Reached when the device is gone or the check threw; in both
                                // cases the driver is disconnected and connected is cleared.
                                try {
                                    if (connected) {
                                        serialDriver.disconnect();
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                                connected = false;
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-363088104033363L))) {
                                // Loopback changes are applied only while a driver is connected.
                                if (connected) {
                                    serialDriver.setLoopbackEnabled(true);
                                }
                            } else if (Objects.equals(intent.getAction(), strings.StringDecoder.decode(-363775298800723L))) {
                                if (connected) {
                                    serialDriver.setLoopbackEnabled(false);
                                }
                            }
                        } catch (Exception | Error e4) {
                        }
                    }
                }).start();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    };

    /**
     * Hands a bound client the service instance itself, for example so it can call setHandler.
     */
    public class LocalBinder extends Binder {
        public UsbService2 getService() {
            return UsbService2.this;
        }
    }

    /**
     * Set to the service in onCreate; notifications, broadcasts and preferences all depend on it.
     */
    private Context appContext;
    /**
     * Opens a driver for usbDevice and usbConnection, which the caller sets before start. A
     * secondary device runs in CAN mode with no setup. Any other device is set to 115200 baud, 8
     * data bits, 1 stop bit and no parity, and is sent an init sequence. Either way the thread
     * then starts polling, posts the connected notification, broadcasts an action and shows a
     * toast.
     */
    private class UsbInitThread extends Thread {
        @Override
        public void run() {
            try {
                UsbDeviceFilter openDevice = UsbDeviceFilter.create(usbDevice, usbConnection);
                serialDriver = openDevice;
                if (openDevice != null) {
                    try {
                        if (openDevice.connect()) {
                            if (UsbDeviceFilter.isSecondaryDevice(usbDevice)) {
                                // canMode is static and is read by dataListener on the reader
                                // thread to choose the record format.
                                UsbService2.canMode = true;
                                serialDriver.setDataListener(dataListener);
                                restarting = false;
                                connected = true;
                            } else {
                                UsbService2.canMode = false;
                                serialDriver.setBaudRate(115200);
                                serialDriver.setDataBits(8);
                                serialDriver.setStopBits(1);
                                serialDriver.setParity(0);
                                serialDriver.setDataListener(dataListener);

                                restarting = false;
                                connected = true;

                                // Cleared before the init commands so that only acknowledgements
                                // to this sequence set them.
                                handshakeOk = false;
                                handshakeFailed = false;

                                Log.e(strings.StringDecoder.decode(-366536962772051L), strings.StringDecoder.decode(-366451063426131L));
                                sendCommand(strings.StringDecoder.decode(-366627157085267L));
                                // The first command is followed by a 100 ms pause before the rest
                                // are sent back to back.
                                Thread.sleep(100L);
                                sendCommand(strings.StringDecoder.decode(-366622862117971L));
                                sendCommand(strings.StringDecoder.decode(-366648631921747L));
                                sendCommand(strings.StringDecoder.decode(-366640041987155L));
                                sendCommand(strings.StringDecoder.decode(-366665811790931L));
                                sendCommand(strings.StringDecoder.decode(-366678696692819L));
                            }

                            pollTimer = new Timer();

                            try {
                                String rateStr = preferences.getString(getString(R.string.poll_period), strings.StringDecoder.decode(-366670106758227L));
                                // A non-numeric preference falls back to 1 ms. A stored value of 0
                                // or less makes scheduleAtFixedRate throw
                                // IllegalArgumentException, which the catch at the end of this
                                // block prints, so no polling starts.
                                pollIntervalMs = Integer.parseInt(rateStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                                pollIntervalMs = 1;
                            }

                            // Keeps the static requested period equal to the active one, so the
                            // first tick does not reschedule.
                            pollPeriodMs = pollIntervalMs;

                            createPollTask();
                            // A delay of 0 runs the first tick at once, then every pollIntervalMs.
                            pollTimer.scheduleAtFixedRate(pollTask, 0, pollIntervalMs);

                            Log.i(strings.StringDecoder.decode(-366558437608531L), strings.StringDecoder.decode(-366601387281491L) + pollIntervalMs);

                            try {
                                if (Build.VERSION.SDK_INT < 26) {
                                    try {
                                        if (notifier != null) {
                                            notifier = new IbusNotification(getApplicationContext());
                                            notifier.showNotification();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Notification n = buildForegroundNotification(getString(R.string.connected));
                                        NotificationManager manager = (NotificationManager) getSystemService(NotificationManager.class);
                                        if (manager != null && n != null) {
                                            manager.notify(notificationId, n);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Broadcasts the connected action so other parts of the app can
                                // react.
                                Intent intent = new Intent(strings.StringDecoder.decode(-366171890551891L));
                                appContext.sendBroadcast(intent);

                                // Looper.prepare gives this worker thread a Looper so that a Toast
                                // can be created on it. Looper.loop then runs that loop and blocks
                                // this thread; the lines after it run only once the loop quits.
                                Looper.prepare();
                                Toast.makeText(getApplicationContext(), getString(R.string.connected), Toast.LENGTH_SHORT).show();
                                Looper.loop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (pollTimer != null) {
                                pollTimer.cancel();
                            }
                        } else {
                            Log.e(strings.StringDecoder.decode(-367060948782163L), strings.StringDecoder.decode(-366975049436243L));
                            // connect failed; the action broadcast depends on whether create
                            // returned a FallbackDriver.
                            if (serialDriver instanceof FallbackDriver) {
                                Intent openIntent = new Intent(strings.StringDecoder.decode(-366996524272723L));
                                appContext.sendBroadcast(openIntent);
                            } else {
                                Intent openIntent = new Intent(strings.StringDecoder.decode(-366734531267667L));
                                appContext.sendBroadcast(openIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
    int frameCounter = 0;
    int retryLimit = 10;

    /**
     * Set by dataListener: true after an acknowledgement byte (13), false with handshakeFailed
     * true after a failure byte (7).
     */
    boolean handshakeOk = false;
    boolean handshakeFailed = false;
    /**
     * Request flag; while it is true, the next acknowledgement byte sets resetPending.
     */
    boolean pendingReset = false;
    boolean resetPending = false;
    /**
     * Request flag; while it is true, the next acknowledgement byte sets reconnectDone.
     */
    boolean reconnectPending = false;
    boolean reconnectDone = false;
    /**
     * One id is shared by startForeground and every later notify call, so each update replaces the
     * same notification.
     */
    private int notificationId = 2;
    int frameCount = 0;
    /**
     * Makes ensureForeground do its work only once per service instance.
     */
    boolean notificationShown = false;

    // Unpacks a binary CAN record from the adapter into id, length and payload.
    private void handleFrame(byte[] frame) {
        // Record layout: 4 bytes skipped, a 4-byte little-endian id, a length byte, 3 bytes
        // skipped, then 8 data bytes. That is 20 bytes, or 24 with a trailing 4-byte value. For
        // example, id bytes 53 01 00 00 give 0x153. A record shorter than 20 bytes throws
        // BufferUnderflowException, which dataListener catches.
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        CanableDevice.readUInt32LE(buffer);
        int id = CanableDevice.readUInt32LE(buffer);
        byte length = buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        byte[] raw = new byte[8];
        buffer.get(raw);
        // The trailing 4-byte field of a 24-byte record is read but not kept.
        if (frame.length == 24) {
            CanableDevice.readUInt32LE(buffer);
        }
        // Keeps the first length bytes of the 8. A length above 8 makes arraycopy throw, and a
        // negative one makes the array allocation throw.
        byte[] payload = new byte[length];
        System.arraycopy(raw, 0, payload, 0, length);
        dispatchFrame(id, length, payload);
    }

    /**
     * Pairs hex digits into bytes, so "1F3A" gives 0x1F, 0x3A. Odd-length input gets a decoded
     * prefix first. Character.digit returns -1 for a non-hex character, which produces a wrong
     * byte rather than an exception.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = (strings.StringDecoder.decode(-365974322056275L) + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Number of 0x0545 frames since the last poll tick. It is incremented before the division in
     * dispatchFrame, so that division never uses 0, and the poll task sets it back to 0.
     */
    int sampleCountWindow = 0;

    /**
     * Combines byte 2 with the top five bits of byte 1 and divides by 8, then applies (value - 44)
     * / 16, with negatives clamped to 0. For example, byte 1 = 0x00 and byte 2 = 0x10 give 4096 /
     * 8 = 512 and (512 - 44) / 16 = 29. The result is also stored in engineLoad, which gates the
     * temperatures and divides in computeGear and computeSpeed.
     */
    int parseEngineLoad(byte[] eload) {
        int value = (((eload[2] & 255) << 8) | (eload[1] & 248)) / 8;
        engineLoad = (value - 44) / 16;
        if (engineLoad < 0) {
            engineLoad = 0;
        }
        return engineLoad;
    }

    /**
     * Sum of 0x0545 samples since the last tick; the average over sampleCountWindow goes to slot
     * 13.
     */
    int accumulator = 0;
    int engineLoad = 0;

    /**
     * Reads a little-endian 16-bit value. Values below 32768 are divided by 23, so 256 gives 11.
     * Higher values give (32768 - value) / 23, truncated toward zero, so 40000 gives -314 and
     * 65535 gives -1424.
     */
    int parseSpeedKmh(byte[] speed) {
        int value = (speed[1] & 255) << 8 | (speed[0] & 255);
        return value < 32768 ? value / 23 : (32768 - value) / 23;
    }

    /**
     * Maps byte 5 so that 127 gives 50 and both 254 and 255 give 100.
     */
    int parsePercent(byte[] data) {
        return ((data[5] & 255) * 100) / 254;
    }

    /**
     * Starts at 500; parseSensitivity replaces it when a 0x0329 frame has both top bits of byte 0
     * set.
     */
    int scaleFactor = 500;

    /**
     * Byte 4 times scaleFactor times 0.39 / 100, truncated. For example, 200 with scaleFactor 500
     * gives 390. dispatchFrame stores the result in rpm.
     */
    int parseFuelFlow(byte[] fuelflow) {
        return (int) ((fuelflow[4] & 255) * this.scaleFactor * 0.39d / 100.0d);
    }

    /**
     * Takes a 12-bit little-endian value from the low nibble of byte 5 and all of byte 4,
     * subtracts 44 and scales by 1/16. For example, 0x1AC = 428 gives (428 - 44) * 0.0625 = 24.0.
     * It returns 0 whenever engineLoad is 0, as do the three methods below, which use byte pairs 2
     * and 3, 0 and 1, and 6 and 7.
     */
    float parseAirTemp(byte[] data) {
        int v = ((data[5] & 15) << 8) | (data[4] & 255);
        if (engineLoad == 0) return 0f;
        return (v - 44) * 0.0625f;
    }
    float parseExhaustTemp(byte[] data) {
        int v = ((data[3] & 15) << 8) | (data[2] & 255);
        if (engineLoad == 0) return 0f;
        return (v - 44) * 0.0625f;
    }
    float parseIntakeTemp(byte[] data) {
        int v = ((data[1] & 15) << 8) | (data[0] & 255);
        if (engineLoad == 0) return 0f;
        return (v - 44) * 0.0625f;
    }

    /**
     * Needs an 8-byte payload. A shorter one throws here after slots 27 to 29 have already been
     * written from the same frame; dispatchFrame catches the exception.
     */
    float parseFuelTemp(byte[] data) {
        int v = ((data[7] & 15) << 8) | (data[6] & 255);
        if (engineLoad == 0) return 0f;
        return (v - 44) * 0.0625f;
    }

    /**
     * A 10-bit value from the low two bits of byte 4 and all of byte 3, centred at 511 with a step
     * of 0.025. For example, 511 gives 0, 0 gives -12.775 and 1023 gives 12.8.
     */
    float parseSteeringAngle(byte[] data) {
        int raw = ((data[4] & 3) << 8) | (data[3] & 255);
        return (raw - 511) * 0.025f;
    }

    /**
     * A 10-bit value from all of byte 5 and the top two bits of byte 4, centred like the angle.
     * For example, byte 5 = 0x7F and byte 4 = 0xC0 give 0x7FC0 >> 6 = 511, which is 0.
     */
    float parseSteeringRate(byte[] data) {
        int raw = ((data[5] & 255) << 8 | (data[4] & 0xC0)) >> 6;
        return (raw - 511) * 0.025f;
    }

    /**
     * Called from both the binary and the text path. A frame is used only when its stated length
     * matches the payload, no button is held and a UI handler exists. Each case writes converted
     * values into fixed slots that the poll task later sends out. Any exception drops the rest of
     * that frame, but slots already written from it stay.
     */
    public void dispatchFrame(int id, byte len, byte[] data) {
        try {
            if (len == data.length && !IbusCommandHandler.isButtonHeld && uiHandler != null) {
                byte[] payload = data;
                if (BusLogFragment.resumedFlag) {
                    Log.i(strings.StringDecoder.decode(-365355846765651L),
                            strings.StringDecoder.decode(-365523350490195L)
                                    + Integer.toHexString(id).toUpperCase()
                                    + strings.StringDecoder.decode(-365562005195859L)
                                    + HexFormat.toHex(payload));
                }
                new Message();
                switch (id) {
                    // Updates engineLoad through parseEngineLoad before computeGear runs, so the
                    // gear estimate uses this frame's load.
                    case 0x0153:
                        this.valueSlots[4] = convertDistanceInt(parseEngineLoad(payload));
                        if (!fuelOverride) {
                            this.valueSlots[16] = computeGear();
                        }
                        return;

                    case 0x01F0:
                        this.valueSlots[27] = convertDistanceF(parseIntakeTemp(payload));
                        this.valueSlots[28] = convertDistanceF(parseExhaustTemp(payload));
                        this.valueSlots[29] = convertDistanceF(parseAirTemp(payload));
                        this.valueSlots[30] = convertDistanceF(parseFuelTemp(payload));
                        return;

                    // The angle reads index 4, so it needs more than 4 bytes; the rate reads index
                    // 5, so it needs more than 5. Shorter payloads are only logged.
                    case 0x01F3: {
                        if (payload.length > 4) {
                            GaugePainter.sensorsReady = true;
                            this.valueSlots[31] = parseSteeringAngle(payload);
                            if (payload.length > 5) {
                                this.valueSlots[32] = parseSteeringRate(payload);
                                return;
                            }
                            Log.i(strings.StringDecoder.decode(-365106738662483L), strings.StringDecoder.decode(-365046609120339L));
                            return;
                        }
                        Log.i(strings.StringDecoder.decode(-365287127288915L), strings.StringDecoder.decode(-365192638008403L));
                        return;
                    }

                    case 0x01F5:
                        this.valueSlots[5] = parseSpeedKmh(payload);
                        return;

                    case 0x0316: {
                        // rpm and speedRaw are updated here before computeWheelSpeed reads them.
                        // computeGear and computeSpeed also use these values later.
                        int fuelFlow = rpm = parseFuelFlow(payload);
                        this.valueSlots[1] = fuelFlow;
                        int rpmValue = speedRaw = parseCoolantTemp(payload);
                        this.valueSlots[3] = rpmValue;
                        this.valueSlots[2] = computeWheelSpeed(rpm, speedRaw);
                        return;
                    }

                    // Reads indices up to 6, so it needs at least 7 bytes. Its parseSensitivity
                    // call changes scaleFactor, which later fuel-flow values use.
                    case 0x0329:
                        this.valueSlots[6] = convertTemperature(parseOutsideTemp(payload));
                        this.valueSlots[7] = parsePercent(payload);
                        updateIgnition(lastStatus = payload[6]);
                        parseSensitivity(payload);
                        speedInvalid = parseFlag(payload);
                        return;

                    // Uses break rather than return, so the code after the switch also runs. For
                    // 0x043D, slot 16 therefore ends up holding describeState's text, replacing
                    // the describeMode text written here.
                    case 0x043D:
                        this.fuelOverride = true;
                        this.valueSlots[16] = describeMode(payload);
                        break;

                    case 0x043F:
                        break;

                    // Averages the samples that arrive between ticks. For example, samples 30, 33
                    // and 36 give an accumulator of 99 and a count of 3, so slot 13 holds 33.
                    case 0x0545: {
                        sampleCountWindow++;
                        int sample = computeSpeed(payload);
                        if (!DashboardFragment.dataReady) {
                            sample = convertTimeScale(sample);
                        }
                        accumulator += sample;
                        Log.i(strings.StringDecoder.decode(-365574890097747L), sample + strings.StringDecoder.decode(-365510465588307L) + accumulator + strings.StringDecoder.decode(-365501875653715L) + sampleCountWindow);
                        this.valueSlots[13] = accumulator / sampleCountWindow;
                        if (payload.length >= 5) {
                            this.valueSlots[23] = convertTemperature(parseGearNumber(payload));
                        }
                        return;
                    }

                    case 0x0613:
                        this.valueSlots[9] = convertDistance(parseMileage(payload));
                        // parseSpeedByte clears bit 7 of payload byte 2 in place, after
                        // parseMileage has already read bytes 0 and 1.
                        this.valueSlots[8] = convertFuel(parseSpeedByte(payload));
                        return;

                    case 0x0615:
                        this.valueSlots[12] = convertTemperature(parseTorque(payload));
                        return;

                    // Any other id is ignored.
                    default:
                        return;
                }
                // Reached only from the 0x043D and 0x043F cases, since every other case returns.
                this.fuelOverride = true;
                this.valueSlots[16] = describeState(payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the change of a 16-bit little-endian counter in bytes 1 and 2 since the previous
     * frame. When the counter wraps, for example from 65530 to 4, the change is -65526.
     */
    int computeSpeed(byte[] data) {
        if (lastSampleMillis == 0) {
            lastSampleMillis = System.currentTimeMillis();
        }
        int diff = ((data[2] & 255) << 8 | data[1] & 255) - lastSpeedRaw;
        lastSampleMillis = System.currentTimeMillis();

        Log.i(strings.StringDecoder.decode(-367937122110547L), ((data[2] & 255) << 8 | data[1] & 255) + strings.StringDecoder.decode(-367971481848915L) + lastSpeedRaw + strings.StringDecoder.decode(-367962891914323L) + diff);
        lastSpeedRaw = ((data[2] & 255) << 8 | data[1] & 255);
        // With dataReady set there are two formulas. The alternative is diff * 60000 / speedRaw /
        // (pulsesPerRev / 2) / 20; for example, diff 10, speedRaw 1000 and 6 pulses give 600000 /
        // 1000 / 3 / 20 = 10. Otherwise the result is diff * 50. A speedRaw of 0 throws after
        // lastSpeedRaw has already been updated.
        if (DashboardFragment.dataReady) {
            if (useAltCalc) {
                return diff * 60000 / speedRaw / (pulsesPerRev / 2) / 20;
            }
            return diff * 50;
        }
        int rawSpeed;
        if (engineLoad == 0) {
            rawSpeed = 0;
        } else {
            // For example, diff 50 with engineLoad 20 gives 50 * 180 / 10 / 20 = 45.
            rawSpeed = diff * 180 / 10 / engineLoad;
        }
        // Only this load-based path replaces negative results, such as those after a counter wrap,
        // with the previous value.
        if (rawSpeed < 0) {
            rawSpeed = lastRawValue;
        }
        lastRawValue = rawSpeed;
        return rawSpeed;
    }

    /**
     * Byte 1 times 0.75, truncated, minus 48. For example, 100 gives 27; the range runs from -48
     * for 0 to 143 for 255.
     */
    int parseOutsideTemp(byte[] tempC) {
        return ((int) ((tempC[1] & 255) * 0.75d)) - 48;
    }

    /**
     * Clears bit 7 of byte 2 in the caller's array as well as in the result, so 0x85 gives 5.
     */
    int parseSpeedByte(byte[] data) {
        byte speed = data[2];
        if ((speed & 128) == 128) {
            data[2] = (byte) (speed & -129);
        }
        return data[2] & 255;
    }

    /**
     * flow * 2π * 1.36 * revs / 60 / 1000, truncated. For example, flow 390 and revs 1000 give
     * about 55.54, so 55.
     */
    int computeWheelSpeed(int flow, int revs) {
        return (int) (((((double) flow) * 6.283185307179586d) * 1.36d * ((double) revs)) / 60.0d / 1000.0d);
    }

    /**
     * A little-endian 16-bit value times 10, so bytes 0x10 and 0x27 give 10000 * 10 = 100000.
     */
    int parseMileage(byte[] tripkm) {
        return (((tripkm[1] & 255) * 256) + (tripkm[0] & 255)) * 10;
    }

    /**
     * Acts only when bits 6 and 7 of byte 0 are both set; the low six bits times 16 become
     * scaleFactor. For example, 0xC5 gives 80. The range is 0 to 1008, and 0 makes every later
     * fuel-flow value 0.
     */
    void parseSensitivity(byte[] sens) {
        if ((sens[0] & 64) == 64 && (sens[0] & 128) == 128) {
            int h = sens[0] & 63;
            this.scaleFactor = h * 16;
        }
    }

    boolean parseFlag(byte[] flag) {
        return (flag[3] & 1) == 1;
    }

    /**
     * Decodes the bytes with a decoded charset name and splits them on a decoded separator. In
     * each line longer than 4 characters, characters 0 to 2 are a hex id, character 3 is the
     * length digit, and the rest except the last character is hex data. For example, "1F520A01"
     * plus one trailing character gives id 0x1F5, length 2 and data 0x0A, 0x01. Lines whose length
     * does not match are skipped silently.
     */
    public void processResponse(byte[] responseBytes) {
        String response;
        try {
            response = new String(responseBytes, strings.StringDecoder.decode(-365965732121683L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null response makes split throw, and the outer catch swallows that, so nothing is
            // dispatched.
            response = null;
        }
        try {
            for (String line : response.split(strings.StringDecoder.decode(-365871242841171L))) {
                if (line.length() > 4) {
                    try {
                        int id = Integer.parseInt(line.substring(0, 3), 16);
                        byte[] data = hexToBytes(line.substring(4, line.length() - 1));
                        byte dataLen = Byte.parseByte(line.substring(3, 4));
                        if (dataLen == data.length) dispatchFrame(id, dataLen, data);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each tick sends only the slots filled since the previous tick, as messages whose what is the
     * slot index, then empties them. A slot written twice between ticks sends only its latest
     * value. The tick also resets the averaging counters used for slot 13.
     */
    void createPollTask() {
        this.pollTask = new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < valueSlots.length; i++) {
                    if (valueSlots[i] != null) {
                        Message msg = new Message();
                        msg.what = i;
                        msg.obj = valueSlots[i];
                        Log.i(strings.StringDecoder.decode(-363551960501331L), strings.StringDecoder.decode(-366481128197203L) + msg.what + strings.StringDecoder.decode(-366545552706643L) + msg.obj);
                        uiHandler.sendMessage(msg);
                        valueSlots[i] = null;
                    }
                }
                UsbService2.this.sampleCountWindow = 0;
                UsbService2.this.accumulator = 0;
                // A change to the static pollPeriodMs is applied here: the timer is cancelled and,
                // 100 ms later on the main looper, a new Timer and a new task are scheduled. A new
                // task is needed because a TimerTask cannot be scheduled a second time.
                if (UsbService2.this.pollIntervalMs != UsbService2.pollPeriodMs) {
                    if (UsbService2.this.pollTimer != null) {
                        UsbService2.this.pollTimer.cancel();
                    }
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UsbService2.this.pollTimer = new Timer();
                            UsbService2.this.createPollTask();
                            UsbService2.this.pollIntervalMs = UsbService2.pollPeriodMs;
                            UsbService2.this.pollTimer.scheduleAtFixedRate(UsbService2.this.pollTask, 0, (long) UsbService2.this.pollIntervalMs);
                            Log.i(strings.StringDecoder.decode(-363517600762963L), strings.StringDecoder.decode(-363423111482451L) + UsbService2.this.pollIntervalMs);
                        }
                    }, 100);
                }
            }
        };
    }

    /**
     * Selector values 1, 2, 4, 8, 10, 20, 40 and 80 test bits 0 to 7 in turn; any other selector
     * gives false. For example, isBitSet(10, 0x10) is true but isBitSet(16, 0x10) is false.
     */
    boolean isBitSet(int a2, byte key) {
        if (a2 == 1) {
            return (key & 1) == 1;
        }
        if (a2 == 2) {
            return (key & 2) == 2;
        }
        if (a2 == 4) {
            return (key & 4) == 4;
        }
        if (a2 == 8) {
            return (key & 8) == 8;
        }
        if (a2 == 10) {
            return (key & 16) == 16;
        }
        if (a2 == 20) {
            return (key & 32) == 32;
        }
        if (a2 == 40) {
            return (key & 64) == 64;
        }
        if (a2 == 80) {
            return (key & 128) == 128;
        }
        return false;
    }

    /**
     * These are reciprocal conversions. Example: 100 → 24, 28 or 10. An input of 0 gives -1 on
     * every path.
     */
    int convertTimeScale(int rawMath) {
        // A setting that matches neither decoded value leaves the input unchanged. On the first
        // path, dividing by 0 gives infinity; Math.round turns that into Long.MAX_VALUE, and the
        // int cast of that is -1. dispatchFrame calls this only while DashboardFragment.dataReady
        // is false.
        if (DashboardFragment.tempUnitSetting.equals(strings.StringDecoder.decode(-353579046440019L))) {
            if (IbusCommandHandler.fahrenheitFlag) {
                rawMath = (int) Math.round(2351.954d / ((double) rawMath));
            } else {
                rawMath = (int) Math.round(2824.8309999999997d / ((double) rawMath));
            }
        } else if (DashboardFragment.tempUnitSetting.equals(strings.StringDecoder.decode(-353596226309203L))) {
            rawMath = rawMath == 0 ? -1 : 1000 / rawMath;
        }
        return rawMath;
    }

    /**
     * Scales by one of two factors chosen by IbusCommandHandler.fahrenheitFlag when
     * distanceSetting matches a decoded value. For example, 100 gives 26 or 22.
     */
    int convertFuel(int battery) {
        if (DashboardFragment.distanceSetting.equals(strings.StringDecoder.decode(-353617701145683L))) {
            if (IbusCommandHandler.fahrenheitFlag) {
                battery = Math.round(((float) battery) * 0.264172f);
            } else {
                battery = Math.round(((float) battery) * 0.219969f);
            }
        }
        return battery;
    }

    /**
     * Static, so the handler is shared by every instance; until it is set, dispatchFrame drops all
     * frames.
     */
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Rounds to nearest, so 100000 gives 62137.
     */
    int convertDistance(int KM) {
        if (DashboardFragment.defaultText.equals(strings.StringDecoder.decode(-353939823692883L))) {
            return Math.round(((float) KM) * 0.621371f);
        }
        return KM;
    }

    /**
     * Used for the four temperature slots; no rounding is applied.
     */
    float convertDistanceF(float kmh) {
        if (DashboardFragment.modeSetting.equals(strings.StringDecoder.decode(-353561866570835L))) {
            return kmh * 0.621371f;
        }
        return kmh;
    }

    /**
     * Truncates, so 29 gives 18.
     */
    int convertDistanceInt(int kmh) {
        if (DashboardFragment.modeSetting.equals(strings.StringDecoder.decode(-353957003562067L))) {
            return (int) (kmh * 0.621371f);
        }
        return kmh;
    }

    /**
     * Truncates toward zero, so 27 gives 80 and -7 gives 19.
     */
    int convertTemperature(int tempC) {
        if (DashboardFragment.temperatureUnit.equals(strings.StringDecoder.decode(-353926938790995L))) {
            return (int) ((((float) tempC) * 1.8f) + 32.0f);
        }
        return tempC;
    }

    /**
     * Called from both onCreate and onStartCommand, but does its work only once per instance. The
     * flag is set before the work, so a failure inside is not retried. On API 26 and later the
     * channel is created before startForeground, and the notification text depends on whether a
     * device is already connected.
     */
    void ensureForeground() {
        try {
            if (!this.notificationShown) {
                this.notificationShown = true;
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    createChannel(this, notificationChannelId, android.app.NotificationManager.IMPORTANCE_DEFAULT);
                    if (connected) {
                        startForeground(this.notificationId, buildForegroundNotification(appContext.getString(2131951793)));
                    } else {
                        startForeground(this.notificationId, buildForegroundNotification(appContext.getString(R.string.scanning)));
                    }
                } else if (this.notifier == null) {
                    this.notifier = new com.e39.ak.e39ibus.app.IbusNotification(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * appContext must be assigned first, because ensureForeground builds the notification through
     * it.
     */
    @Override
    public void onCreate() {
        appContext = this;
        System.out.println(strings.StringDecoder.decode(-365862652906579L));
        ensureForeground();
        try {
            registerReceiver();
            // A new flag object replaces the static one each time the service is created.
            readyFlag = new AtomicBoolean();
            connected = false;
            startTimeMillis = System.currentTimeMillis();
            serviceRunning = true;
            this.usbManager = (UsbManager) getSystemService(UsbManager.class);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are cleared after the try block, so they reset even when unregistering or
     * disconnecting throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        try {
            if (receiverRegistered) {
                appContext.unregisterReceiver(usbReceiver);
            }
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            if (connected) {
                serialDriver.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverRegistered = false;
        connected = false;
    }

    /**
     * The broadcast intent is limited to this app's package. The system replies by sending the
     * PendingIntent with extras it adds, which needs a mutable PendingIntent on API 31 and later.
     */
    private void requestUsbPermission() {
        Log.i(strings.StringDecoder.decode(-368229179886675L), strings.StringDecoder.decode(-367859812699219L));
        Intent intent = new Intent(strings.StringDecoder.decode(-367803978124371L));
        intent.setPackage(getPackageName());
        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                this,
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
        );
        usbManager.requestPermission(usbDevice, permissionIntent);
    }

    /**
     * Does nothing while the manual port preference is set. Otherwise it compares each attached
     * device with the saved vendor, product and number values. The first match is saved back and
     * then opened, or permission is requested if the app lacks it. If nothing matches, a local
     * broadcast reports it.
     */
    private void scanDevices() {
        if (!this.preferences.getBoolean(getString(R.string.manual_port), false)) {
            scanning = true;
            boolean isAlt = false;
            try {
                HashMap<String, UsbDevice> usbDevices = this.usbManager.getDeviceList();
                if (!usbDevices.isEmpty()) {
                    for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                        this.usbDevice = entry.getValue();
                        int deviceVID = this.usbDevice.getVendorId();
                        int devicePID = this.usbDevice.getProductId();
                        // Uses only the first decimal digit of the device id, so id 1003 gives 1.
                        int deviceDeviceNumber = Integer.parseInt(String.valueOf(String.valueOf(this.usbDevice.getDeviceId()).charAt(0)));
                        String[] vidPid = this.preferences.getString(getString(R.string.vid_pid), strings.StringDecoder.decode(-368353733938259L)).split(strings.StringDecoder.decode(-368388093676627L));
                        Log.i(strings.StringDecoder.decode(-368551302433875L), Arrays.toString(vidPid));
                        Log.i(strings.StringDecoder.decode(-368607137008723L), strings.StringDecoder.decode(-368512647728211L) + deviceVID + strings.StringDecoder.decode(-368525532630099L) + devicePID + strings.StringDecoder.decode(-369242792168531L) + deviceDeviceNumber + strings.StringDecoder.decode(-369255677070419L));
                        int productId = 0;
                        int productIdInt = 0;
                        // Three saved parts give product and number, unless the device number
                        // preference says to use the live number. Two parts give the product only,
                        // and fewer parts fall back to the device's own values. A non-numeric part
                        // throws, and the catch below ends the whole scan.
                        if (vidPid.length == 3) {
                            productId = Integer.parseInt(vidPid[1]);
                            if (!this.preferences.getBoolean(getString(R.string.device_num), false)) {
                                productIdInt = Integer.parseInt(vidPid[2]);
                            } else {
                                productIdInt = deviceDeviceNumber;
                            }
                        } else if (vidPid.length == 2) {
                            productId = Integer.parseInt(vidPid[1]);
                            productIdInt = deviceDeviceNumber;
                        } else {
                            productId = devicePID;
                            productIdInt = deviceDeviceNumber;
                        }

                        int productIdInt2 = Integer.parseInt(vidPid[0]);
                        // For example, a saved vendor 1240, product 10 and number 1 match only a
                        // device with those ids whose device id starts with 1 and that passes one
                        // of the filter checks.
                        if (((UsbDeviceFilter.isSecondaryDeviceAlt(this.usbDevice) && productIdInt2 == 1240 && productId == 10) || UsbDeviceFilter.isSecondaryDevice(this.usbDevice)) && productIdInt == deviceDeviceNumber && productIdInt2 == deviceVID && productId == devicePID) {
                            this.preferences.edit().putString(getString(R.string.vid_pid), productIdInt2 + strings.StringDecoder.decode(-368388093676627L) + productId + strings.StringDecoder.decode(-368388093676627L) + deviceDeviceNumber).apply();
                            if (this.usbManager.hasPermission(this.usbDevice)) {
                                try {
                                    this.usbConnection = this.usbManager.openDevice(this.usbDevice);
                                    new UsbInitThread().start();
                                } catch (Error | Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                requestUsbPermission();
                            }
                            // Leaves usbDevice set for UsbInitThread, or for the permission
                            // request, which both read the field.
                            break;
                        }
                        if (UsbDeviceFilter.isSecondaryDeviceAlt(this.usbDevice)) {
                            isAlt = true;
                        }
                        // A device that does not match is cleared, so if the loop ends without a
                        // match usbDevice is null.
                        this.usbConnection = null;
                        this.usbDevice = null;
                    }
                    // The extra is added when any listed device passed isSecondaryDeviceAlt.
                    if (!connected && this.usbDevice == null) {
                        Intent serviceNotStartedIntent = new Intent(strings.StringDecoder.decode(-369264267005011L));
                        if (isAlt) {
                            serviceNotStartedIntent.putExtra(strings.StringDecoder.decode(-369410295893075L), true);
                        }
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(serviceNotStartedIntent);
                    }
                } else {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(strings.StringDecoder.decode(-369341576416339L)));
                }
            } catch (Exception | Error e2) {
                e2.printStackTrace();
            }
            // Runs after the catch as well, so a failed scan does not leave scanning set.
            scanning = false;
        }
    }

    /**
     * Static. It appends a decoded terminator, encodes with a decoded charset and writes through
     * serialDriver, but only while connected. Only UnsupportedEncodingException is caught here;
     * other exceptions from write reach the caller.
     */
    public static void sendCommand(String stringData) {
        Log.wtf(strings.StringDecoder.decode(-368645791714387L), String.valueOf(connected));
        new Message();
        if (connected) {
            try {
                String data = stringData + strings.StringDecoder.decode(-368864835046483L);
                Log.i(strings.StringDecoder.decode(-368856245111891L), data + strings.StringDecoder.decode(-368787525635155L) + Arrays.toString(data.getBytes(strings.StringDecoder.decode(-368431043349587L))));
                serialDriver.write(data.getBytes(strings.StringDecoder.decode(-368469698055251L)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for six decoded actions. The flag stops a second registration, and any exception
     * leaves the receiver unregistered without a message.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(strings.StringDecoder.decode(-368903489752147L));
            filter.addAction(strings.StringDecoder.decode(-369070993476691L));
            filter.addAction(strings.StringDecoder.decode(-367550575053907L));
            filter.addAction(strings.StringDecoder.decode(-367666539170899L));
            filter.addAction(strings.StringDecoder.decode(-367460380740691L));
            filter.addAction(strings.StringDecoder.decode(-368078856031315L));
            if (!receiverRegistered) {
                if (Build.VERSION.SDK_INT >= 26) {
                    this.appContext.registerReceiver(this.usbReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    this.appContext.registerReceiver(this.usbReceiver, filter);
                }
            }
            receiverRegistered = true;
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before anything else, so the service enters the foreground promptly after being
        // started.
        ensureForeground();
        // Started when a CAN adapter is chosen in the settings: the saved adapter is looked for.
        if (!connected && !scanning) {
            // Scans on a new thread, because opening the device and reading preferences should not
            // block the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanDevices();
                }
            }).start();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only when it is started again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Last known state; a broadcast is sent only when it changes.
     */
    boolean ignitionOn = false;

    /**
     * Reads bit 0 of the status byte and copies it to IbusCommandHandler.StatusFlags.flagLowerZ on
     * every call. Because the initial state is false, the first frame with bit 0 set broadcasts
     * true, and a first frame with the bit clear broadcasts nothing.
     */
    public void updateIgnition(byte status) {
        boolean on = isBitSet(1, status);
        IbusCommandHandler.StatusFlags.flagLowerZ = on;
        if (this.ignitionOn == on) {
            return;
        }
        this.ignitionOn = on;
        Intent i = new Intent(strings.StringDecoder.decode(-353866809248851L));
        i.putExtra(strings.StringDecoder.decode(-354012838136915L), this.ignitionOn);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
    }

    float parseSteeringAngleUnused;

    protected StringBuilder logBuffer = new StringBuilder();

    /**
     * Period of the timer that is currently scheduled. The poll task compares it with the static
     * pollPeriodMs and reschedules when they differ.
     */
    int pollIntervalMs = 1;

}
