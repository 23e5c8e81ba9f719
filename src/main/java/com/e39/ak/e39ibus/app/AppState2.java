/*
 * Holds app-wide static state and builds or reads fixed int-array frames that are handed to
 * UsbService.sendFrame. startLoop and endLoop form a press/release pair gated by flagY0 and
 * ignitionOn. startLoop sends one frame and schedules a follow-up after TIMEOUT_MS. endLoop
 * cancels that follow-up if it is still pending, sends its own frames, then schedules another
 * follow-up whose delay comes from the start and stop timestamps. startLightLoop does the same as
 * startLoop for flagW0. decodeStatus and decodeDisplayText turn received byte arrays into the
 * String and flag fields that other code reads.
 */
package com.e39.ak.e39ibus.app;

import android.util.Log;

import strings.StringDecoder;
import app.dashboard.DashboardFragment;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so this type is used as a shared holder and nothing here creates an
 * instance.
 */
public abstract class AppState2 {
    public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);
    public static final String TAG_TIMER = StringDecoder.decode(-57406691642451L);
    public static final String DEFAULT_PREFIX = StringDecoder.decode(-57312202361939L);
    public static boolean active = false;
    /**
     * Set to true only as the last step of decodeStatus, after every field it fills has been
     * written.
     */
    public static boolean dataReady;
    /**
     * Raw element 4 of the last array passed to decodeStatus.
     */
    public static int statusByte;
    public static String deviceName = StringDecoder.decode(-57750289026131L);
    public static String coolantTempText = StringDecoder.decode(-57754583993427L);
    public static String languageCode = StringDecoder.decode(-57741699091539L);
    public static String labelE = StringDecoder.decode(-57745994058835L);
    public static String fuelText = StringDecoder.decode(-57767468895315L);
    public static String labelP = StringDecoder.decode(-57960742423635L);
    public static int repeatDelayMs = 500;
    public static boolean isLabelEnabled = true;
    public static String levelLabel = StringDecoder.decode(-57977922292819L);
    public static boolean displayEnabled = true;
    public static String tempBand = StringDecoder.decode(-57982217260115L);
    public static boolean enabled = true;
    public static int[] CLEAR_COMMAND = {63, 4, 0, 11, 1, 49};
    /**
     * Every send path compares this against a fixed string. On a match it sends a seven-element
     * array through appendChecksum; otherwise it sends one of the ready-made eight-element arrays.
     */
    public static String activeSourceName = StringDecoder.decode(-57926382685267L);
    /**
     * Set by decodeStatus to a localized resource string chosen by the low hex digit of the status
     * byte.
     */
    public static String isSourceActiveF = StringDecoder.decode(-57917792750675L);
    public static String lastArtist = StringDecoder.decode(-60825485610067L);
    public static String labelV0 = StringDecoder.decode(-60829780577363L);
    public static String labelW0 = StringDecoder.decode(-60816895675475L);
    public static String labelX0 = StringDecoder.decode(-60821190642771L);
    public static String EMPTY_COMMAND = StringDecoder.decode(-60842665479251L);
    public static String labelZ0 = StringDecoder.decode(-60846960446547L);
    public static String labelA0 = StringDecoder.decode(-60834075544659L);
    /**
     * Set by decodeStatus by parsing, as base 16, the high hex digit of the status byte joined to
     * a fixed suffix.
     */
    public static int sourceCodeA = 0;
    /**
     * Raw element 7 of the last status array.
     */
    public static int indexF0 = 0;
    /**
     * Unless brand equals one of two fixed strings, each decodeDisplayText branch applies one
     * extra replace to its result.
     */
    public static String brand = StringDecoder.decode(-60855550381139L);
    public static int displayMode = 0;
    public static boolean flagV0 = false;
    public static boolean flagW0 = false;
    public static boolean flagX0 = false;
    /**
     * Must be true for startLoop or endLoop to do anything.
     */
    public static boolean flagY0 = false;
    /**
     * True from startLoop until endLoop. It makes both methods act on an edge, so repeated
     * startLoop calls do nothing until endLoop clears it.
     */
    public static boolean ignitionOn = false;
    /**
     * Set by startLightLoop so that later calls do nothing while it stays true.
     */
    public static boolean lightLoopRunning = false;
    public static int counterE1 = 0;
    public static int counterI1 = 0;
    public static boolean flagK1 = true;
    public static boolean autoRepeat = true;
    public static int MAX_LEVEL = 105;
    /**
     * Chooses between the two divisor constants in the shared coolant/language branch of
     * decodeDisplayText.
     */
    public static boolean fahrenheitFlag = true;
    /**
     * Taken from a bit of status element 7 and written to preferences by decodeStatus.
     */
    static boolean seatFlag = false;
    /**
     * When true, buildXml returns buildStatus() directly and sends nothing.
     */
    public static boolean threadRunning = false;
    /**
     * Delay for endLoop's follow-up task, measured from startTimeA to stopTimeA.
     */
    static long cycleElapsedMs;
    /**
     * Stamped whenever the startLoop or startLightLoop follow-up task runs.
     */
    static long lastUpdateMs = 0L;
    /**
     * Shared by startLoop's follow-up and endLoop's screenTask. Each call assigns a new Timer
     * here, and endLoop cancels whichever one is current.
     */
    static Timer loopTimer;
    static Timer screenTimer;
    static Timer lightTimer;
    static Timer lightLoopTimer;
    static TimerTask loopTask;
    static TimerTask screenTask;
    static TimerTask lightLoopTask;
    static int lastCommandCode = -1;
    /**
     * decodeDisplayText checks this with contains() to decide whether to convert units in each
     * branch.
     */
    static String statusText = StringDecoder.decode(-60924269857875L);
    // Frame builders
    static int[] DEFAULT_COMMAND = {63, 3, 208, 159, 115};
    /**
     * Goes through appendChecksum before buildXml returns it.
     */
    static int[] bytesAlt = {63, 3, 0, 159, 0};
    static boolean flagF2 = false;
    static boolean flagH2 = false;
    static boolean flagI2 = false;
    static boolean flagI3 = false;
    /**
     * Delay before startLoop's follow-up task, and endLoop's fallback delay when that follow-up
     * has already run.
     */
    static int TIMEOUT_MS = 2000;
    static int lightDelayMs = 2000;
    /**
     * These eight-element arrays are sent unchanged on the non-matching-source paths. The
     * seven-element ones below are always wrapped in appendChecksum first.
     */
    static int[] frameCmdN4 = {63, 6, 0, 12, 2, 60, 0, 11};
    static int[] frameCmdO4 = {63, 6, 0, 12, 2, 59, 0, 12};
    static int[] pollPacketA = {63, 6, 0, 12, 1, 59, 0, 15};
    static int[] frameCmdR4 = {63, 6, 0, 12, 2, 60, 1, 10};
    static int[] frameCmdS4 = {63, 6, 0, 12, 2, 59, 1, 13};
    static int[] pollPacketB = {63, 6, 0, 12, 1, 59, 1, 14};
    static int[] frameCmdV4 = {63, 5, 81, 12, 3, 0, 0};
    static int[] frameCmdX4 = {63, 5, 81, 12, 4, 0, 0};
    static int[] frameCmdY4 = {63, 5, 155, 12, 4, 0, 0};
    static int[] offPacketB = {63, 5, 155, 12, 0, 0, 0};
    static int[] frameCmdA4 = {63, 5, 81, 12, 0, 0, 0};
    /**
     * Non-zero while startLoop's follow-up is pending. The follow-up task sets it back to 0.
     */
    static long startTimeA = 0L;
    /**
     * startLightLoop's counterpart of startTimeA; its follow-up task sets it back to 0.
     */
    static long startTime = 0L;
    /**
     * Holds a start time in startLightLoop, then gets overwritten with a duration when the
     * follow-up tasks run.
     */
    static long elapsedA = 0L;
    /**
     * Holds the start wall-clock time from startLoop, then gets overwritten with a duration by
     * startLoop's task or by endLoop.
     */
    static long elapsedB = 0L;
    /**
     * Holds the stop wall-clock time from endLoop, then screenTask overwrites it with the delay
     * measured until it ran.
     */
    static long stopTimeA = 0L;
    /**
     * CODE_A and CODE_B are inserted at positions 3 and 5 of the arrays built by buildQueryA,
     * buildQueryB and buildQueryC.
     */
    private static int CODE_A = 65;
    private static int CODE_B = 1;

    /**
     * Returns one of three arrays. When threadRunning is set it returns buildStatus() and sends
     * nothing. On a source match it returns the checksummed bytesAlt. Otherwise it sends
     * buildStatus() itself as a side effect and returns DEFAULT_COMMAND.
     */
    static int[] buildXml() {
        if (threadRunning) return buildStatus();

        if (activeSourceName.equals(StringDecoder.decode(-68607966350419L))) {
            return appendChecksum(bytesAlt);
        } else {
            UsbService.sendFrame(buildStatus(), false);
            return DEFAULT_COMMAND;
        }
    }

    /**
     * Acts only on the rising edge, when flagY0 is set and ignitionOn is still false. The frame it
     * sends is cleared later by the follow-up task, unless endLoop clears it first.
     */
    public static void startLoop() {
        if (flagY0 && !ignitionOn) {
            // Cancels a pending screenTimer first, so that timer's task cannot fire after a new
            // press has started.
            if (screenTimer != null) {
                try {
                    screenTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println(StringDecoder.decode(-54769581722707L));
            if (Objects.equals(activeSourceName, StringDecoder.decode(-54743811918931L))) {
                UsbService.sendFrame(appendChecksum(frameCmdX4), false);
            } else {
                UsbService.sendFrame(frameCmdS4, false);
            }

            // Save the start time of the command
            elapsedB = System.currentTimeMillis();
            ignitionOn = true;
            startTimeA = elapsedB;

            // Schedule the clearing of the command after the timeout period
            loopTimer = new Timer();
            loopTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs after TIMEOUT_MS only if endLoop has not cancelled it first. It sends
                    // the clearing frame that matches the source.
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-65425395584083L))) {
                        UsbService.sendFrame(appendChecksum(frameCmdA4), false);
                    } else {
                        UsbService.sendFrame(frameCmdO4, false); // Clear the command
                    }

                    long currentTime = System.currentTimeMillis();
                    elapsedA = (currentTime - elapsedA);
                    // Turns the stored start time into a duration. For example, a start at 10000
                    // and a run at 12000 gives 2000.
                    elapsedB = (currentTime - elapsedB);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-65442575453267L) + elapsedB);
                    // Reset the state
                    startTimeA = 0;
                    lastUpdateMs = System.currentTimeMillis();
                }
            };
            loopTimer.schedule(loopTask, TIMEOUT_MS);
        }
    }


    /**
     * Acts only on the falling edge, when flagY0 is set and ignitionOn is true. It sends a release
     * frame and schedules a second follow-up after a delay tied to how long the press lasted.
     */
    public static void endLoop() {

        if (flagY0 && ignitionOn) {
            try {
                // Cancelling here stops startLoop's follow-up from firing after the release.
                // Because of that, the branch below must send the clearing frames itself.
                if (loopTimer != null) {
                    try {
                        loopTimer.cancel(); //Cancel ongoing timer
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Non-zero while the task scheduled by startLoop has not run yet
                if (startTimeA != 0) {
                    long timeDifference = System.currentTimeMillis() - startTimeA;
                    Log.i(StringDecoder.decode(-54760991788115L), StringDecoder.decode(-54932790479955L) + timeDifference);

                    if (Objects.equals(activeSourceName, StringDecoder.decode(-54971445185619L))) {
                        UsbService.sendFrame(appendChecksum(frameCmdA4), false);// Clear the command
                    } else {
                        UsbService.sendFrame(pollPacketA, false);
                        UsbService.sendFrame(frameCmdO4, false);
                    }

                    long currentTime = System.currentTimeMillis();
                    // Becomes the press duration, measured from the start time saved in startLoop.
                    elapsedB = (currentTime - elapsedB);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-54851186101331L) + elapsedB);

                    // Wait for 100 milliseconds
                    try {
                        // Blocks the calling thread for 100 ms between the clearing frames and the
                        // release frame below.
                        Thread.sleep(100);  // 100ms delay
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                System.out.println(StringDecoder.decode(-54511883684947L));
                if (Objects.equals(activeSourceName, StringDecoder.decode(-54460344077395L))) {
                    // Sent on both paths, whether or not the early-release branch ran.
                    UsbService.sendFrame(appendChecksum(frameCmdV4), false);
                } else UsbService.sendFrame(frameCmdR4, false);

                ignitionOn = false;
                // Taken after the sends and the sleep, so the delay computed below also includes
                // them.
                stopTimeA = System.currentTimeMillis();
                // Sends a final clearing frame after the computed delay and logs how long it
                // waited.
                screenTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (Objects.equals(activeSourceName, StringDecoder.decode(-65687388589139L))) {
                            UsbService.sendFrame(appendChecksum(frameCmdA4), false);// Clear the command
                        } else UsbService.sendFrame(frameCmdN4, false);
                        // Turns the stored stop time into the time elapsed until this task ran.
                        stopTimeA = (System.currentTimeMillis() - stopTimeA);
                        System.out.println(StringDecoder.decode(-65567129504851L) + stopTimeA);
                        System.out.println(StringDecoder.decode(-64119725526099L) + (stopTimeA - elapsedB));
                    }
                };

                // If the press ended before startLoop's follow-up fired, the delay mirrors the
                // hold time. For example, a press at 1000 with stopTimeA at 1600 after the sleep
                // gives a 600 ms delay. Otherwise the delay falls back to TIMEOUT_MS.
                if (startTimeA != 0) {
                    // Calculate the time difference between startTimeA and stopTimeA
                    cycleElapsedMs = stopTimeA - startTimeA; // Difference in milliseconds
                    loopTimer = new Timer();
                    loopTimer.schedule(screenTask, cycleElapsedMs); // Schedule task with dynamic delay
                } else {
                    loopTimer = new Timer();
                    loopTimer.schedule(screenTask, TIMEOUT_MS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Needs at least five elements. Elements 0 and 1 become characters by code point, so {65, 66,
     * ...} starts with "AB". Elements 2 and 3 become hex text with a fixed prefix for short
     * values. Only the first character of element 4's hex text is kept, so 0x4F contributes "4".
     */
    static String formatCode(int[] bytes) {
        // Convert the first two bytes to characters
        String firstPart = String.valueOf(Character.toChars(bytes[0]));
        String secondPart = String.valueOf(Character.toChars(bytes[1]));

        String thirdPart = bytes[2] < 10 ? StringDecoder.decode(-54421689371731L) + Integer.toHexString(bytes[2]) : Integer.toHexString(bytes[2]);
        String fourthPart = Integer.toHexString(bytes[3]);
        if (fourthPart.length() == 1) fourthPart = StringDecoder.decode(-54413099437139L) + fourthPart;

        String fifthPart = Integer.toHexString(bytes[4]);
        if (fifthPart.length() == 1) fifthPart = StringDecoder.decode(-54301430287443L) + fifthPart;

        // Only the first character of the fifth part is used
        return firstPart + secondPart + thirdPart + fourthPart + fifthPart.charAt(0);
    }

    /**
     * Needs at least eight elements. It reads elements 4 to 7 into the source, label and flag
     * fields, persists seatFlag, and sets dataReady last.
     */
    public static void decodeStatus(int[] statusBytes) {
        lastCommandCode = 42;
        statusByte = statusBytes[4];
        String hex = Integer.toHexString(statusByte);
        // The prefix makes one-digit values two characters long, so charAt(1) is always the low
        // hex digit. For example, 0x25 gives "25" and selects '5'.
        if (hex.length() == 1) hex = StringDecoder.decode(-68766880140371L) + hex;
        char hexDigit = hex.charAt(1);
        // The low digit selects a resource string. Digits 'b' to 'f', or anything else, fall to
        // the default.
        switch (hexDigit) {
            case '0':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cdc);
                break;
            case '1':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_tape);
                break;
            case '2':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_radio);
                break;
            case '3':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_off);
                break;
            case '4':
                isSourceActiveF = MainActivity.resources.getString(R.string.fm);
                break;
            case '5':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_radio_cd_changer);
                break;
            case '6':
                isSourceActiveF = MainActivity.resources.getString(R.string.traffic_station);
                break;
            case '7':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cd_changer);
                break;
            case '8':
                isSourceActiveF = MainActivity.resources.getString(R.string.tape_fwd);
                break;
            case '9':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_tape_cd_changer);
                break;
            case 'a':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cd);
                break;
            default:
                isSourceActiveF = MainActivity.resources.getString(R.string.video);
                break;
        }
        // High hex digit of the status byte
        String combinedHex = String.valueOf(hex.charAt(0)) + StringDecoder.decode(-68758290205779L);
        sourceCodeA = Integer.parseInt(combinedHex, 16);
        String hex7 = Integer.toHexString(statusBytes[5]);
        if (hex7.length() == 1) {
            StringDecoder.decode(-68784060009555L);
        }
        // Each pair of tests below reads one bit of element 5 through getBitValue and picks
        // between two fixed strings.
        if (getBitValue(statusBytes[5], 0, 3) == 0) {
            lastArtist = StringDecoder.decode(-68775470074963L);
        } else {
            lastArtist = StringDecoder.decode(-68951563734099L);
        }
        if (getBitValue(statusBytes[5], 0, 2) == 0) {
            EMPTY_COMMAND = StringDecoder.decode(-68968743603283L);
        } else {
            EMPTY_COMMAND = StringDecoder.decode(-68964448635987L);
        }
        if (getBitValue(statusBytes[5], 0, 1) == 0) {
            labelW0 = StringDecoder.decode(-68981628505171L);
        } else {
            labelW0 = StringDecoder.decode(-68857074453587L);
        }

        if (getBitValue(statusBytes[5], 1, 3) == 0) {
            labelV0 = StringDecoder.decode(-68874254322771L);
        } else {
            labelV0 = StringDecoder.decode(-68891434191955L);
        }
        if (getBitValue(statusBytes[5], 1, 2) == 0) {
            labelX0 = StringDecoder.decode(-68908614061139L);
        } else {
            labelX0 = StringDecoder.decode(-54232710810707L);
        }

        String hex8 = Integer.toHexString(statusBytes[6]);
        if (hex8.length() == 1) hex8 = StringDecoder.decode(-54245595712595L) + hex8;
        // The low hex digit of element 6 picks one of four label pairs: '0', '1', 'f', or any
        // other digit.
        switch (hex8.charAt(1)) {
            case '0':
                labelZ0 = StringDecoder.decode(-54237005778003L);
                labelA0 = StringDecoder.decode(-54279955450963L);
                break;
            case '1':
                labelZ0 = StringDecoder.decode(-54271365516371L);
                labelA0 = StringDecoder.decode(-54151106432083L);
                break;
            case 'f':
                labelZ0 = StringDecoder.decode(-54168286301267L);
                labelA0 = StringDecoder.decode(-54189761137747L);
                break;
            default:
                labelZ0 = StringDecoder.decode(-54215530941523L);
                labelA0 = StringDecoder.decode(-54361559829587L);
                break;
        }
        indexF0 = statusBytes[7];

        if (getBitValue(statusBytes[7], 1, 0) == 0) {
            seatFlag = false;
        } else {
            seatFlag = true;
        }
        // Save the data to preferences if available
        if (MainActivity.prefs != null) {
            MainActivity.prefs.edit()
                    .putBoolean(StringDecoder.decode(-54387329633363L), seatFlag)
                    .apply();
        }
        dataReady = true;
    }


    /**
     * buildQueryA, buildQueryB and buildQueryC differ only in element 4 (10, 4 or 5), and all
     * three go through appendChecksum.
     */
    public static int[] buildQueryA() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 10, CODE_B, 0});
    }

    /**
     * Builds display text from bytes of the display array chosen by caseKey, stores it in a field
     * for that key, and returns it. Byte values 168 and 162 map to fixed strings; every other byte
     * is cast straight to a char, because the hex round trip returns the same non-negative number.
     */
    public static String decodeDisplayText(int[] display, String caseKey) {
        StringBuilder text = new StringBuilder();
        String value = StringDecoder.decode(-67237871782995L);
        // Start index of the text bytes; later cases read from where earlier ones left it
        int start = 6;

        if (Objects.equals(caseKey, StringDecoder.decode(-67224986881107L))) {
            // Reads five bytes, indexes 6 to 10. Because 168 and 162 append strings that may be
            // longer than one character, the text can grow past six, and then it is cut to five.
            for (int i = 6; i <= 10; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-67963721256019L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-67989491059795L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            if (text.length() > 6) {
                text.delete(5, text.length());
                start = 5;
            }
            value = text.toString().replaceAll(StringDecoder.decode(-67980901125203L), StringDecoder.decode(-68019555830867L));
            // Unit conversion runs only when statusText contains a fixed marker. If parsing fails,
            // value keeps the text set just before the parse.
            if (statusText.contains(StringDecoder.decode(-67903591713875L))) {
                try {
                    boolean flagI3 = value.contains(StringDecoder.decode(-67925066550355L));
                    value = text.toString().replaceAll(StringDecoder.decode(-67916476615763L), StringDecoder.decode(-67946541386835L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-67950836354131L))) {
                        if (flagI3) {
                            // Scales by ten before converting so one decimal survives as an
                            // integer. For example, 20.0 gives 20*10*1.8+320 = 680, and the
                            // separator inserted before the last digit turns that into "68",
                            // separator, "0".
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * 1.8 + 320));
                        } else {
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * -1 * 1.8 + 320));
                        }
                    } else {
                        if (flagI3) {
                            // The inverse scaling. For example, 68.0 gives (680-320)/1.8 = 200,
                            // which becomes "20", separator, "0".
                            temp = (int) Math.round((Float.parseFloat(value) * 10 - 320) / 1.8);
                        } else {
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * -1 - 320) / 1.8);
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder(String.valueOf(temp));
                    stringBuilder.insert(stringBuilder.length() - 1, StringDecoder.decode(-68101160209491L));
                    value = stringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-68126930013267L)) && !Objects.equals(brand, StringDecoder.decode(-68131224980563L))) {
                value = value.replace(StringDecoder.decode(-68144109882451L), StringDecoder.decode(-68135519947859L));
            }
            enabled = false;
            deviceName = value;

        }
        if (Objects.equals(caseKey, StringDecoder.decode(-68161289751635L))) {
            // Starts at index 6 unless an earlier branch in the same call changed start, and reads
            // up to index 8.
            for (int i = start; i <= 8; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-68032440732755L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-68058210536531L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));

                }
            }
            value = text.toString().replaceAll(StringDecoder.decode(-68049620601939L), StringDecoder.decode(-68088275307603L));
            if (!Objects.equals(brand, StringDecoder.decode(-67697433283667L)) && !Objects.equals(brand, StringDecoder.decode(-67701728250963L))) {
                value = value.replace(StringDecoder.decode(-67714613152851L), StringDecoder.decode(-67706023218259L));
            }
            labelP = value;
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-67731793022035L)) || Objects.equals(caseKey, StringDecoder.decode(-67650188643411L))) {
            for (int i = start; i <= 9; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-67826282302547L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-67852052106323L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            // Cut to four characters here, and start is moved so any later branch reads from index
            // 4.
            if (text.length() > 4) {
                text.delete(4, text.length());
                start = 4;
            }
            value = text.toString().replaceAll(StringDecoder.decode(-67843462171731L), StringDecoder.decode(-67882116877395L));

            if (statusText.contains(StringDecoder.decode(-67766152760403L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-67787627596883L), StringDecoder.decode(-67817692367955L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.tempUnitSetting, StringDecoder.decode(-67821987335251L))) {
                        // Reciprocal conversion. For example, a value of 10 gives 1000/10 = 100,
                        // which becomes "10", separator, "0".
                        temp = (int) Math.round(1000 / Float.parseFloat(value));
                    } else {
                        if (fahrenheitFlag) {
                            // Same reciprocal form with a different constant. For example,
                            // 2351.954/20 = 117.6 rounds to 118, which becomes "11", separator,
                            // "8".
                            temp = (int) Math.round(2351.954 / Float.parseFloat(value));
                        } else {
                            temp = (int) Math.round(2824.8309999999997 / Float.parseFloat(value));
                        }
                    }
                    StringBuilder stringBuilder2 = new StringBuilder(String.valueOf(temp));
                    stringBuilder2.insert(stringBuilder2.length() - 1, StringDecoder.decode(-66314453814355L));
                    value = stringBuilder2.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-66340223618131L)) && !Objects.equals(brand, StringDecoder.decode(-66344518585427L))) {
                value = value.replace(StringDecoder.decode(-66357403487315L), StringDecoder.decode(-66348813552723L));
            }
            // Both keys share this branch, and the key decides which field receives the result.
            if (Objects.equals(caseKey, StringDecoder.decode(-66374583356499L))) {
                coolantTempText = value;
            }
            if (Objects.equals(caseKey, StringDecoder.decode(-66292978977875L))) {
                languageCode = value;
            }
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-66469072637011L))) {
            int end = 8;
            // Normally reads indexes 6 to 8. A leading byte of 32 skips that space and shifts the
            // end to 9, and a non-space at the end extends it by one. So the branch can read up to
            // index 10, and the array must be long enough for that.
            if (display[start] == 32) {
                start++;
                end = 9;
            }
            if (display[end] != 32) end++;

            for (int i = start; i <= end; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-66512022309971L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-66503432375379L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            value = text.toString().replaceAll(StringDecoder.decode(-66391763225683L), StringDecoder.decode(-66430417931347L));
            if (statusText.contains(StringDecoder.decode(-66417533029459L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-66048165842003L), StringDecoder.decode(-66061050743891L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.defaultText, StringDecoder.decode(-66082525580371L))) {
                        // Whole-number conversion with no decimal insert. For example, 100 times
                        // 0.621371 rounds to 62, and the other direction turns 62 back into 100.
                        temp = (int) Math.round(Float.parseFloat(value) * 0.621371);
                    } else {
                        temp = (int) Math.round(Float.parseFloat(value) / 0.621371);
                    }
                    value = String.valueOf(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fuelText = text.toString().replaceAll(StringDecoder.decode(-66099705449555L), StringDecoder.decode(-66000921201747L));
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-65988036299859L))) {
            for (int i = start; i <= 9; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-66026691005523L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-66189899762771L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            // Cut to five characters, but start is left unchanged.
            if (text.length() > 5) text.delete(5, text.length());
            value = text.toString().replaceAll(StringDecoder.decode(-66181309828179L), StringDecoder.decode(-66237144403027L));
            if (statusText.contains(StringDecoder.decode(-66241439370323L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-66112590351443L), StringDecoder.decode(-66142655122515L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.modeSetting, StringDecoder.decode(-66146950089811L))) {
                        // Keeps one decimal by scaling by ten. For example, 6.2/0.6214*10 is about
                        // 99.8, which rounds to 100 and becomes "10", separator, "0".
                        temp = (int) Math.round(Float.parseFloat(value) / 0.6214 * 10);
                    } else {
                        temp = (int) Math.round(Float.parseFloat(value) * 0.6214 * 10);
                    }
                    StringBuilder stringBuilder2 = new StringBuilder(String.valueOf(temp));
                    stringBuilder2.insert(stringBuilder2.length() - 1, StringDecoder.decode(-66872799562835L));
                    value = stringBuilder2.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-66864209628243L)) && !Objects.equals(brand, StringDecoder.decode(-66868504595539L))) {
                value = value.replace(StringDecoder.decode(-66881389497427L), StringDecoder.decode(-66907159301203L));
            }
            labelE = value;
        }
        return value;
    }

    public static int[] buildQueryB() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 4, CODE_B, 0});
    }

    /**
     * Clears every listed StatusFlags field in one call; it keeps no state of its own.
     */
    public static void resetFlags() {
        StatusFlags.flagLowerY = false;
        StatusFlags.flagLowerX = false;
        StatusFlags.flagLowerG = false;
        StatusFlags.flagLowerH = false;
        StatusFlags.flagLowerI = false;
        StatusFlags.flagLowerJ = false;
        StatusFlags.flagLowerM = false;
        StatusFlags.flagLowerN = false;
        StatusFlags.flagLowerK = false;
        StatusFlags.flagLowerL = false;
        StatusFlags.flagLowerQ = false;
        StatusFlags.flagLowerP = false;
        StatusFlags.flagLowerT = false;
        StatusFlags.flagLowerU = false;
        StatusFlags.flagA = false;
        StatusFlags.flagC = false;
        StatusFlags.flagB = false;
        StatusFlags.flagD = false;
        StatusFlags.flagE = false;
    }

    public static int[] buildQueryC() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 5, CODE_B, 0});
    }

    /**
     * Same edge-triggered pattern as startLoop, gated by flagW0 and lightLoopRunning, with its own
     * timer and with lightDelayMs as the delay.
     */
    public static void startLightLoop() {
        if (flagW0 && !lightLoopRunning) {
            // Cancels lightTimer before sending, so a pending task on that timer cannot fire after
            // this start.
            if (lightTimer != null) {
                try {
                    lightTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println(StringDecoder.decode(-54477523946579L));
            if (Objects.equals(activeSourceName, StringDecoder.decode(-54576308194387L))) {
                UsbService.sendFrame(appendChecksum(frameCmdY4), false);
            } else UsbService.sendFrame(pollPacketB, false);
            // Save the start time of the command
            elapsedA = System.currentTimeMillis();
            lightLoopRunning = true;
            startTime = elapsedA;

            // Schedule the clearing of the command after the timeout period
            lightLoopTimer = new Timer();
            lightLoopTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs after lightDelayMs and sends the clearing frame that matches the
                    // source.
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-64098250689619L))) {
                        UsbService.sendFrame(appendChecksum(offPacketB), false);// Clear the command
                    } else {
                        UsbService.sendFrame(pollPacketA, false);
                    }

                    long currentTime = System.currentTimeMillis();
                    // Turns the saved start time into the delay until this task ran. For example,
                    // a start at 5000 and a run at 7000 gives 2000.
                    elapsedA = (currentTime - elapsedA);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-64252869512275L) + elapsedA);
                    // Reset the state
                    startTime = 0;
                    lastUpdateMs = System.currentTimeMillis();
                }
            };
            lightLoopTimer.schedule(lightLoopTask, lightDelayMs);
        }
    }

    /**
     * A five-element array sent through appendChecksum, built fresh on every call.
     */
    public static int[] buildWakeCommand() {
        return appendChecksum(new int[]{104, 3, 128, 29, 0});
    }
}
