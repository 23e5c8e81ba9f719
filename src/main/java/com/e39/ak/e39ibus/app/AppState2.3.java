/*
 * Holds shared static state for a vehicle bus link and builds the int-array frames sent through
 * UsbService.sendFrame. Builders take a fixed command table or header, insert runtime values such
 * as the time, positions, menu codes or centred text, and pass the array through appendChecksum
 * before sending. Text screens are padded to a fixed width, encoded to bytes and wrapped in
 * TEXT_FRAME_HEADER. Two CountDownTimers, the blocking startup animation and scheduleRefresh drive
 * repeated sends. Button bytes, speed readings and parsed packets update flags such as
 * isSpeedActive, speedLevelIndex and doneFlag, which later calls read; every field is a plain
 * static shared by any calling thread.
 */
package com.e39.ak.e39ibus.app;

import android.os.CountDownTimer;
import android.os.Looper;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import settings.DisplaySettings;
import strings.StringDecoder;
import volume.SpeedVolume;

/**
 * Declared abstract and holds only static members, so it is used through the class name rather
 * than through instances.
 */
public abstract class AppState2 {
    public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);
    private static final String KEY_PREFIX = StringDecoder.decode(-58184080723027L);
    private static final String TEXT_PREFIX = StringDecoder.decode(-57819008502867L);
    private static final String SESSION_KEY = StringDecoder.decode(-57844778306643L);
    static final int[] HEADER_BYTES_A = new int[]{0xd0, 0x07, 0xbf, 0x5b, 0x40, 0x00, 0x04, 0x00, 0x77};
    public static boolean isButtonHeld = false;
    public static boolean isTimerRunning2 = false;
    public static boolean isHeaderShown = false;
    public static boolean isClockShown = false;
    public static boolean active = false;
    public static boolean isPending = false;
    /**
     * Placed at index 3 of the time, position and value commands. sendHexValue writes the literal
     * 64 instead of reading this field, so it keeps 64 if this value changes.
     */
    public static int DEFAULT_CHANNEL = 0x40;
    public static String languageCode = StringDecoder.decode(-57741699091539L);
    public static String secondaryLabel = StringDecoder.decode(-57745994058835L);
    public static boolean enabled = true;
    public static String currentKey = StringDecoder.decode(-57866253143123L);
    /**
     * In every array built or stored here, element 1 equals the array length minus 2, counted
     * before appendChecksum: this table has 6 elements and 0x04, and the time message has 8 and
     * 0x06. Keep that relation when editing a table.
     */
    public static int[] CLEAR_COMMAND = new int[]{0x3f, 0x04, 0x00, 0x0b, 0x01, 0x31};
    public static int[] DISPLAY_ON_COMMAND = new int[]{0x68, 0x03, 0x00, 0x79, 0x12};
    public static int[] DISPLAY_TEXT_COMMAND = new int[]{0x68, 0x03, 0x80, 0x12, 0xf9};
    public static int[] DISPLAY_ALT_COMMAND = new int[]{0xc0, 0x03, 0x80, 0x14, 0x57};
    /**
     * Chooses the animation layout in runStartupAnimation: a match gives the 20-element frame,
     * anything else the 17-element one.
     */
    public static String activeSourceName = StringDecoder.decode(-57926382685267L);
    public static String sourceStatus = StringDecoder.decode(-57913497783379L);
    public static String sourceStatusAlt = StringDecoder.decode(-57917792750675L);
    public static String lastArtist = StringDecoder.decode(-60825485610067L);
    public static String EMPTY_COMMAND = StringDecoder.decode(-60842665479251L);
    public static char PADDING_CHAR = '0';
    public static boolean isMuted = false;
    public static String brand = StringDecoder.decode(-60855550381139L);
    /**
     * sendHexValue sends nothing while this is 1 or 3.
     */
    public static int displayMode = 0;
    public static boolean statusFlag = false;
    public static int tempLastRaw = 0;
    public static int totalDistance = 0;
    public static boolean featureEnabled = true;
    public static boolean autoRepeat = true;
    public static boolean isAnimating = false;
    public static String INFO_TEXT = StringDecoder.decode(-60881320184915L);
    /**
     * Every isKeyMatch method compares currentSource against this value.
     */
    public static String EXPECTED_STATE = StringDecoder.decode(-60791125871699L);
    public static String ALT_STATE = StringDecoder.decode(-60958629596243L);
    public static boolean isFlagThree = false;
    public static boolean isFlagFour = false;
    public static boolean isConnected = false;
    static boolean delayActive = false;
    /**
     * Sets the animation length: runStartupAnimation sends animationDelay / 150 frames, so 3000
     * gives 20 frames 150 ms apart.
     */
    static int animationDelay = 3000;
    static String currentSource = StringDecoder.decode(-61018759138387L);
    static boolean flagAlternate = false;
    static int lastEventTime = 0;
    public static int MAX_LEVEL = 105;
    static String statusText = StringDecoder.decode(-60924269857875L);
    public static String activeText = StringDecoder.decode(-60937154759763L);
    /**
     * Only entries 0 and 1 are read, and they are copied into elements 13 and 14 of every
     * animation frame.
     */
    static int[] bytesState = new int[]{255, 255, 255, 255};
    static int[] DEFAULT_COMMAND = new int[]{0x3f, 0x03, 0xd0, 0x9f, 0x73};
    static boolean pendingUpdate = false;
    static int retryCount = 0;
    static int refreshDelay = 2000;
    /**
     * Prefix of every text frame. A frame is these 7 entries, then 20 text bytes, then a trailing
     * 0, giving 28 entries; element 1 holds 26, which is 28 minus 2.
     */
    static int[] TEXT_FRAME_HEADER = new int[]{104, 26, 128, 35, 98, 48, 7};
    /**
     * Selects the showTwoLines layout: false joins both texts into one centred 20-character line,
     * true gives two 6-character fields with 8 mark entries between them.
     */
    static boolean isLongFormat = true;
    static boolean isThreadEnabled = false;
    static int[] DIAGNOSTIC_COMMAND = new int[]{63, 6, 0, 12, 0, 40, 1, 0};
    /**
     * Set by bit 3 of a button byte and cleared by bits 2 and 1 in handleButtonEvent.
     */
    static boolean isSpeedActive = false;
    static boolean isExtended = false;
    /**
     * Set first thing in startTimedUpdate, so later bit-3 button events do not start a second
     * update while it stays true.
     */
    static boolean doneFlag = false;
    static boolean autoStartAllowed = false;
    static boolean isCancelled = false;
    static int[] SECONDARY_COMMAND = new int[]{63, 3, 128, 48, 140};

    // Resends the preset frame every 20 seconds for 20 minutes.
    static CountDownTimer longRefreshTimer = new CountDownTimer(1200000L, 20000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Sets the connected flag again on every tick before sending, so it is restored even
            // if it was cleared between ticks. onFinish sends nothing; scheduleRefresh starts the
            // countdown again.
            UsbService.connected = true;
            UsbService.sendFrame(AppState2.buildPresetFrame(), false);
        }

        @Override
        public void onFinish() {}
    };

    // Sends the poll command every 15 seconds for one minute, then the preset frame.
    static CountDownTimer shortTimeoutTimer = new CountDownTimer(60000L, 15000L) {
        // Runs once after the one-minute countdown ends. handleButtonEvent cancels this timer on
        // bit 2, and then this final send is skipped.
        @Override
        public void onFinish() {
            UsbService.sendFrame(AppState2.buildPresetFrame(), false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // isPolling is set before every send of pollCommand, not only on the first tick.
            AppState2.isPolling = true;
            UsbService.sendFrame(AppState2.pollCommand, false);
        }
    };
    /**
     * Index into the speed thresholds in adjustVolumeForSpeed. It persists between calls, so the
     * volume moves only when a band boundary is crossed, not on every reading.
     */
    static int speedLevelIndex = 0;
    /**
     * Page fields for buildSetPageCommandA and B: both use channel 65 at index 3; A puts 8 and B
     * puts 4 at index 5.
     */
    private static int pageChannel = 65;
    private static int pageValueB = 4;
    private static int pageValueA = 8;

    /**
     * Sends the reset frame, then clears flagAlternate so later code sees the alternate state as
     * off.
     */
    public static void clearDisplay() {
        UsbService.sendFrame(buildResetFrame(true), false);
        flagAlternate = false;
    }

    /**
     * Returns false instead of throwing when currentSource is null, because the
     * NullPointerException from equals is caught. isKeyMatchB through F have the same body.
     */
    public static boolean isKeyMatchA() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hour (0–23 from HOUR_OF_DAY) and minute go in as plain integers at indexes 5 and 6, so 14:05
     * gives 14 and 5. Index 4 is 0x01, where the position and value commands use 0x0f and 0x10.
     */
    public static int[] buildTimeMessage() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.AM_PM);
        int minute = calendar.get(Calendar.MINUTE);
        int[] data = new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x01, hour, minute, 0x00};
        return appendChecksum(data);
    }

    /**
     * Builds one text frame in the layout chosen by isLongFormat, sends it, then calls
     * scheduleDelayedSend(1500, false). In the long layout, idx and mode set the mark entries on
     * either side of the centre.
     */
    static void showTwoLines(String title, String left, int idx, int mode) {
        StringDecoder.decode(-56363014589523L);
        int[] packet;
        // Short layout: both texts are joined with a decoded separator and centred in 20
        // characters.
        if (!isLongFormat) {
            String fullText = title + StringDecoder.decode(-56350129687635L) + left;
            // Centring gives the odd extra space to the left. A 13-character text gives len 7,
            // padLeft 4 and padRight 3. Text of 20 characters or more is neither padded nor
            // trimmed, so the frame grows past 28 entries.
            if (fullText.length() < 20) {
                int len = 20 - fullText.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);

                for (int i = 0; i < padLeft; i++) {
                    fullText = StringDecoder.decode(-56375899491411L) + fullText;
                }

                for (int i = 0; i < padRight; i++) {
                    fullText = fullText + StringDecoder.decode(-56367309556819L);
                }
            }
            // This buffer is replaced by the result of getBytes. If the encoding is rejected, it
            // stays all zeros at the text length and zeros are sent.
            byte[] byteText = new byte[fullText.length()];
            try {
                byteText = fullText.getBytes(StringDecoder.decode(-56393079360595L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // textBytes is sized by character count and filled by byte count, so the encoding must
            // give one byte per character; otherwise the copy loop runs past the end of the array.
            int textLength = fullText.length();
            int[] textBytes = new int[textLength];

            for (int i = 0; i < byteText.length; i++) {
                textBytes[i] = byteText[i];
            }
            List<Integer> packetList = new ArrayList<>();

            for (int j : TEXT_FRAME_HEADER) {
                packetList.add(j);
            }

            for (int k = 0; k < textLength; k++) {
                packetList.add(textBytes[k]);
            }
            // The trailing 0 is the last element handed to appendChecksum, as in the fixed
            // commands that end in 0x00.
            packetList.add(0);
            packet = new int[packetList.size()];
            for (int i = 0; i < packetList.size(); i++) {
                packet[i] = packetList.get(i);
            }
        } else {
            // Long layout: both texts first pass through a decoded replaceAll, then each is
            // centred in 6 characters.
            String formattedTitle = title.replaceAll(StringDecoder.decode(-56560583085139L), StringDecoder.decode(-56586352888915L));
            String formattedLeft = left.replaceAll(StringDecoder.decode(-56573467987027L), StringDecoder.decode(-56599237790803L));

            // The title takes the extra pad on the left: a 3-character title gives padLeft 2 and
            // padRight 1.
            if (formattedTitle.length() < 6) {
                int len = 6 - formattedTitle.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);
                for (int i = 0; i < padLeft; i++) {
                    formattedTitle = StringDecoder.decode(-56603532758099L) + formattedTitle;
                }

                for (int i = 0; i < padRight; i++) {
                    formattedTitle = formattedTitle + StringDecoder.decode(-56594942823507L);
                }
            }

            // The second text gets the odd padding character on its right side.
            if (formattedLeft.length() < 6) {
                // A 3-character second text gives padLeft 1 and padRight 2. Texts longer than 6
                // are kept whole, which shifts every later entry.
                int len = 6 - formattedLeft.length();
                int padLeft = len / 2;
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                for (int i = 0; i < padLeft; i++) {
                    formattedLeft = StringDecoder.decode(-56620712627283L) + formattedLeft;
                }

                for (int i = 0; i < padRight; i++) {
                    formattedLeft = formattedLeft + StringDecoder.decode(-56612122692691L);
                }
            }

            byte[] byteTitle = new byte[formattedTitle.length()];
            try {
                byteTitle = formattedTitle.getBytes(StringDecoder.decode(-56500453542995L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int titleLength = formattedTitle.length();
            int[] titleBytes = new int[titleLength];
            for (int i = 0; i < byteTitle.length; i++) {
                titleBytes[i] = byteTitle[i];
            }

            byte[] byteLeft = new byte[formattedLeft.length()];
            try {
                byteLeft = formattedLeft.getBytes(StringDecoder.decode(-56547698183251L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int leftLength = formattedLeft.length();
            int[] leftBytes = new int[leftLength];
            for (int i = 0; i < byteLeft.length; i++) {
                leftBytes[i] = byteLeft[i];
            }

            // Frame order: header (7), title (6), idx marks (4), mode marks (4), second text (6),
            // 0. With both texts at 6 or fewer characters that is 28 entries.
            List<Integer> packetList = new ArrayList<>();
            for (int j : TEXT_FRAME_HEADER) {
                packetList.add(j);
            }
            for (int k = 0; k < titleLength; k++) {
                packetList.add(titleBytes[k]);
            }
            // Level marks between the two texts, filled by idx and mode.
            if (idx >= 1) {
                packetList.add(178);
                if (idx >= 2) {
                    packetList.add(181);
                    if (idx >= 3) {
                        packetList.add(183);
                    } else {
                        packetList.add(32);
                    }
                } else {
                    packetList.add(32);
                    packetList.add(32);
                }
                packetList.add(173);
            } else {
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
            }

            // Mirror of the idx block, also four entries. mode 1 gives 174,32,32,178, 2 gives
            // 174,32,181,178, and 3 or more gives 174,183,181,178.
            if (mode >= 1) {
                packetList.add(174);
                if (mode >= 2) {
                    if (mode >= 3) {
                        packetList.add(183);
                    } else {
                        packetList.add(32);
                    }
                    packetList.add(181);
                } else {
                    packetList.add(32);
                    packetList.add(32);
                }
                packetList.add(178);
            } else {
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
            }

            for (int k = 0; k < leftLength; k++) {
                packetList.add(leftBytes[k]);
            }

            packetList.add(0);
            packet = new int[packetList.size()];
            for (int i = 0; i < packetList.size(); i++) {
                packet[i] = packetList.get(i);
            }
        }
        // Both layouts reach this send and the 1500 delayed send; showTemperatureText sends
        // without the delayed call.
        UsbService.sendFrame(appendChecksum(packet), false);
        scheduleDelayedSend(1500, false);
    }

    public static boolean isKeyMatchB() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * pos and count are written unchanged, so values outside 0–255 are not clamped before
     * appendChecksum.
     */
    public static int[] buildSetPositionCommand(int pos, int count) {
        return appendChecksum(new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x0f, pos, count, 0x00});
    }

    // Reacts to bits 3, 2 and 1 of the button status byte.
    static void handleButtonEvent(int buttonByte) {
        if (Integer.toHexString(buttonByte).length() == 1) {
            StringDecoder.decode(-55684409756755L);
        }
        // The three bits are tested separately and in order. A byte with bits 3 and 2 set, 0x0C,
        // first sets isSpeedActive true and then clears it. startTimedUpdate runs only when
        // doneFlag is false, autoStartAllowed is true and activeText contains the decoded marker.
        if (getBitValue(buttonByte, 0, 3) == 1) {
            if (!doneFlag && activeText.contains(StringDecoder.decode(-55710179560531L)) && autoStartAllowed) {
                startTimedUpdate();
            }
            isSpeedActive = true;
        }
        // Cancelling shortTimeoutTimer stops its final preset send. The catch absorbs even an
        // Error, so runSequenceB still runs if cancel fails.
        if (getBitValue(buttonByte, 0, 2) == 1) {
            isSpeedActive = false;
            UsbService.connected = true;
            try {
                CountDownTimer timer = shortTimeoutTimer;
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Error | Exception e) {
            }
            runSequenceB();
        }
        if (getBitValue(buttonByte, 0, 1) == 1) {
            isSpeedActive = false;
        }
    }

    public static boolean isKeyMatchC() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same layout as buildSetPositionCommand, with 0x10 at index 4 instead of 0x0f.
     */
    public static int[] buildSetValueCommand(int pos, int count) {
        return appendChecksum(new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x10, pos, count, 0x00});
    }

    // Steps the volume up or down when the speed crosses the next threshold.
    static void adjustVolumeForSpeed(int speed, SpeedVolume volume) {
        // The volume moves at most one step per call. From index 0, 75 moves to index 1 and raises
        // the level. 85 then changes nothing, because it is below 90 and not below 70. 65 drops
        // back to index 0 and lowers the level. A jump from 0 to 120 takes three calls to catch
        // up.
        try {
            int[] thresholds = {70, 90, 110, 130, 150, 180, 400};
            // When modeSetting matches, the speed is divided by 0.6214 and truncated: 62 becomes
            // 99.
            if (Objects.equals(DisplaySettings.modeSetting, StringDecoder.decode(-58841210719315L))) {
                speed = (int) (speed / 0.6214);
            }
            // load runs before getLevel so the level step starts from the stored value.
            volume.load();
            int index = speedLevelIndex;
            if (speed >= thresholds[index]) {
                if (index != 7) {
                    index++;
                    speedLevelIndex = index;
                }
                volume.setLevel(volume.getLevel() + 1);
            } else if (index > 0 && speed < thresholds[index - 1]) {
                index--;
                speedLevelIndex = index;
                volume.setLevel(volume.getLevel() - 1);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isKeyMatchD() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Blocks the calling thread for about animationDelay ms: one message frame, then one frame
     * every 150 ms, then DEFAULT_COMMAND. If the sleep is interrupted, the exception propagates,
     * and DEFAULT_COMMAND is not sent and isAnimating is not reset.
     */
    static void runStartupAnimation() throws InterruptedException {
        UsbService.sendFrame(buildMessage(MainActivity.resources.getString(2131951904), 3, false), true);

        // The delayed send is set up before the loop, with animationDelay + 3000 (6000 at the
        // default) passed through resolveDelay.
        scheduleDelayedSend(resolveDelay(animationDelay + 3000, false), true);

        // Integer division drops the remainder: 1000 gives 6 frames, or 900 ms.
        int steps = animationDelay / 150;
        int delayCounter = 0;
        while (delayCounter < steps) {
            // The set is read again for every frame, so changes take effect mid-animation.
            // String.valueOf gives the set's text form, so contains tests substrings of that
            // joined text, not whole entries.
            String prefString = String.valueOf(MainActivity.prefs.getStringSet(
                    MainActivity.resources.getString(2131952048),
                    Collections.emptySet()));
            int[] ibusDataTemp;
            // Both layouts follow the length rule: 20 entries with 18 at index 1, or 17 entries
            // with 15.
            if (Objects.equals(activeSourceName, StringDecoder.decode(-58669412027475L))) {
                ibusDataTemp = new int[20];
                ibusDataTemp[0] = 63;
                ibusDataTemp[1] = 18;
                ibusDataTemp[2] = 208;
                ibusDataTemp[3] = 12;
                ibusDataTemp[4] = 0;
                ibusDataTemp[5] = 0;
                ibusDataTemp[6] = 255;
                ibusDataTemp[7] = 255;
                ibusDataTemp[8] = 0;
                ibusDataTemp[9] = 0;
                ibusDataTemp[10] = 0;
                ibusDataTemp[11] = 0;
                ibusDataTemp[12] = 0;
                ibusDataTemp[13] = bytesState[0];
                ibusDataTemp[14] = bytesState[1];
                ibusDataTemp[15] = 0;
                ibusDataTemp[16] = 0;
                ibusDataTemp[17] = 0;
                ibusDataTemp[18] = 0;
                ibusDataTemp[19] = 0;
                // Each += adds a distinct bit to a byte that starts at 0, so it acts like a
                // bitwise OR and stays within 0–255. Index 10 can reach 32+128+16 = 176.
                if (prefString.contains(StringDecoder.decode(-58549152943187L))) {
                    ibusDataTemp[4] += 32;
                }
                // Blinking items are only set on every other step.
                if (delayCounter % 2 == 0) {
                    if (prefString.contains(StringDecoder.decode(-58574922746963L))) {
                        ibusDataTemp[8] += 32;
                    }
                    if (prefString.contains(StringDecoder.decode(-58566332812371L))) {
                        ibusDataTemp[8] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58592102616147L))) {
                        ibusDataTemp[10] += 32;
                    }
                    if (prefString.contains(StringDecoder.decode(-58583512681555L))) {
                        ibusDataTemp[10] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58609282485331L))) {
                        ibusDataTemp[10] += 16;
                    }
                }
            } else {
                ibusDataTemp = new int[17];
                ibusDataTemp[0] = 63;
                ibusDataTemp[1] = 15;
                ibusDataTemp[2] = 208;
                ibusDataTemp[3] = 12;
                ibusDataTemp[4] = 0;
                ibusDataTemp[5] = 0;
                ibusDataTemp[6] = 0;
                ibusDataTemp[7] = 0;
                ibusDataTemp[8] = 0;
                ibusDataTemp[9] = 0;
                ibusDataTemp[10] = 0;
                ibusDataTemp[11] = 0;
                ibusDataTemp[12] = 0;
                ibusDataTemp[13] = bytesState[0];
                ibusDataTemp[14] = bytesState[1];
                ibusDataTemp[15] = 0;
                ibusDataTemp[16] = 0;
                if (prefString.contains(StringDecoder.decode(-58600692550739L))) {
                    ibusDataTemp[5] += 16;
                }
                if (delayCounter % 2 == 0) {
                    if (prefString.contains(StringDecoder.decode(-58763901307987L))) {
                        ibusDataTemp[11] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58755311373395L))) {
                        ibusDataTemp[10] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58781081177171L))) {
                        ibusDataTemp[10] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58772491242579L))) {
                        ibusDataTemp[11] += 2;
                    }
                    if (prefString.contains(StringDecoder.decode(-58798261046355L))) {
                        ibusDataTemp[11] += 4;
                    }
                    if (prefString.contains(StringDecoder.decode(-58789671111763L))) {
                        ibusDataTemp[9] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58815440915539L))) {
                        ibusDataTemp[9] += 8;
                    }
                    if (prefString.contains(StringDecoder.decode(-58806850980947L))) {
                        ibusDataTemp[11] += 128;
                    }
                }
            }
            // Parity is read before the increment, so frames 0, 2, 4 and so on carry the blinking
            // bits. Each frame is sent after its 150 ms sleep.
            delayCounter++;
            Thread.sleep(150L);
            UsbService.sendFrame(appendChecksum(ibusDataTemp), true);
        }

        // DEFAULT_COMMAND is sent as stored, without appendChecksum.
        UsbService.sendFrame(DEFAULT_COMMAND, true);
        isAnimating = false;
    }

    /**
     * Splits value into two bytes through its hex text, at indexes 5 and 6. For 0x1234, "1234"
     * gives 0x12 and 0x34.
     */
    static void sendHexValue(int value) {
        if (displayMode != 1 && displayMode != 3) {
            int[] ibusData = new int[]{0x3b, 0x06, 0x80, 64, 0x0d, 0x00, 0x00, 0x00};
            String valueStr = Integer.toHexString(value);
            // Shorter hex text is left-padded with a decoded prefix until it has four characters.
            // Longer text keeps only its first four: 0x12345 gives 0x12 and 0x34.
            if (valueStr.length() < 4) {
                String strTemp = valueStr;
                while (strTemp.length() < 4) {
                    strTemp = StringDecoder.decode(-55701589625939L) + strTemp;
                }
                valueStr = strTemp;
            }
            String halfHalfString = valueStr.substring(0, 2);
            String halfHalfString2 = valueStr.substring(2, 4);
            int hex1 = Integer.parseInt(halfHalfString, 16);
            int hex2 = Integer.parseInt(halfHalfString2, 16);
            ibusData[5] = hex1;
            ibusData[6] = hex2;
            ibusData = appendChecksum(ibusData);
            UsbService.sendFrame(ibusData, false);
        }
    }

    public static boolean isKeyMatchE() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * doneFlag is set before anything else, blocking handleButtonEvent from starting a second
     * update. A PlaybackControl thread is started in both branches when isThreadEnabled is set.
     * scheduleRefresh blocks the caller for at least 2 s.
     */
    static void startTimedUpdate() {
        doneFlag = true;
        if (isExtended) {
            if (isThreadEnabled) {
                PlaybackControl thread = new PlaybackControl();
                thread.start();
            }
            runSequenceA();
        } else {
            if (isThreadEnabled) {
                PlaybackControl thread = new PlaybackControl();
                thread.start();
            }
            scheduleRefresh();
        }
    }

    // Maps each menu entry name to its code; unmatched slots stay 0xff.
    public static void sendMenuItems(String[] input) {
        // Slot i of the frame follows input[i], so input may hold at most 12 entries and the
        // resource array needs at least 12. A name matches the first equal item only. Unknown or
        // null names leave 0xff. The codes skip 0x03 and 0x0b–0x0d: {items[3], "x"} gives 0x05,
        // 0xff.
        int[] menupositions = new int[]{0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff};

        String[] items = MainActivity.resources.getStringArray(2130903109);

        for (int i = 0; i < input.length; ++i) {
            if (Objects.equals(input[i], items[0])) {
                menupositions[i] = 0x01;
            } else if (Objects.equals(input[i], items[1])) {
                menupositions[i] = 0x02;
            } else if (Objects.equals(input[i], items[2])) {
                menupositions[i] = 0x04;
            } else if (Objects.equals(input[i], items[3])) {
                menupositions[i] = 0x05;
            } else if (Objects.equals(input[i], items[4])) {
                menupositions[i] = 0x06;
            } else if (Objects.equals(input[i], items[5])) {
                menupositions[i] = 0x07;
            } else if (Objects.equals(input[i], items[6])) {
                menupositions[i] = 0x08;
            } else if (Objects.equals(input[i], items[7])) {
                menupositions[i] = 0x09;
            } else if (Objects.equals(input[i], items[8])) {
                menupositions[i] = 0x0a;
            } else if (Objects.equals(input[i], items[9])) {
                menupositions[i] = 0x0e;
            } else if (Objects.equals(input[i], items[10])) {
                menupositions[i] = 0x0f;
            } else if (Objects.equals(input[i], items[11])) {
                menupositions[i] = 0x10;
            }
        }
        // 17 entries with 0x0f (15) at index 1, matching the length rule.
        int listing[] = new int[]{0x3b, 0x0f, 0x80, 0x42, menupositions[0], menupositions[1], menupositions[2], menupositions[3], menupositions[4], menupositions[5], menupositions[6], menupositions[7],
                menupositions[8], menupositions[9], menupositions[10], menupositions[11], 0x00};
        listing = appendChecksum(listing);

        UsbService.sendFrame(listing, false);
    }

    public static boolean isKeyMatchF() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses pageChannel (65) at index 3 rather than DEFAULT_CHANNEL.
     */
    public static int[] buildSetPageCommandA() {
        return appendChecksum(new int[]{0x3b, 0x05, 0x80, pageChannel, 0x09, pageValueA, 0x00});
    }

    /**
     * Does nothing once isCancelled is set. Otherwise it waits 2 s, sends one preset frame and
     * restarts longRefreshTimer; cancel before start resets the 20-minute countdown instead of
     * running two at once.
     */
    static void scheduleRefresh() {
        if (!isCancelled) {
            try {
                Thread.sleep(2000);
                UsbService.sendFrame(buildPresetFrame(), false);
                // The timer needs a looper on the calling thread.
                if (Looper.myLooper() == null) {
                    // Looper.loop does not return while the looper runs, so on a thread without a
                    // looper this call blocks and keeps serving the timer callbacks.
                    Looper.prepare();
                    longRefreshTimer.cancel();
                    longRefreshTimer.start();
                    Looper.loop();
                } else {
                    longRefreshTimer.cancel();
                    longRefreshTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans for the pair 162, 76 and takes the three entries at offsets 3 to 5 after it as
     * characters, skipping 32. For ..., 162, 76, x, y, '1', '2', '0' the text is "120". A marker
     * found near the end reads past the array, the catch returns -500, and the same happens for
     * text that does not parse.
     */
    public static int parseNumericValue(int[] packet) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 3; i < packet.length - 3; ++i) {
                if (packet[i] == 162 && packet[i + 1] == 76) {
                    for (int j = i + 3; j <= i + 5; ++j) {
                        if (packet[j] != 32) {
                            try {
                                int charValue = Integer.parseInt(Integer.toHexString(packet[j]), 16);
                                builder.append((char) charValue);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Text from every marker found is joined before the decoded replaceAll and comparison.
            // A result equal to the decoded value also returns -500. A parsed value is passed to
            // updateLevelLabel before it is returned.
            String numericString = builder.toString();
            numericString = numericString.replaceAll(
                    StringDecoder.decode(-69350995692627L),
                    StringDecoder.decode(-69381060463699L));
            if (!Objects.equals(numericString, StringDecoder.decode(-69385355430995L))) {
                updateLevelLabel(Integer.valueOf(numericString));
                return Integer.valueOf(numericString);
            }
        } catch (Exception e) {
        }
        return -500;
    }

    public static int[] buildSetPageCommandB() {
        return appendChecksum(new int[]{0x3b, 0x05, 0x80, pageChannel, 0x09, pageValueB, 0x00});
    }

    /**
     * Builds one 20-character centred line and sends it with the same framing as the short
     * showTwoLines layout. Nothing is sent while NotificationService.notified is true.
     */
    static void showTemperatureText(int value) {
        if (!NotificationService.notified) {
            String mode = MainActivity.resources.getString(2131952695);
            // For two decoded brand values the resource label is kept as is. For three others it
            // is reread from localeResources, and for every other brand it is passed through
            // stripAccents.
            if (!Objects.equals(brand, StringDecoder.decode(-53210508594259L)) &&
                    !Objects.equals(brand, StringDecoder.decode(-53223393496147L))) {
                if (!Objects.equals(brand, StringDecoder.decode(-53227688463443L)) &&
                        !Objects.equals(brand, StringDecoder.decode(-53240573365331L)) &&
                        !Objects.equals(brand, StringDecoder.decode(-52858321275987L))) {
                    mode = stripAccents(mode);
                } else {
                    mode = MainActivity.localeResources.getString(2131952695);
                }
            }
            // Values below 100 get one extra decoded piece and values below 10 a second one, so
            // shorter numbers get more fill before centring.
            if (value < 100) {
                mode = mode + StringDecoder.decode(-52871206177875L);
                if (value < 10) {
                    mode = mode + StringDecoder.decode(-52862616243283L);
                }
            }
            // This local shadows the static statusText field, which this method leaves unchanged.
            String statusText = mode + StringDecoder.decode(-52888386047059L)
                    + String.valueOf(value) + StringDecoder.decode(-52879796112467L) + DisplaySettings.modeSetting;
            if (statusText.length() < 20) {
                int len = 20 - statusText.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);

                for (int i = 0; i < padLeft; i++) {
                    statusText = StringDecoder.decode(-52905565916243L) + statusText;
                }

                for (int i = 0; i < padRight; i++) {
                    statusText = statusText + StringDecoder.decode(-52896975981651L);
                }
            }
            byte[] byteTitle = new byte[statusText.length()];
            try {
                byteTitle = statusText.getBytes(StringDecoder.decode(-52785306831955L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int leftLength = statusText.length();
            int[] titleBytes = new int[leftLength];
            for (int i = 0; i < byteTitle.length; i++) {
                titleBytes[i] = byteTitle[i];
            }
            List<Integer> tempList = new ArrayList<>();

            for (int j : TEXT_FRAME_HEADER) {
                tempList.add(j);
            }

            for (int k = 0; k < leftLength; k++) {
                tempList.add(titleBytes[k]);
            }
            tempList.add(0);
            int[] temp = new int[tempList.size()];
            for (int i = 0; i < tempList.size(); i++) {
                temp[i] = tempList.get(i);
            }
            // Unlike showTwoLines, no scheduleDelayedSend follows this send.
            UsbService.sendFrame(appendChecksum(temp), false);
        }
    }
}
