/*
 * Builds and sends the fixed-format byte frames this app puts on the car bus, and keeps the shared
 * static state those frames are built from. Every frame is an int array: byte 0 is a source, byte
 * 1 counts the bytes after it, and the last slot holds the checksum. Templates ending in 0x00 go
 * through appendChecksum before UsbService.sendFrame, while templates that already carry the XOR
 * of their earlier bytes are sent as is. frameLabel reads incoming frames and records
 * lastCommandCode; buildStatus packs the counters into a status frame. sendText and
 * sendVolumeMessage centre display text in a 20-character field, and restartTimer and sendPeriodic
 * run timed sequences of frames.
 */
package com.e39.ak.e39ibus.app;
import android.util.Log;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import strings.StringDecoder;
import app.dashboard.DashboardFragment;
import app.dashboard.ControlFragment;

public abstract class IbusCommandHandler {
    /**
     * Stays 0 until restartTimer schedules its follow-up task with a measured delay, and then
     * holds that delay in milliseconds.
     */
    static long lastUpdateTime;
    static boolean workerEnabled;
    static boolean loopEnabled;
    static Timer lightTimer;
    static TimerTask retryTask;
    static Timer lightLoopTimer;
    /**
     * Every String constant and default in this class comes from StringDecoder.decode at class
     * load, so none of the labels compared later can be read from the source.
     */
    public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);
    public static final String TAG_BUS = StringDecoder.decode(-57617145039955L);
    public static final String TAG_BOOT = StringDecoder.decode(-57243482885203L);
    public static final String DEFAULT_FOOTER = StringDecoder.decode(-57299317460051L);
    public static final String TAG_SEND = StringDecoder.decode(-57204828179539L);
    public static final String TAG_GATE = StringDecoder.decode(-57226303016019L);
    public static final String TAG_TIMER = StringDecoder.decode(-57406691642451L);
    public static final String TAG_FRAME = StringDecoder.decode(-57419576544339L);
    public static final String DEFAULT_PREFIX = StringDecoder.decode(-57312202361939L);
    public static boolean isButtonHeld = false;
    public static boolean isClockShown = false;
    public static boolean active = false;
    public static String displayLabel = StringDecoder.decode(-57960742423635L);
    public static String currentInfo = StringDecoder.decode(-57973627325523L);
    /**
     * resetState compares this against limitLevel, but only while resetLocked is set.
     */
    public static int counter = 0;
    public static boolean paused = false;
    public static boolean enabled = true;
    public static double scale = 1;
    public static int count = 0;
    public static String currentKey = StringDecoder.decode(-57866253143123L);
    public static int retryCount = 0;
    public static float brightnessHigh = 0.55f;
    public static float brightnessMid = 0.15f;
    public static float brightnessOff = 0.0f;
    /**
     * Already complete, so it needs no appendChecksum: 0x3F^0x04^0x00^0x0B^0x01 gives 0x31, its
     * last byte.
     */
    public static int[] CLEAR_COMMAND = {0x3F, 0x04, 0x00, 0x0B, 0x01, 0x31};
    public static String activeSourceName = StringDecoder.decode(-57926382685267L);
    public static int mode = 0;
    public static boolean altLayout = false;
    public static char PADDING_CHAR = '0';
    public static String brand = StringDecoder.decode(-60855550381139L);
    public static boolean lightTimerEnabled = false;
    public static boolean ignitionOn = false;
    public static boolean lightLoopRunning = false;
    public static boolean startedFlag = false;
    public static int counterOne = 0;
    public static int counterTwo = 0;
    public static int counterThree = 0;
    public static boolean bleOn = false;
    public static boolean hudOn = false;
    public static String fileName = StringDecoder.decode(-60877025217619L);
    public static int extraCounter = 0;
    public static boolean autoRepeat = true;
    public static String INFO_TEXT = StringDecoder.decode(-60881320184915L);
    public static boolean isFlagThree = false;
    /**
     * When true, resetState does nothing once counter has passed limitLevel.
     */
    static boolean resetLocked = false;

    /**
     * -1 means no frame has set it yet; frameLabel writes 0x21, 0x0C or 0x0E here for some 0xBF
     * frames.
     */
    static int lastCommandCode = -1;
    public static int MAX_LEVEL = 105;
    static String statusText = StringDecoder.decode(-60924269857875L);
    public static String activeText = StringDecoder.decode(-60937154759763L);
    /**
     * Bytes 0, 1, 2 and 3 feed fixed positions in buildStatus, and buildStatus forces index 0 back
     * to 0xFF while the worker thread runs.
     */
    static int[] bytesState = {0xFF, 0xFF, 0xFF, 0xFF};
    /**
     * Sent unchanged by resetState, because 0x3F^0x03^0xD0^0x9F is 0x73, the checksum already in
     * the last slot.
     */
    static int[] DEFAULT_COMMAND = {0x3F, 0x03, 0xD0, 0x9F, 0x73};
    /**
     * Its trailing 0x00 is only a slot, so resetState sends it through appendChecksum.
     */
    static int[] bytesAlt = {0x3F, 0x03, 0x00, 0x9F, 0x00};
    static boolean extraFlag = false;
    static boolean buttonLatch = false;
    static boolean hasTrunk = false;
    static boolean hasRear = false;
    static boolean hasFront = false;
    static boolean hasSide = false;
    static String modelCode = StringDecoder.decode(-60537722801235L);

    /**
     * Gives false instead of throwing when currentInfo is null or the comparison fails, and also
     * catches Error, which the other isMatch methods do not.
     */
    public static boolean isMatchA() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception | Error e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * isMatchB through isMatchH all run the same comparison of currentInfo with INFO_TEXT, so they
     * give the same answer at any moment.
     */
    public static boolean isMatchB() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchC() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchD() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchE() {
        try {
            return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchF() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchG() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchH() {
        try {
        return currentInfo.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * CODE_B and CODE_C fill the sixth byte of the query frames below, so buildQueryA2 to
     * buildQueryD use 0x01 and buildQueryE to buildQueryG use 0x10.
     */
    private static int CODE_A = 0x41, CODE_B = 0x01, CODE_C = 0x10;

    /**
     * Each query builder differs from the others only in byte 4 (0x06, 0x03, 0x0F, 0x10, 0x0A,
     * 0x04 or 0x05). Byte 1 is 0x05 because five bytes follow it, counting the 0x00 checksum slot.
     */
    public static int[] buildQueryA2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x06, CODE_B, 0x00});
    }

    public static int[] buildQueryB2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x03, CODE_B, 0x00});
    }

    public static int[] buildQueryC2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, CODE_B, 0x00});
    }

    public static int[] buildQueryD()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, CODE_B, 0x00});
    }

    public static int[] buildQueryE()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0A, CODE_C, 0x00});
    }

    public static int[] buildQueryF()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x04, CODE_C, 0x00});
    }

    public static int[] buildQueryG()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x05, CODE_C, 0x00});
    }

    /**
     * Maps an incoming frame to a label string by its bytes 0, 1, 2 and 3. A check further down
     * overwrites a label set further up, so the last matching check decides the result.
     */
    public static String frameLabel(int[] data)
    {
        int packetType = data[2];
        int source = data[0];
        int code = data[1];
        String frame = StringDecoder.decode(-69557154122835L);
        // Frames whose byte 0 is neither 0x80 nor 0x5B keep the default label and leave
        // lastCommandCode unchanged.
        if (!(source==0x80) && !(source==0x5B)) return frame;
        if ((packetType==0xE7 || packetType==0xFF || packetType==0xC0) && data.length> 6 && data[3]==0x24)
        {
            frame = StringDecoder.decode(-69544269220947L);
        }

        // A 0xC0 frame longer than 6 bytes with byte 3 0x24 matches the check above as well, and
        // ends with this label because this check runs later.
        if (packetType==0xC0 && data.length>6 && (data[3]==0x23 || data[3]==0x24)) {
            frame = StringDecoder.decode(-69561449090131L);
        }

        // This check does not test data.length before reading byte 3, unlike the ones around it.
        if (packetType==0xBF && data[3]==0x13) {
            frame = StringDecoder.decode(-69578628959315L);
            lastCommandCode = 0x21;
        }

        // This label needs byte 1 above 5, so {0x80, 0x06, 0xBF, 0x17, ...} of length 6 or more
        // sets lastCommandCode to 0x0C, while the same frame with byte 1 at 0x05 does not.
        if (packetType==0xBF && data[3]==0x17 && code>5 && data.length>5) {
            frame = StringDecoder.decode(-69793377324115L);
            lastCommandCode = 0x0C;
        }

        // Unlike the other 0xBF checks, this one changes only the label and leaves lastCommandCode
        // as it was.
        if (packetType==0xBF && data[3]==0x18 && code==0x05) {
            if (data.length>5) frame = StringDecoder.decode(-69690298109011L);
        }

        if (packetType==0xBF && data[3]==0x19 && code==0x06) {
            if (data.length>5) {
                frame = StringDecoder.decode(-69728952814675L);
                lastCommandCode = 0x0E;
            }
        }
        return frame;
    }

    /**
     * Starts at most one LedStateThread, because threadRunning is set before start and is only
     * cleared in resetState. It starts only when isMatchE holds, and modelCode must differ from
     * one fixed value unless workerOverride is set.
     */
    static void startWorker() {
        if (!threadRunning && isMatchE() && (!modelCode.equals(StringDecoder.decode(-53944948001875L)) || workerOverride)) {
            threadRunning = true;
            LedStateThread workerThread = new LedStateThread();
            workerThread.start();
        }
    }

    static int[] buildStatus() {
        // While the worker runs, status byte 13 (or byte 11 in the alternative layout) always
        // reads 0xFF, whatever bytesState[0] held before.
        if (threadRunning) bytesState[0] = 0xFF;

        int[] resultBytes;
        // Three layouts are chosen by activeSourceName, the third split again by altLayout. Byte 1
        // always matches the array size minus two: 0x12 for 20 entries, 0x0C for 14 and 0x0F for
        // 17. Each data byte is a sum of counters, so in the first layout byte 8 is
        // counterP+counterT, for example 2+1 gives 3.
        if (Objects.equals(activeSourceName, StringDecoder.decode(-54335790025811L))) {
            resultBytes = new int[]{0x3F, 0x12, 0xD0, 0x0C, 0x00, 0x00, 0xFF, 0xFF, counterP+counterT, counterY+counterX+counterO+counterQ+counterS,
                    counterV+counterR+counterU, bytesState[2], counterW, bytesState[0], bytesState[1], bytesState[3], 0x00, 0x00, 0x00, 0x00};
        } else if (activeSourceName.equals(StringDecoder.decode(-54352969894995L))) {
            resultBytes = new int[]{0x3F, 0x0C, 0x00, 0x0C, 0x00, 0x00, 0x00, 0x00, counterO+counterP, counterV, 0x00, 0x00, 0x00, 0x00};
        } else {
            if (altLayout) {
                resultBytes = new int[]{0x3F, 0x0F, 0xD0, 0x0C, 0x00, 0x00, counterY+counterR+counterO+counterU, counterX+counterQ+counterP, counterV, counterW, 0x00, bytesState[0], 0x00, 0x00, 0x00, 0x00, 0x00};
            } else {
                resultBytes = new int[]{0x3F, 0x0F, 0xD0, 0x0C, 0x00, 0x00, 0x00, 0x00, counterU, counterX+counterY+counterV+counterO, counterP+counterQ+counterU, counterR, counterW, bytesState[0], bytesState[1], 0x00, 0x00};
            }
        }
        // The last 0x00 of each layout is the slot that appendChecksum fills.
        resultBytes = appendChecksum(resultBytes);
        return resultBytes;
    }

    /**
     * Builds {a, 0x03, b, 0x01, checksum}, so a is the source byte and b sits in byte 2.
     */
    public static void sendCommand(int a, int b)
    {
        int[] command = new int[] {a, 0x03, b, 0x01, 0x00};
        command = appendChecksum(command);
        UsbService.sendFrame(command, false);
    }

    /**
     * The latch clears when getBitValue reports 1 for byte 4 and is set by a byte 4 of exactly
     * 0x00. It keeps its old value for any other byte 4.
     */
    static void updateFlags (int []data)
    {
        if (getBitValue(data[4],1,1)==1) buttonLatch = false;
        if (data[4]==0x00) buttonLatch = true;
        // startTimedUpdate runs only when all of these hold: doneFlag is false, the latch is set,
        // byte 5 is 255, mode is 0, armed is true, and activeText contains one fixed substring.
        if (!doneFlag && buttonLatch && data[5] == 255 && mode==0 && armed && activeText.contains(StringDecoder.decode(-68178469620819L)))
        {
            startTimedUpdate();
        }
    }

    static boolean workerOverride = false;
    /**
     * With resetLocked set, resetState still runs up to and including counter 110, and does
     * nothing from 111 on.
     */
    static int limitLevel = 110;

    /**
     * Zeroes the counters that buildStatus reads (counterS, counterT and counterU are left as they
     * are), clears threadRunning, and then tells the bus about the new state.
     */
    public static void resetState()
    {
        if (!resetLocked || counter <= limitLevel) {
            counterY = 0;
            counterX = 0;
            counterO = 0;
            counterP = 0;
            counterR = 0;
            counterQ = 0;
            counterW = 0;
            counterV = 0;
            // Clearing this before buildStatus runs below keeps buildStatus from forcing
            // bytesState[0] to 0xFF. It also lets startWorker start a new thread later.
            threadRunning = false;
            if (activeSourceName.equals(StringDecoder.decode(-53975012772947L))) UsbService.sendFrame(appendChecksum(bytesAlt), false);
            else {
                // Because the counters were zeroed above, this status frame carries zeros in the
                // counter bytes, and DEFAULT_COMMAND follows it.
                UsbService.sendFrame(buildStatus(), false);
                UsbService.sendFrame(DEFAULT_COMMAND, false);
            }
        }
    }

    /**
     * Byte 1 is 0x03 because three bytes follow it: 0x80, 0x16 and the checksum slot.
     */
    public static int[] buildInitQuery()
    {
        int[] query = new int[]{0x68, 0x03, 0x80, 0x16, 0x00};
        query = appendChecksum(query);
        return query;
    }

    /**
     * Sends inputString as one display frame: the text is stripped of accents and padded to 20
     * characters, each character becomes one code, and the codes go between HEADER_BYTES and a
     * closing 0x00. A delayed send is scheduled afterwards.
     */
    public static void sendText(String inputString)
    {
        inputString = stripAccents(inputString);
        int diff;
        String leftSpace = StringDecoder.decode(-55727359429715L);
        String rightSpace = StringDecoder.decode(-55718769495123L);
        int leftNum;
        int rightNum;
        // centre the text in a 20-character field, the extra pad going to the left
        if (inputString.length() < 20)
        {
            // For a 5-character text diff is 15, which is odd, so rightNum is 7 and leftNum is 8.
            // Texts of 20 characters or more are not padded or cut.
            diff = 20 - inputString.length();
            if (diff % 2 == 0)
            {
                leftNum = diff/2;
                rightNum = leftNum;
            }
            else
            {
                rightNum = (diff/2);
                leftNum = rightNum + 1;
            }
            for (int e = 0; e < leftNum; e++) inputString = leftSpace + inputString;
            for (int e = 0; e < rightNum; e++) inputString = inputString + rightSpace;
        }

        // If anything in the loop below throws, the entries not yet reached stay 0, because Java
        // fills a new int array with zeros.
        int[] charCode = new int[inputString.length()];
        diff = 0;
        try
        {
            char[] sourceStr = inputString.toCharArray();
            for (char r : sourceStr)
            {
                // A character for which charToCode returns 0 falls back to its single ISO-8859-1
                // byte; every other character uses the code charToCode gives.
                if (IbusCommandHandler.charToCode(r) == 0) charCode[diff] = String.valueOf(r).getBytes(StandardCharsets.ISO_8859_1)[0];
                else charCode[diff] = charToCode(r);
                diff++;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Frame layout: the 7 header bytes, one byte per character, a 0x00, then the checksum slot
        // that appendChecksum handles.
        ArrayList<Integer> listA = new ArrayList<>();
        int[] parr2 = IbusCommandHandler.HEADER_BYTES;
        for (int b : parr2) listA.add(b);
        for (int s : charCode) listA.add(s);
        listA.add(0x00);
        int[] dataFrame = new int[listA.size()];
        for (int i=0; i<listA.size(); i++) dataFrame[i] = listA.get(i);
        dataFrame = appendChecksum(dataFrame);
        UsbService.sendFrame(dataFrame, false);

        // Runs after the text frame has been handed to sendFrame, passing 3000 and false to
        // scheduleDelayedSend.
        scheduleDelayedSend(3000, false);
    }

    /**
     * Set only by startWorker and cleared only by resetState. While it is true, startWorker will
     * not start another thread.
     */
    public static boolean threadRunning = false;

    /**
     * buildStatus adds these counters into single status bytes. resetState zeroes all of them
     * except counterS, counterT and counterU.
     */
    static int counterO = 0;
    static int counterP = 0;
    static int counterQ = 0;
    static int counterR = 0;
    static int counterS = 0;
    static int counterT = 0;
    static int counterU = 0;
    static int counterV = 0;
    static int counterW = 0;
    static int counterX = 0;
    static int counterY = 0;

    static int lightTimeoutMs = 2000;
    static int lightDelayMs = 2000;
    /**
     * All three poll packets already end in their XOR checksum, so they are sent without
     * appendChecksum: for pollPacketA, 0x3F^0x06^0x00^0x0C^0x01^0x3C^0x00 is 0x08.
     */
    static int[] pollPacketA = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x00, 0x08};
    static int[] pollPacketB = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3B, 0x00, 0x0F};
    static int[] pollPacketC = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x01, 0x09};
    /**
     * Both off packets end in a 0x00 slot, so restartTimer always passes them through
     * appendChecksum before sending.
     */
    static int[] offPacketA = new int[]{0x3F, 0x05, 0x9B, 0x0C, 0x03, 0x00, 0x00};
    static int[] offPacketB = new int[]{0x3F, 0x05, 0x9B, 0x0C, 0x00, 0x00, 0x00};
    /**
     * restartTimer treats a startTime of 0 as having no earlier start to measure from. elapsedA
     * and elapsedB each hold a timestamp first and a difference after they are updated.
     */
    static long startTime = 0, elapsedA = 0, elapsedB = 0;

    /**
     * Runs only while both lightTimerEnabled and lightLoopRunning are set. It clears
     * lightLoopRunning, so a second call does nothing until something sets the flag again. It
     * sends one or two frames straight away and schedules one more frame on a new Timer.
     */
    public static void restartTimer()
    {
        if (lightTimerEnabled && lightLoopRunning) try
        {
            // Only lightLoopTimer is cancelled here; a lightTimer left by an earlier call keeps
            // its pending task.
            if (lightLoopTimer != null) {
                try {
                    lightLoopTimer.cancel();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // This extra frame and the 100 ms pause happen only when startTime is set. For one
            // fixed activeSourceName the checksummed off packet is used, and for any other the
            // ready-made poll packet.
            if (startTime!=0)
            {
                Log.i(StringDecoder.decode(-54593488063571L), StringDecoder.decode(-53124609248339L) + (System.currentTimeMillis() - startTime));
                if (Objects.equals(activeSourceName, StringDecoder.decode(-53180443823187L))) UsbService.sendFrame(appendChecksum(offPacketB), false);
                else UsbService.sendFrame(pollPacketB, false);
                // elapsedA becomes the time from its previous stored value to now, which is the
                // value the scheduled task later subtracts from elapsedB.
                elapsedA = System.currentTimeMillis() - elapsedA;
                System.out.println(StringDecoder.decode(-53060184738899L) + elapsedA);
                try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            System.out.println(StringDecoder.decode(-53257753234515L));
            // The same source-name choice as above decides the frame, here offPacketA or
            // pollPacketC.
            if (Objects.equals(activeSourceName, StringDecoder.decode(-53193328725075L))) UsbService.sendFrame(appendChecksum(offPacketA), false);
            else UsbService.sendFrame(pollPacketC, false);
            lightLoopRunning = false;
            elapsedB = System.currentTimeMillis();
            // When the timer fires, the task sends offPacketB or pollPacketA, picked the same way,
            // and turns elapsedB from a timestamp into the time since it was taken.
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-64875639770195L))) UsbService.sendFrame(appendChecksum(offPacketB), false);
                    else UsbService.sendFrame(pollPacketA, false);
                    elapsedB = System.currentTimeMillis() - elapsedB;
                    System.out.println(StringDecoder.decode(-64892819639379L)+elapsedB);
                    System.out.println(StringDecoder.decode(-65098978069587L) + String.valueOf(elapsedB - elapsedA));
                }
            };

            // The delay is the time from startTime to the moment elapsedB was stamped above. With
            // startTime 1000 and elapsedB 4000 the task fires 3000 ms later; without a startTime
            // it waits lightDelayMs, 2000 ms.
            if (startTime != 0)
            {
                lastUpdateTime = elapsedB - startTime;
                lightTimer = new Timer();
                lightTimer.schedule(retryTask, lastUpdateTime);
            } else
            {
                lightTimer = new Timer();
                lightTimer.schedule(retryTask, lightDelayMs);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Does nothing while NotificationService.notified is set. Otherwise it builds a 20-character
     * line showing volume, plus counterTwo when the two-byte option is on, and sends it as one
     * display frame behind HEADER_BYTES.
     */
    static void sendVolumeMessage(int volume)
    {
        if (!NotificationService.notified)
        {
            String dep = MainActivity.resources.getString(R.string.volume);
            // The empty statement after this condition keeps the resource label unchanged for two
            // fixed brands; three other brands read the localized resources, and every other brand
            // gets stripAccents.
            if (Objects.equals(brand, StringDecoder.decode(-52815371603027L)) || Objects.equals(brand, StringDecoder.decode(-52828256504915L)));
            else if (Objects.equals(brand, StringDecoder.decode(-52832551472211L)) ||
                    Objects.equals(brand, StringDecoder.decode(-52982875327571L)) ||
                    Objects.equals(brand, StringDecoder.decode(-53012940098643L))) dep = MainActivity.localeResources.getString(R.string.volume);
            else dep = stripAccents(dep);
            // The two-byte preference is read only when both prefs and appContext exist; otherwise
            // the plain single-value layout below is used.
            if (MainActivity.prefs!=null && MainActivity.instance!=null && MainActivity.prefs.getBoolean(MainActivity.instance.getString(R.string.two_byte_chinese), false)) {
                // Only the first character of the label is kept, to leave room for a second value
                // on the same line.
                String newDep = dep.substring(0,1);

                // Padding before the number depends on its range. Values 0 to 99 get one piece,
                // and values below 10 a second one; -9 to -1 get one piece. Values of 100 and over
                // or -10 and under get none, so 7 gets two pieces and 150 gets none.
                if (volume<100 && volume>=0)
                {
                    newDep+=StringDecoder.decode(-53025825000531L);
                    if (volume < 10) newDep += StringDecoder.decode(-53017235065939L);
                }
                else if (volume<0 && volume>-10)
                {
                    newDep+=StringDecoder.decode(-53043004869715L);
                }
                newDep+=StringDecoder.decode(-53034414935123L)+String.valueOf(volume)+ DashboardFragment.temperatureUnit;

                String splitStr = MainActivity.resources.getString(R.string.readable_stream_volume_helper_text);
                if (Objects.equals(brand, StringDecoder.decode(-52922745785427L)) || Objects.equals(brand, StringDecoder.decode(-52918450818131L)));
                else if (Objects.equals(brand, StringDecoder.decode(-52939925654611L)) ||
                        Objects.equals(brand, StringDecoder.decode(-52935630687315L)) ||
                        Objects.equals(brand, StringDecoder.decode(-52948515589203L))) splitStr = MainActivity.localeResources.getString(R.string.readable_stream_volume_helper_text);
                else splitStr = stripAccents(splitStr);

                // The second value is labelled with the first character of the helper text, and
                // its number is counterTwo, padded by the same range rules as the volume.
                String tempPart = newDep+StringDecoder.decode(-52978580360275L)+splitStr.charAt(0);

                // -500 marks a value that has not been received yet
                int temperature = counterTwo;
                if (temperature==-500) temperature = 0;
                if (temperature<100 && temperature>=0)
                {
                    tempPart+=StringDecoder.decode(-53682954996819L);
                    if (temperature < 10) tempPart += StringDecoder.decode(-53674365062227L);
                }
                else if (temperature<0 && temperature>-10)
                {
                    tempPart+=StringDecoder.decode(-53700134866003L);
                }
                // Here the line is only the first label character, the volume, the
                // temperatureUnit, the separator, the helper-text character and counterTwo with
                // its unit.
                dep = tempPart+StringDecoder.decode(-53691544931411L)+String.valueOf(temperature)+ DashboardFragment.temperatureUnit;
            } else
                {
                    // Without the two-byte option the full label is kept, and one more fixed
                    // string comes after the number, before DashboardFragment.temperatureUnit.
                    if (volume<100 && volume>=0)
                    {
                        dep+=StringDecoder.decode(-53717314735187L);
                        if (volume < 10) dep += StringDecoder.decode(-53708724800595L);
                    }
                    else if (volume<0 && volume>-10)
                    {
                        dep+=StringDecoder.decode(-53734494604371L);
                    }
                    dep+=StringDecoder.decode(-53725904669779L)+String.valueOf(volume)+StringDecoder.decode(-53614235520083L)+ DashboardFragment.temperatureUnit;
                }

            // centre the text in a 20-character field, the extra pad going to the left
            if (dep.length()<20)
            {
                int rowCount = 20-dep.length();
                String leftSpace = StringDecoder.decode(-53605645585491L);
                String rightSpace = StringDecoder.decode(-53631415389267L);
                int leftNum, rightNum;
                if (rowCount % 2 == 0)
                {
                    leftNum = rowCount/2;
                    rightNum = leftNum;
                }
                else
                {
                    rightNum = (rowCount/2);
                    leftNum = rightNum + 1;
                }
                for (int e = 0; e < leftNum; e++) dep = leftSpace + dep;
                for (int e = 0; e < rightNum; e++) dep = dep + rightSpace;
            }

            // Text longer than 20 characters loses characters from the end one at a time until
            // exactly 20 remain, so the line never takes more than 20 characters.
            if (dep.length()>20)
            {
                while (dep.length() > 20) dep = dep.substring(0, dep.length() - 1);
            }

            // If the named charset is not supported, the exception is caught and bytes stays an
            // array of zeros as long as dep.
            byte[] bytes = new byte[dep.length()];
            try {
                bytes = dep.getBytes(StringDecoder.decode(-53622825454675L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int[] charCode = new int[dep.length()];
            // Java bytes are signed, so charCode gets values from -128 to 127. The three checks
            // below turn -80 (0xB0 unsigned) into 168, -4 (0xFC) into 166 and -42 (0xD6) into 162.
            for (int e = 0; e < bytes.length; e++)
            {
                charCode[e] = bytes[e];
                if (charCode[e] == -80) charCode[e] = 168;
                if (charCode[e] == -4) charCode[e] = 166;
                if (charCode[e] == -42) charCode[e] = 162;
            }
            // Built the same way as in sendText: header, one byte per character, a 0x00, then the
            // checksum slot.
            ArrayList<Integer> listA = new ArrayList<>();
            int[] parr2 = HEADER_BYTES;
            for (int b : parr2) listA.add(b);
            for (int s : charCode) listA.add(s);
            listA.add(0x00);
            int[] dataFrame = new int[listA.size()];
            for (int i=0; i<listA.size(); i++) dataFrame[i] = listA.get(i);
            dataFrame = appendChecksum(dataFrame);
            UsbService.sendFrame(dataFrame, false);
        }
    }

    /**
     * A 7-byte prefix shared by sendText and sendVolumeMessage. Its length byte 0x1A (26) fits 5
     * more header bytes, 20 text bytes and the closing 0x00.
     */
    static int[] HEADER_BYTES = new int[] {0x68, 0x1A, (0x80), 0x23, 0x62, 0x30, 0x07};

    /**
     * How long sendPeriodic keeps looping, in milliseconds.
     */
    static int runDuration = 3000;
    /**
     * Its last 0x00 does not match the XOR of the bytes before it, so it is a checksum slot and
     * not a finished frame.
     */
    static int[] TIME_BYTES = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x28, 0x01, 0x00};
    static boolean doneFlag = false;
    static boolean armed = false;
    /**
     * Already complete: 0x3F^0x03^0x80^0x30 is 0x8C, its last byte.
     */
    static int[] SETTINGS_BYTES = {0x3F, 0x03, 0x80, 0x30, 0x8C};
    /**
     * sendPeriodic picks its extra frame from values 1 to 4; any other value falls back to the
     * same frame as 1.
     */
    static int levelMode = 1;

    /**
     * Repeats a batch of frames for about runDuration ms, blocking the calling thread the whole
     * time because of the sleeps. An InterruptedException ends the loop early, and the stack trace
     * is printed.
     */
    public static void sendPeriodic ()
    {
        Log.i(StringDecoder.decode(-55413826817107L), StringDecoder.decode(-55044459629651L));
        try {
            long startedTime = System.currentTimeMillis();
            // Each pass takes at least 300 ms, plus 100 ms for every frame sent under loopEnabled,
            // so the default 3000 ms allows about ten passes or fewer.
            while (runDuration + startedTime > System.currentTimeMillis())
            {
                // Under loopEnabled, activeSourceName picks one of four frame sets. The hasFront,
                // hasSide, hasTrunk and hasRear flags then choose which frames go out, always in
                // that order. All of these sends pass true to sendFrame, where single sends
                // elsewhere in the class pass false.
                if (loopEnabled)
                {
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-55087409302611L)))
                    {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.frontOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.frontOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.sideOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.sideOffFrame), true);
                            Thread.sleep(100);
                        }
                    } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55104589171795L)) ||
                            Objects.equals(activeSourceName, StringDecoder.decode(-54984330087507L)))
                    {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.doorOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.doorOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.rearOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.rearOffFrame), true);
                            Thread.sleep(100);
                        }
                    } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55035869695059L)))
                    {
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.auxHeatOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.auxHeatOffFrame), true);
                            Thread.sleep(100);
                        }
                    }
                    else {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.lightOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.lightOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.timer2ReadFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.timer1ReadFrame), true);
                            Thread.sleep(100);
                        }
                    }
                }
                // This frame goes out on every pass, with no 100 ms gap, only while both
                // CarStatusFlags flags and workerEnabled are all set.
                if (CarStatusFlags.seventhEnabled && CarStatusFlags.keepF && workerEnabled) {
                    if (levelMode == 1) UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOnFrame), true);
                    else if (levelMode == 2) UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOffFrame), true);
                    else if (levelMode == 3) UsbService.sendFrame(appendChecksum(ControlFragment.lockOffFrame), true);
                    else if (levelMode == 4) UsbService.sendFrame(appendChecksum(ControlFragment.lockOnFrame), true);
                    else UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOnFrame), true);
                }
                // Sets the pace of passes, so that frames go out at most about every 300 ms on top
                // of the per-frame pauses.
                Thread.sleep(300);
            }
        } catch (InterruptedException e) { e.printStackTrace(); }
    }
}
