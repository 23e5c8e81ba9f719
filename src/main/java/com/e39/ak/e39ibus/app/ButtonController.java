/*
 * Drives a remote display over a serial bus by sending frames that imitate button presses and
 * releases, and turns text replies into values. Frames are int arrays handed to
 * UsbService.sendFrame, and most pass through IbusCommandHandler.appendChecksum first. connect
 * sends a reset, then starts a Timer that every 5 seconds sets a request flag and sends a frame
 * for four values in turn; parseResponse, given the matching source tag, extracts the reply text,
 * stores it in IbusCommandHandler and clears that flag. Static flags shared by all instances
 * (altLayout, altToggle, numericMode, rangeMode, timeMode, menuActive) choose which bytes
 * buildPacket and sendDisplayCommand emit. Many methods call Thread.sleep between frames and block
 * their calling thread for hundreds of milliseconds.
 */
package com.e39.ak.e39ibus.app;

import android.os.CountDownTimer;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ButtonController {

    /**
     * Set by requestConsumption1 and cleared by parseResponse for "Consumption1", so true means a
     * request was sent and its reply not yet parsed.
     */
    boolean consumption1Requested;
    boolean consumption2Requested;
    /**
     * True only while sendNumber runs; together with altToggle it makes buildPacket put 0x08 in
     * byte 4.
     */
    static boolean numericMode;
    /**
     * Checked in buildPacket after numericMode, so with altToggle set it overrides numericMode's
     * 0x08 with 0x09.
     */
    static boolean rangeMode;
    /**
     * Checked last in buildPacket, so it wins over numericMode and rangeMode; with all three true
     * and altToggle set, byte 4 becomes 0x0C.
     */
    static boolean timeMode;
    /**
     * Selects which template buildPacket and sendDisplayCommand start from.
     */
    static boolean altLayout;
    /**
     * Set by buildStartPacket and startSession, cleared by buildStopPacket; in the alternate
     * layout sendDisplayCommand then puts 0x02 in byte 4.
     */
    static boolean menuActive;

    /**
     * Flipped each time a frame for index 0x0b is built or sent, and forced by sendNumber; the
     * byte-4 choices in both packet builders depend on it.
     */
    static boolean altToggle;
    /**
     * Only 1, 2, 15 and 16 have branches in sendDisplayCommand; any other value sends the template
     * bytes unchanged.
     */
    int displayMode = 1;
    /**
     * Set to 1 by startSession and to 0 by connect and buildStopPacket.
     */
    static int mode;
    /**
     * resendTimer sends pendingIndex - 1 as byte 4, so a value of 3 goes out as 2.
     */
    static int pendingIndex; // индекс +1, значения <= 0 считаются как 1
    static long lastSendTime = 0; // время последней отправки (ms)

    /**
     * Total time and tick interval are both 100 ms, so after start() onFinish runs once, about 100
     * ms later, and sends one frame.
     */
    static CountDownTimer resendTimer = new CountDownTimer(100, 100) {
        @Override
        public void onTick(long millisUntilFinished) { }

        @Override
        public void onFinish() {
            // Clamps the value so the byte computed below is never negative: 0 or -5 become 1,
            // which sends 0.
            if (pendingIndex <= 0) pendingIndex = 1;

                int target = pendingIndex;
                // b5 = (index - 1), b6 = 0x00
                int[] command = IbusCommandHandler.appendChecksum(new int[]{
                        0xC0, 0x04, 0x80, 0x22, target -1, 0x00
                });

                UsbService.sendFrame(command, false);

        }
    };

    /**
     * Both are created by startPolling; pollTimer stays null until then, so stopPolling needs
     * startPolling to have run first.
     */
    static TimerTask pollTask;
    public static Timer pollTimer;

    boolean rangeRequested;
    boolean avgSpeedRequested;
    boolean task4Requested;
    boolean task5Requested;
    /**
     * Stops connect from starting a second polling timer on this instance until stopPolling clears
     * it.
     */
    boolean running = false;

    static String timer1Text = "00:00";
    static String timer2Text = "00:00";
    String [] values = new String[6];
    String lastText = "";

    int counter = 0;

    /**
     * Puts opt in byte 2, appends the checksum, sends with the second flag true (every other send
     * in this class passes false) and records the time in lastSendTime.
     */
    static void sendSetting(int opt) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[] {
            0xC0, 0x04, opt, 0x22, 0x00, 0x00
        }), true);
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * The six bytes are sent exactly as written, with no appendChecksum call.
     */
    void sendReset() {
        UsbService.sendFrame(new int[]{
                0xC0, 0x04, 0xBF, 0x02, 0x01, 0x78
        }, false);
    }

    /**
     * Text begins after the first 0x03 byte, or at index 13 when none is found. Consumption1,
     * Consumption2 and AVGSpeed take 4 bytes, Range takes 3, and the timers take everything to the
     * end of the frame. Example for Consumption1: bytes '1','2','.','5' after the 0x03 store
     * "12.5" and return "12,5" unless brand is "en". An unrecognised source leaves the builder
     * empty and returns "".
     */
    public String parseResponse(int [] data, String source){
        boolean match = false;
        int offset = 13;
        // текст начинается после первого байта 0x03
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x03){
                match = true;
                offset = i + 1;
                break;
            }
        }
        StringBuilder sb = new StringBuilder();

        if (Objects.equals(source, "Consumption1")){

            for (int i = offset; i <= (offset + 3); i++) {
                try{
                    // The hex-string round trip gives back the same int, so each byte becomes the
                    // char with that code: 0x31 becomes "31", then 49, then '1'.
                    sb.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                }
                catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }

            }
            IbusCommandHandler.consumption1Text = sb.toString();
            // The stored value keeps only digits, '.', '+' and '-', so " 9.8L" is stored as "9.8".
            IbusCommandHandler.consumption1Text = IbusCommandHandler.consumption1Text.replaceAll("[^\\d.+-]", "");
            consumption1Requested = false;
        }
        if (Objects.equals(source, "Consumption2")){
            for (int i = offset; i <= (offset + 3); i++) {
                try{
                    sb.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                }
                catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            // This value is stored without the character filter the other sources apply.
            IbusCommandHandler.languageCode = sb.toString();
            consumption2Requested = false;
        }
        if (Objects.equals(source, "Range")){

            // The range window is three bytes, offset to offset + 2.
            for (int i = offset; i <= (offset + 2); i++) {
                try{
                    sb.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                }
                catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            IbusCommandHandler.outsideTempText = sb.toString();
            IbusCommandHandler.outsideTempText = IbusCommandHandler.outsideTempText.replaceAll("[^\\d.+-]", "");
            rangeRequested = false;
        }
        if (Objects.equals(source, "AVGSpeed")){
            for (int i = offset; i <= (offset + 3); i++) {
                try{
                    sb.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                }
                catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }

            }
            // Filtered the same way as the consumption text before being stored.
            IbusCommandHandler.labelE = sb.toString();
            IbusCommandHandler.labelE = IbusCommandHandler.labelE.replaceAll("[^\\d.+-]", "");
            avgSpeedRequested = false;
        }
        // Timer replies are only returned, never stored in IbusCommandHandler.
        if (Objects.equals(source, "Timer1") || Objects.equals(source, "Timer2")){
            if(!match){
                // Without a 0x03 the timer text starts at index 14 instead of the default 13.
                offset = 14;
            }

            if(data[3] == 0x24)
            {
                // This takes the last eight bytes whatever the 0x03 search found: for a 20-byte
                // frame offset is 12 and indexes 12 to 19 are read.
                offset = data.length - 8;
            }

            for (int i = offset; i <= (data.length - 1); i++) {
                try {
                    sb.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                }
                catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        }

        // ':' is also kept here, so timer text such as "12:34" survives, while the stored values
        // above exclude it.
        String textResult = sb.toString().replaceAll("[^\\d.+:-]", "");
        // Any brand other than "en", including null, swaps dots for commas in the returned text
        // only.
        if(!Objects.equals(IbusCommandHandler.brand, "en")){
            textResult = textResult.replace(".", ",");
        }
        return textResult;
    }

    /**
     * Starts from one of two templates, then adjusts bytes 2, 4 and 5 by displayMode, altToggle,
     * whether clusterType is 1 or 3, and whether index is 0x0b. It sends the frame with index in
     * byte 6 as a press, waits 300 ms, then sends it again with index + 0x40 as the release.
     */
    void sendDisplayCommand(int index) {
        int[] packet;
        if (!altLayout) {
            packet  = new int[] {
                    0xC0, 0x06, 0x80, 0x31, 0x00, 0x00, 0x00, 0x00
            };
            // In the default layout, cluster types 1 and 3 start with 0x5B in byte 2 instead of
            // 0x80.
            if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3) packet[2] = 0x5B;
        } else {
            packet  = new int[] {
                    0xC0, 0x06, 0x80, 0x31, 0x01, 0x20, 0x00, 0x00
            };
            if(menuActive) packet[4] = 0x02;
        }

        if(displayMode == 1) {
            if(!altToggle){
                switch (index) {
                    // Index 11 is 0x0b, the toggle key; here it gets the same bytes as the branch
                    // for other cluster types.
                    case 11: packet[2] = 0x80; packet[4] = 0x02; break;
                    default:
                        if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3) packet[4] = 0x07;
                        else  {
                            packet[2] = 0x80;
                            packet[4] = 0x02;
                        }
                        break;
                }
            } else{
                // Once toggled, displayMode 1 uses 0x80 and 0x03 for every cluster type and index.
                packet[2] = 0x80;
                packet[4] = 0x03;
            }

        }   else if (displayMode == 2){
            if(!altToggle){
                switch (index) {
                    case 11: packet[2] = 0x80; packet[4] = 0x02; break;
                    default:
                        if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3) packet[4] = 0x07;
                        else  {
                            packet[2] = 0x80;
                            packet[4] = 0x02;
                        }
                        break;
                }
            } else{
                packet[2] = 0x80;
                // In displayMode 2 the toggled byte 4 depends on the cluster type: 0x03 for types
                // 1 and 3, 0x04 otherwise.
                if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3) packet[4] = 0x03;
                else  packet[4] = 0x04;
            }
        } else if (displayMode == 15) {
            if (!altToggle) {
                if (index == 0x0b) {
                    if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3){
                        packet[4] = 0x09;
                    } else{
                        packet[4] = 0x02;
                        packet[5] = 0x00;
                    }
                } else {
                    if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3) packet[4] = 0x07;
                    else packet[4] = 0x02;
                }
            } else {
                // Byte 2 is left as the template set it; only bytes 4 and 5 change.
                packet[4] = 0x09;
                packet[5] = 0x00;
            }

        } else if (displayMode == 16) {
            if (!altToggle) {

                if (index == 0x0b) {
                    if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3){
                        packet[4] = 0x0C;
                    } else{
                        packet[4] = 0x02;
                        packet[5] = 0x00;
                    }

                } else {
                    if(IbusCommandHandler.clusterType == 1 || IbusCommandHandler.clusterType == 3){
                        packet[4] = 0x07;
                    }else packet[4] = 0x02;
                }

            } else {
                // Same as displayMode 15 but with 0x0C in byte 4.
                packet[4] = 0x0C;
                packet[5] = 0x00;
            }
        }

        // The flip comes after the branches, so this frame uses the state before the toggle.
        // Example: altToggle false, displayMode 15, clusterType 1, index 0x0b gives byte 4 = 0x09,
        // and the next call with any index takes the toggled branch.
        if (index == 0x0b) altToggle = !altToggle;
        packet[6] = index;
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(packet), false);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Example: index 0x0b is released as 0x4B.
        packet[6] = packet[6] + 0x40; // код отпускания кнопки
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(packet), false);
    }

    /**
     * Only builds the frame; callers send it. The toggle flips before building, so unlike
     * sendDisplayCommand byte 4 reflects the new state, and a release built for 0x0b flips it
     * again.
     */
    public int[] buildPacket(int index, boolean isReleased){
        int[] packet;
        if(index == 0x0b) altToggle = !altToggle;

        if (!altLayout) {
            packet = new int[] {
                    0xC0, 0x06, 0x5B, 0x31, 0x07, 0x00, 0x00, 0x00
            };
        } else {
            packet = new int[] {
                    0xC0, 0x06, 0x80, 0x31, 0x01, 0x20, 0x00, 0x00
            };
        }

        // Checked in order numericMode, rangeMode, timeMode, so the last true flag decides byte 4.
        if(numericMode && altToggle){
            packet[4] = 0x08;
        }
        if(rangeMode && altToggle){
            packet[4] = 0x09;
        }
        if(timeMode && altToggle){
            packet[4] = 0x0C;
        }
        packet[6] = index;
        // код отпускания кнопки
        if (isReleased) packet[6] = index + 0x40;
        return IbusCommandHandler.appendChecksum(packet);

    }

    public void sendToggle(){
        // Sends a press with no release, and building it flips altToggle.
        UsbService.sendFrame(buildPacket(0x0b, false), false);
    }

    public void requestAvgSpeed(){
        // The flag is set before sending so parseResponse for "AVGSpeed" can clear it when the
        // reply arrives.
        avgSpeedRequested = true;
        UsbService.sendFrame(buildPacket(0x06, false), false);
    }

    public void requestConsumption1(){
        consumption1Requested = true;
        UsbService.sendFrame(buildPacket(0x00, false), false);
    }

    public void requestConsumption2(){
        consumption2Requested = true;
        UsbService.sendFrame(buildPacket(0x01, false), false);
    }

    public void sendDigitMode(){
        UsbService.sendFrame(buildPacket(0x08, false), false);
    }

    /**
     * Besides building the frame it resets mode and menuActive, even if the caller never sends it.
     * The eight bytes are returned as written, with no appendChecksum call.
     */
    int[] buildStopPacket(){
        mode = 0;
        menuActive = false;
        return new int[] {0xC0, 0x06, 0xFF, 0x20, 0x10, 0xE0, 0xC0, 0x29};
    }

    void requestRange(){
        rangeRequested = true;
        UsbService.sendFrame(buildPacket(0x02, false), false);
    }

    void requestModeFour(){
        task4Requested = true;
        // Goes through sendDisplayCommand, so unlike the other requests it sends press and release
        // and blocks for 300 ms.
        sendDisplayCommand(4);
    }

    void requestModeFive(){
        task5Requested = true;
        sendDisplayCommand(5);
    }

    /**
     * Sets menuActive as a side effect of building.
     */
    int[] buildStartPacket(){
        menuActive = true;
        return IbusCommandHandler.appendChecksum(new int[] {0xC0, 0x06, 0xFF, 0x20, 0x08, 0xE0, 0xC0, 0x00});
    }

    /**
     * number must parse as an integer or Integer.valueOf throws. Digits 1 to 9 are sent as key
     * indexes 0 to 8 and 0 as 0x09, each as a press and release. Example: "205" sends index 1,
     * then 0x09, then index 4. The value is sent as at most three digits: the first character, the
     * second to last and the last.
     */
    public void sendNumber(String number){
        UsbService.sendFrame(buildStopPacket(), false);
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        numericMode = true;
        // Runs after numericMode is set, so buildPacket already sees it.
        sendDigitMode();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendToggle();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Forced true after the toggle so every digit frame gets 0x08 in byte 4, whatever the flip
        // left.
        altToggle = true;

        if(Integer.valueOf(number) >= 100){
            // The first character is treated as the hundreds digit. It is sent only when the value
            // is at least 100, and the tens digit only when it is at least 10.
            int sourceOne = Integer.valueOf(number.substring(0, 1));

            // Zero uses key 0x09 because digits 1 to 9 occupy indexes 0 to 8.
            if(sourceOne == 0){
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(0x09, false), false);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(0x09, true), false);
            } else {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(sourceOne - 1, false), false);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(sourceOne - 1, true), false);
            }
        }
        if (Integer.valueOf(number) >= 10) {
            // The tens digit is the second to last character: "47" gives 4, sent as index 3.
            int sourceTwo = Integer.valueOf(number.substring(number.length() - 2, number.length() - 1));
            if(sourceTwo == 0){
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(0x09, false), false);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(0x09, true), false);
            } else {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(sourceTwo - 1, false), false);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UsbService.sendFrame(buildPacket(sourceTwo - 1, true), false);
            }
        }

        // The units digit is always sent, so "0" sends a single 0x09 press and release.
        int sourceThree = Integer.valueOf(number.substring(number.length() - 1, number.length()));
        if(sourceThree == 0){
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPacket(0x09, false), false);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPacket(0x09, true), false);

        } else{
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPacket(sourceThree - 1, false), false);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            UsbService.sendFrame(buildPacket(sourceThree - 1, true), false);
        }

        // The closing toggle flips altToggle in buildPacket, so both flags are then forced off
        // explicitly.
        sendToggle();
        altToggle = false;
        numericMode = false;
    }

    /**
     * Each call creates a new Timer. Its task first runs after 500 ms and then every 5000 ms,
     * sending the four requests 500 ms apart on the timer thread, about 1.5 s per run. Returns the
     * stop frame for the caller to send, resetting mode and menuActive.
     */
    int[] startPolling(){


        pollTimer = new Timer();

        // ЗАДАЧА ОПРОСА ПРИБОРКИ
        pollTask = new TimerTask() {
            @Override
            public void run() {
                requestConsumption1();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestConsumption2();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestRange();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestAvgSpeed();
            }
        };

        // Запускаем задачу опроса приборки каждые 5 секунд
        pollTimer.scheduleAtFixedRate(pollTask, 500, 5000);

        return(buildStopPacket());
    }

    /**
     * Sends a reset, then the start frame twice, with 300 ms pauses, blocking for about 900 ms in
     * all.
     */
    void startSession(){
        mode = 1;
        sendReset();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UsbService.sendFrame(buildStartPacket(),false);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UsbService.sendFrame(buildStartPacket(),false);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // buildStartPacket already set this, so it only restates the state after the last pause.
        menuActive = true;
    }

    /**
     * Later calls while polling runs only resend the reset; the stop frame from startPolling goes
     * out only when a new timer is started.
     */
    public void connect(){
        mode = 0;
        sendReset();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!running){
            running = true;
            UsbService.sendFrame(startPolling(), false);
        }

    }

    public void stopPolling()
    {
        // cancel stops further task runs, and purge drops the cancelled task from the timer's
        // queue.
        pollTimer.cancel();
        pollTimer.purge();
        // Lets a later connect start a fresh polling timer.
        running = false;

    }
}
