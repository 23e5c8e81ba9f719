/*
 * Builds fixed-layout bus frames as int arrays and sends them through UsbService. It also decodes
 * received status values into static flags and plays stored step sequences on a background thread.
 * Almost all state is static and shared: runStartup, the shortTimeoutTimer callbacks, the
 * loadSequence thread and the ModuleFlags decoders read and write the same fields. Outgoing frames
 * end in a 0x00 slot and go through appendChecksum before sending. sendFeatureBits turns a
 * 23-entry boolean row into one of four frame layouts, chosen by activeSourceName and altLayout.
 * updateStateBits can start sequence 0 when one decoded bit rises twice within 2 s.
 */
package com.e39.ak.e39ibus.app;

import android.os.CountDownTimer;
import android.util.Log;
import app.ibus2.IbusCommands;
import settings.AppSettings;
import strings.StringDecoder;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class IbusCommandHandler {
    /**
     * These three strings are decoded once, when the class is initialised.
     */
    public static final String PRIMARY_TEXT = StringDecoder.decode(-57703044385875L);
    public static final String SECONDARY_TEXT = StringDecoder.decode(-57617145039955L);
    public static final String TERTIARY_TEXT = StringDecoder.decode(-57299317460051L);
    static final int[] BROADCAST_FRAME = {0xD0, 0x07, 0xBF, 0x5B, 0x40, 0x00, 0x04, 0x00, 0x77};

    public static int MAX_LEVEL = 105;
    /**
     * CODE_A fills byte 3, and pageCountA or pageCountB fills byte 5, of the 0x3B frames that
     * buildFrameV1, W1, X1 and Y1 return.
     */
    private static int CODE_A = 65;
    private static int pageCountA = 4;
    private static int pageCountB = 8;
    
    /**
     * Positions 0, 1 and 2 are tested in that order, and each hit overwrites result, so the
     * highest set position wins. If isBitSet reports positions 0 and 1 set, the result is 2. If it
     * reports 0 and 2 set, the result is 3. With none set, the result stays 0.
     */
    public static int decodeModeFlags(int modeFlags) {
        int result = 0;
        
        if (isBitSet(0, modeFlags)) {
            result = 1;
        }
        
        if (isBitSet(1, modeFlags)) {
            result = 2;
        }

        if (isBitSet(2, modeFlags)) {
            result = 3;
        }
        
        // The log line also records the current mode and readyV4 next to the decoded result.
        Log.i(StringDecoder.decode(-58858390588499L), StringDecoder.decode(-59047369149523L) + String.valueOf(result) + StringDecoder.decode(-59090318822483L) + String.valueOf(mode) + StringDecoder.decode(-58982944640083L) + String.valueOf(readyV4));
        return result;
    }

    /**
     * In every frame here, byte 1 equals the count of bytes after it, including the trailing 0x00
     * slot handed to appendChecksum. For this frame that is 5. V1 pairs 0x0F with pageCountB; W1,
     * X1 and Y1 use the other combinations of 0x0F/0x10 and pageCountA/pageCountB.
     */
    public static int[] buildFrameV1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, pageCountB, 0x00});
    }

    /**
     * The armed branch and the other branch do not overlap. isFlagThree is set first in both
     * cases, while startedFlag is set only when armed is false.
     */
    public static void runStartup() {
        isFlagThree = true;

        if (armed) {
            UsbService.sendFrame(leftPacket, true);

            try {
                // This blocks the calling thread for 100 ms, so leftPacket and DISPLAY_ON_COMMAND
                // go out as two spaced frames.
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            UsbService.sendFrame(DISPLAY_ON_COMMAND, false);

            try {
                // Any Error or Exception from starting the timer is swallowed, so runStartup still
                // returns normally.
                if (!isCancelled) {
                    shortTimeoutTimer.start();
                }
            } catch (Error | Exception e) {

            }


        } else {
            startedFlag = true;

            // A text frame plus a delayed send happen only when all of these hold: defaultText
            // differs from the decoded constant, speedFactorN2 is non-zero, and displayMode is
            // neither 1 nor 3.
            if (!Objects.equals(defaultText, StringDecoder.decode(-59326542023763L)) && speedFactorN2 != 0  && displayMode != 1 && displayMode != 3) {
                UsbService.sendFrame(buildMessage(StringDecoder.decode(-59348016860243L), 0, true), true);
                // resolveDelay(0, true) ignores the 0 and returns speedFactorN2 * 1000. With the
                // initial speedFactorN2 of 4, that is 4000.
                scheduleDelayedSend(resolveDelay(0, true), true);
            }

            if (isMatchD()) {
                // Both AppSettings calls are skipped once their own AppSettings flags are set.
                if (!AppSettings.initDone) {
                    AppSettings.startTimers();
                }

                if (!AppSettings.restoreOnResume) {
                    AppSettings.startUsbPolling();
                }
            }

            // The thread is created only when isThreadEnabled is set and alreadyStartedZ4 is
            // clear. threadStartedX4 is marked before start().
            if (isThreadEnabled && !alreadyStartedZ4) {
                threadStartedX4 = true;
                Log.i(StringDecoder.decode(-59352311827539L), StringDecoder.decode(-59356606794835L));

                SweepThread thread = new SweepThread();
                thread.start();
            }

            // delayed command, the delay is given in seconds
            if (isKeyMatchA()) {
                // The java.util.Timer runs runInitSequence on its own background thread, not the
                // caller's. For example, a counter of 3 gives a 3000 ms delay.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        IbusCommands.runInitSequence();
                    }
                }, IbusCommands.counter * 1000);
            }
        }
    }

    /**
     * synchronized covers only creating and starting the worker thread; the caller returns at once
     * and playback runs on that thread. sequenceLength, SequencePlayer's arrays and
     * SequencePlayer.playing are shared static state, so starting two sequences at once makes both
     * threads use the same arrays.
     */
    public static synchronized void loadSequence(int sequenceIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored value defaults to sequenceIndex itself when its key is absent. So a
                // missing key for index 0 yields 0 and ends the thread, while a missing key for
                // index 3 yields 3 steps.
                if ((sequenceLength = MainActivity.prefs.getInt(StringDecoder.decode(-65919316823123L) + String.valueOf(sequenceIndex)
                        + StringDecoder.decode(-65867777215571L), sequenceIndex)) == 0) {
                    return;
                }
                // Storage is fresh for every load: 100 step slots of 23 bits each, which matches
                // the indices 0 to 22 that sendFeatureBits reads.
                SequencePlayer.stepBits = new boolean[100][23];
                SequencePlayer.stepDurations = new int[100];
                SequencePlayer.readSequence(sequenceIndex, MainActivity.prefs);
                Log.d(StringDecoder.decode(-65498410028115L), String.valueOf(sequenceLength));
                // All steps are read and prepared before any frame is sent, so playback timing is
                // not slowed by preference reads.
                for (int step = 0; step < sequenceLength; step++) {
                    SequencePlayer.readStep(step, sequenceIndex, MainActivity.prefs);
                    SequencePlayer.prepareStep(step);
                }
                // playing is raised before the loop. Clearing it from another thread ends playback
                // only after the current step's wait has finished.
                SequencePlayer.playing = true;
                int step = 0;
                while (SequencePlayer.playing) {
                    long lastResend = System.currentTimeMillis();
                    long stepStart = System.currentTimeMillis();
                    boolean firstSend = true;
                    // hold each step for its duration (in 100 ms units), resending its bits every 2 s
                    for (long elapsed = 0L; elapsed < SequencePlayer.stepDurations[step] * 100; elapsed = System.currentTimeMillis()
                            - stepStart) {
                        // elapsed is 0 on the first pass, so the step's bits are always sent once
                        // at its start. firstSend stops a second send if later passes still
                        // measure 0 ms.
                        if (elapsed == 0L && firstSend) {
                            sendFeatureBits(SequencePlayer.stepBits[step]);
                            firstSend = false;
                        }
                        // The loop spins without sleeping and rereads the clock on every pass. A
                        // resend happens only on a pass where exactly 2000 ms have passed since
                        // the last send.
                        if (System.currentTimeMillis() - lastResend == 2000L) {
                            sendFeatureBits(SequencePlayer.stepBits[step]);
                            lastResend = System.currentTimeMillis();
                        }
                    }
                    // The check runs after the wait, so the slot at index sequenceLength also
                    // passes through the wait loop before DEFAULT_COMMAND is sent. With
                    // sequenceLength 2, slots 0, 1 and 2 are all waited out.
                    if (step == sequenceLength) {
                        UsbService.sendFrame(DEFAULT_COMMAND, true);
                        break;
                    }
                    step++;
                }
                // finish runs before playing is cleared. This holds both after DEFAULT_COMMAND and
                // when playing was cleared from outside.
                SequencePlayer.finish();
                SequencePlayer.playing = false;
            }
        }).start();
    }

    /**
     * With useDefault true, delay is ignored and speedFactorN2 seconds are returned as
     * milliseconds, for example 4 gives 4000. With useDefault false, delay is returned unchanged.
     */
    public static int resolveDelay(int delay, boolean useDefault) {
        return useDefault ? speedFactorN2 * 1000 : delay;
    }

    /**
     * Holds the flags decoded from received values. Each update method overwrites only its own
     * group and leaves every other flag as it was.
     */
    public abstract static class ModuleFlags {
        static boolean
                flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI,
                flagJ, flagK, flagL, flagM, flagN, flagO, flagP, flagQ, flagR, flagS,
                flagT, flagU, flagV, flagW, flagX;

        static boolean
                flagLowerD, flagLowerE, flagLowerF, flagLowerG, flagLowerH,
                flagLowerI, flagLowerJ, flagLowerK, flagLowerL, flagLowerM,
                flagLowerN, flagLowerO, flagLowerP, flagLowerQ, resetFlag,
                sendingFlag, flagLowerT, flagLowerU, flagLowerV, flagLowerW,
                flagLowerX, flagLowerY, flagLowerZ;

        /**
         * enabledState starts true. updateStateBits sets it to false on every call, whatever value
         * it is given.
         */
        public static boolean enabledState = true;
        public static int[] bitTableB = {0x68, 0x03, 0xD0, 0x5A, 0xE1};
        /**
         * This is set by updateStateBits whenever flagLowerV or flagLowerW is decoded as set.
         */
        public static long lastUpdateMillis = 0;

        /**
         * Only three flags change here, read through getBitValue at (position, bit) pairs (1,2),
         * (0,2) and (0,0).
         */
        public static void updateGroupA(int carTwoNibble) {
            flagN = getBitValue(carTwoNibble, 1, 2) == 1;
            flagP = getBitValue(carTwoNibble, 0, 2) == 1;
            flagO = getBitValue(carTwoNibble, 0, 0) == 1;
        }
        
        /**
         * flagL is also written by updateGroupC at the same (0,1) pair, so whichever of the two
         * methods runs last decides flagL.
         */
        public static void updateGroupB(int carOneNibble) {
            flagS = getBitValue(carOneNibble, 0, 3) == 1;
            flagT = getBitValue(carOneNibble, 0, 2) == 1;
            flagL = getBitValue(carOneNibble, 0, 1) == 1;
            flagQ = getBitValue(carOneNibble, 0, 0) == 1;
            
            flagX = getBitValue(carOneNibble, 1, 3) == 1;
            flagW = getBitValue(carOneNibble, 1, 2) == 1;
            flagV = getBitValue(carOneNibble, 1, 1) == 1;
            flagU = getBitValue(carOneNibble, 1, 0) == 1;
        }
        
        public static void updateGroupC(int carThreeNibble) {
            flagK = getBitValue(carThreeNibble, 0, 3) == 1;
            flagM = getBitValue(carThreeNibble, 0, 2) == 1;
            flagL = getBitValue(carThreeNibble, 0, 1) == 1;
            flagR = getBitValue(carThreeNibble, 0, 0) == 1;
            
            flagG = getBitValue(carThreeNibble, 1, 3) == 1;
            flagH = getBitValue(carThreeNibble, 1, 2) == 1;
            flagI = getBitValue(carThreeNibble, 1, 1) == 1;
            flagJ = getBitValue(carThreeNibble, 1, 0) == 1;
        }
        
        /**
         * The bit decoding runs only when isMatchB() holds. The flagLowerF handling below runs on
         * every call, using the flagLowerF value left by this call or by an earlier one.
         */
        public static void updateStateBits(int stateNibble) {
            enabledState = false;
            if (isMatchB()) {
                String hex = Integer.toHexString(stateNibble);

                // Integer.toHexString gives a single digit for values below 16, such as 5 giving
                // "5". The decoded prefix is added so that charAt(1) below does not throw.
                // Negative values give eight hex digits.
                if (hex.length() == 1){
                    hex = StringDecoder.decode(-64721020947539L) + hex;
                }
                char ch1 = hex.charAt(0);
                char ch2 = hex.charAt(1);

                // A zero value clears the same eight flags that the else branch decodes, and
                // raises resetFlag. Any non-zero value clears resetFlag.
                if (stateNibble == 0) {
                    resetFlag = true;

                    sendingFlag = false;
                            
                    flagLowerW = false;
                    flagLowerV = false;

                    flagLowerD = false;
                    flagLowerE = false;
                    flagLowerF = false;
                    flagLowerO = false;

                    flagF = false;
                } else {
                    resetFlag = false;

                    sendingFlag = getBitValue(stateNibble, 0, 3) == 1;

                    flagLowerW = getBitValue(stateNibble, 0, 2) == 1;
                    flagLowerV = getBitValue(stateNibble, 0, 1) == 1;

                    flagF = getBitValue(stateNibble, 0, 0) == 1;

                    flagLowerD = getBitValue(stateNibble, 1, 3) == 1;
                    flagLowerE = getBitValue(stateNibble, 1, 2) == 1;
                    flagLowerF = getBitValue(stateNibble, 1, 1) == 1;

                    flagLowerO = getBitValue(stateNibble, 1, 0) == 1;
                }

                // The timestamp advances on every call that finds either flag set. Calls with both
                // flags clear leave it unchanged.
                if (flagLowerV || flagLowerW) {
                    lastUpdateMillis = System.currentTimeMillis();
                }
            }

            // Clearing isSourceChanged whenever flagLowerF is clear re-arms the trigger below for
            // the next time the bit rises.
            if (!flagLowerF) {
                isSourceChanged = false;
            }

            if (flagLowerF) {

                // Trace with timingEnabledA3 set. At t=10000 the bit is set; the window check
                // fails against the initial 0, lastTimeZ2 becomes 10000, and isSourceChanged
                // becomes true. At 10800 the bit is cleared and isSourceChanged becomes false. At
                // 11500 it is set again; 12000 >= 11500, so loadSequence(0) runs.
                if (timingEnabledA3) {

                    // bit set again within 2 s after being cleared starts sequence 0
                    if (lastTimeZ2 + 2000 >= System.currentTimeMillis()) {

                        if (!SequencePlayer.playing) {
                            if (!isSourceChanged) {
                                loadSequence(0);
                            }
                        }
                    }

                    lastTimeZ2 = System.currentTimeMillis();
                }

                // While the bit stays set, later calls find isSourceChanged true and start
                // nothing. They still move lastTimeZ2 forward.
                isSourceChanged = true;
            }
        }
    }

    public static String getDisplayLabel() {
        return displayLabel;
    }

    public static boolean active = false;
    public static boolean keepAliveSent = false;
    public static boolean wakeRequested = false;

    public static int DEFAULT_CHANNEL = 64;

    public static boolean startedFlag = false;

    static boolean isThreadEnabled = false;
    public static boolean altLayout = false;
    public static boolean isFlagThree = false;
    public static boolean isButtonHeld = false;

    public static int displayMode = 0;

    static boolean isSourceChanged = false;

    /**
     * lastTimeZ2 holds the last time flagLowerF was seen set while timingEnabledA3 was on; it is
     * read only for the 2 s window in updateStateBits.
     */
    static long lastTimeZ2 = 0;
    static boolean timingEnabledA3 = false;
    /**
     * sequenceLength is written by the loadSequence thread and bounds its step loop.
     */
    static int sequenceLength = 0;

    static boolean threadStartedX4 = false;

    static boolean alreadyStartedZ4 = false;

    static boolean isUsbReady = false;

    static boolean isRepeating = false;
    public static boolean autoRepeat = true;

    public static int[] presetG0 = {0x80, 0x03, 0xD0, 0x53, 0x00};

    static boolean busyY1 = false;
    static int lastCommandCode = -1;
    static int retryCountV1 = 0;

    /**
     * armed selects which branch runStartup takes. isCancelled stops that branch from starting
     * shortTimeoutTimer.
     */
    static boolean armed = false;
    static boolean isCancelled = false;

    /**
     * DEFAULT_COMMAND is sent when sequence playback reaches index sequenceLength.
     */
    static int[] DEFAULT_COMMAND = {0x3F, 0x03, 0xD0, 0x9F, 0x73};

    public static String labelE = StringDecoder.decode(-57745994058835L);
    public static String labelJ = StringDecoder.decode(-57784648764499L);
    public static String labelK = StringDecoder.decode(-57788943731795L);
    public static float brightnessHigh = 0.55f;

    public static String labelP = StringDecoder.decode(-57960742423635L);
    public static double scale = 1.0;
    public static int mode = 0x00;
    public static boolean enabledJ1 = true;

    public static String labelW0 = StringDecoder.decode(-60816895675475L);
    public static String labelX0 = StringDecoder.decode(-60821190642771L);
    public static String labelY0 = StringDecoder.decode(-60842665479251L);
    public static String labelZ0 = StringDecoder.decode(-60846960446547L);
    public static String displayLabel = StringDecoder.decode(-60859845348435L);
    public static int indexF0 = 0;
    /**
     * speedFactorN2 is a delay in seconds for resolveDelay. A value of 0 also stops runStartup's
     * text send.
     */
    static int speedFactorN2 = 0x04;
    /**
     * presetIndexP5 picks the case in buildPresetFrame; values outside 0 to 8 fall back to the
     * default frame.
     */
    public static int presetIndexP5 = 0;
    /**
     * leftPacket is sent first in the armed startup and again on every timer tick.
     */
    public static int[] leftPacket = {0x68, 0x03, 0x80, 0x10, 0xfb};

    static String defaultText = StringDecoder.decode(-60919974890579L);

    public static int counterE1 = 0;

    /**
     * activeSourceName is compared with decoded constants to pick the layout in sendFeatureBits
     * and the formula in getTemperature.
     */
    public static String activeSourceName = StringDecoder.decode(-57926382685267L);

    public static int[] CLEAR_COMMAND = {0x3F, 0x04, 0x00, 0x0B, 0x01, 0x31};

    public static int[] DISPLAY_ON_COMMAND = {0x68, 0x03, 0x00, 0x79, 0x12};

    public static int counterI1 = 0;

    /**
     * The timer runs for 60 s with a 15 s interval. onTick raises flagX5 and resends leftPacket
     * about every 15 s, and onFinish sends the frame for the current presetIndexP5.
     */
    static CountDownTimer shortTimeoutTimer = new CountDownTimer(60000, 15000) {
        @Override
        public void onTick(long millisUntilFinished) {
            flagX5 = true;

            UsbService.sendFrame(leftPacket, false);
        }

        @Override
        public void onFinish() {
            UsbService.sendFrame(buildPresetFrame(), false);
        }
    };

    /**
     * Cases 0 to 5 build eight-byte frames with length 0x06 and the varying value in byte 5. Cases
     * 6 to 8 drop one byte, so the length is 0x05 and the value moves to byte 4. Case 3 and
     * default produce the same frame as case 0.
     */
    public static int[] buildPresetFrame() {
        int[] frame4;

        switch(presetIndexP5) {
            case 0:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
                break;
            case 1:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x28, 0x01, 0x00};
                break;
            case 2:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x3E, 0x01, 0x00};
                break;
            case 3:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00,  0x50, 0x01, 0x00};
                break;
            case 4:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x4B, 0x01, 0x00};
                break;
            case 5:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00,  0x46, 0x01, 0x00};
                break;
            case 6:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x61,  0x01, 0x00};
                break;
            case 7:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x51,  0x01, 0x00};
                break;
            case 8:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x5F,  0x01, 0x00};
                break;
            default:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
                break;
        }

        return appendChecksum(frame4);
    }

    /**
     * Returns -500 whenever the text cannot be parsed, including a too-short array, text that is
     * not numeric, or a filtered result equal to the decoded constant. Only a data array matching
     * the seven-byte pattern at indices 9 to 15 contributes characters, read from indices 18 to
     * 20.
     */
    public static int parseNumericValue2(int[] data) {
        try {
            StringBuilder value = new StringBuilder();

            if (data[9] == 0x4d && data[10] == 0x4f && data[11] == 0x54 && data[12] == 0x4f && data[13] == 0x52 && data[14] == 0xa2 && data[15] == 0x4c) {
                for (int i = 18; i <= 20; i++) {
                    // skip spaces
                    if (data[i] == 0x20) continue;

                    try {
                        // convert the byte value to a character
                        int code = Integer.parseInt(Integer.toHexString(data[i]), 16);
                        value.append((char) code);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example, bytes 0x20, 0x34, 0x32 at indices 18 to 20 give "42" before this
            // filter.
            String filtered = value.toString().replaceAll(StringDecoder.decode(-67409670474835L), StringDecoder.decode(-67577174199379L));

            if (!Objects.equals(filtered, StringDecoder.decode(-67581469166675L))) {
                // updateLevelLabel is called before the return, so the label changes only when
                // parsing succeeds. A NumberFormatException here falls through to the outer catch.
                updateLevelLabel(Integer.valueOf(filtered));

                return Integer.valueOf(filtered);
            }
        } catch (Exception e) {

        }

        return -500;
    }

    public static int[] buildFrameW1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, pageCountA, 0x00});
    }

    public static int[] buildFrameX1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, pageCountB, 0x00});
    }

    static boolean readyV4 = true;

    /**
     * bytesState starts at 0xff. Entries 0 and 1 are copied into the feature frames built by
     * sendFeatureBits.
     */
    static int[] bytesState = {0xff, 0xff, 0xff, 0xff};

    /**
     * bits needs at least 23 entries, because indices up to 22 are read. In each single-frame
     * layout, every value added into one byte is a distinct bit, so all flags together never
     * exceed 0xFF. A new mapping must use a bit that is still free in that byte. Some flags assign
     * with = and later ones add, so their order matters.
     */
    static void sendFeatureBits(boolean[] bits) {
        if (Objects.equals(activeSourceName, StringDecoder.decode(-55357992242259L))) {
            int[] bytesListLcd = new int[20];

            // This is a 20-byte frame with length 0x12. Bytes 6 and 7 are fixed at 0xFF, and
            // bytesState[0] and [1] go at 13 and 14.
            bytesListLcd[0] = 0x3F;
            bytesListLcd[1] = 0x12;
            bytesListLcd[2] = 0xd0;
            bytesListLcd[3] = 0x0C;
            bytesListLcd[4] = 0x0;
            bytesListLcd[5] = 0x0; bytesListLcd[6] = 0xFF;
            bytesListLcd[7] = 0xFF; bytesListLcd[8] = 0x0;
            bytesListLcd[9] = 0x0; bytesListLcd[10] = 0x0;

            bytesListLcd[11] = 0x0;

            bytesListLcd[12] = 0x0;
            bytesListLcd[13] = bytesState[0];
            bytesListLcd[14] = bytesState[1];
            bytesListLcd[15] = 0x0;

            bytesListLcd[16] = 0x0;
            bytesListLcd[17] = 0x0;    bytesListLcd[18] = 0x0;
            bytesListLcd[19] = 0x0;

            // For example, bits 0 and 1 give byte 8 = 0x20 + 0x40 = 0x60. Moving the bits[1] test
            // above this assignment would lose its 0x40.
            if (bits[0]) {
                bytesListLcd[8] = 0x20;
            }

            if (bits[1]) {
                bytesListLcd[8] += 0x40;
            }

            if (bits[2]) {
                bytesListLcd[10] = 0x20;
            }

            if (bits[3]) {
                bytesListLcd[10] += 0x80;
            }

            if (bits[4]) {
                bytesListLcd[9] = 0x08;
            }

            if (bits[5]) {
                bytesListLcd[8] += 0x02;
            }

            if (bits[6]) {
                bytesListLcd[8] += 0x04;
                bytesListLcd[9] += 0x40;
            }

            if (bits[7]) {
                // One flag sets two bits in byte 9 here, because 0x81 is 0x80 plus 0x01.
                bytesListLcd[9] += 0x81;
                bytesListLcd[10] += 0x08;
            }

            if (bits[8]) {
                bytesListLcd[9] += 16;
            }

            if (bits[9]) {
                bytesListLcd[9] += 32;
            }

            if (bits[10]) {
                bytesListLcd[9] += 0x04;
            }

            if (bits[11]) {
                bytesListLcd[9] += 2;
            }

            // Either index alone, or both together, adds the bit only once.
            if (bits[12] || bits[13]) {
                bytesListLcd[10] += 1;
            }

            if (bits[14] || bits[15]) {
                bytesListLcd[10] += 0x10;
            }

            if (bits[16]) {
                bytesListLcd[8] += 0x08;
            }

            if (bits[17]) {
                bytesListLcd[8] += 0x10;
            }

            if (bits[18]) {
                bytesListLcd[8] += 1;
            }

            // indices 19 and 20 have no bit in this frame
            boolean bit19 = bits[19];
            boolean bit20 = bits[20];

            if (bits.length > 20) {
                if (bits[21]) {
                    bytesListLcd[10] += 0x2;
                }

                if (bits[22]) {
                    bytesListLcd[12] = 0x02;
                }
            }

            // This single frame is sent with true, as the other single-frame layouts are. The
            // per-code frames below are sent with false.
            UsbService.sendFrame(appendChecksum(bytesListLcd), true);
        } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55375172111443L))) {
            // The array is reused, and bytes 4 and 6 are overwritten before each send, so each
            // frame carries only its own code. With several bits set, one frame goes out per code
            // in index order.
            int[] cdChanger = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x01, 0x00, 0x00};

            // one frame per set bit: byte 4 is the code, byte 6 is 1 for press codes and 0 for release codes
            if (bits[0]) {
                cdChanger[4] = 0x0C;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[1]) {
                cdChanger[4] = 0xd4;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[2]) {
                cdChanger[4] = 0x0E;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[3]) {
                cdChanger[4] = 0xd5;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[4]) {
                cdChanger[4] = 0x0F;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[5]) {
                cdChanger[4] = 0xd6;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[6]) {
                cdChanger[4] = 0xd7;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[7]) {
                cdChanger[4] = 0x10;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[8]) {
                cdChanger[4] = 0xd2;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[9]) {
                cdChanger[4] = 0xd3;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[10]) {
                cdChanger[4] = 0x02;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[11]) {
                cdChanger[4] = 0x04;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[12] || bits[13]) {
                cdChanger[4] = 0x14;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[14]) {
                cdChanger[4] = 0x0B;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[15]) {
                cdChanger[4] = 0x0D;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[16]) {
                cdChanger[4] = 0x0A;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[17]) {
                cdChanger[4] = 0x09;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[18]) {
                cdChanger[4] = 0x03;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            // indices 19, 20 and 22 have no code here
            boolean bit19 = bits[19];
            boolean bit20 = bits[20];

            if (bits.length > 20) {
                if (bits[21]) {
                    cdChanger[4] = 0x07;
                    cdChanger[6] = 0x01;

                    UsbService.sendFrame(appendChecksum(cdChanger), false);
                }

                boolean bit22 = bits[22];
            }
        } else {
            if (altLayout) {
                // This is the 17-byte alternate layout. Only bytesState[0] is copied, at byte 11,
                // and the flag bits go into bytes 6 to 9.
                int[] bytesListLcdNav = {0x3F, 0x0F, 0xd0, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, bytesState[0], 0x00, 0x00, 0x00, 0x00, 0x00};

                if (bits[0]) {
                    bytesListLcdNav[7] = 0x02;
                }

                if (bits[1]) {
                    bytesListLcdNav[6] = 0x20;
                }

                if (bits[2]) {
                    bytesListLcdNav[6] += 0x40;
                }

                if (bits[3]) {
                    bytesListLcdNav[7] += 0x04;
                }

                if (bits[4]) {
                    bytesListLcdNav[6] += 2;
                }

                if (bits[5]) {
                    bytesListLcdNav[7] += 0x40;
                }

                if (bits[6]) {
                    bytesListLcdNav[7] += 0x20;
                    bytesListLcdNav[6] += 0x08;
                }

                if (bits[7]) {
                    bytesListLcdNav[6] += 4;
                    bytesListLcdNav[7] += 0x10;
                }

                if (bits[8]) {
                    bytesListLcdNav[8] = 0x01;
                }

                if (bits[9]) {
                    bytesListLcdNav[8] += 0x02;
                }

                if (bits[10]) {
                    bytesListLcdNav[6] += 1;
                }

                if (bits[11]) {
                    bytesListLcdNav[7] += 0x80;
                }

                if (bits[12]) {
                    bytesListLcdNav[8] += 0x4;
                }

                if (bits[13]) {
                    bytesListLcdNav[8] += 0x08;
                }

                if (bits[14]) {
                    bytesListLcdNav[8] += 0x10;
                }

                if (bits[15]) {
                    bytesListLcdNav[8] += 0x20;
                }

                if (bits[16]) {
                    bytesListLcdNav[6] += 0x80;
                }

                if (bits[17]) {
                    bytesListLcdNav[7] += 1;
                }

                if (bits[18]) {
                    bytesListLcdNav[8] += 0x40;
                }

                // Indices 19 and 20 share one bit, added once even when both are set.
                if (bits[19] || bits[20]) {
                    bytesListLcdNav[8] += 0x80;
                }

                if (bits.length > 20) {
                    if (bits[21]) {
                        bytesListLcdNav[6] += 0x10;
                    }

                    if (bits[22]) {
                        bytesListLcdNav[9] = 0x01;
                    }
                }

                UsbService.sendFrame(appendChecksum(bytesListLcdNav), true);
            } else {
                // This is the 17-byte default layout, with bytesState[0] and [1] at 13 and 14 and
                // the flag bits in bytes 8 to 12.
                int[] bytesList = new int[17];

                bytesList[0] = 0x3F;
                bytesList[1] = 0x0F;
                bytesList[2] = 0xd0;
                bytesList[3] = 0x0C;
                bytesList[4] = 0x0;    bytesList[5] = 0x0;
                bytesList[6] = 0x0;    bytesList[7] = 0x0;
                bytesList[8] = 0x0;    bytesList[9] = 0x0;
                bytesList[10] = 0x0;

                bytesList[11] = 0x0;

                bytesList[12] = 0x0;
                bytesList[13] = bytesState[0];
                bytesList[14] = bytesState[1];
                bytesList[15] = 0x0;

                bytesList[16] = 0x0;

                if (bits[0]) {
                    bytesList[11] = 0x40;
                }

                if (bits[1]) {
                    bytesList[10] = 0x40;
                }

                if (bits[2]) {
                    bytesList[10] += 0x80;
                }

                if (bits[3]) {
                    bytesList[11] += 0x02;
                }

                if (bits[4]) {
                    bytesList[9] = 0x01;
                }

                if (bits[5]) {
                    bytesList[10] += 0x20;
                }

                if (bits[6]) {
                    bytesList[10] += 0x08;

                    // The preference defaults to true, so bit 6 also adds 0x02 to byte 9 unless
                    // the stored value is false. The same holds for bit 7 and 0x08 below.
                    if (MainActivity.prefs.getBoolean(StringDecoder.decode(-55276387863635L), true)) {
                        bytesList[9] += 0x02;
                    }
                }

                if (bits[7]) {
                    bytesList[11] += 0x10;

                    if (MainActivity.prefs.getBoolean(StringDecoder.decode(-55482546293843L), true)) {
                        bytesList[11] += 0x08;
                    }
                }

                if (bits[8]) {
                    bytesList[8] += 0x40;
                }

                if (bits[9]) {
                    bytesList[8] += 0x20;
                }

                if (bits[10]) {
                    bytesList[9] += 0x10;
                }

                if (bits[11]) {
                    bytesList[9] += 0x20;
                }

                if (bits[12]) {
                    bytesList[9] += 0x04;
                }

                if (bits[13]) {
                    bytesList[9] += 0x40;
                }

                if (bits[14]) {
                    bytesList[11] += 0x04;
                }

                if (bits[15]) {
                    bytesList[9] += 0x80;
                }

                if (bits[16]) {
                    bytesList[8] += 0x08;
                }

                if (bits[17]) {
                    bytesList[8] += 0x10;
                }

                if (bits[18]) {
                    bytesList[10] += 0x10;
                }

                if (bits[19]) {
                    bytesList[9] += 0x08;
                }

                if (bits[20]) {
                    bytesList[11] += 0x80;
                }

                if (bits.length > 20) {
                    if (bits[21]) {
                        // Index 21 sets a bit in two bytes at once, byte 8 and byte 10.
                        bytesList[8] += 0x04;

                        bytesList[10] += 0x04;
                    }

                    if (bits[22]) {
                        bytesList[12] += 0x02;
                    }
                }

                UsbService.sendFrame(appendChecksum(bytesList), true);
            }
        }
    }

    public static int[] buildFrameY1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, pageCountA, 0x00});
    }

    /**
     * Uses a literal 0x41 rather than CODE_A, so this frame stays the same even if CODE_A changes.
     */
    static int[] buildFixedFrame() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, 0x41, 0x0C, 0x08, 0x00});
    }

    /**
     * The base value 10 is used alone unless activeSourceName matches. For example, packetT[8] =
     * 60 gives 10 + 60/6 = 20, which becomes 20 * 1.8 + 32 = 68 when the Fahrenheit unit is
     * selected. Division by 6f keeps the fraction, so 7 adds about 1.17.
     */
    public static float getTemperature(int[] packetT) {
        float temperature = 10;

        if (activeSourceName.equals(StringDecoder.decode(-57501180922963L))) {
            temperature = temperature + packetT[8] / 6f;
        }

        // Fahrenheit conversion
        if (AppSettings.temperatureUnit.equals(StringDecoder.decode(-57655799745619L))) {
            temperature = (temperature * 1.8f) +32;
        }

        return temperature;
    }

    public static String currentKey = StringDecoder.decode(-57866253143123L);

}
