/*
 * Requests a frame over the bus, records the reply as uppercase hex text and keeps parts of that
 * text in two app-private files. startCoding resets state, raises ViewUtils.gmRequested and starts
 * CodingThread, which resends the request frame through UsbService until the flag is cleared or
 * ten resends pass. A received frame goes through decodeFrame to parseFrame, which builds a
 * CodingLoader and, for slots 0 to 10, saves the hex text and offers a restore when the backup
 * file reads empty. readStoredData and writeStoredData form a round trip of slash-separated
 * segments and stored lines.
 */
package coding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.ViewUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import toast.CustomToast;

public class CodingManager{
    boolean settingsLoaded;
    public static boolean sharedFlag;
    boolean settingsSaved;
    CodingThread worker;
    /**
     * Static, so every instance shares it; -1 means the next parsed frame is appended to logBuffer
     * as hex.
     */
    static int frameState = -1;
    public static boolean ackReceived;
    boolean frameSent, timedOut;
    Context appContext;
    boolean retryPending, dialogShown, readComplete, writeComplete, linkUp, dataReady;
    boolean sessionOpen, stopRequested, resultValid, responseSeen, pollEnabled;
    boolean encodingDone, busyFlag, errorFlag, skipBackup, backupNeeded, restoreNeeded;
    boolean verifyPending, lockHeld, dataChanged, codeSaved;
    boolean codeLoaded, cancelled, resumed, paused;
    boolean checksumOk, lengthOk, headerSeen, trailerSeen;
    boolean pollReady, queryActive, holdFlag, echoSeen, idleFlag;
    boolean syncDone, txBusy, rxBusy, modeSelected, bufferFull;
    boolean lastAccepted, readFailed, writeFailed, retryAllowed;
    boolean listenerSet, uiRefresh, logEnabled, dirty, flushed;
    boolean connectedOnce, timeoutArmed, firstFrame, lastFrame;
    boolean ignoreEcho, altMode, fastMode, checkPending, checkDone;
    boolean gateOpen, gateClosed, extraWait, sendQueued, recvQueued;
    boolean prefixSeen, suffixSeen, dumpEnabled, autoRetry;
    boolean resetNeeded, keepAlive, heartbeatOn, reconnecting;
    boolean reopened, closing, closed, errorShown, warned;
    boolean confirmed, rejected, waiting, blockFlag, rawMode;
    boolean tracing, pausedByUser, scanDone, scanActive;
    boolean resultShown, resultSaved, pendingClose, altResponse;
    boolean writePending, auxFlag, lowPriority, partialFrame, fullFrame;
    boolean sentinelSeen, startedOnce, endedOnce, dialogDismissed, restoreChosen, bufferReady;
    boolean staleData;
    int partialLength, maxFrameSize, maxByte;
    /**
     * Collects hex text of parsed frames and is emptied only after that text is saved under
     * lastFileName.
     */
    StringBuilder logBuffer;

    int lastByte, byteIndex, stepCount, retryCount, maxRetries;
    public String codingData ="";
    /**
     * Only slots 0 through 10 make parseFrame save the frame text and check for a backup.
     */
    public int codingSlot=0;
    /**
     * An empty read of the backup file is what triggers the restore dialog in parseFrame.
     */
    final String backupFileName = "GM_CODING_DATA_BACKUP";
    final String lastFileName = "GM_LAST_CODING_DATA";
    int frameCount, attemptCount,errorCount, successCount, waitCounter;
    CodingLoader session;
    CustomToast fileLogger;
    /**
     * Only sets counters and limits; nothing is sent until startCoding runs.
     */
    public CodingManager(Context context){
        this.appContext = context;
        this.maxByte = 0xff;
        this.stepCount = 1;
        this.retryCount = 0;
        this.maxRetries = 3;
        this.maxFrameSize = 128;
        this.byteIndex = 0;
        this.frameCount = 0;
        this.fileLogger = new CustomToast(appContext);
        this.logBuffer = new StringBuilder();
        this.attemptCount = 0;
        this.errorCount = 0;
        this.successCount = 0;
        this.bufferReady = false;
    }

    public void logMessage(String message) {
        fileLogger.showText(message);
    }

    void showRestoreDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
        dialog.setTitle(appContext.getResources().getString(R.string.coding_restore_option));
        dialog.setMessage(appContext.getResources().getString(R.string.coding_restore));
        dialog.setPositiveButton(appContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String temp = "";
                        String lastData = readStoredData(appContext, lastFileName);
                        // Needs more than 10 characters, so a missing last file, which reads as an
                        // empty string, logs the restore failure instead.
                        if(lastData.length()>10){
                            String[] split = lastData.split("/");
                            for (String s : split){
                                // temp is replaced on each qualifying segment, so only the last
                                // one survives. The 8-character prefix and 2-character suffix are
                                // stripped again by writeStoredData: ABCDEFGHIJK becomes
                                // 3F000009ABCDEFGHIJK00/ and is stored as ABCDEFGHIJK.
                                if(s.length()>10){
                                    temp = "3F000009"+ s +"00/";
                                }
                            }
                            writeStoredData(temp, appContext, backupFileName);
                        }
                        else{
                            logMessage(appContext.getResources().getString(R.string.coding_restore_failed));
                        }
                    }
                });
        dialog.setNegativeButton(appContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Returns the new CodingLoader, or null when the frame is too short for the payload range.
     */
    CodingLoader parseFrame(int[] buffer) throws CloneNotSupportedException {

        // Any frame with fewer than five elements makes copyOfRange throw
        // IllegalArgumentException, caught below, so the method returns null before logBuffer or
        // frameState change.
        try {
            // Fails for frames too short to hold a payload
            Arrays.copyOfRange(buffer,4,buffer.length-1);
            // Each element becomes two uppercase hex digits, single digits padded with 0, so
            // {0x3F, 0x5, 0xA0} appends 3F05A0.
            if (frameState < 0) {
                String hwid = "";
                for (int i = 0; i < buffer.length; i++) {
                    String hex = Integer.toHexString(buffer[i]);
                    if(hex.length()==1) hex = "0" + hex;
                    hwid += hex.toUpperCase();
                }
                logBuffer.append(hwid);
            }
            frameState = 0;
            session = new CodingLoader(codingData, codingSlot, appContext);
            if (codingData.contains("GM")) {
                ArrayList blocks = session.blocks;
            }
            // writeStoredData drops the first 8 and last 2 hex characters, that is the first four
            // bytes and the last byte, the same span as copyOfRange(4, length-1). Resetting
            // frameState lets the next frame be logged again.
            if(codingSlot >= 0 && codingSlot <= 10){
                writeStoredData(logBuffer.toString(), appContext, lastFileName);
                logBuffer.delete(0,logBuffer.length());
                frameState = -1;
                String checkBackup = readStoredData(appContext, backupFileName);
                // readStoredData yields an empty string when the file cannot be opened or holds no
                // lines, so a missing backup prompts the restore dialog.
                if (Objects.equals(checkBackup, "")) {
                    showRestoreDialog();
                }
            }
            return session;
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public CodingLoader decodeFrame(int[] frame) throws CloneNotSupportedException {
        return parseFrame(frame);
    }

    /**
     * Builds a six-value request with the mode in the fifth position and returns whatever
     * IbusCommandHandler.appendChecksum makes of it.
     */
    int[] buildRequestFrame(int mode) {
        int[] frame = new int[]{0x3F, 0x04, 0x00, 0x08, mode, 0x00};
        return IbusCommandHandler.appendChecksum(frame);
    }

    /**
     * Each line read gets a trailing slash, so stored lines A and B come back as A/B/; an open
     * failure is printed and yields an empty string.
     */
    public String readStoredData(Context context, String filename) {
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        if (fin != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";

            try {
                while ((receiveString = bufferedReader.readLine()) != null) {
                    sb.append(receiveString).append("/");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return sb.toString();
    }

    /**
     * Segments of 8 characters or fewer are skipped; longer ones keep characters 8 up to length-2.
     * A 9-character segment makes substring's end precede its start, and the
     * StringIndexOutOfBoundsException is caught and reported before the file is opened.
     */
    public void writeStoredData(String data, Context context, String filename) {
        try {
            String[] input = data.split("/");
            StringBuilder output = new StringBuilder();
            String currentLine;


            for (int i = 0; i < input.length; i++) {
                if (input[i].length() > 8) {
                    currentLine = input[i];
                    output.append(currentLine.substring(8, currentLine.length() - 2)).append("\n");
                }
            }

            // MODE_PRIVATE replaces earlier contents of the file rather than appending.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(output.toString());
            outputStreamWriter.close();
        } catch (IOException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            logMessage(appContext.getString(R.string.HWID_save_failed));
        }
    }

    public void startCoding() {
        this.partialFrame = false;
        this.fullFrame = false;
        this.partialLength = 0;
        this.maxByte = 0;
        this.lastByte = 0;
        this.byteIndex = 0;
        this.sentinelSeen = false;
        this.staleData = false;
        this.startedOnce = false;
        this.endedOnce = false;
        this.dialogDismissed = false;
        this.restoreChosen = false;
        this.attemptCount = 0;
        this.errorCount = 0;
        // Sets the shared static, so the next frame parsed by any instance is logged.
        this.frameState = -1;
        this.worker = new CodingThread();
        // Raised before start because the thread's loop runs only while the flag is true, and the
        // thread clears it on exit.
        ViewUtils.gmRequested = true;
        this.worker.start();
    }

    /**
     * Polls for a reply by resending the request and ends when ViewUtils.gmRequested is cleared
     * elsewhere.
     */
    public class CodingThread extends Thread {
        /**
         * Sends one request at once, then resends every 150 ms while gmRequested stays true.
         * After 10 resends (about 1.5 s) it logs a read failure and stops.
         */
        public void run() {
            super.run();
            // Counters live in the enclosing manager, so each run starts them from zero.
            waitCounter = 0;
            stepCount = 0;
            long timer = System.currentTimeMillis()+150;
            UsbService.sendFrame(buildRequestFrame(0x00), false);

            while (ViewUtils.gmRequested) {
                if (timer < System.currentTimeMillis()) {
                    UsbService.sendFrame(buildRequestFrame(0x00), false); // re-send the request every 150 ms
                    timer = System.currentTimeMillis()+150;
                    waitCounter++;
                }
               if(ViewUtils.gmRequested){
                   // The tenth resend reaches this count; the failure is logged once and the
                   // counter is cleared for the next run.
                   if (waitCounter == 10) {
                       logMessage(appContext.getString(R.string.hwid_read_failed));
                       waitCounter = 0;
                       break;
                   }
               }
               else break;
            }
            // Cleared on every exit, timeout or not, so a later startCoding must raise it again.
            ViewUtils.gmRequested = false;
        }
    }
}
