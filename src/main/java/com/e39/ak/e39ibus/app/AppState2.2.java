/*
 * Keeps the app's shared state in static fields and builds the int frames it sends through
 * UsbService. In each frame the second byte counts the bytes after it, and appendChecksum seals
 * the frame by writing the XOR of all earlier bytes into the last slot; the fixed packets below
 * already end in that byte. Text frames are centred to 20 characters, encoded and placed after a
 * header. handleKeyEvent turns a stream of key codes into tap, repeat and release sends, using
 * press counters and flags that the 800 ms pressTimer clears once codes stop arriving.
 * scheduleDelayedSend runs a PendingSendTask on a Timer thread, which sends an ack and then
 * resends the screen named by DisplayState.restoreTarget.
 */
package com.e39.ak.e39ibus.app;

import strings.StringDecoder;
import display.DisplayState;
import android.os.CountDownTimer;
import android.util.Log;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AppState2 {

    /**
     * Upper bound for counter: handleKeyEvent sends its tap and repeat packets only while counter
     * <= currentSpeed.
     */
    public static int currentSpeed;

    public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);

    public static final String DEFAULT_FOOTER = StringDecoder.decode(-57299317460051L);

    public static final String DEFAULT_PREFIX = StringDecoder.decode(-57312202361939L);
    private static final String DEFAULT_DEVICE_ID = StringDecoder.decode(-58231325363283L);
    private static final String DEFAULT_SOURCE_ID = StringDecoder.decode(-58261390134355L);

    /**
     * Nine-byte packet whose second byte, 7, is its length minus two; it differs from
     * HEADER_BYTES_B only in the fifth byte, 64 against 32.
     */
    static final int[] HEADER_BYTES_A = {208, 7, 191, 91, 64, 0, 4, 0, 119};

    static final int[] HEADER_BYTES_B = {208, 7, 191, 91, 32, 0, 4, 0, 119};

    /**
     * Already sealed: 171^3^170^1 = 3, the last byte.
     */
    static final int[] SHORT_HEADER_BYTES = {171, 3, 170, 1, 3};
    public static boolean isButtonHeld = false;
    public static boolean isClockShown = false;
    public static boolean active = false;
    /**
     * Written into byte 3 of the date and setting messages.
     */
    public static int DEFAULT_CHANNEL = 64;
    public static String deviceName = StringDecoder.decode(-57750289026131L);
    public static String currentMode = StringDecoder.decode(-57973627325523L);
    public static int counter = 0;
    public static int repeatDelayMs = 500;
    public static boolean isLabelEnabled = true;
    public static String levelLabel = StringDecoder.decode(-57977922292819L);
    public static boolean shouldClearRetried = true;
    public static String currentKey = StringDecoder.decode(-57866253143123L);
    public static float brightnessMid = 0.15F;
    public static boolean statusFlag = false;
    public static boolean frameBytesStored = false;
    /**
     * Sealed commands that can be sent without appendChecksum: for RADIO_COMMAND 63^3^208^11 =
     * 231, and for CLEAR_COMMAND 63^4^0^11^1 = 49, each equal to the last byte.
     */
    public static int[] RADIO_COMMAND    = {63, 3, 208, 11, 231};
    public static int[] CLEAR_COMMAND    = {63, 4, 0, 11, 1, 49};
    public static int[] PHONE_COMMAND    = {63, 4, 91, 11, 1, 106};
    /**
     * Set when a release in handleKeyEvent sends a packet; while it is true the press counters
     * survive the release, so the next press of the same group sends the follow-up frame.
     */
    public static boolean commandSent = false;
    /**
     * When it equals one name from StringDecoder, handleKeyEvent sends on release whatever the
     * press count, and storeFrameBytes also keeps bytes 11 and 22.
     */
    public static String activeSourceName = StringDecoder.decode(-57926382685267L);

    public static boolean lockFlag = false;

    /**
     * Sealed: 104^3^128^16 = 251.
     */
    public static int[] leftPacket = {104, 3, 128, 16, 251};

    /**
     * Chooses which offsets storeFrameBytes reads.
     */
    public static boolean altLayout = false;
    public static char PADDING_CHAR = '0';
    public static String brand = StringDecoder.decode(-60855550381139L);
    public static int counterOne = 0;
    public static int counterTwo = 0;
    public static int counterThree = 0;
    public static boolean toggleState = false;
    public static int selectionIndex = 0;
    public static boolean primaryEnabled = true;
    public static boolean secondaryEnabled = true;
    public static boolean tertiaryEnabled = true;
    public static boolean quaternaryEnabled = true;
    public static boolean optionalEnabled = false;
    public static String INFO_TEXT = StringDecoder.decode(-60881320184915L);
    public static String EXPECTED_STATE = StringDecoder.decode(-60791125871699L);

    public static boolean isFlagThree = false;
    public static boolean isFlagFour = false;
    public static boolean isConnected = false;
    /**
     * Press count from which a press with commandSent set sends the follow-up frame; at 0 every
     * press passes the count test.
     */
    static int repeatThreshold = 0;

    /**
     * handleKeyEvent drops key codes unless this or isFlagFour is set, and it sends release
     * packets only when this is true.
     */
    static boolean isUsbReady = false;

    /**
     * Written by mapCommandName; -1 until a listed code arrives, and unlisted codes keep the
     * previous value.
     */
    static int lastCommandCode = -1;
    static String currentSource = StringDecoder.decode(-61018759138387L);

    /**
     * Pause on the calling thread between two frames that handleKeyEvent sends back to back.
     */
    static int sleepDelayMs = 500;
    static int lastEventTime = 0;
    public static int MAX_LEVEL = 105;
    /**
     * Channel that buildMessage uses in place of its argument when flagOrigin is true; 0 selects
     * command 53 with subtype 0.
     */
    static int defaultIndex = 0;

    /**
     * Text that buildMessage uses in place of its prefix argument when flagOrigin is true.
     */
    static String defaultText = StringDecoder.decode(-60919974890579L);

    /**
     * Sealed: 104^5^128^26^48^0 = 199, and its second byte, 5, is its length minus two.
     */
    static int[] ackPacket = {104, 5, 128, 26, 48, 0, 199};

    /**
     * Set by scheduleDelayedSend only for extended requests and cleared by PendingSendTask when it
     * runs; while it is true, further requests are dropped.
     */
    static boolean isTimerRunning = false;
    static String statusText = StringDecoder.decode(-60924269857875L);

    /**
     * Filled by storeFrameBytes; each slot holds 255 until a long enough frame overwrites it.
     */
    static int[] bytesState = {255, 255, 255, 255};

    /**
     * Marks that a repeat packet went out during the current press; it blocks the release packet
     * and makes the release send buildXml instead.
     */
    static boolean repeatSent = false;

    /**
     * pressCountA counts codes 32 to 63 and pressCountB codes 64 to 95 since the last reset.
     */
    static int pressCountA = 0;
    static int pressCountB = 0;

    static boolean keyBHeld = false;
    static boolean keyAHeld = false;

    /**
     * Set after a follow-up frame; later presses of either group then clear the counters and send
     * buildXml first.
     */
    static boolean resetPending = false;
    /**
     * Set when the first press sent a tap packet; a later follow-up or release closes it with
     * buildXml.
     */
    static boolean tapSent = false;

    static boolean isSingleTapEnabled = false;
    /**
     * Presses of either group since the last release; above one, the pressed key counts as
     * repeating.
     */
    static int totalPresses = 0;

    static boolean isSourceChanged = false;
    static boolean stateChanged = false;
    static int eventCount = 0;
    static int TIMEOUT_MS = 2000;
    /**
     * Value PendingSendTask passes to sendTemperatureFrame when that screen is the restore target.
     */
    static int pendingCommand = 0;

    /**
     * Header for sendTextMessage; its second byte, 26, is the length minus two of a frame with 20
     * text bytes and a checksum: 7 + 20 + 1 - 2.
     */
    static int[] HEADER_BYTES = {104, 26, 128, 35, 98, 48, 7};

    /**
     * Its last byte is 0, the slot appendChecksum fills; sealing would give 63^6^0^12^0^40^1 = 28.
     */
    static int[] SETTINGS_BYTES = {63, 6, 0, 12, 0, 40, 1, 0};

    /**
     * Sealed: 63^3^128^48 = 140.
     */
    static int[] TIME_BYTES = {63, 3, 128, 48, 140};

    /**
     * One 800 ms countdown restarted by every accepted key code; if no code arrives before it
     * ends, onFinish clears the press counters and flags so the next press starts a fresh
     * sequence.
     */
    private static CountDownTimer pressTimer = new CountDownTimer(800L, 800L) {
        @Override
        public void onTick(long millisUntilFinished) {
                /* no-op */
        }

        @Override
        public void onFinish() {
            pressCountB = 0;
            pressCountA = 0;
            keyAHeld = false;
            keyBHeld = false;
            commandSent = false;
            resetPending = false;
        }
    };

    /**
     * Parses two characters at a time as base 16, so "0A1F" gives {10, 31}. The array is sized
     * from the padded length; a pair that is not hex throws NumberFormatException, a null string
     * throws NullPointerException, and an empty string gives an empty array.
     */
    public static int[] parseHexBytes(String str) {
        // pad odd-length strings at the front
        if (str.length() % 2 != 0) {
            str = StringDecoder.decode(-69664528305235L) + str;
        }

        int[] result = new int[str.length() / 2];

        StringDecoder.decode(-69552859155539L);
        int idx = 0;
        int next;
        for (int pos = 0; pos <= str.length() - 1; pos = next) {
            next = pos + 2;
            String hexPair = str.substring(pos, next);
            result[idx] = Integer.parseInt(hexPair, 16);
            idx++;
        }

        return result;
    }

    /**
     * True when currentMode equals INFO_TEXT; any exception, such as one from a null currentMode,
     * is logged and gives false. isNavActive and isAudioActive make the same test.
     */
    public static boolean isRadioActive() {
        try {
            return currentMode.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setLockFlag(boolean lock) {
        lockFlag = lock;
    }

    /**
     * Builds a sealed text frame: four header bytes, a command byte and subtype chosen from the
     * channel, the padded text in the charset from StringDecoder, and a checksum. With 20 text
     * bytes the frame is 27 ints long, matching the 25 in its second byte.
     */
    public static int[] buildMessage(String prefix, int channel, boolean flagOrigin) {

        String text = prefix;
        int chan = channel;


        // flagOrigin ignores both arguments and uses defaultText and defaultIndex.
        if (flagOrigin) {
            text = defaultText;
            chan = defaultIndex;
        }

        String deviceBrand = AppState2.brand;
        String locale = Locale.getDefault().getDisplayLanguage();


        // The text goes through stripAccents only when the brand matches neither of two names and
        // the display language differs from a third value.
        if (!Objects.equals(deviceBrand, StringDecoder.decode(-67104727796819L))) {

            if (!Objects.equals(locale, StringDecoder.decode(-67134792567891L))) {

                if (!Objects.equals(deviceBrand, StringDecoder.decode(-67285116423251L))) {

                    Log.i(StringDecoder.decode(-67289411390547L), deviceBrand);

                    text = AppState2.stripAccents(text);
                }
            }
        }


        // Ensure text is at least 20 chars (pad on both sides, the extra one on the left)
        if (text.length() < 20) {
            // A 15-character text gives padding 5, so leftPad 3 and rightPad 2; text of 20 or more
            // characters is left unchanged.
            int padding = 20 - text.length();
            int leftPad, rightPad;

            if (padding % 2 == 0) {
                leftPad = padding / 2;
                rightPad = padding / 2;
            } else {
                rightPad = padding / 2;
                leftPad = padding / 2 + 1;
            }

            for (int i = 0; i < leftPad; i++) {
                text = StringDecoder.decode(-67293706357843L) + text;
            }
            for (int i = 0; i < rightPad; i++) {
                text = text + StringDecoder.decode(-67319476161619L);
            }
        }


        int[] headerBytes = {104, 25, 128, 26};


        // Channels 1 to 4 switch the command to 55 with subtypes 4, 1, 3 and 5; channel 0 and any
        // other value keep 53 with subtype 0.
        int cmd = 53;
        int subtype;

        switch (chan) {
            case 1:
                cmd = 55;
                subtype = 4;
                break;
            case 2:

                cmd = 55;
                subtype = 1;
                break;
            case 3:

                subtype = 3;
                cmd = 55;
                break;
            case 4:

                subtype = 5;
                cmd = 55;
                break;
            case 0:
                subtype = 0;
                break;

            default:
                subtype = 0;
                break;
        }


        // Layout: indexes 0 to 3 are the header, 4 the command, 5 the subtype, and the text bytes
        // start at 6.
        ArrayList<Integer> frame = new ArrayList<>();
        for (int b : headerBytes) {
            frame.add(b);
        }
        frame.add(cmd);
        frame.add(subtype);


        // If the charset is unsupported, the exception is logged and the 20 zero bytes stand in
        // for the text.
        byte[] encodedBytes = new byte[20];
        try {
            encodedBytes = text.getBytes(StringDecoder.decode(-67310886227027L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Byte is signed and no mask is applied, so encoded bytes above 127 enter the frame as
        // negative ints.
        for (byte b : encodedBytes) {
            frame.add((int) b);
        }


        // Placeholder that appendChecksum overwrites with the checksum.
        frame.add(0);


        int[] result = new int[frame.size()];
        for (int j = 0; j < frame.size(); j++) {
            result[j] = frame.get(j);
        }

        // delegate to appendChecksum
        return appendChecksum(result);


    }

    public static boolean isNavActive() {
        try {
            return currentMode.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks levelLabel from three ranges, below 70, 70 to 129 and 130 up, so 100 picks the middle
     * label; nothing changes while isLabelEnabled is false.
     */
    public static void updateLevelLabel(int updatedValue) {
        if (isLabelEnabled) {
            if (updatedValue < 70) {
                levelLabel = StringDecoder.decode(-69273686281299L);
            } else if (updatedValue >= 70 && updatedValue < 130) {
                levelLabel = StringDecoder.decode(-69312340986963L);
            } else if (updatedValue >= 130) {
                levelLabel = StringDecoder.decode(-69333815823443L);
            }
        }
    }

    /**
     * Treats codes 32 to 63 as group A presses, 64 to 95 as group B presses, and anything else as
     * the end of a press, sending frames as counts and flags dictate. Example: a first code 40
     * sets pressCountA to 1 and keyAHeld and, with isSingleTapEnabled, sends
     * buildUnlockPacket(true); a following code 0 with isUsbReady sends buildUnlockPacket(false)
     * and sets commandSent. If nothing more arrives within 800 ms, pressTimer clears everything. A
     * call can block for sleepDelayMs.
     */
    public static void handleKeyEvent(int code) {

        // The code is dropped without touching the timer or the counters.
        if (!isFlagFour && !isUsbReady) {

            return;
        }


        // Restarting keeps the 800 ms window measured from the latest code.
        pressTimer.cancel();
        pressTimer.start();

        boolean sourceKey = false;
        if (code >= 32 && code < 64) {
            pressCountA++;
            sourceKey = true;
            keyAHeld = true;
            totalPresses++;
        }
        boolean channelKey = false;
        if (code >= 64 && code < 96) {
            pressCountB++;
            channelKey = true;
            keyBHeld = true;
            totalPresses++;
        }

        if (!sourceKey && !channelKey) {

            // A release sends the plain packet for each held group only after a single press, or
            // always when activeSourceName matches, and only if no repeat went out during the
            // press.
            if ((pressCountB == 1 || pressCountA == 1 || activeSourceName.equals(StringDecoder.decode(-68277253868627L))) && isUsbReady && !repeatSent) {

                if (keyBHeld) {
                    UsbService.sendFrame(buildAltPacket(false), true);
                    commandSent = true;
                }

                if (keyAHeld) {
                    UsbService.sendFrame(buildUnlockPacket(false), true);
                    commandSent = true;
                }
            }

            // Without a send the counts restart; with one they are kept alongside commandSent so
            // the next press sends the follow-up frame.
            if (!commandSent) {
                pressCountB = 0;
                pressCountA = 0;
            }
            keyAHeld = false;
            keyBHeld = false;
            resetPending = false;
            totalPresses = 0;


            // After a repeat, or after a tap packet followed by more presses, the release closes
            // the sequence with buildXml once sleepDelayMs has passed on this thread.
            if ((repeatSent || (tapSent && (pressCountA > 1 || pressCountB > 1))) && !commandSent) {

                repeatSent = false;
                tapSent = false;


                try {
                    Thread.sleep(sleepDelayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                UsbService.sendFrame(buildXml(), true);

            }
        }

        // totalPresses was zeroed on release, so this runs only for presses: a second press with
        // no release in between sends the repeat packet for the pressed group, under the same
        // counter and connection test as taps.
        if (totalPresses > 1 && !commandSent && isFlagFour) {


            if (counter <= currentSpeed && (ModuleFlags.enabled || isConnected)) {


                if (sourceKey) {

                    UsbService.sendFrame(buildUnlockPacket(true), true);
                    repeatSent = true;
                }


                if (channelKey) {

                    UsbService.sendFrame(buildAltPacket(true), true);
                    repeatSent = true;

                }
            }
        }


        // Group A order: a pending reset is served first, then a follow-up after commandSent, then
        // a chord with group B, then the tap send.
        if (sourceKey) {

            // resetPending stays true here, so every later press in the sequence also sends
            // buildXml until a release or pressTimer clears it.
            if (resetPending) {
                pressCountB = 0;
                pressCountA = 0;
                commandSent = false;
                UsbService.sendFrame(buildXml(), true);

            }

            // With tapSent the tap is closed by the repeat packet, a pause and buildXml; either
            // way the counters and held flags are cleared and resetPending is set.
            if (pressCountA >= repeatThreshold && commandSent) {

                if (!tapSent) {

                    UsbService.sendFrame(buildXml(), true);

                } else {
                    UsbService.sendFrame(buildUnlockPacket(true), true);
                    tapSent = false;


                    try {
                        Thread.sleep(sleepDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    UsbService.sendFrame(buildXml(), true);
                }
                // reset state
                pressCountB = 0;
                pressCountA = 0;
                keyAHeld = false;
                keyBHeld = false;

                commandSent = false;
                resetPending = true;

            }

            // keyBHeld here means a group B code came before this one with no release between
            // them, and the pair is answered with buildXml.
            if (keyBHeld) {

                UsbService.sendFrame(buildXml(), true);
                keyBHeld = false;
                keyAHeld = false;
            }

            // Only the first press of the group sends a tap packet, and only while counter <=
            // currentSpeed and ModuleFlags.enabled or isConnected holds.
            if (pressCountA == 1 && isSingleTapEnabled && counter <= currentSpeed && (ModuleFlags.enabled || isConnected)) {

                UsbService.sendFrame(buildUnlockPacket(true), true);
                tapSent = true;
            }
        }


        // Mirrors the group A handling, with pressCountB, keyAHeld and buildAltPacket in place of
        // pressCountA, keyBHeld and buildUnlockPacket.
        if (channelKey) {


            if (resetPending) {
                pressCountB = 0;
                pressCountA = 0;
                commandSent = false;
                UsbService.sendFrame(buildXml(), true);

            }

            if (pressCountB >= repeatThreshold && commandSent) {


                if (!tapSent) {

                    UsbService.sendFrame(buildXml(), true);

                } else {

                    UsbService.sendFrame(buildAltPacket(true), true);
                    tapSent = false;


                    try {
                        Thread.sleep(sleepDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    UsbService.sendFrame(buildXml(), true);

                }
                // reset state
                pressCountB = 0;
                pressCountA = 0;

                keyAHeld = false;
                keyBHeld = false;
                commandSent = false;
                resetPending = true;
            }

            if (keyAHeld) {

                UsbService.sendFrame(buildXml(), true);
                keyAHeld = false;
                keyBHeld = false;
            }

            if (pressCountB == 1 && isSingleTapEnabled && counter <= currentSpeed && (ModuleFlags.enabled || isConnected)) {

                UsbService.sendFrame(buildAltPacket(true), true);
                tapSent = true;


            }
        }
    }

    public static boolean isAudioActive() {
        try {
            return currentMode.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs more than six entries and CarStatusFlags.extraEnabled; data[5] of 1 or 0 sets
     * CarStatusFlags.seventhEnabled, and any other value leaves it unchanged.
     */
    static void applyStatusFrame(int[] data) {
        if (data.length > 6 && CarStatusFlags.extraEnabled) {

            switch (data[5]) {
                case 1:
                    CarStatusFlags.seventhEnabled = true;
                    break;
                case 0:
                    CarStatusFlags.seventhEnabled = false;
                    break;
            }
        }
    }

    /**
     * Copies chosen bytes of a frame longer than 20 into bytesState and then sets
     * frameBytesStored. With altLayout only slot 0 is written, from index 23; otherwise slots 0
     * and 1 come from indexes 19 and 20, and when activeSourceName matches and the frame is longer
     * than 21, slots 2 and 3 come from indexes 11 and 22. Slots not written keep their earlier
     * values.
     */
    public static void storeFrameBytes(int[] data) {
        if (data.length > 20) {
            if (altLayout) {

                bytesState[0] = data[23];

            } else {
                bytesState[0] = data[19];


                Log.i(StringDecoder.decode(-70089730067539L), StringDecoder.decode(-69956586081363L) + Integer.toHexString(data[19]));

                bytesState[1] = data[20];


                Log.i(StringDecoder.decode(-69995240787027L), StringDecoder.decode(-68522067004499L) + Integer.toHexString(data[20]));

                if (activeSourceName.equals(StringDecoder.decode(-68530656939091L))) {

                    if (data.length > 21) {
                        bytesState[2] = data[11];


                        Log.i(StringDecoder.decode(-68547836808275L), StringDecoder.decode(-68569311644755L) + Integer.toHexString(data[11]));

                        bytesState[3] = data[22];


                        Log.i(StringDecoder.decode(-68655210990675L), StringDecoder.decode(-68693865696339L) + Integer.toHexString(data[22]));
                    }
                }

            }

            frameBytesStored = true;

        }
    }

    /**
     * Seals the frame in place and returns the same array: the last slot is zeroed, then set to
     * the XOR of every byte. Example: {5, 3, 0} gives 5^3 = 6, so {5, 3, 6}. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] appendChecksum(int[] frame) {
        int index = 0;


        // The loop XORs the last slot in as well, so zeroing it first makes resealing an already
        // sealed frame give the same checksum.
        if (frame[frame.length - 1] != 0) {
            frame[frame.length - 1] = 0;
        }


        int checksum = frame[0];


        while (index < frame.length - 1) {
            index++;
            checksum ^= frame[index];
        }


        frame[frame.length - 1] = checksum;

        // Return sealed frame

        return frame;
    }

    /**
     * Schedules one PendingSendTask to run after ms milliseconds on a new Timer, cancelling the
     * previous timer and task. Requests are ignored while isTimerRunning is true, and only an
     * extended request sets it, so a plain request can replace another plain one but not a pending
     * extended one. Every exception is swallowed.
     */
    static void scheduleDelayedSend(int ms, boolean useActiveConfig) {
        try {
            if (!isTimerRunning) {
                isTimerRunning = useActiveConfig;

                if (pollTimer != null && pollTask != null) {
                    // Cancelling the old timer and task discards anything still scheduled, so only
                    // the newest task can fire.
                    pollTimer.cancel();
                    pollTask.cancel();
                }

                pollTimer = new Timer();
                pollTask = new PendingSendTask(useActiveConfig);

                try {
                    pollTimer.schedule(pollTask, ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {


        }
    }

    /**
     * Last timer and task from scheduleDelayedSend, kept so the next call can cancel them; both
     * are null until the first call.
     */
    static Timer pollTimer;
    static TimerTask pollTask;

    /**
     * Reads data[4], so data needs at least five entries. Codes 1 and 2 keep the initial name but
     * set lastCommandCode to 5 and 4; 9 and 10 both give 16; an unlisted code returns a fallback
     * name and leaves lastCommandCode as it was. Example: data[4] = 4 sets lastCommandCode to 19.
     */
    public static String mapCommandName(int[] data) {
        String commandName = StringDecoder.decode(-66898569366611L);

        switch (data[4]) {
            case 1:
                lastCommandCode = 5;
                break;
            case 2:
                lastCommandCode = 4;
                break;
            case 3:
                commandName = StringDecoder.decode(-66902864333907L);
                lastCommandCode = 17;
                break;
            case 4:
                commandName = StringDecoder.decode(-66816964987987L);
                lastCommandCode = 19;
                break;
            case 5:
                commandName = StringDecoder.decode(-67027418385491L);
                lastCommandCode = 18;
                break;
            case 6:
                commandName = StringDecoder.decode(-66945814006867L);
                lastCommandCode = 11;
                break;
            case 9:
                commandName = StringDecoder.decode(-66954403941459L);
                lastCommandCode = 16;
                break;
            case 10:
                commandName = StringDecoder.decode(-66997353614419L);
                lastCommandCode = 16;
                break;
            case 15:
                commandName = StringDecoder.decode(-66606511590483L);
                lastCommandCode = 15;
                break;
            case 16:
                commandName = StringDecoder.decode(-66653756230739L);
                lastCommandCode = 20;
                break;
            case 17:
                commandName = StringDecoder.decode(-66546382048339L);
                lastCommandCode = 21;
                break;
            case 18:
                commandName = StringDecoder.decode(-66576446819411L);
                lastCommandCode = 22;
                break;
            case 19:
                commandName = StringDecoder.decode(-66774015315027L);
                lastCommandCode = 23;
                break;
            case 20:
                commandName = StringDecoder.decode(-66683821001811L);
                lastCommandCode = 24;
                break;
            default:
                commandName = StringDecoder.decode(-66709590805587L);
                break;
        }

        return commandName;
    }

    /**
     * True when currentSource equals EXPECTED_STATE, false on any exception; isPhoneSourceActive
     * makes the same test.
     */
    public static boolean isPhoneActive() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Timer job made by scheduleDelayedSend: an extended run first sends ackPacket with each flag
     * value and waits 100 ms, then every run resends the screen named by
     * DisplayState.restoreTarget, or sends ackPacket alone when the target matches the first name
     * tested.
     */
    private static class PendingSendTask extends TimerTask {
        /**
         * If true, the ack packet is sent first and the running flag is cleared
         */
        private boolean send;

        public PendingSendTask(boolean isExtended) {
            this.send = isExtended;
        }

        @Override
        public void run() {
            // ignore all exceptions
            try {
                if (send) {
                    // Clearing this first lets scheduleDelayedSend accept new requests while this
                    // task is still sending.
                    isTimerRunning = false;
                    UsbService.sendFrame(ackPacket, true);
                    UsbService.sendFrame(ackPacket, false);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // resend the screen selected by the label
                String label = DisplayState.restoreTarget;
                // notified is cleared only after these sends, so a sendTextMessage reached here
                // while it is still true returns without sending. Any exception or error is
                // swallowed, and one thrown before the end leaves notified as it was.
                if (!Objects.equals(label, StringDecoder.decode(-65064618331219L))) {
                    if (label.equals(StringDecoder.decode(-65807647673427L))) {
                        sendTemperatureFrame(pendingCommand);
                    } else if (label.equals(StringDecoder.decode(-65816237608019L))) {
                        sendCounterOneFrame(counterOne);
                    } else if (label.equals(StringDecoder.decode(-65713158392915L))) {
                        // A counterTwo of -500 is shown as 0.
                        if (counterTwo == -500) {
                            sendTextMessage(0);
                        } else {
                            sendTextMessage(counterTwo);
                        }
                    } else if (label.equals(StringDecoder.decode(-65747518131283L))) {
                        sendCounterThreeFrame(counterThree);
                    }
                } else {
                    UsbService.sendFrame(ackPacket, false);
                }

                // —— clear global flag ——
                NotificationService.notified = false;

            } catch (Exception ignore) {
            } catch (Error ignore) {
                // never propagate
            }
        }

    }

    /**
     * Builds a sealed nine-byte frame from the device clock: 0x3B, length byte 7, 0x80,
     * DEFAULT_CHANNEL, 2, then day of month, month and year, then the checksum.
     */
    public static int[] buildDateMessage() {

        int[] data = new int[9];


        data[0] = 0x3B;
        data[1] = 7;
        data[2] = 0x80;


        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so adding 1 gives 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        // Years 2000 to 2099 become 0 to 99, which fit in one byte.
        int year = cal.get(Calendar.YEAR) - 2000;


        data[3] = DEFAULT_CHANNEL;
        data[4] = 2;


        data[5] = day;
        data[6] = month;
        data[7] = year;

        data[8] = 0;


        return appendChecksum(data);


    }

    /**
     * Formats a temperature line, optionally followed by a battery reading from counterOne,
     * centres it to 20 characters, encodes it and sends it after HEADER_BYTES with a checksum. It
     * does nothing while NotificationService.notified is true, and it reads its text through
     * MainActivity's contexts and resources.
     */
    public static void sendTextMessage(int tempValue) {
        if (NotificationService.notified) {
            return;
        }

        String message = MainActivity.instance.getString(R.string.message_simple);

        String devBrand = AppState2.brand;
        // Two brands use the string as loaded, three reload it from MainActivity.localeResources,
        // and any other brand gets stripAccents.
        if (Objects.equals(devBrand, StringDecoder.decode(-53807509048403L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53837573819475L))) {

        } else if (Objects.equals(devBrand, StringDecoder.decode(-53824688917587L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53854753688659L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53867638590547L))) {
            message = MainActivity.localeResources.getString(R.string.message_simple);
        } else {
            message = stripAccents(message);
        }

        // The two-value layout needs prefs and appContext present and the temperature preference
        // true; otherwise the single-value branch runs.
        if (MainActivity.prefs != null && MainActivity.instance != null
                && MainActivity.prefs.getBoolean(MainActivity.instance.getString(R.string.temperature), false)) {

            // Only the first character of the loaded message is kept as the label.
            String temperaturePrefix = message.substring(0, 1);

            // Extra fragments are added for 0 to 99 and again below 10, or for -9 to -1; values of
            // 100 or more and -10 or less get none.
            if (tempValue < 100 && tempValue >= 0) {
                temperaturePrefix += StringDecoder.decode(-53863343623251L);
                if (tempValue < 10) {
                    temperaturePrefix += StringDecoder.decode(-53751674473555L);
                }
            } else if (tempValue < 0 && tempValue > -10) {
                temperaturePrefix += StringDecoder.decode(-53743084538963L);
            }

            message = temperaturePrefix + StringDecoder.decode(-53768854342739L) + tempValue +
                    StringDecoder.decode(-53760264408147L) + DisplayState.temperatureUnit;

            String labelText = MainActivity.instance.getString(R.string.battery);

            String batteryDevBrand = AppState2.brand;
            if (Objects.equals(batteryDevBrand, StringDecoder.decode(-53786034211923L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53798919113811L))) {

            } else if (Objects.equals(batteryDevBrand, StringDecoder.decode(-53803214081107L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53403782122579L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53399487155283L))) {
                labelText = MainActivity.localeResources.getString(R.string.battery);
            } else {
                labelText = stripAccents(labelText);
            }

            message += StringDecoder.decode(-53412372057171L) + labelText.charAt(0);

            if (counterOne < 100 && counterOne >= 0) {
                message += StringDecoder.decode(-53429551926355L);
                if (counterOne < 10) {
                    message += StringDecoder.decode(-53455321730131L);
                }
            } else if (counterOne < 0 && counterOne > -10) {
                message += StringDecoder.decode(-53446731795539L);
            }

            message += StringDecoder.decode(-53335062645843L) + counterOne + DisplayState.temperatureUnit;

        } else {

            if (tempValue < 100 && tempValue >= 0) {
                message += StringDecoder.decode(-53326472711251L);
                if (tempValue < 10) {
                    message += StringDecoder.decode(-53352242515027L);
                }
            } else if (tempValue < 0 && tempValue > -10) {
                message += StringDecoder.decode(-53343652580435L);
            }

            message += StringDecoder.decode(-53369422384211L) + tempValue +
                    StringDecoder.decode(-53360832449619L) + DisplayState.temperatureUnit;
        }

        // Same centring as buildMessage: 17 characters give pad 3, leftPad 2 and rightPad 1.
        if (message.length() < 20) {
            int pad = 20 - message.length();
            int leftPad, rightPad;

            if (pad % 2 == 0) {
                leftPad = pad / 2;
                rightPad = leftPad;
            } else {
                rightPad = pad / 2;
                leftPad = rightPad + 1;
            }

            for (int i = 0; i < leftPad; i++) {
                message = StringDecoder.decode(-53386602253395L) + message;
            }

            for (int j = 0; j < rightPad; j++) {
                message = message + StringDecoder.decode(-53378012318803L);
            }
        }

        byte[] bytes = new byte[message.length()];

        try {
            bytes = message.getBytes(StringDecoder.decode(-53541221076051L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sized from the character count; when the encoding yields fewer bytes, the remaining
        // entries stay 0.
        int[] data = new int[message.length()];
        for (int index = 0; index < bytes.length; index++) {
            data[index] = bytes[index];

            // Three negative values, which come from encoded bytes above 127, are replaced by
            // fixed codes; other negative bytes are sent unchanged.
            if (data[index] == -80) {
                data[index] = 168;
            }

            if (data[index] == -4) {
                data[index] = 166;
            }

            if (data[index] == -42) {
                data[index] = 162;
            }
        }

        ArrayList<Integer> bytesList = new ArrayList<>();

        for (int header : HEADER_BYTES) {
            bytesList.add(header);
        }

        for (int datum : data) {
            bytesList.add(datum);
        }

        // Placeholder for the checksum written by appendChecksum.
        bytesList.add(0);

        int[] frameArray = new int[bytesList.size()];

        for (int index = 0; index < bytesList.size(); index++) {
            frameArray[index] = bytesList.get(index);
        }

        int[] result = appendChecksum(frameArray);

        UsbService.sendFrame(result, false);
    }

    public static boolean isPhoneSourceActive() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a sealed eight-byte frame with type at index 6. With DEFAULT_CHANNEL 64 and type 1,
     * 59^6^128^64^9^0^1 = 245, giving {59, 6, 128, 64, 9, 0, 1, 245}.
     */
    public static int[] buildSettingMessage(int type) {

        return appendChecksum(new int[]{59, 6, 128, DEFAULT_CHANNEL, 9, 0, type, 0});
    }

}
