/*
 * Decodes incoming bus frames, held as int arrays of byte values, into shared static state, and
 * builds the outgoing frames that are sent back through UsbService.sendFrame. The state covers the
 * ignition and gear flags, per-side status bits and parsed model and temperature values. All
 * members are static, so the handlers (handleFlagsFrame, handleGearFrame, decodeModuleFlags,
 * parseStatusStrings) write fields that the frame builders and pollAppState read later. Frame
 * order therefore matters: firstFrame and ignitionOff hold back display clearing until a flags
 * frame has been seen. In every complete frame shown, the second byte counts the bytes after it
 * and the last byte is the XOR of all earlier bytes.
 */
package com.e39.ak.e39ibus.app;

import app.dashboard.DashboardFragment;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

/**
 * Declared abstract and holding only static members, so its fields act as process-wide state
 * shared by every caller and thread, with no synchronization in the shown code.
 */
public abstract class IbusCommandHandler {
    /**
     * Compared against speedThreshold in buildNextFrame and buildPreviousFrame; seek-repeat bits
     * are added only when currentSpeed is at least speedThreshold.
     */
    public static int currentSpeed;
    public static final String DEFAULT_HEADER = strings.StringDecoder.decode(-57703044385875L);
    public static final String TAG_BUS = strings.StringDecoder.decode(-57617145039955L);
    public static final String DEFAULT_FOOTER = strings.StringDecoder.decode(-57299317460051L);
    public static final String TAG_TIMER = strings.StringDecoder.decode(-57406691642451L);
    public static final String DEFAULT_PREFIX = strings.StringDecoder.decode(-57312202361939L);
    private static final String DEFAULT_SOURCE_ID = strings.StringDecoder.decode(-58261390134355L);
    private static final String KEY_PREFIX = strings.StringDecoder.decode(-58184080723027L);

    public static boolean isButtonHeld = false;
    public static boolean isClockShown = false;
    public static boolean active = false;
    public static String headerText = strings.StringDecoder.decode(-57750289026131L);
    public static String statusText = strings.StringDecoder.decode(-57784648764499L);
    public static String infoText = strings.StringDecoder.decode(-57788943731795L);
    public static String extraText = strings.StringDecoder.decode(-57780353797203L);
    public static String footerText = strings.StringDecoder.decode(-57943562554451L);
    public static String speedDisplayText = strings.StringDecoder.decode(-57930677652563L);
    public static String dateText = strings.StringDecoder.decode(-57956447456339L);
    public static String timeText = strings.StringDecoder.decode(-57960742423635L);
    public static String formattedTime = strings.StringDecoder.decode(-57952152489043L);
    public static String weatherIcon = strings.StringDecoder.decode(-57973627325523L);
    public static int speedThreshold = 0;
    public static String currentMusic = strings.StringDecoder.decode(-57977922292819L);
    public static String currentKey = strings.StringDecoder.decode(-57866253143123L);
    /**
     * Already a complete frame: length byte 0x04 counts the four bytes after it, and
     * 0x3F^0x04^0x00^0x0B^0x01 = 0x31, the last byte.
     */
    public static int[] CLEAR_COMMAND = new int[]{0x3F, 0x04, 0x00, 0x0B, 0x01, 0x31};
    public static String activeSourceName = strings.StringDecoder.decode(-57926382685267L);
    public static String model = strings.StringDecoder.decode(-60859845348435L);
    public static String lang = strings.StringDecoder.decode(-60864140315731L);
    public static String tempText = strings.StringDecoder.decode(-60851255413843L);
    public static boolean isValuesReady = false;
    public static int counter = 0;
    public static long lastUpdateTime = 0L;
    /**
     * Complete frame whose checksum holds: 104^3 = 107, 107^128 = 235, 235^16 = 251.
     */
    public static int[] requestFrame = {104, 3, 128, 16, 251};
    public static boolean altLayout = false;
    public static boolean lightsOn = false;
    public static char langSymbol = '0';
    public static boolean animationEnabled = false;
    public static boolean pendingRefresh = false;
    public static boolean displayActive = false;
    public static boolean screenOn = false;
    public static int counterOne = 0;
    public static int pendingTextValue = 0;
    public static int volumeDisplayValue = 0;
    public static int statusValue = 0;
    public static boolean isAnimating = false;
    public static String prefix = strings.StringDecoder.decode(-60958629596243L);
    public static boolean repeatEnabled = false;
    static boolean initDone = false;
    static boolean ignitionOn = false;
    static int retryCount = 0;
    public static int maxValue = 105;
    /**
     * Sent by pollAppState when the restore target has not yet been reset; its checksum holds:
     * 104^5^128^26^48^0 = 199.
     */
    static int[] ackPacket = {104, 5, 128, 26, 48, 0, 199};
    public static String deviceName = strings.StringDecoder.decode(-60937154759763L);
    /**
     * Sent when preset playback is stopped in handleFlagsFrame; the XOR of 63, 3, 208 and 159
     * gives 115, the last byte.
     */
    static int[] DEFAULT_COMMAND = {63, 3, 208, 159, 115};
    static boolean seekRepeatActive = false;
    static boolean seekRepeatEnabled = false;
    static boolean sourceOverride = false;
    static boolean leftUpper = false;
    static boolean rightUpper = false;
    static boolean leftLower = false;
    static boolean rightLower = false;
    static boolean swapSides = false;
    /**
     * Starts true and is changed only by handleFlagsFrame, so display clearing in handleGearFrame
     * stays off until a flags frame reports an even high digit.
     */
    static boolean ignitionOff = true;
    /**
     * Cleared by the first handleFlagsFrame call; handleGearFrame clears nothing while it is still
     * true.
     */
    static boolean firstFrame = true;
    public static String variantString = strings.StringDecoder.decode(-60494773128275L);
    static boolean requestPending = false;
    static boolean responsePending = false;
    static boolean resendPending = false;
    static boolean statusBitSet = false;
    static boolean clearOnLowBit = false;
    static boolean clearOnPark = false;
    /**
     * Read by handleGearFrame to detect a gear change and to send the leaving-reverse broadcast.
     */
    static char previousLangSymbol = '0';
    static boolean symbolChanged = false;
    static boolean sixthByteBit = false;
    /**
     * Holds the time of the last started animation; handleGearFrame starts another only after more
     * than 5000 ms have passed.
     */
    static long lastAnimationTime = 0L;
    static boolean reverseSent = false;
    static int delayMillis = 2000;
    static boolean overlayActive = false;
    static int temperatureValue = 0;
    static boolean pollingEnabled = false;
    static long lastPollTime = 0L;
    static boolean suppressTimed = false;
    static boolean timedUpdateEnabled = false;
    /**
     * Used as the fourth byte of the three frames from getKeyBytesA/B/C.
     */
    private static int CODE_A = 65;

    /**
     * Needs at least 17 entries. Indices 4 to 8 go through formatCode, the result is stored in
     * ValueStore and in model, data[12] is scaled by ten, and data[15..16] form a big-endian
     * 16-bit value. For example, data[12] = 7 gives "70", and data[15] = 1 with data[16] = 44
     * gives 1*256+44 = "300", which is stored in lang. Sets isValuesReady, which isValuesReady()
     * reports.
     */
    public static String[] parseStatusStrings(int[] data) {
        String[] result = new String[3];
        String p = formatCode(Arrays.copyOfRange(data, 4, 9));
        store.ValueStore.getInstance().put(strings.StringDecoder.decode(-54318610156627L), p);

        String temp = String.valueOf(data[12] * 10);
        String time = String.valueOf(data[15] * 256 + data[16]);

        model = p;
        result[0] = p;
        lang = time;
        tempText = temp;
        result[1] = temp;
        result[2] = time;
        isValuesReady = true;
        return result;
    }

    /**
     * The three key frames differ only in byte 4 (0x12, 0x13, 0x14). The length byte 0x04 counts
     * the four bytes after it, including the trailing 0x00 slot handed to appendChecksum.
     */
    public static int[] getKeyBytesA() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x12, 0x00};
        return appendChecksum(body);
    }

    /**
     * Starts from a decoded default token and, inside the try, replaces it with a Base64
     * round-trip of a decoded string. Any exception leaves the default in place. The substring
     * calls sit outside the try, so prefix must have at least 9 characters and token at least 35,
     * or a StringIndexOutOfBoundsException escapes.
     */
    static String readVersionString() {
        String token = strings.StringDecoder.decode(-58695181831251L);
        try {
            app.update.AesCipher cipher = new app.update.AesCipher(
                    strings.StringDecoder.decode(-58699476798547L).toLowerCase()
                            + strings.StringDecoder.decode(-58690886863955L) + strings.StringDecoder.decode(-58716656667731L).toLowerCase()
                            + strings.StringDecoder.decode(-58708066733139L).toLowerCase() + strings.StringDecoder.decode(-58733836536915L)
                            + strings.StringDecoder.decode(-58725246602323L) + strings.StringDecoder.decode(-58751016406099L)
                            + strings.StringDecoder.decode(-58742426471507L).toLowerCase() + strings.StringDecoder.decode(-58355879414867L)
            );
            cipher.encrypt(strings.StringDecoder.decode(-58347289480275L));

            byte[] decoded = Base64.decode(strings.StringDecoder.decode(-58441778760787L), Base64.DEFAULT);
            token = Base64.encodeToString(decoded, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Result is prefix[0..9), then token characters 21, 12, 34 and 30 in that order (the four
        // are picked as 30, 34, 12, 21 and then reversed), then prefix from index 5 on. Characters
        // 5 to 8 of prefix therefore appear twice.
        return prefix.substring(0, 9) + new StringBuilder(
                token.substring(30, 31) + token.substring(34, 35)
                        + token.substring(12, 13) + token.substring(21, 22)).reverse().toString()
                + prefix.substring(5);
    }

    public static int[] getKeyBytesB() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x13, 0x00};
        return appendChecksum(body);
    }

    /**
     * Reads ignition from the first character of data[4] in hex, the high digit when two digits
     * are present. A single-digit hex form has a decoded string prepended before charAt(0) is
     * taken. An even digit means ignition on, for example 0x45 gives '4', so ignitionOff becomes
     * false. The log records the new and previous ignitionOff values and firstFrame before
     * firstFrame is cleared.
     */
    public static void handleFlagsFrame(int[] data) {
        String p = Integer.toHexString(data[4]);
        if (p.length() == 1) p = strings.StringDecoder.decode(-68169879686227L) + p;
        char toggle = p.charAt(0);
        int parity = Integer.parseInt(String.valueOf(toggle), 16);
        boolean previous = ignitionOff;
        if (parity % 2 == 0) {
            ignitionOff = false;
            ignitionOn = true;
        } else {
            ignitionOff = true;
            ignitionOn = false;
        }

        Log.i(strings.StringDecoder.decode(-68195649490003L),
                strings.StringDecoder.decode(-68225714261075L) + String.valueOf(ignitionOff)
                        + strings.StringDecoder.decode(-68410397854803L) + String.valueOf(previous)
                        + strings.StringDecoder.decode(-68337383410771L) + String.valueOf(firstFrame));

        firstFrame = false;

        // Timed update starts only when ignition is on, suppressTimed is off, timedUpdateEnabled
        // is set, deviceName contains a decoded marker, and either sourceOverride is set or
        // counter is 0.
        if (!ignitionOff && !suppressTimed && (sourceOverride || counter == 0) && timedUpdateEnabled
                && deviceName.contains(strings.StringDecoder.decode(-69093297654867L))) {
            startTimedUpdate();
        }

        CarStatusFlags.firstStateA = getBitValue(data[4], 1, 3) == 1;
        CarStatusFlags.secondStateA = getBitValue(data[4], 1, 2) == 1;
        CarStatusFlags.thirdStateA = getBitValue(data[4], 1, 1) == 1;
        CarStatusFlags.fourthStateA = getBitValue(data[4], 1, 0) == 1;

        // seventhEnabled is left unchanged from its last value while CarStatusFlags.extraEnabled
        // is set.
        if (!CarStatusFlags.extraEnabled) {
            CarStatusFlags.seventhEnabled = getBitValue(data[5], 0, 3) == 1;
        }
        CarStatusFlags.sixthEnabled = getBitValue(data[5], 0, 2) == 1;
        CarStatusFlags.fourthIconEnabled = getBitValue(data[5], 0, 1) == 1;

        leftUpper = getBitValue(data[5], 1, 3) == 1;
        rightUpper = getBitValue(data[5], 1, 2) == 1;
        leftLower = getBitValue(data[5], 1, 1) == 1;
        rightLower = getBitValue(data[5], 1, 0) == 1;

        // Swap each left/right pair
        if (swapSides) {
            // Swapping happens after all flags are read, so the swap uses this frame's values, not
            // the previous frame's.
            boolean tb0 = CarStatusFlags.firstStateA;
            CarStatusFlags.firstStateA = CarStatusFlags.secondStateA;
            CarStatusFlags.secondStateA = tb0;

            boolean tb1 = CarStatusFlags.thirdStateA;
            CarStatusFlags.thirdStateA = CarStatusFlags.fourthStateA;
            CarStatusFlags.fourthStateA = tb1;

            boolean tb2 = leftUpper;
            leftUpper = rightUpper;
            rightUpper = tb2;

            boolean tb3 = leftLower;
            leftLower = rightLower;
            rightLower = tb3;
        }

        // Any of the four state flags being set stops preset playback and sends DEFAULT_COMMAND
        // once, because playing is cleared first.
        if (counter == 0 && PresetFragment.playing) {
            if (CarStatusFlags.firstStateA || CarStatusFlags.secondStateA || CarStatusFlags.fourthStateA || CarStatusFlags.thirdStateA) {
                PresetFragment.playing = false;
                UsbService.sendFrame(DEFAULT_COMMAND, true);
            }
        }
    }

    public static int[] getKeyBytesC() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x14, 0x00};
        return appendChecksum(body);
    }

    /**
     * Reads data[4], data[5] and data[6], plus data[9] when the frame has more than ten entries.
     * Only the first block is inside a try, so a frame shorter than 6 entries throws from the hex
     * step. An odd data[4] sets statusBitSet and, once past the first frame with ignition on and
     * clearOnLowBit set, clears the display.
     */
    static void handleGearFrame(int[] data, Context ctx) {
        try {
            if (getBitValue(data[6], 1, 2) == 1) sixthByteBit = true; else sixthByteBit = false;
            if (data[4] % 2 != 0) {
                statusBitSet = true;
                if (!ignitionOff && !firstFrame && clearOnLowBit) clearDisplay();
            } else {
                statusBitSet = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The first hex character of data[5] selects the gear symbol, for example 0x81 gives "81",
        // then '8', then 'D'. Unlisted digits give '0'.
        String hex = Integer.toHexString(data[5]);
        if (hex.length() == 1) hex = strings.StringDecoder.decode(-53979307740243L) + hex;
        char gear = hex.charAt(0);

        switch (gear) {
            case '1': langSymbol = 'R'; break;
            case '2': langSymbol = '1'; break;
            case '4': langSymbol = '2'; break;
            case '0': langSymbol = 'N'; break;
            case '7': langSymbol = 'N'; break;
            case '8': langSymbol = 'D'; break;
            case 'b':
                langSymbol = 'P';
                if (!ignitionOff && !firstFrame && clearOnPark) {
                    clearDisplay();
                    if (displayActive || overlayActive) {
                        // When the park position clears the display while displayActive or
                        // overlayActive is set, the calling thread blocks for 200 ms before the
                        // gear is logged and broadcast.
                        try { Thread.sleep(200L); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                break;
            case 'c': langSymbol = '4'; break;
            case 'd': langSymbol = '3'; break;
            case 'e': langSymbol = '5'; break;
            default: langSymbol = '0'; break;
        }

        symbolChanged = previousLangSymbol != langSymbol;
        Log.i(strings.StringDecoder.decode(-54005077544019L), strings.StringDecoder.decode(-53889113427027L) + langSymbol);

        try {
            // reverseSent makes the enter-reverse broadcast fire once per stay in reverse. The
            // second broadcast fires only when previousLangSymbol was 'R' and the symbol has
            // changed, and it rearms the first.
            if (langSymbol == 'R' && !reverseSent) {
                reverseSent = true;
                Intent i = new Intent(strings.StringDecoder.decode(-53876228525139L));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            } else if (previousLangSymbol == 'R' && symbolChanged) {
                reverseSent = false;
                Intent i = new Intent(strings.StringDecoder.decode(-54129631595603L));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // The animation runs on a new thread so the frame handler returns at once. isAnimating is
        // set before the thread starts, and the timestamp throttles repeats to one per five
        // seconds.
        if (data.length > 10 && getBitValue(data[9], 0, 2) == 1
                && lastAnimationTime + 5000L < System.currentTimeMillis() && animationEnabled) {
            lastAnimationTime = System.currentTimeMillis();
            isAnimating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IbusCommandHandler.runStartupAnimation();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    static void clearHighlights() {
        // The trailing 0x00 slot is counted by the length byte 0x04 and is passed to
        // appendChecksum; the second argument to sendFrame is false here, unlike the other sends.
        int[] payload = new int[]{0x3B, 0x04, 0xBF, 0x02, 0x01, 0x00};
        UsbService.sendFrame(appendChecksum(payload), false);
    }

    /**
     * Tests one bit: index 3 gives mask 8, so value 0x0C returns true and 0x04 returns false. Java
     * masks the shift count, so index 32 behaves like index 0.
     */
    static boolean isBitSet(int index, int value) {
        int mask = 1 << index;
        return (value & mask) == mask;
    }

    /**
     * Picks one of three bit layouts: the first when activeSourceName equals a decoded name, then
     * altLayout, then the default. They need frames of at least 11, 9 and 12 entries. The first
     * layout does not touch fogRear or the high-beam flags, which keep their earlier values. In it
     * both reverse flags come from the same bit, and in the alternate layout both high-beam flags
     * share one bit.
     */
    public static void decodeModuleFlags(int[] frame) {
        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-57685864516691L))) {
            StatusFlags.parkingLeft = ((frame[8] & 32) == 32) || ((frame[10] & 32) == 32);
            StatusFlags.parkingRight = ((frame[8] & 64) == 64) || ((frame[10] & 128) == 128);
            StatusFlags.lowBeamLeft = (frame[9] & 8) == 8;
            StatusFlags.lowBeamRight = (frame[8] & 2) == 2;
            StatusFlags.turnLeft = ((frame[8] & 4) == 4) || ((frame[9] & 64) == 64);
            StatusFlags.turnRight = ((frame[9] & 1) == 1) || ((frame[9] & 128) == 128) || ((frame[10] & 8) == 8);
            StatusFlags.fogFrontLeft = (frame[9] & 16) == 16;
            StatusFlags.fogFrontRight = (frame[9] & 32) == 32;
            StatusFlags.brakeLeft = (frame[9] & 4) == 4;
            StatusFlags.brakeRight = (frame[9] & 2) == 2;
            StatusFlags.reverseLeft = (frame[10] & 1) == 1;
            StatusFlags.reverseRight = (frame[10] & 1) == 1;
            StatusFlags.licensePlate = (frame[10] & 16) == 16;
            StatusFlags.sideLeft = (frame[8] & 8) == 8;
            StatusFlags.sideRight = (frame[8] & 16) == 16;
            StatusFlags.centerBrake = (frame[8] & 1) == 1;
        } else if (altLayout) {
            StatusFlags.parkingLeft = ((frame[7] & 2) == 2) || ((frame[6] & 64) == 64);
            StatusFlags.parkingRight = ((frame[6] & 32) == 32) || ((frame[7] & 4) == 4);
            StatusFlags.lowBeamLeft = (frame[6] & 2) == 2;
            StatusFlags.lowBeamRight = (frame[7] & 64) == 64;
            StatusFlags.turnLeft = ((frame[7] & 32) == 32) || ((frame[6] & 8) == 8);
            StatusFlags.turnRight = ((frame[6] & 4) == 4) || ((frame[7] & 16) == 16);
            StatusFlags.fogFrontLeft = (frame[8] & 1) == 1;
            StatusFlags.fogFrontRight = (frame[8] & 2) == 2;
            StatusFlags.brakeLeft = (frame[6] & 1) == 1;
            StatusFlags.brakeRight = (frame[7] & 128) == 128;
            StatusFlags.reverseLeft = (frame[8] & 4) == 4;
            StatusFlags.reverseRight = (frame[8] & 8) == 8;
            StatusFlags.licensePlate = (frame[8] & 16) == 16;
            StatusFlags.fogRear = (frame[8] & 32) == 32;
            StatusFlags.sideLeft = (frame[6] & 128) == 128;
            StatusFlags.sideRight = (frame[7] & 1) == 1;
            StatusFlags.centerBrake = (frame[8] & 64) == 64;
            StatusFlags.highBeamLeft = (frame[6] & 16) == 16;
            StatusFlags.highBeamRight = (frame[6] & 16) == 16;
        } else {
            StatusFlags.parkingLeft = ((frame[11] & 64) == 64) || ((frame[10] & 128) == 128);
            StatusFlags.parkingRight = ((frame[10] & 64) == 64) || ((frame[11] & 2) == 2);
            StatusFlags.lowBeamLeft = (frame[9] & 1) == 1;
            StatusFlags.lowBeamRight = (frame[10] & 32) == 32;
            StatusFlags.turnLeft = ((frame[10] & 8) == 8) || ((frame[9] & 2) == 2);
            StatusFlags.turnRight = ((frame[11] & 16) == 16) || ((frame[11] & 8) == 8);
            StatusFlags.fogFrontLeft = (frame[8] & 64) == 64;
            StatusFlags.fogFrontRight = (frame[8] & 32) == 32;
            StatusFlags.brakeLeft = (frame[9] & 16) == 16;
            StatusFlags.brakeRight = (frame[9] & 32) == 32;
            StatusFlags.reverseLeft = (frame[9] & 4) == 4;
            StatusFlags.reverseRight = (frame[9] & 64) == 64;
            StatusFlags.licensePlate = (frame[11] & 4) == 4;
            StatusFlags.fogRear = (frame[9] & 128) == 128;
            StatusFlags.sideLeft = (frame[8] & 8) == 8;
            StatusFlags.sideRight = (frame[8] & 16) == 16;
            StatusFlags.centerBrake = (frame[10] & 16) == 16;
            StatusFlags.highBeamLeft = (frame[9] & 8) == 8;
            StatusFlags.highBeamRight = (frame[11] & 128) == 128;
        }
    }

    public static boolean isValuesReady() {
        return isValuesReady;
    }

    /**
     * Compares the current date, formatted with a decoded pattern, to the argument by
     * String.compareTo. The sign therefore follows string order, which matches calendar order only
     * as far as the pattern puts larger fields first at fixed widths. It also prints both values
     * and the result to standard output.
     */
    static int compareCurrentDate(String date) {
        Calendar now = Calendar.getInstance();
        String current = new SimpleDateFormat(strings.StringDecoder.decode(-58630757321811L)).format(now.getTime());
        System.out.println(current + strings.StringDecoder.decode(-58639347256403L) + date
                + strings.StringDecoder.decode(-58678001962067L) + current.compareTo(date));
        return current.compareTo(date);
    }

    /**
     * With enable set, the forward-seek bit is added: altLayout overwrites frame[8] with 0x04,
     * while the default layout ORs 0x04 into frame[9] and keeps its other bits. Otherwise the
     * source name picks between patching frame[7], a fixed replacement frame with 155 in byte 4,
     * or setting the button byte. Without enable, seek repeat also needs seekRepeatEnabled,
     * seekRepeatActive, currentSpeed at least speedThreshold (for example 50 against 30), and
     * either seekHeld or repeatEnabled.
     */
    static int[] buildNextFrame(boolean enable) {
        int[] frame = buildStatus();
        if (enable) {
            if (altLayout) frame[8] = 0x04; else frame[9] |= 0x04;
        } else {
            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-68238599162963L))) {
                frame[7] = 80;
            } else if (activeSourceName.equals(strings.StringDecoder.decode(-68255779032147L))) {
                frame = new int[]{0x3F, 0x06, 0x00, 0x0C, 155, 0x01, 0x00, 0x00};
            } else {
                if (altLayout) frame[4] = 1; else frame[6] = 0x80;
                if (seekRepeatEnabled && seekRepeatActive && speedThreshold <= currentSpeed) {
                    if (StatusFlags.seekHeld || repeatEnabled) {
                        if (altLayout) frame[8] = 0x04; else frame[9] |= 0x04;
                    }
                }
            }
        }
        // The last slot is zeroed so no value left by buildStatus or a patch reaches
        // appendChecksum; this also covers the replacement frame, whose length byte 0x06 counts
        // that slot.
        frame[frame.length - 1] = 0x00;
        return appendChecksum(frame);
    }

    /**
     * Maps the German umlauts, sharp s and the degree sign to single codes from 160 to 168; every
     * other character returns 0, which callers can treat as no special code.
     */
    static int charToCode(char ch) {
        switch (ch) {
            case '\u00c4': return 161;
            case '\u00d6': return 162;
            case '\u00dc': return 163;
            case '\u00df': return 160;
            case '\u00e4': return 164;
            case '\u00f6': return 165;
            case '\u00fc': return 166;
            case '\u00b0': return 168;
            default: return 0;
        }
    }

    /**
     * Mirrors buildNextFrame with the backward values: bit 0x08 in the alternate layout's frame[8]
     * or bit 0x40 ORed into frame[9], 0x80 into frame[7] for the first source, 156 in the
     * replacement frame, and button value 2 or 0x40.
     */
    static int[] buildPreviousFrame(boolean flag) {
        int[] packet = buildStatus();
        if (flag) {
            if (altLayout) {
                packet[8] = 0x08;
            } else {
                packet[9] = packet[9] | 0x40;
            }
        } else {
            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-68629441186899L))) {
                packet[7] = 0x80;
            } else if (activeSourceName.equals(strings.StringDecoder.decode(-68646621056083L))) {
                packet = new int[]{0x3F, 0x06, 0x00, 0x0C, 156, 0x01, 0x00, 0x00};
            } else {
                if (altLayout) packet[4] = 2; else packet[6] = 0x40;
                if (seekRepeatEnabled && seekRepeatActive && speedThreshold <= currentSpeed) {
                    if (StatusFlags.seekHeld || repeatEnabled) {
                        if (altLayout) {
                            packet[8] = 0x08;
                        } else {
                            packet[9] = packet[9] | 0x40;
                        }
                    }
                }
            }
        }
        packet[packet.length - 1] = 0x00;
        return appendChecksum(packet);
    }

    // The last byte must equal the XOR of all bytes before it
    public static boolean checksumValid(byte[] frame) {
        // Works on signed bytes because XOR of sign-extended bytes is the sign extension of their
        // XOR. For example, {0x3F, 0x04, 0x3B} passes since 0x3F^0x04 = 0x3B. An empty array
        // throws.
        int last = frame.length - 1;
        int checksum = frame[0];
        for (int i = 0; i < frame.length - 2; i++) {
            checksum ^= frame[i + 1];
        }
        return frame[last] == checksum;
    }

    /**
     * Does nothing unless pollingEnabled is set. lastPollTime is refreshed at the end of every
     * call, so the timed branch runs only when the gap between two calls is more than one second.
     * In that branch the current restoreTarget selects which value is sent again, and
     * restoreTarget is reset before sending. pendingTextValue of -500 is sent as 0.
     */
    static void pollAppState() {
        if (pollingEnabled) {
            if (lastPollTime + 1000L < System.currentTimeMillis()) {
                if (!Objects.equals(DashboardFragment.restoreTarget, strings.StringDecoder.decode(-56165446093907L))) {
                    String target = DashboardFragment.restoreTarget;
                    if (target.equals(strings.StringDecoder.decode(-56083841715283L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56332949818451L);
                        sendVolumeMessage(counterOne);
                    } else if (target.equals(strings.StringDecoder.decode(-56092431649875L))) {
                        if (!Objects.equals(currentKey, strings.StringDecoder.decode(-56229870603347L))) {
                            DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56268525309011L);
                            if (pendingTextValue == -500) {
                                sendTextMessage(0);
                            } else {
                                sendTextMessage(pendingTextValue);
                            }
                        } else {
                            DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56990079814739L);
                            showVolumeOnScreen(volumeDisplayValue);
                        }
                    } else if (target.equals(strings.StringDecoder.decode(-56126791388243L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57024439553107L);
                        showVolumeOnScreen(volumeDisplayValue);
                    } else if (target.equals(strings.StringDecoder.decode(-56298590080083L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56921360338003L);
                        showTemperatureText(temperatureValue);
                    }
                }
            } else if (!Objects.equals(DashboardFragment.restoreTarget, strings.StringDecoder.decode(-56964310010963L))) {
                DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57123223800915L);
                UsbService.sendFrame(ackPacket, true);
            } else {
                DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57161878506579L);
                showTemperatureText(temperatureValue);
            }
            lastPollTime = System.currentTimeMillis();
        }
    }

    /**
     * Same XOR rule as checksumValid, for int frames whose entries are assumed to be 0 to 255;
     * CLEAR_COMMAND, requestFrame, ackPacket and DEFAULT_COMMAND all pass it.
     */
    public static boolean checksumValidInts(int[] frame) {
        int last = frame.length - 1;
        int checksum = frame[0];
        for (int i = 0; i < frame.length - 2; i++) {
            checksum ^= frame[i + 1];
        }
        return frame[last] == checksum;
    }

    /**
     * Applies two decoded replacements first, then builds the result one character at a time. The
     * seven German letters are copied unchanged so charToCode can still map them. Every other
     * character is split by NFD and filtered by a decoded regular expression. The degree sign is
     * not in the kept set and goes through normalization. The result begins with the decoded
     * initial value of legal.
     */
    public static String stripAccents(String input) {
        input = input
                .replace(strings.StringDecoder.decode(-57539835628627L), strings.StringDecoder.decode(-57565605432403L))
                .replace(strings.StringDecoder.decode(-57557015497811L), strings.StringDecoder.decode(-57582785301587L));
        String legal = strings.StringDecoder.decode(-57574195366995L);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // German umlauts and sharp s are kept as they are
            if (c == '\u00c4' || c == '\u00d6' || c == '\u00dc' || c == '\u00df' || c == '\u00e4' || c == '\u00f6' || c == '\u00fc') {
                legal += input.charAt(i);
            } else {
                String normalized = Normalizer.normalize(String.valueOf(input.charAt(i)), Normalizer.Form.NFD);
                String legalLetter = normalized.replaceAll(strings.StringDecoder.decode(-57458231250003L), strings.StringDecoder.decode(-57514065824851L));
                legal += legalLetter;
            }
        }
        return legal;
    }

    /**
     * Appends a decoded suffix to the label before indexing, then uses the char codes of the first
     * two characters as out[0] and out[1]. The first three values parsed from the rest fill
     * out[2..4], so parseHexBytes must return at least three entries.
     */
    public static int[] toFrameBytes(String label) {
        int total = 5;
        int[] out = new int[total];
        label = label + strings.StringDecoder.decode(-54292840352851L);
        out[0] = label.charAt(0);
        out[1] = label.charAt(1);
        int[] suffix = parseHexBytes(label.substring(2));
        out[2] = suffix[0];
        out[3] = suffix[1];
        out[4] = suffix[2];
        return out;
    }

    /**
     * For one named source, the flag chooses byte 4 as 0x84 or 0x86. Otherwise variantString
     * selects a fixed frame, and unknown or null variants fall back to the 0x0B frame. Every frame
     * ends in a 0x00 slot counted by its length byte, 0x06 for eight entries and 0x05 for the
     * seven-entry one, before appendChecksum.
     */
    public static int[] buildModelPacket(boolean flag) {
        int[] pkt;
        if (activeSourceName.equals(strings.StringDecoder.decode(-69084707720275L))) {
            if (flag) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x84, 0x01, 0x00, 0x00};
            } else {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x86, 0x01, 0x00, 0x00};
            }
            Log.i(strings.StringDecoder.decode(-69123362425939L), strings.StringDecoder.decode(-69054642949203L) + flag);
        } else {
            if (Objects.equals(variantString, strings.StringDecoder.decode(-69247916477523L))) {
                pkt = new int[]{0x3F, 0x05, 0x00, 0x0C, 0x03, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69265096346707L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69136247327827L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x14, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69179197000787L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69187786935379L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x14, 0x01, 0x00};
            } else {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            }
            Log.i(strings.StringDecoder.decode(-68818419747923L), variantString);
        }
        return appendChecksum(pkt);
    }
}
