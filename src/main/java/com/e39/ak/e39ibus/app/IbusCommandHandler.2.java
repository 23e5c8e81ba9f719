/*
 * Turns incoming bus frames into display values and builds outgoing command frames, with all state
 * held in static fields shared by every caller. The parse methods read payload bytes from index 4
 * onward, store the results in the static text fields, and add distance and drive time to counters
 * kept in MainActivity.prefs. Outgoing frames are built as int arrays, passed through
 * appendChecksum and handed to UsbService.sendFrame. parseSpeedAndRpm also drives the speed lock,
 * the one-shot warning and the automatic status frame. runSequenceA and runSequenceB replay a
 * stored preset step by step on the calling thread. MainActivity.prefs and MainActivity.resources
 * must be set before any of these methods run.
 */
package com.e39.ak.e39ibus.app;

import android.content.SharedPreferences;
import android.util.Log;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;

import app.ibus2.IbusCommands;
import app.update.AesCipher;
import strings.StringDecoder;
import app.dashboard.DashboardFragment;
import vehicle.VehicleData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

// Builds and sends bus command frames and parses status values reported on the bus.
public abstract class IbusCommandHandler {
    public static int statusByte;

    @SuppressWarnings("unused")
    public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);
    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public static final String TAG_BOOT = StringDecoder.decode(-57243482885203L);
    @SuppressWarnings("unused")
    public static final String DEFAULT_FOOTER = StringDecoder.decode(-57299317460051L);
    @SuppressWarnings("unused")
    public static final String DEFAULT_LABEL = StringDecoder.decode(-57204828179539L);
    @SuppressWarnings("unused")
    public static final String DEFAULT_SUFFIX = StringDecoder.decode(-57226303016019L);

    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public static boolean isButtonHeld = false;
    public static boolean isHeaderShown = false;
    @SuppressWarnings("unused")
    public static boolean wakeRequested = false;
    public static boolean vehicleIdMatches = false;
    @SuppressWarnings("unused")
    public static String deviceName = StringDecoder.decode(-57750289026131L), coolantTempText = StringDecoder.decode(-57754583993427L), languageCode = StringDecoder.decode(-57741699091539L), extraLabel = StringDecoder.decode(-57745994058835L), fuelText = StringDecoder.decode(-57767468895315L), tempText = StringDecoder.decode(-57771763862611L), rangeText = StringDecoder.decode(-57758878960723L), clockText = StringDecoder.decode(-57763173928019L), fuelAmountText = StringDecoder.decode(-57784648764499L), odometerText = StringDecoder.decode(-57788943731795L), speedDisplayText = StringDecoder.decode(-57930677652563L), dateText = StringDecoder.decode(-57956447456339L), unitLabel = StringDecoder.decode(-57952152489043L);

    public static int counter = 0;
    @SuppressWarnings("unused")
    public static String tempBand = StringDecoder.decode(-57982217260115L);
    @SuppressWarnings("unused")
    public static boolean enabled = true;
    public static String currentKey = StringDecoder.decode(-57866253143123L);
    public static int[] CLEAR_COMMAND = {63, 4, 0, 11, 1, 49};

    public static int sourceCode = 0;
    @SuppressWarnings("unused")
    public static int frameIndex = 0;
    /**
     * Both presets carry the same five bytes, with the third and fifth bytes swapped.
     */
    public static int[] presetFrame = {128, 3, 208, 83, 0};
    public static int[] presetFrameAlt = {128, 3, 0, 83, 208};

    public static String secondValue = StringDecoder.decode(-60864140315731L);
    public static char PADDING_CHAR = '0';
    public static boolean isMuted = false;
    public static String brand = StringDecoder.decode(-60855550381139L);
    public static boolean displayOverride = false;
    public static int pendingCount = 0;
    public static int distanceCounter = 0;
    public static boolean firstRun = true;
    public static String EXPECTED_STATE = StringDecoder.decode(-60791125871699L);
    public static String ALT_STATE = StringDecoder.decode(-60958629596243L);
    public static boolean sessionActive = false;
    static boolean connected = false;
    static boolean registered = false;
    static boolean initialized = false;

    /**
     * These are Celsius thresholds for tempBand in parseTemperature. In Fahrenheit mode they
     * become (int)(level * 1.8 + 32), so 75 gives 167 and 105 gives 221.
     */
    public static int MAX_LEVEL = 105;
    public static int minLevel = 75;


    public static boolean fahrenheitFlag = true;
    /**
     * Every text frame built by sendDisplayText starts with these seven values. The optional 198
     * marker and the padded text follow them.
     */
    static int [] HEADER_BYTES = {104, 26, 128, 35, 98, 48, 7};
    @SuppressWarnings("unused")
    static int[] SETTINGS_BYTES = {63, 6, 0, 12, 0, 40, 1, 0};
    static String currentSource = StringDecoder.decode(-61018759138387L);
    static long lastDriveTime = 0;
    static boolean autoSendEnabled = false;
    static int speedThreshold = 0;
    static int lastEventTime = 0;
    static int minTemp = 0;
    static int odometerOffset = 0;
    static int levelOffset = 0;
    static int modeIndex = 0;
    /**
     * Sent when a preset sequence in runSequenceA or runSequenceB ends.
     */
    static int [] DEFAULT_COMMAND = {63, 3, 208, 159, 115};
    static boolean updatePending = false;
    static boolean holderActive = false;
    static boolean flagTogglePhase = true;
    static boolean flagFirstFrame = true;
    static boolean holdActive = false;
    static boolean keepActive = false;
    static boolean speedLockEnabled = false;
    static boolean speedLockEngaged = false;
    /**
     * parseSpeedAndRpm engages the speed lock above this value and releases it below limitLevel -
     * 20. With 110 the release point is 90, and the gap between the two stops the lock from
     * toggling on every frame.
     */
    static int limitLevel = 110;
    static boolean limiterEnabled = false;
    static boolean lockActive = false;
    static boolean blockActive = false;
    public static boolean threadRunning = false;
    static boolean initEnabled = false;
    static int[] initCommand = {80, 4, 91, 58, 1, 52};
    static int TIMEOUT_MS = 2000;
    static int firstPresetIndex = 0;
    static int secondPresetIndex = 0;
    /**
     * When true, the text is padded to 18 characters and wrapped by a 198 marker and a 173/174
     * marker. When false, it is padded to 20 characters with no markers. Either way the frame has
     * 28 values before the checksum.
     */
    static boolean useFrameMarkers = true;
    static boolean isExtended = false;

    /**
     * Compares vin with characters 9 to 12 of readVersionString(). It throws if that string is
     * shorter than 13 characters or if vin is null.
     */
    public static void checkVehicleId(String vin) {
        vehicleIdMatches = (vin.equals(readVersionString().substring( 9, 13)));
    }
    public static void sendDisplayText(int port, boolean positive) {
        // While NotificationService.notified is set, no text frame is sent at all.
        if (NotificationService.notified)
            return;
        String prefix = MainActivity.resources.getString(R.string.str_tpms);
        if (IbusCommands.useShortLabel)
            prefix = MainActivity.resources.getString(R.string.str_tpms_short);
        // For two brand values the default-resource label is kept. For three others the label is
        // re-read from MainActivity.localeResources. Any other brand keeps the default label with
        // its accents removed by stripAccents.
        if (!Objects.equals(brand, StringDecoder.decode(-56878410665043L)) && !Objects.equals(brand, StringDecoder.decode(-56891295566931L))) {
            if (Objects.equals(brand, StringDecoder.decode(-56895590534227L)) || Objects.equals(brand, StringDecoder.decode(-56771036482643L)) || Objects.equals(brand, StringDecoder.decode(-56766741515347L))) {
                prefix = MainActivity.localeResources.getString(R.string.str_tpms);
                if (IbusCommands.useShortLabel)
                    prefix = MainActivity.localeResources.getString(R.string.str_tpms_short);
            } else {
                prefix = stripAccents(prefix);
            }
        }
        int payloadLength = useFrameMarkers ? 18 : 20;
        // Only one-digit port numbers get the extra suffix on the prefix. Two-digit ports are
        // appended as they are.
        if (port < 10) {
            prefix = prefix + StringDecoder.decode(-56779626417235L);
        }
        String message = StringDecoder.decode(-56805396221011L) + prefix + StringDecoder.decode(-56822576090195L) + port;
        // Padding only lengthens the message. A message already longer than payloadLength is sent
        // in full and the frame grows with it.
        while (message.length() < payloadLength) {
            message = message + StringDecoder.decode(-56813986155603L);
        }
        int i = 0;
        byte[] byteMessages = new byte[message.length()];
        try {
            // If the charset is rejected, byteMessages stays the zero-filled array sized to the
            // message, so the frame still has its full length.
            byteMessages = message.getBytes(StringDecoder.decode(-55327927471187L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int length = message.length();
        int[] frameBytes = new int[length];
        // Java bytes are signed, so characters above 127 arrive as negative values. Only these
        // four are remapped to display codes; for example, byte -28 becomes 164.
        for (i = 0; i < byteMessages.length; i++) {
            frameBytes[i] = byteMessages[i];
            if (frameBytes[i] == -80) {
                frameBytes[i] = 168;
            }
            if (frameBytes[i] == -28) {
                frameBytes[i] = 164;
            }
            if (frameBytes[i] == -4) {
                frameBytes[i] = 166;
            }
            if (frameBytes[i] == -42) {
                frameBytes[i] = 162;
            }
        }
        ArrayList<Integer> byteArray = new ArrayList<>();
        for (i = 0; i < HEADER_BYTES.length; i++) {
            byteArray.add(HEADER_BYTES[i]);
        }

        // The marker goes after the header and before the text, so its position is fixed at index
        // 7.
        if (useFrameMarkers)
            byteArray.add(198);

        for (i = 0; i < length; i++) {
            byteArray.add(frameBytes[i]);
        }

        // The closing marker is chosen by positive: 173 when true, 174 when false.
        if (useFrameMarkers)
            if (positive)
                byteArray.add(173);
            else
                byteArray.add(174);
        // Like sendRawCommand's frame, this one ends in 0 before appendChecksum processes it.
        byteArray.add(0);
        int[] toSendByteArray = new int[byteArray.size()];
        for (i = 0; i < byteArray.size(); i++) {
            toSendByteArray[i] = byteArray.get(i);
        }
        UsbService.sendFrame(appendChecksum(toSendByteArray), false);
        // After every frame that is sent, a delayed send is scheduled 1500 later with false.
        scheduleDelayedSend(1500,false);
    }
    /**
     * Returns the raw 0..255 byte with no sign handling, unlike parseTemperature.
     */
    public static int getRawTempByte(int[] data) {
        return data[4];
    }
    /**
     * Returns early when unitLabel or EXPECTED_STATE equals its fixed constant. Otherwise it
     * builds the cipher key from other, version characters 9 to 12 and unitLabel. The encrypted
     * constant plus ALT_STATE is stored in currentSource. Any exception is only printed, and
     * currentSource keeps its previous value.
     */
    public static void requestRemoteInfo(String other) {
        if (unitLabel.equals(StringDecoder.decode(-57067389226067L))
                || EXPECTED_STATE.equals(StringDecoder.decode(-57054504324179L)))
            return;
        try {
            AesCipher aesCipher = new AesCipher(IntegrityChecker.i0H73mKs94rT(new String[]{other, readVersionString().substring(9, 13), unitLabel}));
            currentSource = aesCipher.encrypt(StringDecoder.decode(-57058799291475L) + ALT_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays the preset selected in prefs. Each step lasts presetValues[i] * 100 ms, so a value of
     * 25 gives 2.5 s. The step's feature bits are sent once at its start. The loop busy-waits on
     * the calling thread. scheduleRefresh is called on every exit path, including the early one.
     */
    static void runSequenceA() {
        String a = MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_random_min), StringDecoder.decode(-55194783485011L));
        // The stored number is 1-based, so a stored "1" gives index 0, which the next check treats
        // as off. A non-numeric value throws NumberFormatException out of this method.
        firstPresetIndex = Integer.parseInt(a) - 1;

        System.out.println(StringDecoder.decode(-55186193550419L));
        // The sequence runs if either the from-time comparison is positive or the to-time
        // comparison is negative. Only when both fail is it skipped.
        boolean b = compareWithNow(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_from), StringDecoder.decode(-55246323092563L))) > 0;
        boolean c = compareWithNow(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_to), StringDecoder.decode(-55117474073683L))) < 0;
        if (firstPresetIndex == 0 || !isExtended || (!b && !c)) {
            scheduleRefresh();
            return;
        }
        System.out.println(StringDecoder.decode(-55160423746643L) + firstPresetIndex);
        System.out.println(StringDecoder.decode(-55177603615827L) + secondPresetIndex);
        System.out.println(StringDecoder.decode(-55881978252371L));

        // Fresh arrays (100 steps of 23 flags each) are allocated on every run, so no flags from a
        // previously played preset remain.
        PresetFragment.presetFlags = new boolean[100][23];
        PresetFragment.presetValues = new int[100];
        PresetFragment.loadValues(firstPresetIndex, MainActivity.prefs);

        // The step count is read from a prefs key built around the preset index. A missing key
        // gives 0 steps.
        String optionCount = StringDecoder.decode(-55924927925331L) + String.valueOf(firstPresetIndex) + StringDecoder.decode(-56010827271251L);
        int j = MainActivity.prefs.getInt(optionCount, 0);
        int count = j;
        for (int i = 0; i < j; i++) {
            PresetFragment.loadFlags(i, firstPresetIndex, MainActivity.prefs);
            PresetFragment.applyFlags(i);
        }
        // The outer loop re-checks PresetFragment.playing only between steps, so clearing it
        // cannot cut a running step short.
        PresetFragment.playing = true;
        for (int i = 0; PresetFragment.playing; i++) {
            long beginTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();
            boolean once = true;
            long elapsedTime = 0;
            // A step with value 0 never enters this loop, so no bits are sent for it.
            while (elapsedTime < (PresetFragment.presetValues[i] * 100)) {
                if (elapsedTime == 0 && once) {
                    once = false;
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                }
                if ((System.currentTimeMillis() - beginTime) == 2000) {
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                    beginTime = System.currentTimeMillis();
                }
                elapsedTime = System.currentTimeMillis() - currentTime;
            }
            if ((i == count)) {
                UsbService.sendFrame(DEFAULT_COMMAND, true);
                break;
            }
        }

        // Option flags are reset and playing is cleared so that the next sequence starts from a
        // clean state.
        PresetFragment.resetOptionFlags();
        PresetFragment.playing = false;
        scheduleRefresh();
    }
    /**
     * Tests bit 4 - 4i + 3 - j of data. With i = 0 and j = 0 to 3 this gives bits 7 down to 4;
     * with i = 1 it gives bits 3 down to 0. So i picks the high or low nibble and j counts from
     * that nibble's top bit. The result is 1 if the bit is set, otherwise 0.
     */
    public static int getBitValue(int data, int i, int j) {
        if ((data & (1 << (4 - (i * 4) + (3 - j)))) == (1 << (4 - (i * 4) + (3 - j)))) {
            return 1;
        }
        return 0;
    }
    public static void setVehicleVin(String alt) {
        Log.i(StringDecoder.decode(-58939994967123L), alt);
        // Only a value of exactly 20 characters is stored. Any other length replaces
        // VehicleData.vinAlt with a fixed fallback constant.
        if (alt.length() == 20) {
            VehicleData.vinAlt = alt;
        } else {
            VehicleData.vinAlt = StringDecoder.decode(-58854095621203L);
        }
    }
    static boolean secondSequenceEnabled = false;
    static boolean limitWarningSent = false;
    /**
     * Plays the preset chosen by the repeats setting, using the same step timing as runSequenceA.
     * It is gated by secondSequenceEnabled instead of isExtended. Unlike runSequenceA, it never
     * calls scheduleRefresh.
     */
    static void runSequenceB() {
        String b = MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_random_repeats), StringDecoder.decode(-56053776944211L));
        secondPresetIndex = Integer.parseInt(b) - 1;
        boolean c = compareWithNow(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_from), StringDecoder.decode(-56045187009619L))) > 0;
        boolean d = compareWithNow(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_to), StringDecoder.decode(-55950697729107L))) < 0;
        System.out.println(StringDecoder.decode(-55959287663699L) + secondSequenceEnabled + StringDecoder.decode(-55624280214611L) + secondPresetIndex);
        if (secondPresetIndex == 0 || !secondSequenceEnabled || (!c && !d))
            return;

        System.out.println(StringDecoder.decode(-55615690280019L) + firstPresetIndex);
        System.out.println(StringDecoder.decode(-55632870149203L) + secondPresetIndex);
        System.out.println(StringDecoder.decode(-55650050018387L));

        PresetFragment.presetFlags = new boolean[100][23];
        PresetFragment.presetValues = new int[100];
        PresetFragment.loadValues(secondPresetIndex, MainActivity.prefs);

        String optionCount = StringDecoder.decode(-55589920476243L) + String.valueOf(secondPresetIndex) + StringDecoder.decode(-55675819822163L);
        int j = MainActivity.prefs.getInt(optionCount, 0);
        int count = j;
        for (int i = 0; i < j; i++) {
            PresetFragment.loadFlags(i, secondPresetIndex, MainActivity.prefs);
            PresetFragment.applyFlags(i);
        }
        PresetFragment.playing = true;
        for (int i = 0; PresetFragment.playing; i++) {
            long beginTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();
            boolean once = true;
            long elapsedTime = 0;
            while (elapsedTime < (PresetFragment.presetValues[i] * 100)) {
                if (elapsedTime == 0 && once) {
                    once = false;
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                }
                if ((System.currentTimeMillis() - beginTime) == 2000) {
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                    beginTime = System.currentTimeMillis();
                }
                elapsedTime = System.currentTimeMillis() - currentTime;
                // This check runs on every spin of the wait loop. If any of the four BusState
                // flags is set, DEFAULT_COMMAND is sent and the current step ends early.
                if (i == count || BusState.firstState || BusState.secondState || BusState.thirdState || BusState.fourthState) {
                    UsbService.sendFrame(DEFAULT_COMMAND, true);
                    break;
                }
            }
            if ((i == count)) {
                UsbService.sendFrame(DEFAULT_COMMAND, true);
                break;
            }
        }

        // Option flags are cleared and playing is set false on every path that reaches the end,
        // mirroring runSequenceA.
        PresetFragment.resetOptionFlags();
        PresetFragment.playing = false;
    }
    /**
     * data[4] and data[5] hold signed bytes as 0..255, and values of 128 or more are made negative
     * by subtracting 256. For example, 250 becomes -6, which is (int)(-6 * 1.8 + 32) = 21 in
     * Fahrenheit. The first byte goes to minTemp (and deviceName when enabled). The second sets
     * tempBand and tempText and is returned.
     */
    public static int parseTemperature(int[] data) {
        if (data[4] < 128) {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64738200816723L))) {
                // Integer.parseInt(String.valueOf(x)) returns x unchanged. The cast to int
                // truncates toward zero rather than rounding.
                minTemp = Integer.parseInt(String.valueOf((int) (data[4] * 1.8 + 32)));
            } else {
                minTemp = Integer.parseInt(String.valueOf(data[4]));
            }
        } else {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64751085718611L))) {
                minTemp = Integer.parseInt(String.valueOf((int) ((data[4] - 256) * 1.8 + 32)));
            } else {
                minTemp = (Integer.parseInt(String.valueOf(data[4]))) - 256;
            }
        }

        if (enabled)
            deviceName = String.valueOf(minTemp);
        int tempC2;
        if (data[5] < 128) {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64781150489683L))) {
                tempC2 = Integer.parseInt(String.valueOf((int) (data[5] * 1.8 + 32)));
            } else {
                tempC2 = Integer.parseInt(String.valueOf(data[5]));
            }
        } else if (data[5] > 128) {
            //Detect that the data is below the freezing temp of water
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64794035391571L))) {
                tempC2 = Integer.parseInt(String.valueOf((int) ((data[5] - 256) * 1.8 + 32)));
            } else {
                tempC2 = (Integer.parseInt(String.valueOf(data[5]))) - 256;
            }
        } else {
            // A second byte of exactly 128 is not treated as a temperature. It is kept as the
            // sentinel -128, which selects its own tempBand below.
            tempC2 = -128;
        }

        if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64789740424275L))) {
            // Bands are: at or below minLevel, strictly between minLevel and MAX_LEVEL, and at or
            // above MAX_LEVEL. In Fahrenheit these compare against 167 and 221.
            if (tempC2 <= (int) (minLevel * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64390308465747L);
            } else if (tempC2 > (int) (minLevel * 1.8 + 32) && tempC2 < (int) (MAX_LEVEL * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64411783302227L);
            } else if (tempC2 >= (int) (MAX_LEVEL * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64450438007891L);
            }
        } else {
            if (tempC2 <= minLevel) {
                tempBand = StringDecoder.decode(-64330178923603L);
            } else if (tempC2 > minLevel && tempC2 < MAX_LEVEL) {
                tempBand = StringDecoder.decode(-64351653760083L);
            } else if (tempC2 >= MAX_LEVEL) {
                tempBand = StringDecoder.decode(-64355948727379L);
            }
        }
        if (tempC2 == -128) {
            tempBand = StringDecoder.decode(-64373128596563L);
        }
        // This further conversion is applied after the band is chosen. It affects only tempText
        // and the returned value.
        if (DashboardFragment.fahrenheitEnabled)
            tempC2 = (int) (tempC2 * 1.8 + 32);
        tempText = String.valueOf(tempC2);
        return tempC2;
    }
    /**
     * The seventh value is intParameter + outParameter wrapped to one byte, so 200 + 100 = 300
     * becomes 44. A single subtraction is enough only while both inputs stay within 0..255.
     */
    public static void sendRawCommand(boolean mode, int intParameter, int outParameter) {
        int count = intParameter + outParameter;
        if (count > 255) {
            count -= 256;
        }
        int[] frameData = new int[] { 63, 6, 172, 65, intParameter, outParameter, count, 0 };

        UsbService.sendFrame(appendChecksum(frameData), false);
    }

    /**
     * Needs more than 10 entries; shorter frames return 0 and leave fuelAmountText unchanged.
     * data[10] values from 129 to 199 lose their high bit, so 150 gives 22. Values below 128 are
     * used as they are. Exactly 128, or 200 and above, give 0.
     */
    public static int parseFuelLevel(int[] data) {
        int fuelLevel = 0;
        if (data.length > 10) {
            if (data[10] > 128 && data[10] < 200) {
                fuelLevel = data[10] - 128;
            } else if (data[10] < 128) {
                fuelLevel = data[10];
            }
            if (Objects.equals(DashboardFragment.distanceSetting, StringDecoder.decode(-68749700271187L))) {
                // Under the matching distance setting, the level is scaled by 0.264172 when
                // fahrenheitFlag is set and by 0.219969 otherwise. A level of 50 gives 13 or 11.
                if (fahrenheitFlag) {
                    fuelLevel = Math.round(fuelLevel * 0.264172F);
                } else {
                    fuelLevel = Math.round(fuelLevel * 0.219969F);
                }
            }
            fuelAmountText = String.valueOf(fuelLevel);
        }
        return fuelLevel;
    }
    static void sendInitCommand() {
        if (initEnabled)
            UsbService.sendFrame(initCommand, true);
    }
    public static int parseOdometer(int[] data) {
        int odometer;
        // Builds a 24-bit little-endian value from data[4..6]. For example, bytes 16, 39, 0 give
        // 39 * 256 + 16 = 10000, which becomes 6214 after the 0.621371 scaling.
        odometer = Integer.parseInt(String.valueOf(data[6])) * 65536 + Integer.parseInt(String.valueOf(data[5])) * 256 + Integer.parseInt(String.valueOf(data[4]));
        if (Objects.equals(DashboardFragment.defaultText, StringDecoder.decode(-64532042386515L))) {
            odometer = (int) Math.round(odometer * 0.621371);
        }
        odometer -= odometerOffset;

        SharedPreferences sp = MainActivity.prefs;
        try {
            // Only an increase is counted, and only from a non-zero previous reading, by less than
            // 50 units. This ignores the first reading and any large jump. If odometerText is not
            // numeric, the exception skips both the save and the update at the end.
            if (Integer.parseInt(odometerText) < odometer && Integer.parseInt(odometerText) != 0 && (Integer.parseInt(odometerText) + 50) > odometer) {
                distanceCounter = distanceCounter + (odometer - Integer.valueOf(odometerText));
                MainActivity.prefs.edit().putInt(StringDecoder.decode(-64549222255699L), distanceCounter).apply();
                int i = sp.getInt(MainActivity.resources.getString(R.string.str_distance_since), 0);
                int j = sp.getInt(MainActivity.resources.getString(R.string.str_distance_remain), 0);
                int d = sp.getInt(MainActivity.resources.getString(R.string.str_total_distance), 0);
                i = i + (odometer - Integer.valueOf(odometerText));
                j = j + (odometer - Integer.valueOf(odometerText));
                d = d + (odometer - Integer.valueOf(odometerText));
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_distance_since), i).apply();
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_distance_remain), j).apply();
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_total_distance), d).apply();
                // For each of the eight reminders whose enable flag (default true) is set, the
                // stored remaining value is reduced by the same delta. A remaining 1000 with a
                // delta of 3 becomes 997. A non-numeric stored value throws and aborts the rest of
                // the update.
                int[] nameId = {R.string.str_remain_1, R.string.str_remain_2, R.string.str_remain_3, R.string.str_remain_4, R.string.str_remain_5, R.string.str_remain_6, R.string.str_remain_7, R.string.str_remain_0};
                for (int it = 0; it < 8; it++) {
                    int s = nameId[it];
                    String w = MainActivity.resources.getResourceEntryName(s);
                    Log.d(StringDecoder.decode(-64484797746259L), w);
                    if (sp.getBoolean(StringDecoder.decode(-67413965442131L) + w, true)) {
                        String minStr = sp.getString(w + StringDecoder.decode(-67474094984275L), StringDecoder.decode(-67469800016979L));
                        int min = Integer.valueOf(minStr);
                        sp.edit().putString(w + StringDecoder.decode(-67358130867283L), String.valueOf(min - (odometer - Integer.valueOf(odometerText)))).apply();
                    }
                }
            }
            // Saving the value and updating odometerText makes this reading the baseline for the
            // next call's delta.
            MainActivity.prefs.edit().putInt(StringDecoder.decode(-67371015769171L), odometer).apply();
            odometerText = String.valueOf(odometer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return odometer;
    }



    static boolean flagAlternate = false;
    /**
     * Setting flagAlternate blocks parseSpeedAndRpm from sending this frame again while the flag
     * stays set.
     */
    private static void sendStatusCommand() {
        UsbService.sendFrame(buildModelPacket(false), true);
        flagAlternate = true;
    }

    /**
     * The speed byte is doubled and the rpm byte multiplied by 100. For example, 50 and 30 give
     * 100 and 3000, and the speed becomes 62 under the matching mode setting. The speed is also
     * kept in counter, which drives the lock, the warning and the auto-send checks below.
     */
    public static int[] parseSpeedAndRpm(int[] data) {
        int speed = Integer.parseInt(String.valueOf(data[4]));
        @SuppressWarnings("UnnecessaryLocalVariable") int rpm = Integer.parseInt(String.valueOf(data[5]));
        int returnValues[] = new int[2];
        returnValues[0] = speed * 2;
        if (Objects.equals(DashboardFragment.modeSetting, StringDecoder.decode(-64849869966419L)))
            returnValues[0] = (int) (returnValues[0] * 0.6214);

        returnValues[1] = rpm * 100;
        counter = returnValues[0];

        // The lock engages above limitLevel and starts the worker if it is not running. It
        // releases below limitLevel - 20 or when paused. Between those points the state is left as
        // it is. resetState runs only if the lock was engaged and none of the five hold flags is
        // set.
        if (speedLockEnabled) {
            if (StatusFlags.paused || counter <= limitLevel) {
                if (counter < limitLevel - 20 || StatusFlags.paused) {
                    if (speedLockEngaged && !keepActive && !holdActive && !limiterEnabled && !lockActive && !blockActive) {
                        resetState();
                    }
                    speedLockEngaged = false;
                }
            } else {
                speedLockEngaged = true;
                if (!threadRunning)
                    startWorker();
            }
        }
        // Drive time is added only when rpm is non-zero. The elapsed time since the previous frame
        // is added to all three stored totals. The first frame, with lastDriveTime at 0, adds
        // nothing.
        if (rpm != 0) {
            try {
                SharedPreferences sp = MainActivity.prefs;
                if (lastDriveTime < System.currentTimeMillis() && lastDriveTime != 0) {
                    long msDrive = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_time_since), StringDecoder.decode(-64867049835603L)));
                    long msDrive2 = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_time_remain), StringDecoder.decode(-64858459901011L)));
                    long msDrive3 = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_total_time), StringDecoder.decode(-64746790751315L)));
                    msDrive += (System.currentTimeMillis() - lastDriveTime);
                    msDrive2 += (System.currentTimeMillis() - lastDriveTime);
                    msDrive3 += (System.currentTimeMillis() - lastDriveTime);
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_time_since), String.valueOf(msDrive)).apply();
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_time_remain), String.valueOf(msDrive2)).apply();
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_total_time), String.valueOf(msDrive3)).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // lastDriveTime is updated on every frame, including rpm 0, so gaps while stopped are
        // never counted on the next running frame.
        lastDriveTime = System.currentTimeMillis();


        // sendPeriodic fires once each time the speed rises above a non-zero lastEventTime.
        // limitWarningSent re-arms it only after the speed falls back to or below that value.
        if (lastEventTime != 0 && counter > lastEventTime) {
            if (!limitWarningSent) {
                sendPeriodic();
                limitWarningSent = true;
            }
        } else {
            limitWarningSent = false;
        }
        // Auto-send requires the threshold to be reached, flagTogglePhase set, flagFirstFrame and
        // flagAlternate both clear, and autoSendEnabled.
        if (counter >= speedThreshold && flagTogglePhase && !flagFirstFrame && !flagAlternate && autoSendEnabled) {
            sendStatusCommand();
        }
        // speedDisplayText receives the rpm * 100 value, not the speed.
        speedDisplayText = String.valueOf(returnValues[1]);
        return returnValues;
    }
    private static int heartbeatCode = 65;
    /**
     * Builds a new array on each call, with heartbeatCode as its fourth value, and returns it with
     * the checksum appended.
     */
    public static int[] buildHeartbeatCommand() {
        int[] payload = {59, 4, 128, heartbeatCode, 17, 0};
        return appendChecksum(payload);
    }
}
