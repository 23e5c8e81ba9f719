/*
 * Builds integer frames and writes them through UsbService.sendFrame. runInitSequence first polls
 * via IbusCommandHandler.sendCommand. Then, guarded by sequenceRunning, it sends a timed series of
 * stored frames and of frames built here from preferences, and finishes with setLevel. Each build
 * method maps a small input through a switch to one value byte, places it in a fixed frame layout
 * and returns that frame passed through appendChecksum; setLevel chains buildStepFrame calls to
 * walk currentLevel to target. State sits in shared static fields, many of them public, and the
 * sending methods block their thread with sleeps or spins.
 */
package app.ibus2;

import android.util.Log;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.CdChangerController;
import com.e39.ak.e39ibus.app.IbusCommandHandler;

import static com.e39.ak.e39ibus.app.IbusCommandHandler.appendChecksum;

import strings.StringDecoder;

public abstract class IbusCommands {

    public static boolean previousState = false;
    public static boolean currentState = false;
    public static int[] initFrame = new int[]{0x3F, 0x03, 0x6A, 0x00, 0x56};
    /**
     * runInitSequence never sends A1 or A0 as stored: it sends the result of appendChecksum on one
     * of them, chosen by the preference string it reads at the start.
     */
    public static int[] audioFrameA1 = new int[]{0x68, 0x04, 0x6A, 0x36, 0xA1, 0x00};
    public static int[] audioFrameA0 = new int[]{0x68, 0x04, 0x6A, 0x36, 0xA0, 0x00};
    /**
     * DSP input frames IbusControlFragment sends to give the DSP back to the phone (D) and the
     * navigation (E); like A1 and A0 they end in the 0x00 slot appendChecksum fills.
     */
    public static int[] frameD = new int[]{0x68, 0x04, 0x6A, 0x36, 0xA2, 0x00};
    public static int[] frameE = new int[]{0x68, 0x04, 0x6A, 0x36, 0xA3, 0x00};
    public static int step = 5;
    /**
     * Goal level for setLevel. runInitSequence calls setLevel(0), so with this value of 30 that
     * call sends six stride-5 step frames.
     */
    public static int target = 30;
    /**
     * Level as tracked by setLevel: each call overwrites it with its argument and then moves it in
     * step frames until it equals target.
     */
    public static int currentLevel = 0;


    static int[] diagnosticFrame1B = new int[]{0x3F, 0x05, 0x6A, 0x1B, 0x01, 0x01, 0x4B};
    static int[] audioFrame30 = new int[]{0x68, 0x04, 0x6A, 0x36, 0x30, 0x00};
    /**
     * audioFrameE2 and audioFrameAF already hold a nonzero last value, and runInitSequence sends
     * them unchanged with no appendChecksum call. audioFrame30 is also sent unchanged, trailing
     * 0x00 included.
     */
    static int[] audioFrameE2 = new int[]{0x68, 0x04, 0x6A, 0x36, 0xE2, 0xD2};
    static int[] audioFrameAF = new int[]{0x68, 0x04, 0x6A, 0x36, 0xAF, 0x9F};
    public static boolean initRequested = false;
    /**
     * Set true at the end of every runInitSequence call, whether or not its frame block ran;
     * nothing in this class sets it back to false.
     */
    public static boolean sequenceDone = false;
    /**
     * The seven stored frames differ only in the fifth value (0x28 to 0x2E) and the last value.
     * runInitSequence sends configFrame28 exactly as stored.
     */
    public static int[] configFrame28 = new int[]{0x3B,0x04, 0x6A, 0x34, 0x28, 0x49 };
    public static int[] configFrame29 = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x29, 0x48 };
    public static int[] configFrame2A = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x2A, 0x4B };
    public static int[] configFrame2B = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x2B, 0x4A };
    public static int[] configFrame2C = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x2C, 0x4D };
    public static int[] configFrame2D = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x2D, 0x4C };
    public static int[] configFrame2E = new int[]{0x3B, 0x04, 0x6A, 0x34, 0x2E, 0x4F };

    /**
     * Guard for the frame block of runInitSequence: it is set true before the first frame, so a
     * later call that sees it true skips the block.
     */
    public static boolean sequenceRunning = false;
    // Flags that KeyActionHandler, IbusReceiver, BusDataHandler and IbusCommandHandler read.
    public static boolean flagT = false;
    public static boolean initEnabled = false;
    public static boolean initScheduled = false;
    public static boolean forwardVolume = false;
    public static boolean useShortLabel = false;
    public static int counter = 0;
    public static boolean updateRequested = false;
    public static boolean stopRequested = false;
    static int lastIndex = -1;

    static boolean active = false;

    /**
     * Runs on the calling thread and blocks it: up to three polls, each followed by a 300 ms spin,
     * then eleven 30 ms sleeps in the frame block, plus one 30 ms sleep per stride inside
     * setLevel. With target at 30 and no stop request, that adds up to at least 900 + 330 + 180 =
     * 1410 ms, so a caller on the UI thread would stall for that long.
     */
    public static void runInitSequence() {


        Log.i(StringDecoder.decode(-47566921567315L), StringDecoder.decode(-47592691371091L));
        // Read once before polling. The same string later picks A1 or A0 and decides whether
        // disableIntro runs, so a preference change made during the call does not affect this run.
        String pref0 = MainActivity.prefs.getString(StringDecoder.decode(-47794554834003L), StringDecoder.decode(-47721540389971L));

        // poll up to three times, 300 ms apart, unless a stop is requested
        int cnt =0;
        // stopRequested is checked only before each poll. Setting it cuts the remaining polls, but
        // not a 300 ms wait already under way, and not the frame block that follows.
        while (stopRequested == false && cnt < 3) {
                long start = System.currentTimeMillis();
                // A displayMode of 1 or 3 makes 0x68 the first sendCommand argument; every other
                // value, including modes not listed here, uses 0x3B. The second argument is 0x6a
                // either way.
                if (IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
                    IbusCommandHandler.sendCommand(0x68, 0x6a);
                } else {
                    IbusCommandHandler.sendCommand(0x3B, 0x6a);
                }

                cnt++;
                // Empty spin loop that keeps the thread busy until 300 ms after start. start is
                // taken before sendCommand, so the time spent sending counts toward the gap.
                for (long stop=start+300; stop>System.currentTimeMillis();) {
                }
                }

        if (sequenceRunning == false) {

            // Set before the first frame so the guard above takes effect for any later call that
            // reads it while this block is still sending.
            sequenceRunning = true;

            // Frames go out one at a time with a 30 ms sleep after each. An interrupt only prints
            // a stack trace, and the sequence carries on with the next frame.
            UsbService.sendFrame(audioFrameAF, false);
            // sleep 30ms
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Position frames are sent in the order 3, 1, 4, 2, each built from an int preference
            // with a default of 15. In every one of these builders, 15 maps to the bare base
            // value: 0x80, 0x40, 0xC0 and 0x60.
            UsbService.sendFrame(buildPosition3Frame(MainActivity.prefs.getInt(StringDecoder.decode(-47730130324563L), 15)), false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPosition1Frame(MainActivity.prefs.getInt(StringDecoder.decode(-47360763137107L), 15)), false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPosition4Frame(MainActivity.prefs.getInt(StringDecoder.decode(-47395122875475L), 15)), false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPosition2Frame(MainActivity.prefs.getInt(StringDecoder.decode(-47287748693075L), 15)), false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(configFrame28, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(audioFrame30, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            UsbService.sendFrame(audioFrameE2, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            UsbService.sendFrame(audioFrameAF, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If pref0 matches the first string, A1 is sent; if it matches the second, A0 is sent.
            // Any other value sends neither, but the 30 ms pause that follows still happens.
            if (pref0.equals(StringDecoder.decode(-47309223529555L))) {
                UsbService.sendFrame(appendChecksum(audioFrameA1), false);
            }

            else if (pref0.equals(StringDecoder.decode(-47317813464147L))) {
                UsbService.sendFrame(appendChecksum(IbusCommands.audioFrameA0), false);
            }

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Resets the tracked level to 0 and steps up to target, sleeping 30 ms before each
            // stride-5 frame.
            setLevel(0);

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A third comparison on pref0, made after the level steps. A match creates a new
            // CdChangerController and calls disableIntro on it.
            if (pref0.equals(StringDecoder.decode(-47330698366035L))) {
                new CdChangerController().disableIntro();
            }
        }
        // Reached whether or not the block ran, so sequenceDone is true after any call returns.
        sequenceDone = true;
        sequenceRunning = false;
    }

    /**
     * Returns a six-element frame: 0x68, 0x04, 0x6A, 0x32, a value byte, and a trailing 0x00
     * handed to appendChecksum. The value byte puts levelHex in the high nibble and 1 in the low
     * nibble; for example, 5 gives 0x51. The two log calls differ only by branch.
     */
    public static int[] buildStepFrame(int levelHex, boolean inverted) {

        if (inverted) {
            Log.i(StringDecoder.decode(-44779487792211L), StringDecoder.decode(-44667818642515L) + levelHex);
        } else {
            Log.i(StringDecoder.decode(-44727948184659L), StringDecoder.decode(-47639936011347L) + levelHex);
        }

        // This default covers levelHex 1, which has no case, and every value outside 0..15; both
        // give 0x11, or 0x12 when inverted.
        int stepHex = 0x11;


        switch (levelHex) {
            case 0:
                stepHex = 0x01;
                break;
            case 2:
                stepHex = 0x21;
                break;
            case 3:
                stepHex = 0x31;
                break;
            case 4:
                stepHex = 0x41;
                break;
            case 5:
                stepHex = 0x51;
                break;
            case 6:
                stepHex = 0x61;
                break;
            case 7:
                stepHex = 0x71;
                break;
            case 8:
                stepHex = 0x81;
                break;
            case 9:
                stepHex = 0x91;
                break;
            case 10:
                stepHex = 0xA1;
                break;
            case 11:
                stepHex = 0xB1;
                break;
            case 12:
                stepHex = 0xC1;
                break;
            case 13:
                stepHex = 0xD1;
                break;
            case 14:
                stepHex = 0xE1;
                break;
            case 15:
                stepHex = 0xF1;
                break;
        }
        // inverted adds 1 to the value byte, which turns the low nibble from 1 into 2; for
        // example, 5 inverted gives 0x52. The 0x32 in the fourth slot differs from the 0x36 used
        // by the position frames.
        int[] ret = new int[]{0x68, 0x04, 0x6A, 0x32, inverted ? stepHex + 1 : stepHex, 0x00};
        return appendChecksum(ret);

    }

    /**
     * Moves the tracked level from the given start to target by sending step frames: strides of 5
     * while the distance is at least 5, then one frame for any remainder. Example: level 0, target
     * 32 sends seven up frames (5, 10 … 35, the last one overshooting), then one inverted step of
     * 3, landing on 32. Example: level 28, target 30 skips the loop and sends a single step of 2
     * (0x21).
     */
    public static void setLevel(int level) {
        currentLevel = level;
        System.out.println(currentLevel + StringDecoder.decode(-45071545568339L) + target);
        // move in steps of 5 while the distance to the target is at least 5
        if (target - currentLevel >= 5 || currentLevel - target >= 5) {
            if (currentLevel < target) {
                while (currentLevel < target) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each pass sleeps 30 ms, sends a stride-5 frame and adds 5. The loop can
                    // therefore end past target when the distance is not a multiple of 5; the
                    // remainder checks below bring the level back.
                    UsbService.sendFrame(buildStepFrame(5, false), false);
                    currentLevel = currentLevel + 5;
                    System.out.println(StringDecoder.decode(-44951286484051L) + currentLevel);
                }
            } else {
                while (currentLevel > target) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(buildStepFrame(5, true), false);
                    currentLevel = currentLevel - 5;
                    System.out.println(StringDecoder.decode(-44994236157011L) + currentLevel);
                }
            }
        }
        // Remainder step. diff is always between 1 and 4 here: the overshoot or undershoot left by
        // the loop, or the whole distance when it started under 5. That diff goes to
        // buildStepFrame as levelHex.
        if (currentLevel < target) {
            int diff = target - currentLevel;
            UsbService.sendFrame(buildStepFrame(diff, false), false);
            currentLevel = currentLevel + diff;
            System.out.println(StringDecoder.decode(-44659228707923L) + currentLevel);
        }
        // Mirror of the check above: it sends an inverted step. After both checks, currentLevel
        // equals target.
        if (currentLevel > target) {
            int diff = currentLevel - target;
            UsbService.sendFrame(buildStepFrame(diff, true), false);
            currentLevel = currentLevel - diff;
            System.out.println(StringDecoder.decode(-44564739427411L) + currentLevel);
        }

    }

    /**
     * Builds a seven-element frame. The fifth value is 0x13 (0x04 + 15) plus channel, the sixth is
     * the level value, and the last stays 0x00 for appendChecksum. decibelsDecimal is expected to
     * be a multiple of 5 in 0..100; any unlisted value leaves level at 0. Table A sits on base
     * 0xC0: below 50 the value is base + 0x10 + (10 - d/5), and from 50 up it is base + (d/5 -
     * 10). For example, 0 gives 0xDA, 45 gives 0xD1, 50 gives 0xC0 and 100 gives 0xCA.
     */
    public static int[] buildLevelFrameA(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{ 0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames CHANNEL a
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 218;
                break;
            case 5:
                level = 0x00 + 217;
                break;
            case 10:
                level = 0x00 + 216;
                break;
            case 15:
                level = 0x00 + 215;
                break;
            case 20:
                level = 0x00 + 214;
                break;
            case 25:
                level = 0x00 + 213;
                break;
            case 30:
                level = 0x00 + 212;
                break;
            case 35:
                level = 0x00 + 211;
                break;
            case 40:
                level = 0x00 + 210;
                break;
            case 45:
                level = 0x00 + 209;
                break;
            case 50:
                level = 0x00 + 192;
                break;
            case 55:
                level = 0x00 + 193;
                break;
            case 60:
                level = 0x00 + 194;
                break;
            case 65:
                level = 0x00 + 195;
                break;
            case 70:
                level = 0x00 + 196;
                break;
            case 75:
                level = 0x00 + 197;
                break;
            case 80:
                level = 0x00 + 198;
                break;
            case 85:
                level = 0x00 + 199;
                break;
            case 90:
                level = 0x00 + 200;
                break;
            case 95:
                level = 0x00 + 201;
                break;
            case 100:
                level = 0x00 + 202;
                break;
        }


        // channel is added with no range check. For example, buildLevelFrameA(45, 2) puts 0x15
        // here and 0xD1 in the next slot.
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        // build checksum
        return appendChecksum(arrayBytes);
    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0x60: 0 gives 0x7A, 45 gives 0x71, 50
     * gives 0x60 and 100 gives 0x6A. Unlisted input leaves 0.
     */
    public static int[] buildLevelFrameB(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{ 0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames CHANNEL b
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 122;
                break;
            case 5:
                level = 0x00 + 121;
                break;
            case 10:
                level = 0x00 + 120;
                break;
            case 15:
                level = 0x00 + 119;
                break;
            case 20:
                level = 0x00 + 118;
                break;
            case 25:
                level = 0x00 + 117;
                break;
            case 30:
                level = 0x00 + 116;
                break;
            case 35:
                level = 0x00 + 115;
                break;
            case 40:
                level = 0x00 + 114;
                break;
            case 45:
                level = 0x00 + 113;
                break;
            case 50:
                level = 0x00 + 96;
                break;
            case 55:
                level = 0x00 + 97;
                break;
            case 60:
                level = 0x00 + 98;
                break;
            case 65:
                level = 0x00 + 99;
                break;
            case 70:
                level = 0x00 + 100;
                break;
            case 75:
                level = 0x00 + 101;
                break;
            case 80:
                level = 0x00 + 102;
                break;
            case 85:
                level = 0x00 + 103;
                break;
            case 90:
                level = 0x00 + 104;
                break;
            case 95:
                level = 0x00 + 105;
                break;
            case 100:
                level = 0x00 + 106;
                break;
        }

        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        // build checksum
        return appendChecksum(arrayBytes);
    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0x20: 0 gives 0x3A, 45 gives 0x31, 50
     * gives 0x20 and 100 gives 0x2A. Unlisted input leaves 0.
     */
    public static int[] buildLevelFrameC(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames CHANNEL c
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 58;
                break;
            case 5:
                level = 0x00 + 57;
                break;
            case 10:
                level = 0x00 + 56;
                break;
            case 15:
                level = 0x00 + 55;
                break;
            case 20:
                level = 0x00 + 54;
                break;
            case 25:
                level = 0x00 + 53;
                break;
            case 30:
                level = 0x00 + 52;
                break;
            case 35:
                level = 0x00 + 51;
                break;
            case 40:
                level = 0x00 + 50;
                break;
            case 45:
                level = 0x00 + 49;
                break;
            case 50:
                level = 0x00 + 32;
                break;
            case 55:
                level = 0x00 + 33;
                break;
            case 60:
                level = 0x00 + 34;
                break;
            case 65:
                level = 0x00 + 35;
                break;
            case 70:
                level = 0x00 + 36;
                break;
            case 75:
                level = 0x00 + 37;
                break;
            case 80:
                level = 0x00 + 38;
                break;
            case 85:
                level = 0x00 + 39;
                break;
            case 90:
                level = 0x00 + 40;
                break;
            case 95:
                level = 0x00 + 41;
                break;
            case 100:
                level = 0x00 + 42;
                break;
        }
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        // build checksum
        return appendChecksum(arrayBytes);
    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0x80: 0 gives 0x9A, 45 gives 0x91, 50
     * gives 0x80 and 100 gives 0x8A. Unlisted input leaves 0.
     */
    public static int[] buildLevelFrameD(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{ 0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames CHANNEL d
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 154;
                break;
            case 5:
                level = 0x00 + 153;
                break;
            case 10:
                level = 0x00 + 152;
                break;
            case 15:
                level = 0x00 + 151;
                break;
            case 20:
                level = 0x00 + 150;
                break;
            case 25:
                level = 0x00 + 149;
                break;
            case 30:
                level = 0x00 + 148;
                break;
            case 35:
                level = 0x00 + 147;
                break;
            case 40:
                level = 0x00 + 146;
                break;
            case 45:
                level = 0x00 + 145;
                break;
            case 50:
                level = 0x00 + 128;
                break;
            case 55:
                level = 0x00 + 129;
                break;
            case 60:
                level = 0x00 + 130;
                break;
            case 65:
                level = 0x00 + 131;
                break;
            case 70:
                level = 0x00 + 132;
                break;
            case 75:
                level = 0x00 + 133;
                break;
            case 80:
                level = 0x00 + 134;
                break;
            case 85:
                level = 0x00 + 135;
                break;
            case 90:
                level = 0x00 + 136;
                break;
            case 95:
                level = 0x00 + 137;
                break;
            case 100:
                level = 0x00 + 138;
                break;
        }
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        // build checksum
        return appendChecksum(arrayBytes);
    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0x40: 0 gives 0x5A, 45 gives 0x51, 50
     * gives 0x40 and 100 gives 0x4A. Unlisted input leaves 0.
     */
    public static int[] buildLevelFrameE(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{ 0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames CHANNEL e
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 90;
                break;
            case 5:
                level = 0x00 + 89;
                break;
            case 10:
                level = 0x00 + 88;
                break;
            case 15:
                level = 0x00 + 87;
                break;
            case 20:
                level = 0x00 + 86;
                break;
            case 25:
                level = 0x00 + 85;
                break;
            case 30:
                level = 0x00 + 84;
                break;
            case 35:
                level = 0x00 + 83;
                break;
            case 40:
                level = 0x00 + 82;
                break;
            case 45:
                level = 0x00 + 81;
                break;
            case 50:
                level = 0x00 + 64;
                break;
            case 55:
                level = 0x00 + 65;
                break;
            case 60:
                level = 0x00 + 66;
                break;
            case 65:
                level = 0x00 + 67;
                break;
            case 70:
                level = 0x00 + 68;
                break;
            case 75:
                level = 0x00 + 69;
                break;
            case 80:
                level = 0x00 + 70;
                break;
            case 85:
                level = 0x00 + 71;
                break;
            case 90:
                level = 0x00 + 72;
                break;
            case 95:
                level = 0x00 + 73;
                break;
            case 100:
                level = 0x00 + 74;
                break;
        }
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        // build checksum
        return appendChecksum(arrayBytes);
    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0xA0: 0 gives 0xBA, 45 gives 0xB1, 50
     * gives 0xA0 and 100 gives 0xAA. Unlisted input leaves 0.
     */
    public static int[] buildLevelFrameF(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames channel f
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 186;
                break;
            case 5:
                level = 0x00 + 185;
                break;
            case 10:
                level = 0x00 + 184;
                break;
            case 15:
                level = 0x00 + 183;
                break;
            case 20:
                level = 0x00 + 182;
                break;
            case 25:
                level = 0x00 + 181;
                break;
            case 30:
                level = 0x00 + 180;
                break;
            case 35:
                level = 0x00 + 179;
                break;
            case 40:
                level = 0x00 + 178;
                break;
            case 45:
                level = 0x00 + 177;
                break;
            case 50:
                level = 0x00 + 160;
                break;
            case 55:
                level = 0x00 + 161;
                break;
            case 60:
                level = 0x00 + 162;
                break;
            case 65:
                level = 0x00 + 163;
                break;
            case 70:
                level = 0x00 + 164;
                break;
            case 75:
                level = 0x00 + 165;
                break;
            case 80:
                level = 0x00 + 166;
                break;
            case 85:
                level = 0x00 + 167;
                break;
            case 90:
                level = 0x00 + 168;
                break;
            case 95:
                level = 0x00 + 169;
                break;
            case 100:
                level = 0x00 + 170;
                break;
        }
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        return appendChecksum(arrayBytes);

    }

    /**
     * Same layout and formula as buildLevelFrameA, on base 0x00: 0 gives 0x1A, 45 gives 0x11, 55
     * gives 0x01 and 100 gives 0x0A. 50 has no case, but the default 0 it falls to equals base +
     * 0, the value the formula gives for 50.
     */
    public static int[] buildLevelFrameG(int decibelsDecimal, int channel) {
        int arrayBytes[] = new int[]{0x3B, 0x05, 0x6A, 0x34, 0x04 + 15, 0x00, 0x00};
        // set level frames channel g
        int level = 0;
        switch (decibelsDecimal) {
            case 0:
                level = 0x00 + 26;
                break;
            case 5:
                level = 0x00 + 25;
                break;
            case 10:
                level = 0x00 + 24;
                break;
            case 15:
                level = 0x00 + 23;
                break;
            case 20:
                level = 0x00 + 22;
                break;
            case 25:
                level = 0x00 + 21;
                break;
            case 30:
                level = 0x00 + 20;
                break;
            case 35:
                level = 0x00 + 19;
                break;
            case 40:
                level = 0x00 + 18;
                break;
            case 45:
                level = 0x00 + 17;
                break;
            case 55:
                level = 0x00 + 1;
                break;
            case 60:
                level = 0x00 + 2;
                break;
            case 65:
                level = 0x00 + 3;
                break;
            case 70:
                level = 0x00 + 4;
                break;
            case 75:
                level = 0x00 + 5;
                break;
            case 80:
                level = 0x00 + 6;
                break;
            case 85:
                level = 0x00 + 7;
                break;
            case 90:
                level = 0x00 + 8;
                break;
            case 95:
                level = 0x00 + 9;
                break;
            case 100:
                level = 0x00 + 10;
                break;
        }
        arrayBytes[4] = arrayBytes[4] + channel;
        arrayBytes[5] = level;
        return appendChecksum(arrayBytes);

    }

    /**
     * Maps pos1 in 0..30 onto base 0x40, with 15 as the centre giving 0x40 itself. Below 15 the
     * value is 0x40 + (15 - pos1), running from 0x4F down to 0x41. Above 15 it is 0x40 + 0x10 +
     * (pos1 - 15), running from 0x51 up to 0x5F. Any other input keeps 0x40, the same as 15. The
     * value fills the fifth slot of a 0x36 frame whose last 0x00 goes to appendChecksum.
     */
    public static int[] buildPosition1Frame(int pos1) {

        int level = 0x40;
        // set level frames Position 1
        switch (pos1) {
            case 0:
                level = 0x40 + 15;
                break;
            case 1:
                level = 0x40 + 14;
                break;
            case 2:
                level = 0x40 + 13;
                break;
            case 3:
                level = 0x40 + 12;
                break;
            case 4:
                level = 0x40 + 11;
                break;
            case 5:
                level = 0x40 + 10;
                break;
            case 6:
                level = 0x40 + 9;
                break;
            case 7:
                level = 0x40 + 8;
                break;
            case 8:
                level = 0x40 + 7;
                break;
            case 9:
                level = 0x40 + 6;
                break;
            case 10:
                level = 0x40 + 5;
                break;
            case 11:
                level = 0x40 + 4;
                break;
            case 12:
                level = 0x40 + 3;
                break;
            case 13:
                level = 0x40 + 2;
                break;
            case 14:
                level = 0x40 + 1;
                break;
            case 15:
                level = 0x40 + 0;
                break;
            case 16:
                level = 0x40 + 17;
                break;
            case 17:
                level = 0x40 + 18;
                break;
            case 18:
                level = 0x40 + 19;
                break;
            case 19:
                level = 0x40 + 20;
                break;
            case 20:
                level = 0x40 + 21;
                break;
            case 21:
                level = 0x40 + 22;
                break;
            case 22:
                level = 0x40 + 23;
                break;
            case 23:
                level = 0x40 + 24;
                break;
            case 24:
                level = 0x40 + 25;
                break;
            case 25:
                level = 0x40 + 26;
                break;
            case 26:
                level = 0x40 + 27;
                break;
            case 27:
                level = 0x40 + 28;
                break;
            case 28:
                level = 0x40 + 29;
                break;
            case 29:
                level = 0x40 + 30;
                break;
            case 30:
                level = 0x40 + 31;
                break;
        }
        int arrayBytes[] = new int[]{0x68, 0x04, 0x6A, 0x36, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }


    /**
     * Same range and centre as buildPosition1Frame, on base 0x60, but the 0x10 bit is on the low
     * side instead: 0..14 give 0x7F down to 0x71, 16..30 give 0x61 up to 0x6F, and 15 or unlisted
     * input gives 0x60.
     */
    public static int[] buildPosition2Frame(int pos2) {

        int level = 0x60;
        // set level frames Position 2
        switch (pos2) {
            case 0:
                level = 0x60 + 31;
                break;
            case 1:
                level = 0x60 + 30;
                break;
            case 2:
                level = 0x60 + 29;
                break;
            case 3:
                level = 0x60 + 28;
                break;
            case 4:
                level = 0x60 + 27;
                break;
            case 5:
                level = 0x60 + 26;
                break;
            case 6:
                level = 0x60 + 25;
                break;
            case 7:
                level = 0x60 + 24;
                break;
            case 8:
                level = 0x60 + 23;
                break;
            case 9:
                level = 0x60 + 22;
                break;
            case 10:
                level = 0x60 + 21;
                break;
            case 11:
                level = 0x60 + 20;
                break;
            case 12:
                level = 0x60 + 19;
                break;
            case 13:
                level = 0x60 + 18;
                break;
            case 14:
                level = 0x60 + 17;
                break;
            case 15:
                level = 0x60 + 0;
                break;
            case 16:
                level = 0x60 + 1;
                break;
            case 17:
                level = 0x60 + 2;
                break;
            case 18:
                level = 0x60 + 3;
                break;
            case 19:
                level = 0x60 + 4;
                break;
            case 20:
                level = 0x60 + 5;
                break;
            case 21:
                level = 0x60 + 6;
                break;
            case 22:
                level = 0x60 + 7;
                break;
            case 23:
                level = 0x60 + 8;
                break;
            case 24:
                level = 0x60 + 9;
                break;
            case 25:
                level = 0x60 + 10;
                break;
            case 26:
                level = 0x60 + 11;
                break;
            case 27:
                level = 0x60 + 12;
                break;
            case 28:
                level = 0x60 + 13;
                break;
            case 29:
                level = 0x60 + 14;
                break;
            case 30:
                level = 0x60 + 15;
                break;
        }
        int arrayBytes[] = new int[]{0x68, 0x04, 0x6A, 0x36, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }

    /**
     * Builds a seven-element frame. The fifth value is equal + 147 (0x93), and the sixth is 0x20 +
     * pos5 for pos5 in 0..7. 4 has no case and keeps the initial 0x24, which fits the same
     * pattern; any value outside 0..7 also gets 0x24. For example, (6, 1) gives 0x94 and 0x26.
     */
    public static int[] buildDirectFrame(int pos5, int equal) {

        int level = 0x20 + 4;
        // value byte for the direct frame
        switch (pos5) {
            case 0:
                level = 0x20 + 0;
                break;
            case 1:
                level = 0x20 + 1;
                break;
            case 2:
                level = 0x20 + 2;
                break;
            case 3:
                level = 0x20 + 3;
                break;
            case 5:
                level = 0x20 + 5;
                break;
            case 6:
                level = 0x20 + 6;
                break;
            case 7:
                level = 0x20 + 7;
                break;
        }


        int arrayBytes[] = new int[]{0x3B, 0x05, 0x6A, 0x34, equal + 147, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }

    /**
     * Same shape as buildPosition2Frame, on base 0x80: 0..14 give 0x9F down to 0x91, 16..30 give
     * 0x81 up to 0x8F, and 15 or unlisted input gives 0x80.
     */
    public static int[] buildPosition3Frame(int pos3) {

        int level = 0x80;
        // set level frames Position 3
        switch (pos3) {
            case 0:
                level = 0x80 + 31;
                break;
            case 1:
                level = 0x80 + 30;
                break;
            case 2:
                level = 0x80 + 29;
                break;
            case 3:
                level = 0x80 + 28;
                break;
            case 4:
                level = 0x80 + 27;
                break;
            case 5:
                level = 0x80 + 26;
                break;
            case 6:
                level = 0x80 + 25;
                break;
            case 7:
                level = 0x80 + 24;
                break;
            case 8:
                level = 0x80 + 23;
                break;
            case 9:
                level = 0x80 + 22;
                break;
            case 10:
                level = 0x80 + 21;
                break;
            case 11:
                level = 0x80 + 20;
                break;
            case 12:
                level = 0x80 + 19;
                break;
            case 13:
                level = 0x80 + 18;
                break;
            case 14:
                level = 0x80 + 17;
                break;
            case 15:
                level = 0x80 + 0;
                break;
            case 16:
                level = 0x80 + 1;
                break;
            case 17:
                level = 0x80 + 2;
                break;
            case 18:
                level = 0x80 + 3;
                break;
            case 19:
                level = 0x80 + 4;
                break;
            case 20:
                level = 0x80 + 5;
                break;
            case 21:
                level = 0x80 + 6;
                break;
            case 22:
                level = 0x80 + 7;
                break;
            case 23:
                level = 0x80 + 8;
                break;
            case 24:
                level = 0x80 + 9;
                break;
            case 25:
                level = 0x80 + 10;
                break;
            case 26:
                level = 0x80 + 11;
                break;
            case 27:
                level = 0x80 + 12;
                break;
            case 28:
                level = 0x80 + 13;
                break;
            case 29:
                level = 0x80 + 14;
                break;
            case 30:
                level = 0x80 + 15;
                break;
        }
        int arrayBytes[] = new int[]{0x68, 0x04, 0x6A, 0x36, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }

    /**
     * Same frame as buildDirectFrame, except the value byte is pos5 itself with no 0x20 offset:
     * 0..7 pass straight through, while 4 and any out-of-range input give 0x04. The fifth value is
     * still equal + 147.
     */
    public static int[] buildDirectFrameAlt(int pos5, int equal) {

        int level = 0x04;
        // value byte for the direct frame
        switch (pos5) {
            case 0:
                level = 0x00 + 0;
                break;
            case 1:
                level = 0x00 + 1;
                break;
            case 2:
                level = 0x00 + 2;
                break;
            case 3:
                level = 0x00 + 3;
                break;
            case 5:
                level = 0x00 + 5;
                break;
            case 6:
                level = 0x00 + 6;
                break;
            case 7:
                level = 0x00 + 7;
                break;
        }

        int arrayBytes[] = new int[]{0x3B, 0x05, 0x6A, 0x34, equal + 147, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }

    /**
     * Same shape as buildPosition2Frame, on base 0xC0: 0..14 give 0xDF down to 0xD1, 16..30 give
     * 0xC1 up to 0xCF, and 15 or unlisted input gives 0xC0.
     */
    public static int[] buildPosition4Frame(int pos4) {

        int level = 0xC0;
        // set level frames Position 4
        switch (pos4) {
            case 0:
                level = 0xC0 + 31;
                break;
            case 1:
                level = 0xC0 + 30;
                break;
            case 2:
                level = 0xC0 + 29;
                break;
            case 3:
                level = 0xC0 + 28;
                break;
            case 4:
                level = 0xC0 + 27;
                break;
            case 5:
                level = 0xC0 + 26;
                break;
            case 6:
                level = 0xC0 + 25;
                break;
            case 7:
                level = 0xC0 + 24;
                break;
            case 8:
                level = 0xC0 + 23;
                break;
            case 9:
                level = 0xC0 + 22;
                break;
            case 10:
                level = 0xC0 + 21;
                break;
            case 11:
                level = 0xC0 + 20;
                break;
            case 12:
                level = 0xC0 + 19;
                break;
            case 13:
                level = 0xC0 + 18;
                break;
            case 14:
                level = 0xC0 + 17;
                break;
            case 15:
                level = 0xC0 + 0;
                break;
            case 16:
                level = 0xC0 + 1;
                break;
            case 17:
                level = 0xC0 + 2;
                break;
            case 18:
                level = 0xC0 + 3;
                break;
            case 19:
                level = 0xC0 + 4;
                break;
            case 20:
                level = 0xC0 + 5;
                break;
            case 21:
                level = 0xC0 + 6;
                break;
            case 22:
                level = 0xC0 + 7;
                break;
            case 23:
                level = 0xC0 + 8;
                break;
            case 24:
                level = 0xC0 + 9;
                break;
            case 25:
                level = 0xC0 + 10;
                break;
            case 26:
                level = 0xC0 + 11;
                break;
            case 27:
                level = 0xC0 + 12;
                break;
            case 28:
                level = 0xC0 + 13;
                break;
            case 29:
                level = 0xC0 + 14;
                break;
            case 30:
                level = 0xC0 + 15;
                break;
        }
        int arrayBytes[] = new int[]{0x68, 0x04, 0x6A, 0x36, level, 0x00};
        // build checksum
        return appendChecksum(arrayBytes);

    }
}
