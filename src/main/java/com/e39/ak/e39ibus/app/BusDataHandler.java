/*
 * Decodes bus frames that arrive as hex text and spreads their contents over the rest of the app.
 * processPacket gives each frame its own thread, which checks the length byte and checksum,
 * switches on the first byte and then matches the third and fourth bytes to pick a handler.
 * Handlers update static state held by IbusCommandHandler, the dashboard, fault-memory, PDC, DSP
 * and coding classes, and announce results with intents, mostly through LocalBroadcastManager.
 * Frames whose first byte is 0x80 also go through updateWidgetData, and sendWidgetData pushes four
 * values to the home-screen widget. Flag changes reach the UI thread through postMessage, and the
 * two-second idleTimer ends the PDC keep-alive once its frames stop.
 */
package com.e39.ak.e39ibus.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.IBUSAppWidget;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import coding.CodingManager;
import coding.CodingManager2;
import coding.DspCoding;
import dashboard.DashboardStore;
import app.dashboard2.FaultMemoryFragment;
import app.util.HexFormat;
import app.dashboard.DashboardFragment;
import app.dashboard.PdcFragment;
import app.sysalia.IdentThread;
import app.ibus.ApkInstallTask;
import app.ibus.DiagnosticsFragment;
import app.ibus.IbusSettings;
import app.ibus2.IbusCommands;
import settings.SettingsStore;
import strings.StringDecoder;
import audio.BusTimer;
import toast.CustomToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance keeps its own previous screen mode, last fuel reading, last rpm, CD changer record
 * and idle timer, while most decoded values live in static fields of other classes; two instances
 * would share those static values but not their own fields.
 */
public class BusDataHandler {

    /**
     * Mode written back by syncScreenMode when flagLowerF or flagLowerO comes on. It starts at a
     * fixed default, and that default is what gets restored if the restore branch runs before any
     * switch has saved a mode.
     */
    String previousMode = StringDecoder.decode(-8521373879379L);

    /**
     * Handed to the BusTimer at construction.
     */
    private SettingsStore settings;
    Context context;
    /**
     * Steering-wheel action handler. It is null until the first frame with first byte 0x50 builds
     * it, after Looper.prepare, on that frame's worker thread, and it is then kept for the frames
     * handled on later threads.
     */
    KeyActionHandler packetHelper;
    /**
     * CD changer state filled by the 0x39 frames of cases 0x18 and 0x76 and passed to
     * packetHelper.handleAction, so steering-wheel actions work with the latest decoded disc and
     * track.
     */
    CdChangerController statusRecord;
    /**
     * Default shared preferences of the context. apply() updates the in-memory values at once and
     * writes them to disk in the background, so a read from another frame's thread sees the new
     * value straight away.
     */
    SharedPreferences prefs;
    CustomToast widgetUpdater;
    /**
     * BusTimer started and stopped on 0x7A flag frames. Its limit is read in the PDC auto-switch
     * test, its volume in the primary-page PDC broadcast, and it is handed to
     * adjustVolumeForSpeed.
     */
    BusTimer tripCalculator;
    /**
     * May be null; postMessage then logs an error instead of sending.
     */
    Handler uiHandler;
    /**
     * Fuel reading seen by the previous fuel frame, 0 on a new instance. A new reading below it
     * adds the difference to the consumption counters, and it is replaced after every fuel frame.
     */
    int lastReading;
    /**
     * The last rpm decoded, sent to the widget with each of its updates.
     */
    int lastRpm;
    public static boolean sendingEnabled = false;

    /**
     * Builds the helpers that need a Context. packetHelper is left null here and is built later,
     * on the worker thread of the first 0x50 frame.
     */
    public BusDataHandler(Context context, Handler uiHandler) {
        this.context = context;
        statusRecord = new CdChangerController();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        settings = new SettingsStore();
        tripCalculator = new BusTimer(settings, context);
        this.uiHandler = uiHandler;
        widgetUpdater = new CustomToast(this.context);
    }

    /**
     * Active only while the preference keyed R.string.disco is on. When neither
     * StatusFlags.flagLowerF nor flagLowerO is set and the mode differs from a fixed value, it
     * saves the current mode and stores a fixed mode in MainActivity.currentMode and in
     * preferences. When either flag is set and the mode equals a fixed value, it restores
     * previousMode. It is called from the 0xD0 state frame, after the flags have been updated.
     */
    private void syncScreenMode() {
        // With the preference off nothing changes, however the flags toggle.
        if (MainActivity.prefs.getBoolean(context.getString(R.string.disco), false)) {
            if (!MainActivity.currentMode.equals(StringDecoder.decode(-32199528582227L)) &&
                    !IbusCommandHandler.StatusFlags.flagLowerF && !IbusCommandHandler.StatusFlags.flagLowerO) {
                // previousMode is overwritten only here, so a restore goes back to the mode that
                // was active just before the last switch.
                previousMode = MainActivity.currentMode;
                MainActivity.currentMode = StringDecoder.decode(-32379917208659L);
                MainActivity.prefs.edit().putString(getStringById(R.string.screen_mode), StringDecoder.decode(-32388507143251L)).apply();
                // While a button is held the broadcast is not sent;
                // DashboardFragment.pendingUpdate records that a mode change is waiting instead.
                if (!IbusCommandHandler.isButtonHeld) {
                    Intent modeIntent = new Intent(StringDecoder.decode(-32431456816211L));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(modeIntent);
                } else {
                    DashboardFragment.pendingUpdate = true;
                }
            } else if (MainActivity.currentMode.equals(StringDecoder.decode(-31903175838803L)) &&
                    (IbusCommandHandler.StatusFlags.flagLowerF || IbusCommandHandler.StatusFlags.flagLowerO)) {
                // The preference and currentMode are reset together, which keeps the stored screen
                // mode in step with the in-memory one.
                MainActivity.prefs.edit().putString(getStringById(R.string.screen_mode), previousMode).apply();
                MainActivity.currentMode = previousMode;
                if (!IbusCommandHandler.isButtonHeld) {
                    Intent modeIntent = new Intent(StringDecoder.decode(-31946125511763L));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(modeIntent);
                } else {
                    DashboardFragment.pendingUpdate = true;
                }
            }
        }
    }

    /**
     * Resolves a string resource, used here mostly as a preference key.
     */
    private String getStringById(int resId) {
        return context.getString(resId);
    }


    /**
     * Starts a new thread and returns at once. The thread parses input into byte values, drops
     * frames of four bytes or fewer or with a bad checksum or length, and dispatches the rest.
     * Because each call has its own thread, two frames can be handled at the same time and finish
     * in either order, and the static fields they update are shared between those threads.
     */
    public void processPacket(final String input) {

        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // parse and verify the data
                final int[] data = IbusCommandHandler.parseHexBytes(input);

                // Five bytes is the smallest accepted frame, which makes indices 0 to 4 readable.
                // Branches that read further either check data.length first, or, when the frame is
                // too short, throw and end at the outer catch. Values are compared with constants
                // such as 0xA0 and 0xBF, so each element holds one byte as 0 to 255.
                if (data.length > 4) {

                    try {
                        // The second byte counts every byte after itself, the checksum included,
                        // so a six-byte frame must carry 4 there. A mismatch or a bad checksum
                        // drops the frame without any log entry.
                        if (IbusCommandHandler.checksumValidInts(data) && (data.length == data[1] + 2)) {

                            // fragment shown in the main view pager, null when it cannot be resolved
                            Fragment fragment = null;
                            try {
                                // The tag is a fixed prefix plus the current page index, so
                                // fragment is the child fragment of whichever page is showing now,
                                // or null if that page has not created one.
                                if (MainTabsFragment.viewPager != null)
                                    fragment = MainTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-61074593713235L)
                                            + MainTabsFragment.viewPager.getCurrentItem());
                            } catch (Error | Exception e) {
                                // Failures of any kind, Error included, are printed and leave
                                // fragment null. That only makes the later page checks that
                                // require a fragment fail.
                                e.printStackTrace();
                            }

                            // Checked on every valid frame, before the switch. While
                            // isTimerRunning2 and isKeyMatchB hold, dashboard timers and USB
                            // polling are started when initDone and restoreOnResume show they are
                            // not running. The startup block of case 0x80 uses the same guards,
                            // and a drop to mode 0 cancels and stops them under the opposite
                            // tests.
                            if (IbusCommandHandler.isTimerRunning2 && IbusCommandHandler.isKeyMatchB()) {
                                if (!DashboardFragment.initDone) {
                                    DashboardFragment.startTimers();
                                }
                                if (!DashboardFragment.restoreOnResume)
                                    DashboardFragment.startUsbPolling();
                            }

                            // The first byte picks the case. Frames with no matching case do
                            // nothing here and only meet the checks after the switch.
                            switch (data[0]) {
                                // Frames from 0x00 are split by the third byte (0x80, 0x3F or
                                // 0xBF) and then by the fourth; within each, the tests are
                                // independent ifs, so each one whose condition holds runs.
                                case 0x00: {
                                    if (data[2] == 0x80 && data[3] == 0x54
                                            && IbusCommandHandler.activeSourceName.equals(StringDecoder.decode(-61199147764819L))) {
                                        // The returned strings are not kept here; the broadcast
                                        // below carries only a true flag, whereas case 0xD0 uses
                                        // the strings.
                                        IbusCommandHandler.parseStatusStrings(data);
                                        Intent intent = new Intent(StringDecoder.decode(-59725973982291L));
                                        intent.putExtra(StringDecoder.decode(-59876297837651L), true);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    if (data[2] == 0x3F) {
                                        // A fourth byte of 0xA0 serves several waiting requests in
                                        // turn. Each acts only while its own pending or mode flag
                                        // is set, and several can act on one frame.
                                        if (data[3] == 0xA0) {
                                            // usbPollDone is cleared before the value is read, so
                                            // only the first such frame after it is set reports
                                            // counterThree; later frames wait until it is set
                                            // again.
                                            if (DashboardFragment.usbPollDone) {
                                                DashboardFragment.usbPollDone = false;
                                                IbusCommandHandler.counterThree = IbusCommandHandler.getRawTempByte(data);
                                                Intent intent = new Intent(StringDecoder.decode(-59489750781011L));
                                                intent.putExtra(StringDecoder.decode(-59644369603667L), IbusCommandHandler.counterThree);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                            // A length byte of 0x03 means a five-byte frame with
                                            // nothing between the fourth byte and the checksum.
                                            // Only that short form sets CodingManager.ackReceived.
                                            if (data[1] == 0x03) {
                                                CodingManager.ackReceived = true;
                                            }
                                            // Frames over 18 bytes count as coding data, and the
                                            // next test takes frames under 18 as an identity
                                            // answer, so a frame of exactly 18 bytes reaches
                                            // neither.
                                            if (ViewUtils.gmRequested && data.length > 18) {
                                                Intent intent = new Intent(ViewUtils.ACTION_GM_CODING);
                                                intent.putExtra(ViewUtils.EXTRA_GM_DATA, data);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                            // gmQueryPending is cleared after the broadcast, so
                                            // only one identity frame is forwarded per query while
                                            // IdentThread.running holds.
                                            if (IdentThread.running && IbusCommandHandler.gmQueryPending && data.length < 18) {
                                                Intent intent = new Intent(StringDecoder.decode(-15535055473747L));
                                                intent.putExtra(StringDecoder.decode(-16299559652435L), data);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                IbusCommandHandler.gmQueryPending = false;
                                            }
                                            // Faults come as two-byte entries from the fifth byte
                                            // to the one before the checksum. An 11-byte frame
                                            // leaves six bytes, an even count, so three pairs are
                                            // sent. A 10-byte frame leaves five; if its fifth byte
                                            // is 2, the count byte is dropped and the remaining
                                            // four bytes make two pairs.
                                            if (FaultMemoryFragment.readingFaults && FaultMemoryFragment.scanDone) {
                                                int[] faults = Arrays.copyOfRange(data, 4, data.length - 1);
                                                int[] countedFaults = Arrays.copyOfRange(data, 5, data.length - 1);
                                                // the payload may start with a fault count byte
                                                if (faults.length % 2 != 0 && data[4] == countedFaults.length / 2) {
                                                    faults = countedFaults;
                                                }
                                                // The entries are logged as hex before any intent is
                                                // sent.
                                                Log.i(StringDecoder.decode(-60456118422611L), HexFormat.toHex(faults));
                                                int pos = 0;
                                                // Each intent carries the pair and its second byte
                                                // masked to the low five bits, so 0x47 gives 0x07.
                                                // With an odd length left unchanged, for example
                                                // five bytes, two pairs go out, the last byte is not
                                                // used, and no pair ends on it.
                                                for (int n = 0; n < faults.length / 2; n++) {
                                                    Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                    intent.putExtra(StringDecoder.decode(-16462768409683L), new int[]{faults[pos], faults[pos + 1]});
                                                    intent.putExtra(StringDecoder.decode(-16385458998355L), faults[pos + 1] & 0x1f);
                                                    // The pair that ends on the last byte also carries
                                                    // the closing flag and ends the loop, so the
                                                    // receiver gets exactly one closing intent.
                                                    if (pos + 1 == faults.length - 1) {
                                                        intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                        break;
                                                    }
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                    pos += 2;
                                                }
                                            }
                                            // busyFlag is one-shot: the first 0xA0 frame after it
                                            // is set, while scanDone holds, sends one completion
                                            // intent and clears it. Cases 0x60, 0x6A and 0xD0
                                            // repeat this under their own readiness flags.
                                            if (FaultMemoryFragment.busyFlag && FaultMemoryFragment.scanDone) {
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-1507692285011L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                FaultMemoryFragment.busyFlag = false;
                                            }
                                        } else if (data[3] == 0xB0 && FaultMemoryFragment.scanDone) {
                                            Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                            intent.putExtra(StringDecoder.decode(-16162120698963L), 0);
                                            intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                    // For a third byte of 0xBF, a fourth byte of 0x72 forwards the
                                    // fifth byte as a button event. 0x76 with value 2 may start
                                    // the timed update, and 0x7A is the flag frame that drives the
                                    // BusTimer and the startup sequence.
                                    if (data[2] == 0xBF) {
                                        if (data[3] == 0x72) {
                                            IbusCommandHandler.handleButtonEvent(data[4]);
                                        }
                                        if (data[3] == 0x76 && data[4] == 0x02 && IbusCommandHandler.armed
                                                && IbusCommandHandler.activeText.contains(StringDecoder.decode(-10320965176403L))) {
                                            // Needs a fifth byte of 2, armed set, and activeText
                                            // containing a fixed substring. The drop to mode 0 in
                                            // case 0x80 starts the same update when armed and
                                            // startedFlag are both set.
                                            IbusCommandHandler.startTimedUpdate();
                                        }
                                        if (data[3] == 0x7A) {
                                            // lastCommandCode is recorded before handleFlagsFrame
                                            // runs on this frame.
                                            IbusCommandHandler.lastCommandCode = 0x03;
                                            IbusCommandHandler.handleFlagsFrame(data);
                                            // The preference is looked up by a numeric resource
                                            // id. While it is on, the BusTimer follows the four
                                            // CarStatusFlags *StateA flags: it stops once all are
                                            // clear and starts from startValue once any is set.
                                            // busTimerActive makes start and stop run only on a
                                            // change, not on every repeated frame.
                                            if (prefs.getBoolean(context.getString(2131952135), false)) {
                                                if (!CarStatusFlags.firstStateA && !CarStatusFlags.secondStateA
                                                        && !CarStatusFlags.thirdStateA && !CarStatusFlags.fourthStateA) {
                                                    if (IbusCommandHandler.busTimerActive) {
                                                        tripCalculator.stop();
                                                        IbusCommandHandler.busTimerActive = false;
                                                    }
                                                } else if (!IbusCommandHandler.busTimerActive) {
                                                    tripCalculator.start(IbusCommandHandler.startValue);
                                                    IbusCommandHandler.busTimerActive = true;
                                                }
                                            }
                                            // All six conditions must hold. Once the started
                                            // thread sets sequenceStarted, later flag frames skip
                                            // this block. The sweep starts here only when
                                            // sweepOnStart is off; with it on, the sweep starts
                                            // instead when a 0x11 frame decodes mode 3.
                                            if (!IbusCommandHandler.sequenceStarted && !IbusCommandHandler.ignitionSuppressed
                                                    && !IbusCommandHandler.clearBlocked && IbusCommandHandler.mode == 0
                                                    && !IbusCommandHandler.startedFlag && IbusCommandHandler.armed) {
                                                if (IbusCommandHandler.isThreadEnabled && !IbusCommandHandler.sweepOnStart) {
                                                    IbusCommandHandler.sweepForward = true;
                                                    new IbusCommandHandler.SweepThread().start();
                                                }
                                                // runStartup runs on a thread of its own, so this
                                                // frame's worker goes on to the broadcast below
                                                // without waiting for it.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        IbusCommandHandler.sequenceStarted = true;
                                                        IbusCommandHandler.runStartup();
                                                    }
                                                }).start();
                                            }
                                            // Sent for every 0x7A frame, whatever the preference
                                            // and startup checks above decided.
                                            Intent intent = new Intent(StringDecoder.decode(-10312375241811L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                    break;
                                }
                                // A 0x7C frame sets CarStatusFlags.extraEnabled and persists a
                                // true flag before applyStatusFrame reads the frame and a
                                // broadcast announces it. Other fourth bytes from 0x08 are
                                // ignored.
                                case 0x08: {
                                    if (data[3] == 0x7C) {

                                        CarStatusFlags.extraEnabled = true;
                                        prefs.edit().putBoolean(StringDecoder.decode(-9938713087059L), true).apply();
                                        IbusCommandHandler.applyStatusFrame(data);

                                        Intent intent = new Intent(StringDecoder.decode(-10101921844307L));
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    break;
                                }
                                case 0x18: {

                                    // startPolling runs for every frame whose first byte is 0x18,
                                    // before the fourth-byte test and whatever its result.
                                    statusRecord.startPolling();

                                    // This reads bytes up to data[10], so it needs at least 12
                                    // bytes. The result goes out through Context.sendBroadcast,
                                    // not LocalBroadcastManager, so its receivers must be
                                    // registered on the context.
                                    if (data[3] == 0x39) {
                                        // Each setter decodes bytes into statusRecord, and the
                                        // intent then reads the decoded value back: status from
                                        // the fifth and sixth bytes, disc presence from the
                                        // eighth, and disc and track from the tenth and eleventh.
                                        Intent i = new Intent(StringDecoder.decode(-10492763868243L));
                                        // retrieve current status bits
                                        statusRecord.setStatusBit1(data[4]);
                                        statusRecord.setHighBit(data[5]);
                                        // statusBit1Set is read as a static of CdChangerController
                                        // while the other values are fields of statusRecord, so
                                        // this one value is shared across controller instances.
                                        i.putExtra(StringDecoder.decode(-9152734071891L), CdChangerController.statusBit1Set);
                                        i.putExtra(StringDecoder.decode(-9195683744851L), statusRecord.highBitSet);

                                        // get disc presence information
                                        statusRecord.setDiscPresence(data[7]);
                                        i.putExtra(StringDecoder.decode(-9131259235411L), statusRecord.discPresent);

                                        // determine disc track number
                                        statusRecord.setDiscTrack(data[9], data[10]);
                                        i.putExtra(StringDecoder.decode(-9307352894547L), statusRecord.trackNumber);
                                        i.putExtra(StringDecoder.decode(-9208568646739L), statusRecord.discNumber);

                                        context.sendBroadcast(i);
                                    }
                                    break;
                                }
                                // While the model tabs pager exists, the frame goes only to page
                                // index 2 when that page's fragment exists, and the case ends
                                // there. DashboardStore.storeFrame runs only when that pager is
                                // null. Both paths need more than 8 bytes.
                                case 0x30: {
                                    if (ModelTabsFragment.viewPager != null) {
                                        // The tag is a fixed prefix plus the model pager's current
                                        // index, so fragment1 is the fragment of the page now
                                        // showing, or null.
                                        Fragment fragment1 = ModelTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-3324463451219L)
                                                + ModelTabsFragment.viewPager.getCurrentItem());
                                        if (ModelTabsFragment.viewPager.getCurrentItem() == 2 && fragment1 != null && data.length > 8) {
                                            Intent turnIntent = new Intent(StringDecoder.decode(-3449017502803L));
                                            turnIntent.putExtra(StringDecoder.decode(-4153392139347L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(turnIntent);
                                        }
                                        break;
                                    }
                                    if (data.length > 8) {
                                        // Stores the frame with the preferences, so the values can
                                        // be read again from prefs.
                                        DashboardStore.storeFrame(data, prefs);
                                    }
                                    break;
                                }
                                // For a third byte of 0xD0, a fourth byte of 0x0C decodes the
                                // module flags and 0x9F resets them. Each then posts message 11
                                // with no data to the UI handler.
                                case 0x3F: {
                                    if (data[2] == 0xD0) {
                                        if (data[3] == 0x0C) {
                                            IbusCommandHandler.decodeModuleFlags(data);
                                            // postMessage does nothing but log when uiHandler is
                                            // null, so the flag update above still takes effect.
                                            postMessage(11, null);
                                        }

                                        if (data[3] == 0x9F) {
                                            IbusCommandHandler.resetFlags();
                                            postMessage(11, null);
                                        }
                                    }
                                    break;
                                }
                                case 0x44: {
                                    if (data[2] == 0xBF && data[3] == 0x74) {
                                        // Only third byte 0xBF with fourth byte 0x74 updates the
                                        // flags; other frames from 0x44 are ignored.
                                        IbusCommandHandler.updateFlags(data);
                                    }
                                    break;
                                }
                                case 0x50: {
                                    // Looper.prepare gives this worker thread a looper before
                                    // KeyActionHandler is built on it. Each frame runs on a new
                                    // thread, so the thread preparing here has no looper yet.
                                    if (packetHelper == null) {
                                        Looper.prepare();
                                        packetHelper = new KeyActionHandler(context);
                                    }
                                    // The volume key frame (third byte 0x6A, fourth 0x32) under
                                    // isKeyMatchC only shows the toast and breaks, so it never
                                    // reaches the steering-wheel handling below. keyCode is copied
                                    // into a final local so the posted runnable can use it.
                                    if (IbusCommandHandler.isKeyMatchC() && data[2] == 0x6A && data[3] == 0x32) {
                                        final int keyCode = data[4];
                                        // A toast needs a looper, so it is shown from the main
                                        // looper and this worker thread does not run one.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CustomToast toast = new CustomToast(context);
                                                // stepVolume is called with false, and its result is
                                                // what the styled toast shows.
                                                toast.showStyled(packetHelper.stepVolume(keyCode, context, false));
                                            }
                                        });
                                        break;
                                    }
                                    // Any other frame from 0x50 goes to handleAction, together
                                    // with the status built from it and the current CD changer
                                    // record. This includes volume frames when isKeyMatchC is
                                    // false, and it happens only while steeringWheelControl is on.
                                    if (IbusCommandHandler.steeringWheelControl) {
                                        packetHelper.handleAction(packetHelper.buildStatus(data), statusRecord);
                                    }
                                    break;
                                }
                                // The frame needs third byte 0x3F, fourth byte 0xA0 and more than
                                // 13 bytes, and the active source name must match a fixed value.
                                // The temperature is formatted with a Locale built from
                                // IbusCommandHandler.brand as language code, so locale-dependent
                                // parts of the format, such as a decimal separator, follow that
                                // language.
                                case 0x5B: {
                                    if (data[2] == 0x3F && data[3] == 0xA0 && data.length > 13
                                            && IbusCommandHandler.activeSourceName.equals(StringDecoder.decode(-4565708999763L))) {
                                        Intent intent = new Intent(StringDecoder.decode(-4582888868947L));
                                        intent.putExtra(StringDecoder.decode(-5287263505491L),
                                                String.format(new Locale(IbusCommandHandler.brand), StringDecoder.decode(-5033860435027L),
                                                        Float.valueOf(IbusCommandHandler.getTemperature(data))));
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    break;
                                }
                                case 0x60: {
                                    if (data[2] == 0x3F && data[3] == 0xA0) {
                                        if (data[1] == 0x03) {
                                            // As in case 0x00, only the five-byte short form sets
                                            // its flag, here PdcCoding.cancelled.
                                            PdcCoding.cancelled = true;
                                        }
                                        // Coding data over 18 bytes is forwarded once per request,
                                        // because awaitingResponse is cleared right after the
                                        // broadcast.
                                        if (IbusCommandHandler.awaitingResponse && data.length > 18) {
                                            Intent intent = new Intent(ViewUtils.ACTION_PDC_CODING);
                                            intent.putExtra(ViewUtils.EXTRA_PDC_DATA, data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            IbusCommandHandler.awaitingResponse = false;
                                        }
                                        // An identity answer under 18 bytes goes out twice: on the
                                        // PDC coding action, and on the action built from the same
                                        // constant as the identity answers of cases 0x00, 0x6A and
                                        // 0xD0. pdcQueryPending then stops further forwarding.
                                        if (IbusCommandHandler.pdcQueryPending && data.length < 18) {

                                            Intent whatIntent = new Intent(ViewUtils.ACTION_PDC_CODING);
                                            whatIntent.putExtra(ViewUtils.PDC_IDENTITY, data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(whatIntent);

                                            Intent intent1 = new Intent(StringDecoder.decode(-15535055473747L));
                                            intent1.putExtra(StringDecoder.decode(-16299559652435L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                                            IbusCommandHandler.pdcQueryPending = false;
                                        }
                                        // Unlike the pairs of case 0x00, entries here are triples
                                        // from the sixth byte to the one before the checksum; the
                                        // fifth byte is read only by the zero-count test below. A
                                        // 12-byte frame leaves six bytes, so two entries go out,
                                        // numbered 0 and 1 in the index extra.
                                        if (FaultMemoryFragment.readingFaults && FaultMemoryFragment.listLoaded) {
                                            int[] faults = Arrays.copyOfRange(data, 5, data.length - 1);
                                            Log.i(StringDecoder.decode(-16346804292691L), HexFormat.toHex(faults));
                                            int index = 0;
                                            int pos = 0;
                                            // each fault entry is three bytes long
                                            for (int n = 0; n < faults.length / 3; n++) {
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-16273789848659L), index);
                                                intent.putExtra(StringDecoder.decode(-16462768409683L),
                                                        new int[]{faults[pos], faults[pos + 1], faults[pos + 2]});
                                                int last = pos + 2;
                                                // The third byte of each entry goes out unmasked,
                                                // unlike the five-bit mask used for the pairs of the
                                                // other cases.
                                                intent.putExtra(StringDecoder.decode(-16385458998355L), faults[last]);
                                                index++;
                                                // Only an entry that ends exactly on the last byte
                                                // carries the closing flag. With seven bytes, two
                                                // entries go out, the second ending at index 5
                                                // rather than 6, and no closing flag is sent.
                                                if (last == faults.length - 1) {
                                                    intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                    break;
                                                }
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                pos += 3;
                                            }
                                            // A zero fifth byte sends an intent with count 0 and
                                            // the closing flag, after any entries sent by the
                                            // loop.
                                            if (data[4] == 0) {
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-16162120698963L), 0);
                                                intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                        }
                                        // While listLoaded holds, the one-shot busy intent goes
                                        // out on the first 0xA0 frame and busyFlag is cleared.
                                        if (FaultMemoryFragment.busyFlag && FaultMemoryFragment.listLoaded) {
                                            Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                            intent.putExtra(StringDecoder.decode(-1507692285011L), true);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            FaultMemoryFragment.busyFlag = false;
                                        }
                                    }

                                    // A fourth byte of 0x07 or 0x5A is handled whatever the third
                                    // byte. It starts the keep-alive thread when needed, may
                                    // request the automatic view switch, and for 0x5A sends one
                                    // more broadcast.
                                    if (data[3] == 0x07 || data[3] == 0x5A) {

                                        // keepAliveActive and warningActive are set before the
                                        // thread starts, so the frames that follow see the flag
                                        // and do not start a second thread. It needs bleOn or
                                        // btActive.
                                        if (!PdcFragment.keepAliveActive
                                                && (IbusCommandHandler.bleOn || IbusCommandHandler.btActive)) {
                                            PdcFragment.keepAliveActive = true;
                                            PdcFragment.warningActive = true;
                                            new PdcFragment.KeepAliveThread().start();
                                        }

                                        // Automatic switching happens at most once per ten
                                        // seconds: with lastSweepTime at 5000 ms, the next switch
                                        // needs the clock past 15000 ms. It also needs
                                        // autoSwitchEnabled, an existing main pager not already on
                                        // primaryPage, and switchLocked clear. autoSwitched
                                        // records the switch so that the gear and low-mode paths
                                        // of case 0x80 can switch back.
                                        if (IbusCommandHandler.lastSweepTime + 10000L < System.currentTimeMillis()
                                                && IbusCommandHandler.autoSwitchEnabled
                                                && MainTabsFragment.viewPager != null
                                                && MainTabsFragment.viewPager.getCurrentItem() != MainTabsFragment.primaryPage
                                                && !IbusCommandHandler.switchLocked) {
                                            Intent visibledk = new Intent(StringDecoder.decode(-1413203004499L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(visibledk);
                                            // The log entry records each automatic switch.
                                            Log.i(StringDecoder.decode(-1181274770515L), StringDecoder.decode(-1198454639699L));
                                            IbusCommandHandler.autoSwitched = true;
                                            IbusCommandHandler.lastSweepTime = System.currentTimeMillis();

                                            // The extra broadcast goes out only while the clock is
                                            // shown but not active, a wake was requested, and
                                            // startValue is below the BusTimer limit.
                                            if (IbusCommandHandler.isClockShown && !IbusCommandHandler.active
                                                    && IbusCommandHandler.wakeRequested
                                                    && IbusCommandHandler.startValue < tripCalculator.getLimit()) {
                                                Intent activeIntent = new Intent(StringDecoder.decode(-1112555293779L));
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(activeIntent);
                                            }
                                        }

                                        // Sent on every 0x5A frame, whether or not the switch
                                        // above happened.
                                        if (data[3] == 0x5A) {
                                            Intent intent4 = new Intent(StringDecoder.decode(-1159799934035L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);
                                        }
                                    }

                                    // On the primary page with its fragment present, the countdown
                                    // is cancelled and the frame goes to that page with the
                                    // BusTimer volume. On any other page, each 0x07 frame under
                                    // isKeyMatchD restarts the countdown, so idleTimer finishes
                                    // only two seconds after the last such frame.
                                    if (MainTabsFragment.viewPager != null
                                            && MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage && fragment != null) {
                                        // stop any previous countdowns
                                        if (idleTimer != null)
                                            idleTimer.cancel();
                                        Intent intent1 = new Intent(StringDecoder.decode(-1241404312659L));
                                        intent1.putExtra(StringDecoder.decode(-1945778949203L), data);
                                        intent1.putExtra(StringDecoder.decode(-2100397771859L), tripCalculator.getVolume());
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                    } else if (data[3] == 0x07 && IbusCommandHandler.isKeyMatchD()) {

                                        // stop any previous countdowns
                                        if (idleTimer != null)
                                            idleTimer.cancel();
                                        // Cancelling first and then starting restarts the full two
                                        // seconds, rather than leaving a running countdown in
                                        // place.
                                        idleTimer.start();
                                    }

                                    // Failures here, such as a distance string that is not an
                                    // integer, are printed and stay inside this case instead of
                                    // reaching the outer catch.
                                    try {
                                        // Frames over 13 bytes, with third byte 0x3F and fourth
                                        // 0xA0, go out while btActive and isKeyMatchB hold.
                                        if (IbusCommandHandler.btActive && data[2] == 0x3F && data[3] == 0xA0 && data.length > 13
                                                && IbusCommandHandler.isKeyMatchB()) {
                                            Intent intent4 = new Intent(StringDecoder.decode(-1739620518995L));
                                            intent4.putExtra(StringDecoder.decode(-1894239341651L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);
                                        }
                                        if (PdcFragment.keepAliveActive && IbusCommandHandler.bleOn && data.length > 8
                                                && data[3] == 0xA0) {
                                            // Entries 0 to 3 of the parsed distances are used:
                                            // entries 1 and 0 become the two text lines, and
                                            // entries 2 and 3 must parse as integers.
                                            String[] extractedValues = PdcFragment.parseDistances(data);
                                            IbusCommandHandler.showTwoLines(extractedValues[1], extractedValues[0],
                                                    Integer.valueOf(extractedValues[2]), Integer.valueOf(extractedValues[3]));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                // Acts only on a fourth byte of 0x23 while currentKey matches a
                                // fixed value. When the temperature unit matches, the value is
                                // converted with temp × 1.8 + 32 and cast to int, which truncates
                                // toward zero: 21 gives 69.8 and becomes 69, and -21 gives -5.8
                                // and becomes -5.
                                case 0x68: {
                                    if (Objects.equals(IbusCommandHandler.currentKey, StringDecoder.decode(-10810591448147L))
                                            && data[3] == 0x23) {
                                        int temp = IbusCommandHandler.parseNumericValue2(data);

                                        Intent intent = new Intent(StringDecoder.decode(-10840656219219L));

                                        if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-10857836088403L)))
                                            temp = (int) (temp * 1.8f + 32);

                                        // counterTwo keeps the converted value, the same value the
                                        // broadcast carries.
                                        IbusCommandHandler.counterTwo = temp;
                                        intent.putExtra(StringDecoder.decode(-10887900859475L), temp);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    break;
                                }
                                case 0x6A: {
                                    // A fourth byte of 0x02 sets IbusCommands.stopRequested
                                    // whatever follows. A fifth byte of 1 then runs the init
                                    // sequence right here on the worker thread, so the rest of
                                    // this frame waits for it to return.
                                    if (data[3] == 0x02) {
                                        IbusCommands.stopRequested = true;
                                        if (data[4] == 0x01) {
                                            IbusCommands.runInitSequence();
                                        }
                                    }

                                    if (data[2] == 0x3F && data[3] == 0xA0) {
                                        if (data[1] == 0x03) {
                                            // As in the other cases, only the five-byte short form
                                            // sets the stop flag, here DspCoding.stopRequested.
                                            DspCoding.stopRequested = true;
                                        }
                                        // Coding data over 18 bytes is forwarded once per query;
                                        // queryActive is cleared after the broadcast.
                                        if (IbusCommandHandler.isKeyMatchE() && IbusCommandHandler.queryActive && data.length > 18) {
                                            Intent intent = new Intent(ViewUtils.ACTION_DSP_CODING);
                                            intent.putExtra(ViewUtils.EXTRA_DSP_DATA, data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            IbusCommandHandler.queryActive = false;
                                        }
                                        // An identity answer must be 6 to 17 bytes long. It goes
                                        // out on the DSP coding action and on the shared identity
                                        // action, and isHeaderShown is then cleared.
                                        if (IbusCommandHandler.isKeyMatchF() && IbusCommandHandler.isHeaderShown
                                                && data.length < 18 && data.length > 0x05) {

                                            Intent intent1 = new Intent(ViewUtils.ACTION_DSP_CODING);
                                            intent1.putExtra(ViewUtils.DSP_IDENTITY, data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                                            Intent intent2 = new Intent(StringDecoder.decode(-15535055473747L));
                                            intent2.putExtra(StringDecoder.decode(-16299559652435L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

                                            IbusCommandHandler.isHeaderShown = false;
                                        }

                                        // The fifth byte gives the entry count, and the pairs
                                        // follow from the sixth byte. With count 2, the pairs are
                                        // the bytes at indices 5–6 and 7–8, and the second one
                                        // carries the closing flag. A count larger than the frame
                                        // holds throws when the read passes the end, and the outer
                                        // catch then ends this frame.
                                        if (FaultMemoryFragment.readingFaults && FaultMemoryFragment.dataLoaded) {
                                            for (int i = 0; i < data[4]; i++) {
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-16462768409683L), new int[]{data[5 + i * 2], data[6 + i * 2]});
                                                intent.putExtra(StringDecoder.decode(-16385458998355L), data[6 + i * 2] & 31);
                                                if (i == data[4] - 1)
                                                    intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                            // A count of 0 skips the loop and sends a single
                                            // intent with a zero count and the closing flag.
                                            if (data[4] == 0) {
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-107532946515L), 0);
                                                intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                        }
                                        // While dataLoaded holds, the one-shot busy intent goes
                                        // out on the first 0xA0 frame and busyFlag is cleared.
                                        if (FaultMemoryFragment.busyFlag && FaultMemoryFragment.dataLoaded) {
                                            Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                            intent.putExtra(StringDecoder.decode(-1507692285011L), true);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            FaultMemoryFragment.busyFlag = false;
                                        }
                                        // A length byte of 0x07 means a nine-byte frame. While
                                        // forwardVolume and isPhoneActive hold, its fifth byte
                                        // goes to DSP tab page 0 when that page's fragment exists.
                                        if (data[1] == 0x07 && IbusCommands.forwardVolume && IbusCommandHandler.isPhoneActive()) {
                                            Fragment tabFragment = DspTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-923576732755L)
                                                    + DspTabsFragment.viewPager.getCurrentItem());
                                            if (DspTabsFragment.viewPager.getCurrentItem() == 0 && tabFragment != null) {
                                                Intent intent = new Intent(StringDecoder.decode(-1030950915155L));
                                                intent.putExtra(StringDecoder.decode(-635813923923L), data[4]);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                        }
                                    }
                                    // A fourth byte of 0x35 is forwarded only when no main-pager
                                    // fragment was found at the top, and then only to DSP tab page
                                    // 0, whatever the third byte.
                                    if (data[3] == 0x35 && fragment == null) {
                                        Fragment tabFragment = DspTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-816202550355L)
                                                + DspTabsFragment.viewPager.getCurrentItem());

                                        if ((DspTabsFragment.viewPager.getCurrentItem() == 0) &&
                                                tabFragment != null) {
                                            Intent intent = new Intent(StringDecoder.decode(-3689535671379L));
                                            intent.putExtra(StringDecoder.decode(-3844154494035L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                    break;
                                }
                                // Decodes the same 0x39 CD changer layout as case 0x18, with its
                                // own intent action and keys, also through Context.sendBroadcast
                                // and also reading up to the eleventh byte, but it never calls
                                // startPolling.
                                case 0x76: {
                                    if (data[3] == 0x39) {
                                        Intent intent = new Intent(StringDecoder.decode(-9268698188883L));
                                        // retrieve current status bits
                                        statusRecord.setStatusBit1(data[4]);
                                        statusRecord.setHighBit(data[5]);
                                        intent.putExtra(StringDecoder.decode(-9028180020307L), CdChangerController.statusBit1Set);
                                        intent.putExtra(StringDecoder.decode(-8933690739795L), statusRecord.highBitSet);

                                        // get disc presence information
                                        statusRecord.setDiscPresence(data[7]);
                                        intent.putExtra(StringDecoder.decode(-8989525314643L), statusRecord.discPresent);

                                        // determine disc track number
                                        statusRecord.setDiscTrack(data[9], data[10]);
                                        intent.putExtra(StringDecoder.decode(-9732554656851L), statusRecord.trackNumber);
                                        intent.putExtra(StringDecoder.decode(-9650950278227L), statusRecord.discNumber);

                                        context.sendBroadcast(intent);
                                    }
                                    break;
                                }
                                // A 0x11 frame decodes IbusCommandHandler.mode and runs the
                                // actions tied to its rises and falls. Then every frame from 0x80
                                // goes through the refresh-frame check, the start and worker
                                // rules, the gear, status, speed and temperature frames, widget
                                // data and the low-mode cleanup, in that order.
                                case 0x80: {

                                    if (data[2] == 0xBF && data[3] == 0x11) {
                                        IbusCommandHandler.lastCommandCode = 0x23;
                                        // lastMode still holds the previous decoded mode until it
                                        // is updated further down, which lets the tests below see
                                        // the transition. Frames with mode 2 then 1 meet the
                                        // mode-1-after-2 test on the second frame, and 1 then 0
                                        // meets the drop-to-zero test.
                                        IbusCommandHandler.mode = IbusCommandHandler.decodeModeFlags(data[4]);
                                        IbusCommandHandler.ignitionSuppressed = false;
                                        // Mode 1 clears initScheduled, so the timed init can be
                                        // scheduled again on the next mode 3. Any mode above 0
                                        // clears refreshDone, which the drop to 0 sets again.
                                        if (IbusCommandHandler.mode == 0x01)
                                            IbusCommands.initScheduled = false;
                                        if (IbusCommandHandler.mode > 0)
                                            IbusCommandHandler.refreshDone = false;
                                        if (IbusCommandHandler.mode == 0x03) {
                                            // Mode 3 starts the forward sweep when sweepOnStart is
                                            // on, which is the opposite of the 0x7A flag frame,
                                            // where the sweep runs only when it is off.
                                            if (IbusCommandHandler.sweepOnStart) {
                                                IbusCommandHandler.sweepForward = true;
                                                new IbusCommandHandler.SweepThread().start();
                                            }
                                            // lastTimestamp marks when mode 3 was last seen.
                                            IbusCommandHandler.lastTimestamp = System.currentTimeMillis();
                                        }
                                        // Going from mode 2 down to 1 with R.string.mead on sends
                                        // coordinates. They are zeros when R.string.gg is on and
                                        // LocationHandler.gpsFixed is false, and otherwise two
                                        // stored strings parsed as doubles. A stored value that
                                        // does not parse throws, which ends this frame at the
                                        // outer catch and skips everything after.
                                        if (IbusCommandHandler.mode == 0x01 && IbusCommandHandler.lastMode == 0x02)
                                            if (prefs.getBoolean(getStringById(R.string.mead), false)) {
                                                Log.i(StringDecoder.decode(-14590162668627L), StringDecoder.decode(-14800616066131L)
                                                        + prefs.getBoolean(context.getString(R.string.gg), false)
                                                        + StringDecoder.decode(-14727601622099L) + LocationHandler.gpsFixed);

                                                if (prefs.getBoolean(context.getString(R.string.gg), false) && !LocationHandler.gpsFixed)
                                                    IbusSettings.sendCoordinates(0.0, 0.0);
                                                else
                                                    IbusSettings.sendCoordinates(Double.parseDouble(prefs.getString(StringDecoder.decode(-14388299205715L), StringDecoder.decode(-14306694827091L))),
                                                            Double.parseDouble(prefs.getString(StringDecoder.decode(-14298104892499L), StringDecoder.decode(-14349644500051L))));
                                            }
                                        // On a drop to mode 0 from any higher mode, the display
                                        // may be cleared, and a thread clears it again, waits, and
                                        // may end the process. A delayed hex value and periodic
                                        // sending may go out, and the flash thread runs when not
                                        // armed. The dashboard timers and USB polling are stopped
                                        // before refreshDone is set.
                                        if (IbusCommandHandler.mode == 0x00 && !IbusCommandHandler.ignitionSuppressed
                                                && IbusCommandHandler.lastMode > IbusCommandHandler.mode) {
                                            Log.i(StringDecoder.decode(-14512853257299L), StringDecoder.decode(-14534328093779L)
                                                    + IbusCommandHandler.clearBlocked + StringDecoder.decode(-14452723715155L)
                                                    + prefs.getBoolean(context.getString(R.string.deadmau5), false) + StringDecoder.decode(-15217227893843L)
                                                    + IbusCommandHandler.clearSuppressed);

                                            // The display is cleared at once, on this worker, when
                                            // clearSuppressed and clearBlocked are off and
                                            // R.string.deadmau5 is on.
                                            if (!IbusCommandHandler.clearSuppressed
                                                    && prefs.getBoolean(context.getString(R.string.deadmau5), false)
                                                    && !IbusCommandHandler.clearBlocked)
                                                IbusCommandHandler.clearDisplay();

                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (!IbusCommandHandler.clearSuppressed
                                                                && prefs.getBoolean(context.getString(R.string.deadmau5), false)
                                                                && !IbusCommandHandler.clearBlocked)
                                                            IbusCommandHandler.clearDisplay();

                                                        // The one-second sleep puts the process exit a
                                                        // second after the second clear, on this helper
                                                        // thread rather than on the frame worker.
                                                        Thread.sleep(1000);

                                                        // With R.string.panic_mode on, System.exit(0) ends
                                                        // the whole process, so no later frame is handled.
                                                        if (prefs.getBoolean(getStringById(R.string.panic_mode), false))
                                                            System.exit(0);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            thread.start();

                                            // A failure of the delayed send, Error included, is
                                            // printed and does not stop the rest of the drop
                                            // handling.
                                            if (IbusCommandHandler.delayedSendEnabled)
                                                try {
                                                    IbusCommandHandler.sendHexValue(IbusCommandHandler.delayedHexValue);
                                                } catch (Exception | Error e) {
                                                    e.printStackTrace();
                                                }

                                            // sendPeriodic runs on its own thread, so this worker
                                            // does not wait for it.
                                            if (IbusCommandHandler.periodicEnabled && IbusCommandHandler.lastMode != 0)
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        IbusCommandHandler.sendPeriodic();
                                                    }
                                                }).start();

                                            // With the thread option on but not armed, the flash
                                            // thread starts with sweepForward false; the armed
                                            // case is covered by the startTimedUpdate test below.
                                            if (IbusCommandHandler.isThreadEnabled && !IbusCommandHandler.armed) {
                                                IbusCommandHandler.sweepForward = false;
                                                new IbusCommandHandler.FlashThread().start();
                                            }

                                            if (IbusCommandHandler.armed && IbusCommandHandler.activeText.contains(StringDecoder.decode(-15118443646035L)) && IbusCommandHandler.startedFlag)
                                                IbusCommandHandler.startTimedUpdate();

                                            if (DashboardFragment.initDone) {
                                                DashboardFragment.cancelTimers();
                                            }

                                            if (DashboardFragment.restoreOnResume)
                                                DashboardFragment.stopUsbPolling();
                                            // refreshDone is set only after the timers and polling
                                            // have been handled, and mode above 0 clears it again.
                                            IbusCommandHandler.refreshDone = true;
                                        }
                                    }

                                    // An exact match with refreshFrame, in length and in every
                                    // element, triggers pollAppState. Its failures, Error
                                    // included, are printed and handling goes on.
                                    if (Arrays.equals(data, IbusCommandHandler.refreshFrame)) {
                                        try {
                                            IbusCommandHandler.pollAppState();
                                        } catch (Exception | Error e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // This runs for every frame from 0x80, using the last decoded
                                    // mode, not only for 0x11 frames.
                                    if (IbusCommandHandler.mode > 0x00 && !IbusCommandHandler.ignitionSuppressed) {

                                        if (IbusCommandHandler.cancelPending) {
                                            try {
                                                // While cancelPending stays set, every such frame
                                                // tries to cancel shortTimeoutTimer again; a failure
                                                // is printed and ignored.
                                                IbusCommandHandler.shortTimeoutTimer.cancel();
                                            } catch (Exception | Error e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (IbusCommandHandler.isKeyMatchF() && IbusCommandHandler.mode == 0x03
                                                && IbusCommands.initEnabled && !IbusCommands.initScheduled) {
                                            // initScheduled is set before scheduling, and here
                                            // only a mode 1 frame clears it, so a run of mode 3
                                            // frames schedules the init once. The delay is
                                            // IbusCommands.counter seconds, so 5 gives 5000 ms,
                                            // and it runs on a new java.util.Timer thread.
                                            IbusCommands.initScheduled = true;
                                            try {
                                                Timer timer = new Timer();
                                                timer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        IbusCommands.runInitSequence();
                                                    }
                                                }, IbusCommands.counter * 1000);
                                            } catch (Exception | Error e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // One-time start work, guarded by startedFlag, for when
                                        // isMatchC holds.
                                        if (IbusCommandHandler.isMatchC() && !IbusCommandHandler.startedFlag) {

                                            try {

                                                // When defaultText differs from a fixed value and
                                                // speedFactor is nonzero, the built message frame is
                                                // sent over USB and a delayed send is scheduled with
                                                // the delay resolveDelay gives.
                                                if (!Objects.equals(IbusCommandHandler.defaultText, StringDecoder.decode(-15144213449811L))
                                                        && IbusCommandHandler.speedFactor != 0x00) {
                                                    UsbService.sendFrame(IbusCommandHandler.buildMessage(StringDecoder.decode(-15148508417107L), 0, true), true);
                                                    IbusCommandHandler.scheduleDelayedSend(IbusCommandHandler.resolveDelay(0, true), true);
                                                }

                                                if (!DashboardFragment.initDone)
                                                    DashboardFragment.startTimers();

                                                if (!DashboardFragment.restoreOnResume)
                                                    DashboardFragment.startUsbPolling();

                                                // Under isMatchH, the init sequence is scheduled on
                                                // a new Timer after IbusCommands.counter seconds,
                                                // independently of the initScheduled guard above.
                                                if (IbusCommandHandler.isMatchH()) {
                                                    Timer timer = new Timer();
                                                    timer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            IbusCommands.runInitSequence();
                                                        }
                                                    }, IbusCommands.counter * 1000);
                                                }
                                                // startedFlag is set last inside the try, so if any
                                                // step above throws, the next 0x80 frame tries the
                                                // whole block again.
                                                IbusCommandHandler.startedFlag = true;
                                            } catch (Exception | Error e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The repeating worker starts when the mode has reached
                                    // activeLevel, at least one repeat option is on, flagLowerF is
                                    // clear, and no worker is running. The next test resets it
                                    // once the mode falls below that level. Case 0xD0 applies the
                                    // same start rule but resets on the status flags instead.
                                    if (IbusCommandHandler.mode >= IbusCommandHandler.activeLevel && (IbusCommandHandler.repeatTextEnabled || IbusCommandHandler.repeatClockEnabled
                                            || IbusCommandHandler.repeatSpeedEnabled || IbusCommandHandler.repeatTempEnabled || IbusCommandHandler.repeatRangeEnabled)
                                            && !IbusCommandHandler.StatusFlags.flagLowerF && !IbusCommandHandler.threadRunning)
                                        IbusCommandHandler.startWorker();

                                    if (IbusCommandHandler.mode < IbusCommandHandler.activeLevel
                                            && IbusCommandHandler.threadRunning)
                                        IbusCommandHandler.resetState();

                                    // lastMode is updated only after all the mode comparisons
                                    // above, so during them it holds the mode decoded before this
                                    // frame.
                                    IbusCommandHandler.lastMode = IbusCommandHandler.mode;

                                    // gear selector data
                                    if (data[3] == 0x13) {
                                        // handleGearFrame runs first. Afterwards gearMarker, the
                                        // symbol stored by the previous gear frame, is compared
                                        // with langSymbol to detect a change away from R.
                                        IbusCommandHandler.handleGearFrame(data, context);

                                        if (IbusCommandHandler.wakePending) {
                                            Intent i = new Intent(StringDecoder.decode(-15135623515219L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                        }

                                        // The broadcast needs isMuted and isAnimating set while
                                        // the main pager shows a page other than primaryPage.
                                        if (IbusCommandHandler.isMuted && IbusCommandHandler.isAnimating && MainTabsFragment.viewPager.getCurrentItem() != MainTabsFragment.primaryPage) {
                                            Intent intent = new Intent(StringDecoder.decode(-15294537305171L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            Log.i(StringDecoder.decode(-15062609071187L), StringDecoder.decode(-15079788940371L));
                                        }
                                        // Sent for every gear frame, carrying true.
                                        Intent intent = new Intent(StringDecoder.decode(-15011069463635L));
                                        intent.putExtra(StringDecoder.decode(-13507830910035L), true);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                        // Leaving R undoes an automatic switch. If the previous
                                        // frame was R and this one is D, with the main pager on
                                        // primaryPage, its fragment present, and switchLocked and
                                        // autoSwitched both set, the switch-back broadcast goes
                                        // out and autoSwitched is cleared.
                                        if (IbusCommandHandler.gearMarker == 'R' && IbusCommandHandler.symbolChanged && IbusCommandHandler.langSymbol != 'R'
                                                && MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage && fragment != null
                                                && IbusCommandHandler.switchLocked && IbusCommandHandler.autoSwitched) {
                                            Intent visibledk = new Intent(StringDecoder.decode(-13679629601875L));
                                            Log.i(StringDecoder.decode(-13327442283603L), StringDecoder.decode(-13207183199315L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(visibledk);
                                            IbusCommandHandler.autoSwitched = false;
                                        }
                                        // Stored after the comparison, so the next gear frame
                                        // compares against this one.
                                        IbusCommandHandler.gearMarker = IbusCommandHandler.langSymbol;
                                    }


                                    if (data[3] == 0x15) {
                                        // decodeStatus runs for every 0x15 frame. The broadcast
                                        // also needs the model pager on page 0 with its fragment
                                        // and a frame longer than 8 bytes.
                                        IbusCommandHandler.decodeStatus(data);
                                        if (ModelTabsFragment.viewPager != null) {
                                            Fragment fragment1 = ModelTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-13456291302483L)
                                                    + ModelTabsFragment.viewPager.getCurrentItem());

                                            if ((ModelTabsFragment.viewPager.getCurrentItem() == 0) && fragment1 != null && data.length > 8) {
                                                Intent intent = new Intent(StringDecoder.decode(-14147781037139L));
                                                intent.putExtra(StringDecoder.decode(-14160665939027L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                        }
                                    }

                                    // A length byte of 0x05 fixes this frame at seven bytes.
                                    // parseSpeedAndRpm returns two values: the first is broadcast
                                    // and used for the running average, the volume adjustment and
                                    // pendingCommand, and the second is kept in lastRpm for the
                                    // widget.
                                    if (data[1] == 0x05 && data[2] == 0xBF && data[3] == 0x18) {
                                        int[] valueSet = IbusCommandHandler.parseSpeedAndRpm(data);

                                        Intent intent = new Intent(StringDecoder.decode(-13778413849683L));

                                        // With R.string.copernicus on, a running sum and count of
                                        // the first value are kept in preferences, under
                                        // R.string.red_bull and under that key plus a fixed
                                        // suffix.
                                        if (prefs.getBoolean(getStringById(R.string.copernicus), false)) {
                                            try {
                                                long previousSum;
                                                int counter;

                                                // check if we have a stored value
                                                if (prefs.getString(getStringById(R.string.red_bull), StringDecoder.decode(-13933032672339L)).length() > 0) {
                                                    // An empty stored string restarts both sum and count
                                                    // at zero. A stored string that is not a long
                                                    // throws, is printed, and no average is sent for
                                                    // this frame.
                                                    previousSum = Long.parseLong(prefs.getString(getStringById(R.string.red_bull), StringDecoder.decode(-13937327639635L)));
                                                    counter = prefs.getInt(getStringById(R.string.red_bull) + StringDecoder.decode(-16965279583315L), 0);
                                                } else {
                                                    previousSum = 0L;
                                                    counter = 0;
                                                }

                                                // With a stored sum of 100, a count of 2 and a new
                                                // value of 55, the count becomes 3 and the sum 155.
                                                // 10 × 155 / 3 is 516 by long division, and dividing
                                                // by 10.0 gives 51.6.
                                                counter++;
                                                previousSum += valueSet[0];

                                                prefs.edit().putString(getStringById(R.string.red_bull), String.valueOf(previousSum)).apply();

                                                // average truncated to one decimal place
                                                float average = 10L * previousSum / counter / 10.0F;

                                                intent.putExtra(StringDecoder.decode(-16879380237395L), String.valueOf(average));
                                                prefs.edit().putString(getStringById(R.string.red_bull), String.valueOf(previousSum)).apply();
                                                // The average is also stored as a string under a
                                                // fixed key.
                                                prefs.edit().putString(StringDecoder.decode(-17033999060051L), String.valueOf(average)).apply();
                                                prefs.edit().putInt(getStringById(R.string.red_bull) + StringDecoder.decode(-16965279583315L), counter).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        intent.putExtra(StringDecoder.decode(-16565847624787L), String.valueOf(valueSet[0]));
                                        intent.putExtra(StringDecoder.decode(-16746236251219L), String.valueOf(valueSet[1]));
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        // lastRpm is set before sendWidgetData, so the widget gets
                                        // the value from this frame.
                                        lastRpm = valueSet[1];
                                        sendWidgetData();

                                        // While relayPending is set, the first value adjusts the
                                        // volume through the BusTimer.
                                        if (IbusCommandHandler.relayPending)
                                            IbusCommandHandler.adjustVolumeForSpeed(valueSet[0], tripCalculator);

                                        IbusCommandHandler.pendingCommand = valueSet[0];

                                        // Text output is skipped while IbusReceiver.busy, or while
                                        // the keep-alive runs with bleOn, and it needs
                                        // restoreTarget to match a fixed value. The coolant branch
                                        // below uses the same guard and adds isKeyMatchD.
                                        if (!IbusReceiver.busy && (!PdcFragment.keepAliveActive || !IbusCommandHandler.bleOn)
                                                && Objects.equals(DashboardFragment.restoreTarget, StringDecoder.decode(-17450610887763L)))
                                            IbusCommandHandler.showTemperatureText(IbusCommandHandler.pendingCommand);

                                        // pendingReset fires once for each return to zero. For
                                        // values 30, 12, 0, 0 it is set on 30 and 12; the first 0
                                        // sends the broadcast (only if a button is held) and
                                        // clears it, and the second 0 does nothing.
                                        if (valueSet[0] == 0x00 && IbusCommandHandler.pendingReset) {
                                            if (IbusCommandHandler.isButtonHeld) {
                                                Intent intent1 = new Intent(StringDecoder.decode(-17321761868883L));
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                            }
                                            IbusCommandHandler.pendingReset = false;
                                        } else if (valueSet[0] > 0) {
                                            IbusCommandHandler.pendingReset = true;
                                        }

                                    }
                                    if (data[2] == 0xBF && data[3] == 0x19) {
                                        // counterOne is what the widget sends under COOLANT, so
                                        // sendWidgetData follows straight after it is stored.
                                        IbusCommandHandler.counterOne = IbusCommandHandler.parseTemperature(data);
                                        Intent intent = new Intent(StringDecoder.decode(-17549395135571L));
                                        intent.putExtra(StringDecoder.decode(-17154258144339L), IbusCommandHandler.counterOne);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        sendWidgetData();

                                        if (!IbusReceiver.busy && (!PdcFragment.keepAliveActive || !IbusCommandHandler.bleOn)
                                                && IbusCommandHandler.isKeyMatchD()
                                                && Objects.equals(DashboardFragment.restoreTarget, StringDecoder.decode(-17188617882707L)))
                                            IbusCommandHandler.sendVolumeMessage(IbusCommandHandler.counterOne);
                                    }

                                    // Runs for every frame from 0x80. frameLabel selects which
                                    // part of updateWidgetData applies, and the flag preference is
                                    // read again on each call.
                                    updateWidgetData(IbusCommandHandler.frameLabel(data), data, readFlagPref(context));

                                    // Cleanup runs when the mode is below 2, or when
                                    // IbusCommandHandler.counter, the value the widget sends under
                                    // SPEED, has reached 20. It sends broadcasts, clears the
                                    // keep-alive flag, and undoes an automatic switch on the
                                    // primary page when the lights are off.
                                    if (IbusCommandHandler.mode < 0x02 || IbusCommandHandler.counter >= 20) {
                                        try {
                                            Intent intent4 = new Intent(StringDecoder.decode(-17222977621075L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);

                                            if (IbusCommandHandler.wakeRequested) {
                                                Intent intent3 = new Intent(StringDecoder.decode(-15681084361811L));
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        PdcFragment.keepAliveActive = false;

                                        // MainTabsFragment.viewPager must exist here, because its
                                        // current item is read before the other conditions.
                                        if (MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.primaryPage && fragment != null
                                                && IbusCommandHandler.autoSwitchEnabled && !IbusCommandHandler.lightsOn && IbusCommandHandler.autoSwitched) {
                                            Intent intent1 = new Intent(StringDecoder.decode(-15702559198291L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                            Log.i(StringDecoder.decode(-15487810833491L), StringDecoder.decode(-15504990702675L));
                                            IbusCommandHandler.autoSwitched = false;
                                        }
                                    }
                                    break;
                                }
                                case 0x8A: {
                                    // A length byte of at least 4 means six bytes or more, enough
                                    // to read the fifth byte. The fifth and fourth bytes go out
                                    // under two keys.
                                    if (data[2] == 0x8B && data[1] >= 0x04) {
                                        Intent intent = new Intent(StringDecoder.decode(-5055335271507L));
                                        intent.putExtra(StringDecoder.decode(-5209954094163L), data[4]);
                                        intent.putExtra(StringDecoder.decode(-5145529584723L), data[3]);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    break;
                                }
                                case 0xAA: {
                                    // dataValid is set for any valid frame from 0xAA. The rest
                                    // needs a third byte of 0xAB and branches on the fourth byte,
                                    // several branches of which also clear
                                    // DiagnosticsFragment.busy.
                                    IbusSettings.dataValid = true;

                                    if (data[2] == 0xAB) {
                                        // IbusSettings.appContext is set from this handler's
                                        // context on every such frame.
                                        IbusSettings.appContext = context;

                                        // With debugLog on, a five-byte frame stores its fourth
                                        // byte as ApkInstallTask.lastStatusByte and logs it with
                                        // the frame, and longer frames are logged as errors.
                                        if (ApkInstallTask.debugLog) {
                                            if (data[1] == 0x03) {
                                                ApkInstallTask.lastStatusByte = (byte) data[3];
                                                Log.i(StringDecoder.decode(-4308010962003L), ApkInstallTask.lastStatusByte + StringDecoder.decode(-3934348807251L) + Arrays.toString(data));
                                            } else
                                                Log.e(StringDecoder.decode(-3951528676435L), Arrays.toString(data));

                                        }

                                        // A five-byte answer with fourth byte 0xFF ends
                                        // DiagnosticsFragment.retrying.
                                        if (data[1] == 0x03 && data[3] == 0xFF) {
                                            Log.i(StringDecoder.decode(-3869924297811L), StringDecoder.decode(-4067492793427L));
                                            DiagnosticsFragment.retrying = false;
                                        }

                                        // A fourth byte of 0x08 stores the clock settings and
                                        // sends a broadcast if they changed. Then either a
                                        // one-shot hex dump of bytes 4 to 15 goes out, which needs
                                        // at least 16 bytes, when modeFlag is set, or a bundle of
                                        // two stored preferences.
                                        if (data[3] == 0x08) {
                                            DiagnosticsFragment.busy = false;
                                            IbusSettings.storeClockSettings(data, context);

                                            if (IbusSettings.settingsChanged) {
                                                Log.e(StringDecoder.decode(-3985888414803L), StringDecoder.decode(-4007363251283L));
                                                Intent settingsIntent = new Intent(StringDecoder.decode(-2598613978195L));
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(settingsIntent);
                                            }

                                            if (DiagnosticsFragment.modeFlag) {
                                                Intent intent = new Intent(StringDecoder.decode(-3144074824787L));
                                                // Each int is cast to byte, which keeps its low
                                                // eight bits, so values 0 to 255 map one to one onto
                                                // the hex output.
                                                intent.putExtra(StringDecoder.decode(-3294398680147L), HexFormat.toHex(new byte[]{(byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7],
                                                        (byte) data[8], (byte) data[9], (byte) data[10], (byte) data[11], (byte) data[12], (byte) data[13], (byte) data[14], (byte) data[15]}));
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                DiagnosticsFragment.modeFlag = false;
                                            } else {
                                                Bundle bundle = new Bundle();

                                                // The bundle holds the strings stored under
                                                // R.string.salt and R.string.tissot, each with a
                                                // fixed default.
                                                bundle.putString(StringDecoder.decode(-2680218356819L), prefs.getString(context.getString(R.string.salt), StringDecoder.decode(-2744642866259L)));
                                                bundle.putString(StringDecoder.decode(-2615793847379L), prefs.getString(context.getString(R.string.tissot), StringDecoder.decode(-2671628422227L)));

                                                Intent intent = new Intent(StringDecoder.decode(-2267901496403L));
                                                intent.putExtra(StringDecoder.decode(-2418225351763L), bundle);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                Log.i(StringDecoder.decode(-2353800842323L), StringDecoder.decode(-3101125151827L) + bundle.toString());
                                            }
                                        }

                                        if (data[3] == 0xD1) {

                                            // The two bytes combine high byte first, so 0x01 and
                                            // 0x2C give 300. Every value except 0xFFFF, where both
                                            // bytes are 0xFF, sends the temperature bundle.
                                            DiagnosticsFragment.statusCode = (data[4] * 256) + data[5];

                                            if (DiagnosticsFragment.statusCode < 0xFFFF) {
                                                Bundle bundleTemps = IbusSettings.toTemperatureBundle(data);

                                                Intent intent = new Intent(StringDecoder.decode(-3165549661267L));

                                                intent.putExtra(StringDecoder.decode(-2748937833555L), bundleTemps);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                Log.i(StringDecoder.decode(-2783297571923L), StringDecoder.decode(-2980866067539L) + bundleTemps.toString());
                                            }

                                        }

                                        // Set for every frame addressed to 0xAB, whatever its
                                        // fourth byte.
                                        PresetFragment.frameSeen = true;

                                        // A fourth byte of 0x02 with a zero fifth byte sends a
                                        // broadcast and clears busy.
                                        if (data[3] == 0x02 && data[4] == 0x00) {
                                            Intent intent = new Intent(StringDecoder.decode(-3010930838611L));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            DiagnosticsFragment.busy = false;
                                        }

                                        // A fourth byte of 0x00 with more than 8 bytes stores the
                                        // formatted version text in ApkInstallTask, sets
                                        // UsbService.syncRequested, and logs and broadcasts the
                                        // text.
                                        if (data[3] == 0x00 && data.length > 8) {
                                            UsbService.syncRequested = true;
                                            ApkInstallTask.versionText = IbusSettings.formatVersion(data);
                                            Intent intent = new Intent(StringDecoder.decode(-5862789123155L));
                                            intent.putExtra(StringDecoder.decode(-5995933109331L), ApkInstallTask.versionText);
                                            Log.i(StringDecoder.decode(-5922918665299L), ApkInstallTask.versionText);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }

                                        if (data[3] == 0xE0) {
                                            // 0xE0 sets syncRequested and clears busy on every
                                            // such frame; only frames longer than 10 bytes are
                                            // parsed into the status bundle and broadcast.
                                            UsbService.syncRequested = true;
                                            DiagnosticsFragment.busy = false;
                                            if (data.length > 10) {
                                                Bundle bundle = IbusSettings.parseStatusBundle(data, context);
                                                Intent intent = new Intent(StringDecoder.decode(-5970163305555L));
                                                intent.putExtra(StringDecoder.decode(-5536371608659L), bundle);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                Log.i(StringDecoder.decode(-5733940104275L), bundle.toString());

                                                if (!IbusSettings.vinInvalid)
                                                    bundle.containsKey(StringDecoder.decode(-5759709908051L));
                                            }
                                        }

                                        if (data[3] == 0xEC) {
                                            // 0xEC turns the frame into a counter bundle that is
                                            // broadcast and logged, with no length check here.
                                            Bundle bundle = IbusSettings.toCounterBundle(data);
                                            Intent intent = new Intent(StringDecoder.decode(-5669515594835L));
                                            intent.putExtra(StringDecoder.decode(-6369595264083L), bundle);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            Log.i(StringDecoder.decode(-6567163759699L), bundle.toString());
                                        }

                                        if (data[3] == 0x21 && data.length > 14) {
                                            DiagnosticsFragment.busy = false;
                                            // 0x21 needs at least 15 bytes: the timer state is
                                            // stored and bytes 4 to 14 go out as hex.
                                            IbusSettings.storeTimerState(data, context);

                                            Intent intent2 = new Intent(StringDecoder.decode(-6524214086739L));
                                            intent2.putExtra(StringDecoder.decode(-6107602259027L), HexFormat.toHex(new byte[]{(byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7], (byte) data[8], (byte) data[9], (byte) data[10], (byte) data[11], (byte) data[12], (byte) data[13], (byte) data[14]}));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                                        }

                                        if (data[3] == 0x31) {
                                            // 0x31 stores the timer schedule. The broadcast
                                            // numbers it as the fifth byte plus one, so 0 becomes
                                            // 1, and bytes 4 to 9 go out as hex.
                                            IbusSettings.storeTimerSchedule(context, data);
                                            Intent intent = new Intent(StringDecoder.decode(-6253631147091L));
                                            intent.putExtra(StringDecoder.decode(-4754687560787L), data[4] + 1);
                                            intent.putExtra(StringDecoder.decode(-4763277495379L), HexFormat.toHex(new int[]{data[4], data[5], data[6], data[7], data[8], data[9]}));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }

                                        if (data[3] == 0x41) {
                                            // 0x41 stores the settings, and bytes 4 to 11 go out
                                            // as hex.
                                            IbusSettings.storeSettingsFromPacket(data);
                                            Intent intent = new Intent(StringDecoder.decode(-4685968084051L));
                                            intent.putExtra(StringDecoder.decode(-4819112070227L), HexFormat.toHex(new byte[]{(byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7], (byte) data[8], (byte) data[9], (byte) data[10], (byte) data[11]}));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }

                                        if (data[3] == 0xF1) {
                                            // 0xF1 stores the display mode from the fifth byte
                                            // only.
                                            IbusSettings.storeDisplayMode(data[4], context);
                                        }

                                        if (data[3] == 0xBB) {
                                            Intent timeIntent = new Intent(StringDecoder.decode(-4827702004819L));
                                            // 0xBB sends the sixth and fifth bytes under two keys.
                                            timeIntent.putExtra(StringDecoder.decode(-4432565013587L), data[5]);
                                            timeIntent.putExtra(StringDecoder.decode(-4651608345683L), data[4]);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(timeIntent);
                                        }
                                    }
                                    break;
                                }
                                case 0xC8: {
                                    // Works like case 0x68, but with debugToggle on it also builds
                                    // a text from the sixth byte to the one before the checksum.
                                    // Bytes 0xA8 and 0xA2 are replaced by fixed strings, and every
                                    // other byte is taken as a character.
                                    if (Objects.equals(IbusCommandHandler.currentKey, StringDecoder.decode(-9676720082003L))
                                            && data[3] == 0x23) {
                                        Intent intent = new Intent(StringDecoder.decode(-9844223806547L));
                                        if (DashboardFragment.debugToggle) {
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int i = 5; i < data.length - 1; i++)
                                                if (data[i] == 0xA8)
                                                    stringBuilder.append(StringDecoder.decode(-9449086815315L));
                                                else if (data[i] == 0xA2)
                                                    stringBuilder.append(StringDecoder.decode(-9474856619091L));
                                                else
                                                    stringBuilder.append((char) data[i]);

                                            String checking = stringBuilder.toString();
                                            intent.putExtra(StringDecoder.decode(-9466266684499L), checking);
                                        }
                                        // This case uses parseNumericValue where case 0x68 uses
                                        // parseNumericValue2; both results get the same Fahrenheit
                                        // conversion and end up in counterTwo.
                                        int lastValue = IbusCommandHandler.parseNumericValue(data);

                                        Log.i(StringDecoder.decode(-9393252240467L), String.valueOf(lastValue));

                                        if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-9552166030419L)))
                                            lastValue = (int) (lastValue * 1.8f + 32);

                                        IbusCommandHandler.counterTwo = lastValue;
                                        intent.putExtra(StringDecoder.decode(-9582230801491L), lastValue);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                    break;
                                }
                                case 0xD0: {
                                    if (data[2] == 0xBF && data[3] == 0x5B) {
                                        IbusCommandHandler.lastCommandCode = 0x28;
                                        // The fifth to eighth bytes update the StatusFlags groups
                                        // in one pass before message 11 is posted.
                                        IbusCommandHandler.StatusFlags.updateStateBits(data[4]);
                                        IbusCommandHandler.StatusFlags.updateGroupB(data[5]);
                                        IbusCommandHandler.StatusFlags.updateGroupA(data[6]);
                                        IbusCommandHandler.StatusFlags.updateGroupC(data[7]);
                                        postMessage(11, null);

                                        Log.i(StringDecoder.decode(-12485628693587L), StringDecoder.decode(-12502808562771L)
                                                + IbusCommandHandler.StatusFlags.faultPrimary + StringDecoder.decode(-12408319282259L) + IbusCommandHandler.StatusFlags.faultSecondary);
                                        // && binds tighter than ||, so the key event runs when
                                        // neither fault flag is set, or whenever bit 2 of the
                                        // seventh byte is set. A seventh byte of 0x06 gives 0x06 &
                                        // 4 = 4 and passes even with a fault.
                                        if (!IbusCommandHandler.StatusFlags.faultSecondary && !IbusCommandHandler.StatusFlags.faultPrimary
                                                || (data[6] & 4) == 4)
                                            IbusCommandHandler.handleKeyEvent(data[4]);

                                        // Called after the flags change, so the screen mode
                                        // follows flagLowerF and flagLowerO as set by this frame.
                                        syncScreenMode();

                                        // Same start rule as in case 0x80. Here the worker is
                                        // reset when flagLowerO or flagLowerF comes on, not when
                                        // the mode drops.
                                        if ((IbusCommandHandler.repeatTextEnabled || IbusCommandHandler.repeatClockEnabled || IbusCommandHandler.repeatSpeedEnabled
                                                || IbusCommandHandler.repeatTempEnabled || IbusCommandHandler.repeatRangeEnabled)
                                                && IbusCommandHandler.mode >= IbusCommandHandler.activeLevel
                                                && !IbusCommandHandler.StatusFlags.flagLowerF && !IbusCommandHandler.threadRunning)
                                            IbusCommandHandler.startWorker();

                                        if ((IbusCommandHandler.StatusFlags.flagLowerO || IbusCommandHandler.StatusFlags.flagLowerF)
                                                && IbusCommandHandler.threadRunning)
                                            IbusCommandHandler.resetState();
                                    }
                                    if (data[2] == 0x3F && data[3] == 0xA2) {
                                        // 0xA2 clears CodingManager2.writeFailed and 0xA0 sets it,
                                        // each time either one arrives.
                                        CodingManager2.writeFailed = false;
                                    }
                                    if (data[2] == 0x3F && data[3] == 0xA0) {
                                        CodingManager2.writeFailed = true;
                                        try {
                                            if (ModelTabsFragment.viewPager != null) {
                                                Fragment style = ModelTabsFragment.childFragments.findFragmentByTag(StringDecoder.decode(-12635952548947L)
                                                        + ModelTabsFragment.viewPager.getCurrentItem());

                                                // The target page index is 2 when the
                                                // R.string.phone_id preference equals a fixed value
                                                // and 3 otherwise. The frame must exceed 20 bytes
                                                // and that page's fragment must exist.
                                                int idx = prefs.getString(context.getString(R.string.phone_id), StringDecoder.decode(-12210750786643L))
                                                        .equals(StringDecoder.decode(-12227930655827L)) ? 2 : 3;

                                                if ((ModelTabsFragment.viewPager.getCurrentItem() == idx) && style != null && data.length > 20) {

                                                    Intent IntentH = new Intent(StringDecoder.decode(-12107671571539L));
                                                    IntentH.putExtra(StringDecoder.decode(-12253700459603L), data);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(IntentH);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // lcmQueryPending is cleared after one identity frame
                                        // under 18 bytes, so each query forwards one answer while
                                        // IdentThread.running holds.
                                        if (IdentThread.running && IbusCommandHandler.lcmQueryPending && data.length < 18) {
                                            Intent intent = new Intent(StringDecoder.decode(-15535055473747L));
                                            intent.putExtra(StringDecoder.decode(-16299559652435L), data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            IbusCommandHandler.lcmQueryPending = false;
                                        }
                                        // Same pair layout as case 0x6A, with the count in the
                                        // fifth byte, while jobPending holds. Each pair's first
                                        // byte is also logged.
                                        if (FaultMemoryFragment.readingFaults && FaultMemoryFragment.jobPending) {
                                            for (int i = 0; i < data[4]; i++) {
                                                Log.i(StringDecoder.decode(-13074039213139L), data[5 + i * 2] + StringDecoder.decode(-13116988886099L));
                                                Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent.putExtra(StringDecoder.decode(-16462768409683L), new int[]{data[5 + i * 2], data[6 + i * 2]});
                                                intent.putExtra(StringDecoder.decode(-16385458998355L), data[6 + i * 2] & 31);
                                                if (i == data[4] - 1)
                                                    intent.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                            // A count of 0 sends one intent with a zero count and
                                            // the closing flag.
                                            if (data[4] == 0x00) {
                                                Intent intent1 = new Intent(StringDecoder.decode(-16222250241107L));
                                                intent1.putExtra(StringDecoder.decode(-12837816011859L), 0);
                                                intent1.putExtra(StringDecoder.decode(-16046156581971L), true);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                            }
                                        }
                                        // While jobPending holds, the one-shot busy intent goes
                                        // out and busyFlag is cleared.
                                        if (FaultMemoryFragment.busyFlag && FaultMemoryFragment.jobPending) {
                                            Intent intent = new Intent(StringDecoder.decode(-16222250241107L));
                                            intent.putExtra(StringDecoder.decode(-1507692285011L), true);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            FaultMemoryFragment.busyFlag = false;
                                        }

                                        // Runs once per usbPollDone, which it clears at the end,
                                        // and only for frames over 20 bytes. c tells whether
                                        // counterTwo holds a usable value. It is 1 after a fresh
                                        // handleTemperatureFrame result, which needs over 26
                                        // bytes, altLayout off, one of two keys and a source name
                                        // other than a fixed one. Otherwise it is 1 only when
                                        // counterTwo is above 0.
                                        if (data.length > 20 && DashboardFragment.usbPollDone) {
                                            int c;

                                            IbusCommandHandler.lastCommandCode = 0x0A;

                                            IbusCommandHandler.storeFrameBytes(data);

                                            if (data.length > 26 && !IbusCommandHandler.altLayout && (Objects.equals(IbusCommandHandler.currentKey,
                                                    StringDecoder.decode(-11454836542547L)) || Objects.equals(IbusCommandHandler.currentKey, StringDecoder.decode(-11068289485907L)))
                                                    && !Objects.equals(IbusCommandHandler.activeSourceName, StringDecoder.decode(-11111239158867L))) {
                                                IbusCommandHandler.counterTwo = IbusCommandHandler.handleTemperatureFrame(data, context);
                                                c = 1;
                                            } else if (IbusCommandHandler.counterTwo <= 0) {
                                                c = 0;
                                            } else {
                                                c = 1;
                                            }

                                            // counterThree is decoded from every such frame,
                                            // whatever c is.
                                            IbusCommandHandler.counterThree = IbusCommandHandler.decodeTemperature(data);

                                            if (!IbusReceiver.busy && (!PdcFragment.keepAliveActive || !IbusCommandHandler.bleOn)) {
                                                if (data.length > 26 && !IbusCommandHandler.altLayout
                                                        && Objects.equals(DashboardFragment.restoreTarget, StringDecoder.decode(-11128419028051L))) {
                                                    int temperature = IbusCommandHandler.counterTwo;
                                                    // A counterTwo of -500, or a c of 0, sends 0 as text
                                                    // instead of the value.
                                                    if (temperature != -500 && c != 0)
                                                        IbusCommandHandler.sendTextMessage(temperature);
                                                    else
                                                        IbusCommandHandler.sendTextMessage(0);
                                                }
                                                // When restoreTarget matches another fixed value,
                                                // counterThree is shown instead, under the same busy
                                                // and keep-alive guard.
                                                if (Objects.equals(DashboardFragment.restoreTarget, StringDecoder.decode(-11025339812947L)))
                                                    IbusCommandHandler.showVolumeOnScreen(IbusCommandHandler.counterThree);
                                            }

                                            Intent intent = new Intent(StringDecoder.decode(-11059699551315L));

                                            // The counterTwo extra is left out when c is 0, while
                                            // counterThree is always included.
                                            if (c != 0)
                                                intent.putExtra(StringDecoder.decode(-11901513141331L), IbusCommandHandler.counterTwo);

                                            intent.putExtra(StringDecoder.decode(-12056131963987L), IbusCommandHandler.counterThree);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            // Cleared only when everything above completes; if a
                                            // step throws, usbPollDone stays set and the next
                                            // large frame is handled again.
                                            DashboardFragment.usbPollDone = false;
                                        }

                                        // Coding data over 18 bytes goes out while
                                        // ViewUtils.lcmRequested is set, which is not cleared
                                        // here.
                                        if (ViewUtils.lcmRequested && data.length > 18) {
                                            Intent intent = new Intent(ViewUtils.ACTION_LCM_CODING);
                                            intent.putExtra(ViewUtils.EXTRA_LCM_DATA, data);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                    if (data[2] == 0x80 && data[3] == 0x54) {
                                        // After a wake was sent, the first parsed string is
                                        // compared once with vehicleModelCode, and a mismatch
                                        // replaces modelLabel with a fixed value; wakeSent is
                                        // cleared either way.
                                        String[] strings = IbusCommandHandler.parseStatusStrings(data);

                                        Intent intent1 = new Intent(StringDecoder.decode(-11678174841939L));
                                        intent1.putExtra(StringDecoder.decode(-11708239613011L), true);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                        if (DashboardFragment.wakeSent) {
                                            DashboardFragment.wakeSent = false;
                                            if (!Objects.equals(strings[0], IbusCommandHandler.vehicleModelCode))
                                                IbusCommandHandler.modelLabel = StringDecoder.decode(-14585867701331L);
                                        }
                                    }
                                    // Set on every 0xD0 frame after all the branches above, so
                                    // after such a frame lastCommandCode holds 0x22, even where a
                                    // branch stored 0x28 or 0x0A.
                                    IbusCommandHandler.lastCommandCode = 0x22;
                                    break;
                                }
                                default:
                                    break;
                            }

                            // After the switch, frames with first byte 0x80 or 0x5B and third byte
                            // 0xC0 or 0xE7 are handled here. ButtonController.altLayout records
                            // which of the two sent it, true for 0x80, the frame is broadcast, and
                            // a fourth byte of 0x21 also passes the first byte to sendSetting.
                            if (data[0] == 0x80 || data[0] == 0x5B) {
                                if (data[2] == 0xC0 || data[2] == 0xE7) {
                                    ButtonController.altLayout = data[0] == 0x80;
                                    Intent intent1 = new Intent(StringDecoder.decode(-8083287215187L));
                                    intent1.putExtra(StringDecoder.decode(-7984502967379L), data);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                    if (data[3] == 0x21)
                                        ButtonController.sendSetting(data[0]);
                                }
                            }
                            // && binds tighter than ||, so the frame goes to the secondary page
                            // when frameLabel matches a fixed label, or when the fourth byte is
                            // 0x2A and the fifth is 0. Either way that page must be showing with a
                            // resolved fragment.
                            if (MainTabsFragment.viewPager.getCurrentItem() == MainTabsFragment.secondaryPage && fragment != null
                                    && (Objects.equals(IbusCommandHandler.frameLabel(data), StringDecoder.decode(-8036042574931L))
                                    || data[3] == 0x2A && data[4] == 0)) {
                                Intent statusIntent = new Intent(StringDecoder.decode(-8190661397587L));
                                statusIntent.putExtra(StringDecoder.decode(-7812704275539L), data);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the frame, such as a read past its
                        // end, ends up here. The message is logged, and the remaining steps for
                        // that frame, including the checks after the switch, are skipped. An Error
                        // is not caught here.
                        Log.e(StringDecoder.decode(-7847064013907L), StringDecoder.decode(-8602978258003L) + e.getMessage());
                    }
                }
            }
        });

        workerThread.start();
    }

    /**
     * Sends the widget its four values, all each time, as it rebuilds its whole layout on each.
     */
    void sendWidgetData() {
        // context.sendBroadcast with an explicit component reaches IBUSAppWidget directly;
        // LocalBroadcastManager reaches only receivers registered with it at run time. The values
        // are read when the call is made, so a call from the coolant frame also resends the last
        // rpm and speed.
        context.sendBroadcast(new Intent(context, IBUSAppWidget.class).setAction("com.e39.ak.e39ibus.app.APPWIDGET_DATA")
                .putExtra("OUTDTEMP", IbusCommandHandler.minTemp).putExtra("COOLANT", IbusCommandHandler.counterOne)
                .putExtra("SPEED", IbusCommandHandler.counter).putExtra("RPM", lastRpm));
    }

    /**
     * Reads a boolean from the default preferences, false when absent. Case 0x80 reads it on every
     * frame and passes it to updateWidgetData as enableRelay.
     */
    public boolean readFlagPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(StringDecoder.decode(-29764282125395L), false);
    }

    /**
     * Hands what and data to uiHandler, which runs the message on its own looper. Here it is used
     * with 11 and null after status-flag frames. Without a handler the message is dropped and an
     * error is logged.
     */
    public void postMessage(int what, int[] data) {
        if (uiHandler != null) {
            Message msg = new Message();
            msg.obj = data;
            msg.what = what;
            uiHandler.sendMessage(msg);
        } else
            Log.e(StringDecoder.decode(-32809413938259L), StringDecoder.decode(-32830888774739L));
    }

    /**
     * Each constant is decoded once, when the class is first initialized, and shared by all
     * instances.
     */
    public static final String lookupKeyL = StringDecoder.decode(-32727809559635L);
    public static final String lookupKeyM = StringDecoder.decode(-32886723349587L);
    public static final String lookupKeyN = StringDecoder.decode(-32667680017491L);
    public static final String lookupKeyO = StringDecoder.decode(-31173031398483L);
    public static final String lookupKeyP = StringDecoder.decode(-31319060286547L);
    public static final String lookupKeyQ = StringDecoder.decode(-30816549112915L);
    public static final String lookupKeyR = StringDecoder.decode(-30971167935571L);
    public static final String lookupKeyS = StringDecoder.decode(-31817276492883L);
    public static final String lookupKeyT = StringDecoder.decode(-31422139501651L);
    public static final String lookupKeyU = StringDecoder.decode(-31576758324307L);
    public static final String lookupKeyV = StringDecoder.decode(-34484451183699L);
    public static final String lookupKeyW = StringDecoder.decode(-34527400856659L);
    public static final String lookupKeyX = StringDecoder.decode(-34149443734611L);
    public static final String lookupKeyY = StringDecoder.decode(-35004142226515L);
    public static final String lookupKeyZ = StringDecoder.decode(-35167350983763L);
    public static final String lookupKeyA = StringDecoder.decode(-34643364973651L);
    public static final String lookupKeyB = StringDecoder.decode(-34793688829011L);
    public static final String lookupKeyC = StringDecoder.decode(-33324810013779L);
    public static final String lookupKeyD = StringDecoder.decode(-33058522041427L);
    public static final String lookupKeyE = StringDecoder.decode(-33238910667859L);
    public static final String lookupKeyF = StringDecoder.decode(-33823026220115L);
    public static final String lookupKeyG = StringDecoder.decode(-33994824911955L);
    public static final String lookupKeyH = StringDecoder.decode(-33599687920723L);
    public static final String lookupKeyI = StringDecoder.decode(-19039748787283L);
    public static final String lookupKeyJ = StringDecoder.decode(-19194367609939L);
    public static final String lookupKeyK = StringDecoder.decode(-18820705455187L);
    public static final String lookupKeyLBig = StringDecoder.decode(-18855065193555L);
    public static final String lookupKeyMBig = StringDecoder.decode(-19550849895507L);
    public static final String lookupKeyNBig = StringDecoder.decode(-19318921661523L);


    /**
     * These are package-private, unlike the constants above, so only classes in this package can
     * read them.
     */
    static final String lookupKeyOBig = StringDecoder.decode(-19473540484179L);
    static final String lookupKeyPBig = StringDecoder.decode(-17978891865171L);
    static final String lookupKeyQBig = StringDecoder.decode(-18124920753235L);
    static final String lookupKeyRBig = StringDecoder.decode(-17635294481491L);
    static final String lookupKeySBig = StringDecoder.decode(-17794208271443L);
    static final String lookupKeyTBig = StringDecoder.decode(-18653201730643L);

    /**
     * Builds one intent and sends it through LocalBroadcastManager at the end, whichever branch
     * ran, even when no extra was added. trackableSource picks the display-text, odometer or fuel
     * handling. synchronized makes the frame threads take turns, so the read-add-write on
     * lastReading and the fuel counters runs for one frame at a time. Any Exception or Error is
     * printed and drops that frame's broadcast.
     */
    public synchronized void updateWidgetData(String trackableSource, int[] data, boolean enableRelay) {

        try {
            Intent intent = new Intent(StringDecoder.decode(-8766187015251L));

            // With the flag on, a separate global broadcast carries the ids of all placed
            // IBUSAppWidget widgets, which is an empty array when none is placed.
            if (enableRelay) {
                Intent intent0 = new Intent(StringDecoder.decode(-8371050024019L));

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, IBUSAppWidget.class));
                intent0.putExtra(StringDecoder.decode(-8431179566163L), ids);
                context.sendBroadcast(intent0);

            }
            // mapCommandName picks one of five text subkinds. For each, the text comes from
            // parseResponse on a new ButtonController while DashboardFragment.connected is set,
            // and from decodeDisplayText otherwise.
            if (trackableSource.equals(StringDecoder.decode(-6958005783635L))) {

                String s4 = IbusCommandHandler.mapCommandName(data);
                ButtonController subject = new ButtonController();
                IbusCommandHandler.decodeDisplayText(data, s4);
                String text;
                if (s4.equals(StringDecoder.decode(-7086854802515L))) {
                    if (DashboardFragment.connected) {
                        // For the first subkind a connected session sends
                        // IbusCommandHandler.displayValue as a string rather than parsed text.
                        intent.putExtra(StringDecoder.decode(-6627293301843L), String.valueOf(IbusCommandHandler.displayValue));
                    } else {
                        intent.putExtra(StringDecoder.decode(-6769027222611L), IbusCommandHandler.decodeDisplayText(data, s4));
                    }
                } else if (s4.equals(StringDecoder.decode(-7138394410067L))) {

                    if (DashboardFragment.connected)
                        text = subject.parseResponse(data, s4);
                    else
                        text = IbusCommandHandler.decodeDisplayText(data, s4);

                    intent.putExtra(StringDecoder.decode(-7477696826451L), text);
                    // This subkind always adds the text to the intent but stores it only when it
                    // is non-empty and contains one of two fixed substrings. The next subkind adds
                    // and stores it only in that case.
                    if (!text.isEmpty()
                            && (text.contains(StringDecoder.decode(-7245768592467L)) || text.contains(StringDecoder.decode(-7237178657875L))))
                        try {
                            prefs.edit().putString(StringDecoder.decode(-7262948461651L), text).apply();
                        } catch (Exception ignored) {
                            // a failed preference write is not reported
                        }
                } else if (s4.equals(StringDecoder.decode(-7056790031443L))) {

                    if (DashboardFragment.connected)
                        text = subject.parseResponse(data, s4);
                    else
                        text = IbusCommandHandler.decodeDisplayText(data, s4);

                    if (!text.isEmpty()
                            && (text.contains(StringDecoder.decode(-7211408854099L)) || text.contains(StringDecoder.decode(-7202818919507L)))) {
                        intent.putExtra(StringDecoder.decode(-7366027676755L), text);
                        try {
                            prefs.edit().putString(StringDecoder.decode(-27853021678675L), text).apply();
                        } catch (Exception ignored) {
                            // a failed preference write is not reported
                        }
                    }
                } else if (s4.equals(StringDecoder.decode(-6683127876691L))) {

                    if (DashboardFragment.connected)
                        text = subject.parseResponse(data, s4);
                    else
                        text = IbusCommandHandler.decodeDisplayText(data, s4);

                    // The last two subkinds add and store any non-empty text, each under its own
                    // pair of fixed keys.
                    if (!text.isEmpty()) {
                        intent.putExtra(StringDecoder.decode(-27801482071123L), text);
                        prefs.edit().putString(StringDecoder.decode(-27569553837139L), text).apply();
                    }
                } else if (s4.equals(StringDecoder.decode(-6726077549651L))) {

                    if (DashboardFragment.connected)
                        text = subject.parseResponse(data, s4);
                    else
                        text = IbusCommandHandler.decodeDisplayText(data, s4);

                    if (!text.isEmpty()) {
                        intent.putExtra(StringDecoder.decode(-27608208542803L), text);
                        prefs.edit().putString(StringDecoder.decode(-27625388411987L), text).apply();
                    }
                }
            } else if (trackableSource.equals(StringDecoder.decode(-69793377324115L))) {
                // The distance from parseOdometer goes into the intent, and with R.string.viggen
                // on it is also stored as a string.
                int distance = IbusCommandHandler.parseOdometer(data);
                intent.putExtra(StringDecoder.decode(-28381302656083L), distance);
                if (prefs.getBoolean(context.getString(R.string.viggen), false)) {
                    prefs.edit().putString(StringDecoder.decode(-28553101347923L), String.valueOf(distance)).apply();
                }
            } else if (trackableSource.equals(StringDecoder.decode(-6872106437715L))) {
                // Frames over 11 bytes carry a level read by parseFuelLevel, and shorter ones
                // derive it from a stored percentage and tank size. Either way lastReading takes
                // the new value, and the intent gets it added to a stored base.
                int currentValue = 0;
                if (data.length > 11) {

                    currentValue = IbusCommandHandler.parseFuelLevel(data);
                    int a = 0, b = 0, c = 0;

                    // Each counter starts at 0 unless a positive value is stored under
                    // R.string.vw, R.string.ibizmod or R.string.framed4.
                    if (prefs.getInt(getStringById(R.string.vw), 0) > 0)
                        a = prefs.getInt(getStringById(R.string.vw), 1);

                    if (prefs.getInt(getStringById(R.string.ibizmod), 0) > 0)
                        b = prefs.getInt(getStringById(R.string.ibizmod), 1);

                    if (prefs.getInt(getStringById(R.string.framed4), 0) > 0)
                        c = prefs.getInt(getStringById(R.string.framed4), 1);

                    // Only drops count. With lastReading 40 and currentValue 37, each counter
                    // grows by 3, while any rise adds nothing. A new instance starts lastReading
                    // at 0, so its first reading never counts as a drop.
                    if (currentValue < lastReading) {
                        a += lastReading - currentValue;
                        b += lastReading - currentValue;
                        c += lastReading - currentValue;
                    }

                    // All three counters are written back after every fuel frame, changed or not.
                    prefs.edit().putInt(getStringById(R.string.vw), a).apply();
                    prefs.edit().putInt(getStringById(R.string.ibizmod), b).apply();
                    prefs.edit().putInt(getStringById(R.string.framed4), c).apply();


                    Log.i(StringDecoder.decode(-28497266773075L), StringDecoder.decode(-28110719716435L) + lastReading + StringDecoder.decode(-28132194552915L) + currentValue);
                    Log.i(StringDecoder.decode(-28140784487507L), StringDecoder.decode(-28063475076179L) + a + StringDecoder.decode(-28054885141587L) + b + StringDecoder.decode(-28084949912659L) + c);


                    if (prefs.getBoolean(getStringById(R.string.copernicus), false)) {

                        // If either a or b is 0, both become 1; with a 15 and b 0, a is also reset
                        // to 1. This keeps the integer division by a below from dividing by zero.
                        if (a == 0 || b == 0) {

                            a = 1;
                            b = 1;
                        }

                        try {
                            int tankFullDenominator = 1, tankPercentFullDenominator = 1;

                            // Each denominator stays 1 unless a stored value above 1 exists, under
                            // R.string.measured_distance and R.string.measurer.
                            if (prefs.getInt(getStringById(R.string.measured_distance), 1) > 1)
                                tankFullDenominator = prefs.getInt(getStringById(R.string.measured_distance), 1);
                            if (prefs.getInt(getStringById(R.string.measurer), 1) > 1)
                                tankPercentFullDenominator = prefs.getInt(getStringById(R.string.measurer), 1);

                            // percentages rounded to one decimal place
                            float distanceConsumedPercent = Math.round(((float) a / tankFullDenominator) * 1000f) / 10f;
                            // An a of 15 over a denominator of 60 gives 0.25; times 1000 that
                            // rounds to 250, and dividing by 10 gives 25.0.
                            float fuelConsumedPercent = Math.round(((float) b / tankPercentFullDenominator) * 1000f) / 10f;

                            // The integer division runs first: a denominator of 60 over an a of 15
                            // gives 4, times a currentValue of 37 gives 148. Once a exceeds the
                            // denominator, the quotient and the estimate are 0.
                            int calculateDTE = (tankFullDenominator / a) * currentValue;
                            String s2 = String.valueOf(distanceConsumedPercent),
                                    s3 = String.valueOf(fuelConsumedPercent),
                                    s4 = String.valueOf(calculateDTE);

                            // Unless the brand matches one of two fixed values, one fixed
                            // substring is replaced in each of the three strings before they are
                            // sent; the preferences below store the unreplaced numbers.
                            if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-28097834814547L)) &&
                                    !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-28102129781843L))) {

                                s2 = s2.replace(StringDecoder.decode(-28252453637203L), StringDecoder.decode(-28243863702611L));
                                s3 = s3.replace(StringDecoder.decode(-28269633506387L), StringDecoder.decode(-28261043571795L));
                                s4 = s4.replace(StringDecoder.decode(-28286813375571L), StringDecoder.decode(-28278223440979L));

                            }

                            intent.putExtra(StringDecoder.decode(-28303993244755L), s2);

                            intent.putExtra(StringDecoder.decode(-26663315737683L), s3);

                            intent.putExtra(StringDecoder.decode(-26843704364115L), s4);

                            Log.i(StringDecoder.decode(-26439977438291L), StringDecoder.decode(-26628955999315L) +
                                    s2 + StringDecoder.decode(-26538761686099L) + s3 + StringDecoder.decode(-26560236522579L) + s4);

                            // store generated values in preferences
                            prefs.edit().putString(StringDecoder.decode(-27286085995603L), String.valueOf(distanceConsumedPercent)).apply();
                            prefs.edit().putString(StringDecoder.decode(-27234546388051L), String.valueOf(fuelConsumedPercent)).apply();
                            prefs.edit().putString(StringDecoder.decode(-27457884687443L), String.valueOf(calculateDTE)).apply();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {

                        // A stored percentage string, with one substring replaced before parsing,
                        // is taken over 100 and multiplied by the stored tank capacity: 50.0 and
                        // 70 give 35, truncated to int.
                        float distanceValue = Float.valueOf((prefs.getString(StringDecoder.decode(-27393460178003L), StringDecoder.decode(-27067042663507L))
                                .replace(StringDecoder.decode(-27058452728915L), StringDecoder.decode(-26946783579219L))));
                        int tankCapacity = Integer.valueOf(prefs.getString(StringDecoder.decode(-26938193644627L), StringDecoder.decode(-26994028219475L)));
                        int theThing = (int) (distanceValue / 100.0F * tankCapacity);
                        currentValue = theThing;
                        Log.i(StringDecoder.decode(-27157236976723L), StringDecoder.decode(-27183006780499L) + distanceValue + StringDecoder.decode(-27195891682387L) + tankCapacity + StringDecoder.decode(-27075632598099L) + theThing);
                        // When the distance setting matches a fixed value, the amount is scaled by
                        // 0.264172 when fahrenheitFlag is set and by 0.219969 otherwise, the US
                        // and imperial gallons per litre. 35 × 0.264172 is 9.25, which rounds to
                        // 9.
                        if (Objects.equals(DashboardFragment.distanceSetting, StringDecoder.decode(-27092812467283L))) {
                            if (IbusCommandHandler.fahrenheitFlag)
                                currentValue = Math.round(theThing * 0.264172f);
                            else
                                currentValue = Math.round(theThing * 0.219969f);
                        }

                        // The converted value is also published as
                        // IbusCommandHandler.outsideTempText.
                        IbusCommandHandler.outsideTempText = String.valueOf(currentValue);
                        // These counters start at 1, not 0, when nothing positive is stored, so a
                        // first drop of 3 gives 4 here but 3 in the other branch.
                        int q = 1, w = 1, x = 1;

                        if (prefs.getInt(getStringById(R.string.vw), 0) > 0)
                            q = prefs.getInt(getStringById(R.string.vw), 1);

                        if (prefs.getInt(getStringById(R.string.ibizmod), 0) > 0)
                            w = prefs.getInt(getStringById(R.string.ibizmod), 1);

                        if (prefs.getInt(getStringById(R.string.framed4), 0) > 0)
                            x = prefs.getInt(getStringById(R.string.framed4), 1);

                        if (currentValue < lastReading) {
                            q += lastReading - currentValue;
                            w += lastReading - currentValue;
                            x += lastReading - currentValue;
                        }

                        // Written back on every frame of this branch, as in the branch above.
                        prefs.edit().putInt(getStringById(R.string.vw), q).apply();
                        prefs.edit().putInt(getStringById(R.string.ibizmod), w).apply();
                        prefs.edit().putInt(getStringById(R.string.framed4), x).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the stored-value branch throws before currentValue is set, it stays 0, and
                // that 0 becomes lastReading.
                lastReading = currentValue;
                // The intent value is a stored base plus the new reading, so a base of 200 and a
                // reading of 37 give 237. With R.string.viggen on, that sum is also stored as a
                // string.
                int currentDistance = prefs.getInt(StringDecoder.decode(-27109992336467L), 0) + lastReading;
                intent.putExtra(StringDecoder.decode(-30064929836115L), currentDistance);

                if (prefs.getBoolean(context.getString(R.string.viggen), false)) {
                    prefs.edit().putString(StringDecoder.decode(-30223843626067L), String.valueOf(currentDistance)).apply();
                }
            }
            // Sent for every call, whichever branch ran, as long as nothing above threw.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception | Error e) {
            // Errors are caught as well as exceptions, so a failure here never ends the frame's
            // worker thread with an uncaught throwable.
            e.printStackTrace();
        }

    }

    /**
     * A two-second countdown, in milliseconds, with one-second ticks. 0x07 frames off the primary
     * page restart it, and the primary page cancels it.
     */
    CountDownTimer idleTimer = new CountDownTimer(2000L, 1000L) {

        // Ticks do nothing; only the end of the countdown matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Acts only if keepAliveActive is still set when time runs out. If a 0x80 low-mode
            // cleanup has already cleared it, no broadcast is sent.
            if (PdcFragment.keepAliveActive) {
                PdcFragment.keepAliveActive = false;

                // The broadcast and log entry mark that the keep-alive was ended by the countdown.
                Intent intent3 = new Intent(StringDecoder.decode(-61327996783699L));
                Log.i(StringDecoder.decode(-61491205540947L), StringDecoder.decode(-61096068549715L));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
            }
        }
    };

}
