/*
 * Sends status frames over the USB link, built from a set of static engine, ignition, charge and
 * oil flags that any caller can set. LedStateThread repeats a two-second cycle while threadRunning
 * is true. Each cycle turns the flags into bit values, or for one source into direct 8-byte
 * frames, chosen by activeSourceName and altLayout, and then sends the frame returned by
 * buildStatus(). FlashThread and SweepThread each run once, sending four timed pairs of frames
 * taken from ControlFragment. All of this state is static and read from these threads without
 * synchronization.
 */
package com.e39.ak.e39ibus.app;
import java.util.Objects;

import app.dashboard.ControlFragment;

/**
 * Abstract and made only of static members, so it works as a shared holder of state and thread
 * types rather than something to instantiate.
 */
public abstract class IbusCommandHandler {
    public static final String LABEL_PRIMARY = strings.StringDecoder.decode(-57703044385875L);
    public static final String LABEL_SECONDARY = strings.StringDecoder.decode(-57406691642451L);
    public static boolean enabled = false;
    public static String currentKey = strings.StringDecoder.decode(-57866253143123L);

    public static float brightnessHigh = 0.55f;
    public static float brightnessMid = 0.15f;
    public static float brightnessOff = 0;
    public static boolean primaryOptionOn = false;
    public static boolean secondaryOptionOn = false;
    public static int[] radioCommand = {63, 3, 208, 11, 231};
    public static int[] clearCommand = {63, 4, 0, 11, 1, 49};
    public static int[] phoneCommand = {63, 4, 91, 11, 1, 106};
    /**
     * While true, LedStateThread does no work in its cycle: it neither recomputes bit values nor
     * sends anything until the flag clears.
     */
    public static boolean updatesPaused = false;
    public static int[] radioIdleFrame = {104, 3, 0, 121, 18};
    public static int[] radioStatusFrame = {104, 3, 128, 18, 249};
    public static int[] midStatusFrame = {192, 3, 128, 20, 87};
    /**
     * Picks the branch taken in every thread; several checks call activeSourceName.equals
     * directly, so it must never be set to null or those threads throw.
     */
    public static String activeSourceName = strings.StringDecoder.decode(-57926382685267L);
    /**
     * Only consulted when activeSourceName matches none of the named constants; it switches every
     * group to a second set of bit positions.
     */
    public static boolean altLayout = false;
    public static int selectedMode = 0;
    public static int consumptionReading = 0;
    static boolean sportModeOn = false;
    static boolean ecoModeOn = false;
    static boolean engineRunning = false;
    static boolean engineStarting = false;
    static boolean ignitionRun = false;
    static boolean ignitionAcc = false;
    static boolean ignitionStart = false;
    static boolean batteryCharging = false;
    static boolean oilLevelLow = false;
    /**
     * Must be set true before starting LedStateThread, or run exits on its first check; clearing
     * it stops the loop at its next check, up to one 2000 ms sleep later, and run resets it to
     * false on exit.
     */
    public static boolean threadRunning = false;

    // Bit values sent with the status frame
    static int runningBits = 0;
    static int runningBitsSecondary = 0;
    static int startBits = 0;
    static int startBitsSecondary = 0;
    static int startExtraBits = 0;
    static int startExtraBitsSecondary = 0;
    static int oilBits = 0;
    static int startingBits = 0;
    static int chargeBits = 0;
    static int ignitionBits = 0;
    static int ignitionBitsSecondary = 0;


    /**
     * Recomputes the bit groups in a fixed order, running, start, starting, charge, oil, then
     * ignition, and sends one status frame per cycle.
     */
    static class LedStateThread extends Thread {
        boolean running = false;


        @Override
        public void run() {
            running = true;
            while (running) {
                // threadRunning is the only stop signal; the local running flag just mirrors it
                // for the loop condition.
                if (!threadRunning) {
                    running = false;
                    break;
                }
                // Sport or eco mode suspends all updates, just as updatesPaused does.
                if (!updatesPaused && !sportModeOn && !ecoModeOn) {

                    // With both ignitionRun and ignitionAcc set, every group is lit
                    if (engineRunning || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64209919839315L)))
                        {
                            runningBits = 8;
                            runningBitsSecondary = 2;
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64227099708499L)))
                        {
                            // This source is driven by direct frames instead of bits; the 8-value
                            // array gets a checksum from appendChecksum before each send.
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x0F, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                            // The same array is edited in place and sent again, with byte 4
                            // changed and byte 6 cleared, so the two sends differ only in those
                            // positions.
                            frame[4] = 0xD6;
                            frame[6] = 0x00;
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {

                            if (altLayout) {
                                runningBits = 2;
                                // Math.pow returns a double, so it is cast to int: 2^6 gives 64
                                // here, while the standard layout uses 1 and 2^5 = 32.
                                runningBitsSecondary = (int) Math.pow(2, 6);
                            } else {
                                runningBits = 1;
                                runningBitsSecondary = (int) Math.pow(2, 5);
                            }
                        }
                    } else {
                        runningBits = 0;
                        runningBitsSecondary = 0;
                    }


                    // This block runs after the running block on purpose: it may add to or
                    // overwrite the runningBits set there.
                    if (ignitionStart || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64248574544979L)))
                        {
                            startBits = (int) Math.pow(2, 6);
                            startBitsSecondary = (int) Math.pow(2, 3);
                            startExtraBitsSecondary = (int) Math.pow(2, 2);
                            // 2^7 + 1 = 129, so bits 7 and 0 are set together.
                            startExtraBits = (int) Math.pow(2, 7) + 1;
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63853437553747L)))
                        {
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x10, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                            frame[4] = 0xD7;
                            frame[6] = 0x00;
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {
                            if (altLayout) {
                                // 8 + 4 = 12 and 32 + 16 = 48, so the alternate layout sets two
                                // bits in each start field.
                                startBitsSecondary = (int) Math.pow(2, 3) + (int) Math.pow(2, 2);
                                startBits = (int) Math.pow(2, 5) + (int) Math.pow(2, 4);
                            } else {
                                startBits = (int) Math.pow(2, 3);
                                startBitsSecondary = (int) Math.pow(2, 4);
                                // The preference defaults to true when unset; when on,
                                // startBitsSecondary goes from 16 to 24 and runningBits gains 2,
                                // e.g. 1 becomes 3 while the engine runs.
                                if (MainActivity.prefs.getBoolean(strings.StringDecoder.decode(-63857732521043L), true)) {
                                    startBitsSecondary = startBitsSecondary + (int) Math.pow(2, 3);
                                    runningBits = runningBits + (int) Math.pow(2, 1);
                                }
                            }
                        }
                    } else {
                        startBits = 0;
                        startBitsSecondary = 0;
                        // With no start signal, runningBits is reassigned after the running block:
                        // 1 while the engine runs unless one of two sources is active, and 0 while
                        // it is off unless a third source is active.
                        if (engineRunning && !Objects.equals(activeSourceName, strings.StringDecoder.decode(-63789013044307L))
                                && !activeSourceName.equals(strings.StringDecoder.decode(-63806192913491L))) {
                            runningBits = 1;
                        }
                        if (!Objects.equals(activeSourceName, strings.StringDecoder.decode(-63827667749971L)) && !engineRunning) {
                            runningBits = 0;
                        }
                    }


                    // Unlike the other groups, having both ignitionRun and ignitionAcc set clears
                    // startingBits instead of lighting it.
                    if (engineStarting && !(ignitionRun && ignitionAcc))
                    {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63982286572627L)))
                        {
                            startingBits = (int) Math.pow(2, 0);
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63999466441811L)))
                        {
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x14, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {
                            if (altLayout) {
                                startingBits = (int) Math.pow(2, 3) + (int) Math.pow(2, 2);
                            } else {
                                // 4 + 64 = 68 for the standard layout, against 8 + 4 = 12 for the
                                // alternate one.
                                startingBits = (int) Math.pow(2, 2) + (int) Math.pow(2, 6);
                            }
                        }
                    } else startingBits = 0;


                    // Charge has no per-source branch; only altLayout chooses between bit 0 (value
                    // 1) and bit 1 (value 2).
                    if (batteryCharging || (ignitionRun && ignitionAcc)) {
                        if (altLayout) {
                            chargeBits = (int) Math.pow(2, 0);
                        } else {
                            chargeBits = (int) Math.pow(2, 1);
                        }
                    } else chargeBits = 0;


                    if (oilLevelLow || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64038121147475L)))
                        {
                            oilBits = (int) Math.pow(2, 1);
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63917862063187L)))
                        {
                            int[] frameArray = {0x3F, 0x06, 0x00, 0x0C, 0x07, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frameArray), false);
                        } else {
                            if (altLayout) {
                                oilBits = (int) Math.pow(2, 4);
                            } else {
                                oilBits = (int) Math.pow(2, 2);
                            }
                        }
                    } else oilBits = 0;


                    // Ignition bits are set only when ignitionRun and ignitionAcc are both true;
                    // either one alone clears both fields.
                    if (ignitionRun)
                    {
                        if (ignitionAcc)
                        {
                            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63939336899667L)))
                            {
                                ignitionBitsSecondary = (int) Math.pow(2, 2);
                                ignitionBits = (int) Math.pow(2, 1);
                            } else if (activeSourceName.equals(strings.StringDecoder.decode(-63956516768851L)))
                            {
                                int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x04, 0x01, 0x01, 0x00};
                                UsbService.sendFrame(appendChecksum(frame), false);
                                // Reuses the frame with byte 4 changed to 0x02, so a second direct
                                // frame follows the first.
                                frame[4] = 0x02;
                                UsbService.sendFrame(appendChecksum(frame), false);
                            } else {
                                if (altLayout) {
                                    ignitionBitsSecondary = (int) Math.pow(2, 0);
                                    ignitionBits = (int) Math.pow(2, 7);
                                } else {
                                    ignitionBitsSecondary = (int) Math.pow(2, 4);
                                    ignitionBits = (int) Math.pow(2, 5);
                                }
                            }
                        } else {
                            ignitionBits = 0;
                            ignitionBitsSecondary = 0;
                        }
                    } else {
                        ignitionBits = 0;
                        ignitionBitsSecondary = 0;
                    }


                    // For this source no status frame is sent, though the bit values above are
                    // still recomputed.
                    if (!activeSourceName.equals(strings.StringDecoder.decode(-63960811736147L))) {
                        UsbService.sendFrame(buildStatus(), false);
                    }

                    try {
                        // An interrupt is only printed and the loop carries on, so interrupting
                        // this thread does not stop it.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            threadRunning = false;
        }
    }


    /**
     * Runs once: it waits 1000 ms, then does four rounds of a 400 ms wait plus two frames 300 ms
     * apart, about 3.8 s in all plus send time.
     */
    public static class FlashThread extends Thread {

        int tick = 0;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < 4; i++) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64669481339987L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64686661209171L)))
                {
                    // These frames are sent as they are, without a checksum appended
                    UsbService.sendFrame(ControlFragment.timer2OnFrame, true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(ControlFragment.timer1OnFrame, true);
                } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64703841078355L)))
                {
                    // This branch appends checksums and sends timer1 before timer2, the reverse of
                    // the first branch's order.
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer1SetOnFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer2SetOnFrame), true);
                } else {
                    // Every source not named above falls through to the speed frames.
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedSetOnFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedOnFrame), true);
                }
            }
        }
    }


    /**
     * Mirrors FlashThread with the same timing, but sends the Off frames from ControlFragment.
     */
    public static class SweepThread extends Thread {

        int tick = 0;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 4; i++) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64609351797843L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64626531667027L)))
                {
                    // These frames are sent as they are, without a checksum appended
                    UsbService.sendFrame(ControlFragment.timer2OffFrame, true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(ControlFragment.timer1OffFrame, true);
                } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64643711536211L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64660891405395L)))
                {
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer2SetOffFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer1SetOffFrame), true);
                } else {
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedSetOffFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedOffFrame), true);
                }
            }
        }
    }
}
