/*
 * Builds fixed command frames for a CD changer, sends them through UsbService, and keeps the last
 * disc, track and status values it was given. Each command method fills an int array whose last
 * element is 0, passes it through IbusCommandHandler.appendChecksum, and sends the result with
 * false as the second argument. The seven-element command frames all share their first four bytes
 * and differ only in the fifth and sixth. State arrives from outside through setDiscPresence,
 * setDiscTrack, setStatusBit1 and setHighBit. startPolling sends requestStatus on a timer, and
 * statusBit1Set and timerStarted are static, so every instance shares them.
 */
package com.e39.ak.e39ibus.app;

import java.util.Timer;
import java.util.TimerTask;

public class CdChangerController {

    boolean highBitSet = false;

    String discLabel = "";

    int trackNumber = 0;
    int discNumber = 0;

    /**
     * One flag per disc slot, where index 0 is disc 1. setDiscPresence fills it from a bitmask.
     */
    boolean[] discPresent = new boolean[]{false, false, false, false, false, false};

    Timer pollTimer;
    TimerTask pollTask;

    static boolean statusBit1Set = false;
    static boolean timerStarted = false;

    /**
     * Sends a frame carrying the disc number, but answers from the cached discPresent entry rather
     * than from any reply, so the result reflects the last setDiscPresence call. disc must be 1 to
     * 6; 0 or 7 throws ArrayIndexOutOfBoundsException.
     */
    public String getDiscStatus(int disc) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x06, disc, 00}), false);
        if (discPresent[disc - 1]) {
            return "";
        } else {
            return "NO DISC";
        }
    }

    /**
     * Bit i of bytes decides discPresent[i], and only the low six bits are read. For example,
     * bytes 0x05 (binary 101) marks discs 1 and 3 present and clears the other four.
     */
    public void setDiscPresence(int bytes) {
        for (int i = 0; i < discPresent.length; i++) {
            if ((bytes & (0x1 << i)) == 0x1 << i) {
                discPresent[i] = true;
            } else {
                discPresent[i] = false;
            }
        }
    }

    /**
     * The track value's hex digits are parsed as a decimal number. With cd 2, track 0x12 gives
     * "12" and the label "CD 2-12", and track 0x07 gives "CD 2-07". A track whose hex form
     * contains a letter, such as 0x1A, makes Integer.valueOf throw NumberFormatException before
     * any field but discNumber and trackNumber changes.
     */
    public String setDiscTrack(int cd, int track) {
        discNumber = cd;
        trackNumber = track;
        String nr = "CD " + String.valueOf(cd) + "-";
        int trackNr = Integer.valueOf(Integer.toHexString(track));
        if (trackNr < 10) {
            nr += "0" + String.valueOf(trackNr);
        } else {
            nr += String.valueOf(trackNr);
        }
        discLabel = nr;
        return discLabel;
    }

    /**
     * Pads the hex form to two digits and tests whether the low digit is exactly '2', not whether
     * a bit is set. So 0x02, 0x12 and 0x32 set the flag, while 0x03 and 0x06 clear it. Above 0xFF
     * the string is longer, and charAt(1) is then no longer the low digit.
     */
    public void setStatusBit1(int bit) {
        String bbb = Integer.toHexString(bit);
        if (bbb.length() == 1) {
            bbb = "0" + bbb;
        }

        if (bbb.charAt(1) == '2') {
            statusBit1Set = true;
        } else {
            statusBit1Set = false;
        }
    }


    /**
     * Tests the high hex digit, so any value from 0x20 to 0x2F sets highBitSet. Single-digit
     * values are padded with a leading '0' and therefore always clear it.
     */
    public void setHighBit(int bbb) {
        String bb = Integer.toHexString(bbb);
        if (bb.length() == 1) {
            bb = "0" + bb;
        }

        if (bb.charAt(0) == '2') {
            highBitSet = true;
        } else {
            highBitSet = false;
        }
    }


    public void startPlayback() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x04, 0x01, 00}), false);
    }

    public void stopPlayback() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x04, 0x00, 00}), false);
    }

    public void requestStatus() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x03, 0x18, 0x01, 00}), false);
    }

    public void disableRepeat() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x0A, 0x00, 00}), false);
    }

    public void stopScan() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x02, 0x00, 00}), false);
    }

    public void enableRepeat() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x0A, 0x01, 00}), false);
    }

    public void disableShuffle() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x08, 0x00, 00}), false);
    }

    public void enableShuffle() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x08, 0x01, 00}), false);
    }

    public void disableIntro() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x03, 0x00, 00}), false);
    }

    /**
     * Because timerStarted is static, only the first call across all instances creates a timer,
     * and nothing in this class resets the flag. The task runs requestStatus at once and then
     * every 10000 ms on the Timer's own background thread.
     */
    public void startPolling() {
        if (!timerStarted) {
            pollTimer = new Timer();
            // Request the changer status every ten seconds
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    requestStatus();
                }
            };
            pollTimer.scheduleAtFixedRate(pollTask, 0, 10000);
            timerStarted = true;
        }
    }

    public void stopDisc() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x00, 0x00, 00}), false);
    }

    public void nextTrack() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x68, 0x05, 0x18, 0x38, 0x01, 0x00, 00}), false);
    }
}
