/*
 * Reads a module's coding bytes over the bus, keeps them as hex records in app-private files,
 * copies selected bytes and bits into public fields, and writes the records back with those fields
 * patched in. startReading clears the fields and starts PingThread, which resends a request every
 * 150 ms while ViewUtils.lcmRequested stays true. Frames reach parseResponse through
 * onFrameReceived; it fills the fields, saves the frame as the last-data record and offers a
 * backup when none exists. prepareWrite reloads the fields from that record, and WriteThread
 * rebuilds each stored record into a frame, patches it unless backupMode is set, and resends it
 * every 150 ms. Which bytes are read and patched depends on moduleId, codingIndex and the response
 * type in frame byte 4. BitDecomposer's fields, writeFailed and lastResponseType are static and
 * shared by every instance and thread.
 */
package coding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.ViewUtils;
import toast.CustomToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class CodingManager2 {

    /**
     * Matched by substring: parseResponse tests "LCM", then "LSZ", then "LM_2"; WriteThread sends
     * any moduleId without "LCM" through the index-range branches.
     */
    public String moduleId = "";
    /**
     * Selects the byte layout: LCM has cases for 20–25 and 32–36, LSZ type 0 covers 37–48, and
     * PingThread and prepareWrite use type 0 for 6–48 and type 2 otherwise.
     */
    public int codingIndex = 0;

    /**
     * Written by PingThread on each run from codingIndex.
     */
    int frameType = 1;

    /**
     * These flags and settings are filled from the parsed response and written back into the same
     * frame bytes by WriteThread; parseResponse only ever sets flags to true, so startReading
     * clears them first.
     */
    public boolean flagBit3 = false;
    public boolean flagBit2 = false;
    public int settingK = 0;
    /**
     * Starts at 0xFF, but startReading sets it to 0; parseResponse fills it from data[15] in the
     * LCM branches, and WriteThread puts no frame byte from it.
     */
    int settingL = 0xFF;
    public int settingM = 0;
    public int settingN = 0;
    public boolean
            flagO = false,
            flagP = false,
            flagQ = false,
            flagR = false,
            flagS = false,
            flagT = false;

    /**
     * Copied raw from the response and written back unchanged to the matching byte, e.g. data[26]
     * read and b1[31] written for LCM.
     */
    public int
            valueU = 0;
    /**
     * valueV is recomputed on write as BitDecomposer.sumBits(), so edits to the decomposed bits
     * reach the frame; valueW is read back through BitDecomposer.getStoredValue().
     */
    int
            valueV = 0,
            valueW = 0;

    /**
     * startReading and startWriting each create a new thread; an earlier one is not stopped here.
     */
    PingThread pingThread;
    WriteThread writeThread;
    ArrayList frames;

    /**
     * Collects uppercase hex of frames whose type is higher than the last type seen, until
     * parseResponse saves it to the last-data file and empties it.
     */
    StringBuilder responseBuffer = new StringBuilder();

    /**
     * Splits a byte into its eight power-of-two parts held in static fields, so every instance and
     * thread sees the same values; sumBits recombines them, and storedValue holds one extra byte
     * alongside.
     */
    public static abstract class BitDecomposer {

        public static int
                bit1 = 0,
                bit2 = 0,
                bit4 = 0,
                bit8 = 0,
                bit16 = 0,
                bit32 = 0,
                bit64 = 0,
                bit128 = 0,
                storedValue = 0;

        static int getStoredValue() {
            return storedValue;
        }

        /**
         * Right after decompose(x) with 0 ≤ x ≤ 255 this returns x; after the response-type-2 slot
         * rotation it returns the rotated value until WriteThread remaps the slots.
         */
        public static int sumBits() {

            return bit2 + bit4 + bit64 + bit1 + bit16 + bit8 + bit32 + bit128;
        }

        /**
         * Greedy subtraction from 128 down to 1 gives each field its weight or 0 and returns true
         * when nothing is left. Example: 165 gives bit128=128, bit32=32, bit4=4, bit1=1, the rest
         * 0, and true. Input above 255 skips bit128, so 300 sets bits 64 through 1, leaves 173 and
         * returns false; negative input clears every field and returns false. Callers here ignore
         * the result.
         */
        public static boolean decompose(int input) {
            int r = 0;

            // The upper bound keeps bit128 clear for values over 255.
            if(input - 128 >= 0 && input <= 255) {
                bit128 = 128;
                r = input - bit128;
            }else{
                bit128 = 0;
                r = input;
            }

            if(r - 64 >= 0) {
                bit64 = 64;
                r = r - bit64;
            }else{
                bit64 = 0;
            }

            if(r - 32 >= 0) {
                bit32 = 32;
                r = r - bit32;
            }else{
                bit32 = 0;
            }

            if(r - 16 >= 0) {
                bit16 = 16;
                r = r - bit16;
            }else{
                bit16 = 0;
            }

            if(r - 8 >= 0) {
                bit8 = 8;
                r = r - bit8;
            }else{
                bit8 = 0;
            }

            if(r - 4 >= 0) {
                bit4 = 4;
                r = r - bit4;
            }else{
                bit4 = 0;
            }

            if(r - 2 >= 0) {
                bit2 = 2;
                r = r - bit2;
            }else{
                bit2 = 0;
            }

            if(r - 1 >= 0) {
                bit1 = 1;
                r = r - bit1;
            }else{
                bit1 = 0;
            }

            return r == 0;

        }

        public static void setStoredValue(int inputValue) {
            storedValue = inputValue;
        }
    }

    /**
     * WriteThread resets it to false before each record; while it stays false the record is
     * resent, and once it is true the write-failed message is shown. No code in this class sets it
     * to true.
     */
    public static boolean writeFailed;

    /**
     * When true, WriteThread sends stored records without patching; the restore dialog sets it,
     * and a timeout or failure clears it.
     */
    boolean backupMode = false;

    Context context;

    CustomToast display;

    /**
     * Names of files in app-private storage; each line is one record, the hex of a frame without
     * its first four bytes and its last byte.
     */
    final String backupFileName = "LCM_CODING_DATA_BACKUP";
    final String lastFileName = "LCM_LAST_CODING_DATA";

    /**
     * The context serves resources, dialogs and private file access; the toast helper is built
     * once here.
     */
    public CodingManager2(Context context) {
        this.context = context;
        display = new CustomToast(this.context);
    }

    public void showMessage(String message) {
        display.showText(message);
    }

    /**
     * Asks whether to copy the saved last-data record into the backup file. Each record is wrapped
     * in the same 8-character prefix and 2-character suffix that writeFile strips, so the record
     * is stored unchanged; each match replaces backupData, so the record written is the last one
     * longer than 10 characters.
     */
    void showBackupDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.coding_backup_dialog_title));
        alert.setMessage(context.getResources().getString(R.string.coding_backup_dialog_message));
        alert.setPositiveButton(context.getResources().getString(R.string.coding_dialog_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String lastCodingData = readFile(context, "LCM_LAST_CODING_DATA");

                // Ten characters or fewer, including the empty string readFile returns for a
                // missing file, counts as no data.
                if(lastCodingData.length() > 10) {

                    String[] hex = lastCodingData.split("/");
                    String backupData = "";

                    for (String h_b : hex) {
                        if(h_b.length() > 10) {
                            backupData = "3F00D009" + h_b + "00" + "/";
                        }
                    }
                    writeFile(backupData, context, "LCM_CODING_DATA_BACKUP");
                }else{
                    showMessage(context.getResources().getString(R.string.coding_no_backup_available));
                }
            }
        });
        alert.setNegativeButton(context.getResources().getString(R.string.coding_dialog_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Copies the backup record into the last-data file by the same wrap-and-strip round trip, then
     * sets backupMode so WriteThread sends it as stored, without applying the current fields.
     */
    public void showRestoreDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.coding_restore_dialog_title));
        alert.setMessage(context.getResources().getString(R.string.coding_restore_dialog_message));
        alert.setPositiveButton(context.getResources().getString(R.string.coding_dialog_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String backupData = readFile(context, backupFileName);
                String lastData = "";

                // A missing or empty backup file reads as an empty string and lands in the
                // no-backup message.
                if (!Objects.equals(backupData, "")) {
                    try {
                        if (backupData.length() > 10) {
                            String[] hex = backupData.split("/");
                            for (String h_b : hex) {
                                if (h_b.length() > 10) {
                                    lastData = "3F00D009" + h_b + "00" + "/";
                                }
                            }

                            writeFile(lastData, context, lastFileName);
                            // Set before startWriting so the new WriteThread sees it from its
                            // first record.
                            backupMode = true;
                            startWriting();

                        } else {
                            showMessage(context.getResources().getString(R.string.coding_no_backup_available));
                        }
                    } catch (StringIndexOutOfBoundsException e){
                        e.printStackTrace();
                        showMessage(context.getResources().getString(R.string.coding_write_timeouted));
                    }

                } else {
                    showMessage(context.getResources().getString(R.string.coding_no_backup_available));
                }
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.coding_dialog_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alert.show();
    }

    /**
     * -1 lets the first frame of a read, whatever its type of 0 or more, be buffered.
     */
    public static int lastResponseType = -1;

    /**
     * Decodes one frame: data drops the first five elements and the last, so data[i] is frame[i+5]
     * and pairs with b1[i+5] in WriteThread (data[5] with b1[10]). The hex is buffered, then
     * module- and index-specific bytes are copied into the fields. With lastData false and
     * codingIndex 2–55 the buffer is saved as the last-data record and a backup is offered if none
     * exists; prepareWrite passes true to reload fields without saving.
     */
    void parseResponse(int[] frame, boolean lastData){
        int[] data;

        try {
            // For a frame of fewer than six elements, 5 exceeds frame.length - 1 and copyOfRange
            // throws IllegalArgumentException, caught below; a data array too short for an index
            // read throws ArrayIndexOutOfBoundsException.
            data = Arrays.copyOfRange(frame, 5, frame.length - 1);

            int responseType = frame[4];
            String dataString;

            // Only a type strictly above the previous one is buffered: after a type-0 frame
            // another type-0 frame is skipped, while a type-2 frame is added.
            if (lastResponseType < responseType) {

                dataString = "";

                for (int x : frame) {

                    String hex = Integer.toHexString(x);
                    String h_b;

                    // Pads single-digit values, e.g. 0x0A becomes "0A", so each byte takes two
                    // characters and writeFile's fixed 8- and 2-character cuts fall on byte
                    // boundaries.
                    if (hex.length() == 1) {
                        h_b = "0" + hex;
                    } else {
                        h_b = hex;
                    }

                    dataString = dataString + h_b.toUpperCase();
                }

                responseBuffer.append(dataString);
            }
            lastResponseType = responseType;

            Log.i("Read Coding", moduleId + " " + codingIndex);

            // LCM layouts are read only from type-0 responses; indexes without a case leave the
            // fields as they are.
            if (moduleId.contains("LCM") && responseType == 0) {
                switch (codingIndex) {
                    case 20:
                    case 21:

                        if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                            flagBit3 = true;
                        }

                        break;
                    case 22:

                        if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                            flagBit3 = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[5], 1, 2) == 1) {
                            flagBit2 = true;
                        }
                        break;
                    case 23:

                        if (IbusCommandHandler.getBitValue(data[0], 0, 3) == 1) {
                            flagP = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                            flagBit3 = true;
                        }

                        settingK = data[14];
                        settingL = data[15];
                        settingM = data[16];
                        settingN = data[17];

                        if (IbusCommandHandler.getBitValue(data[19], 1, 1) == 1) {
                            flagBit2 = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[19], 1, 0) == 1) {
                            flagQ = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[19], 0, 2) == 1) {
                            flagO = true;
                        }

                        valueU = data[26];
                        valueV = data[27];

                        // Assigns valueW and stores the same byte in BitDecomposer, which
                        // WriteThread reads back into b1[33].
                        BitDecomposer.setStoredValue(valueW = data[28]);
                        // Splits valueV into bit fields; WriteThread rebuilds b1[32] from them
                        // with sumBits.
                        BitDecomposer.decompose(valueV);

                        break;
                    case 24:
                    case 25:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:

                        if (IbusCommandHandler.getBitValue(data[0], 0, 3) == 1) {
                            flagP = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                            flagBit3 = true;
                        }

                        settingK = data[14];
                        settingL = data[15];
                        settingM = data[16];
                        settingN = data[17];

                        if (IbusCommandHandler.getBitValue(data[19], 1, 1) == 1) {
                            flagBit2 = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[19], 1, 0) == 1) {
                            flagQ = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[19], 0, 2) == 1) {
                            flagO = true;
                        }

                        if (IbusCommandHandler.getBitValue(data[20], 1, 1) == 1) {
                            flagR = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[22], 0, 0) == 1) {
                            flagS = true;
                        }
                        if (IbusCommandHandler.getBitValue(data[24], 1, 2) == 1) {
                            flagT = true;
                        }

                        valueU = data[26];
                        valueV = data[27];

                        BitDecomposer.setStoredValue(valueW = data[28]);
                        BitDecomposer.decompose(valueV);

                        break;
                }
            } else if (moduleId.contains("LSZ")) {
                // LSZ type-0 layout for indexes 37–48; 42 to 47 have no case and change nothing.
                if (codingIndex > 36 && codingIndex < 49 && responseType == 0) {
                    switch (codingIndex) {
                        case 37:
                        case 38:

                            // Here the flags are set when the bit is not 1, and WriteThread clears
                            // the matching bit in b1[6] or b1[7] when the flag is true, so both
                            // sides use the same inverted sense.
                            if (IbusCommandHandler.getBitValue(data[1], 0, 1) != 1) {
                                flagP = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[2], 0, 0) != 1) {
                                flagO = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                                flagBit3 = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[5], 1, 2) == 1) {
                                flagBit2 = true;
                            }

                            valueU = data[15];
                            valueV = data[11];

                            BitDecomposer.decompose(valueV);
                            break;
                        case 39:
                        case 40:
                        case 41:
                        case 48:

                            if (IbusCommandHandler.getBitValue(data[1], 0, 1) != 1) {
                                flagP = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[2], 0, 0) != 1) {
                                flagO = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[5], 1, 3) == 1) {
                                flagBit3 = true;
                            }
                            if (IbusCommandHandler.getBitValue(data[5], 1, 2) == 1) {
                                flagBit2 = true;
                            }

                            valueU = data[15];
                            valueV = data[11];

                            BitDecomposer.decompose(valueV);

                            if (IbusCommandHandler.getBitValue(data[5], 1, 0) == 1) {
                                flagQ = true;
                            }
                            break;
                    }
                } else if (codingIndex >= 49 && responseType == 2) {
                    // Type-2 layout for LSZ indexes 49 and above; the LM_2 branch repeats these
                    // reads for indexes 2–5.
                    if (IbusCommandHandler.getBitValue(data[3], 0, 3) == 1) {
                        flagBit2 = true;
                    }
                    if (IbusCommandHandler.getBitValue(data[4], 1, 3) == 1 && IbusCommandHandler.getBitValue(data[24], 1, 0) == 1) {
                        flagO = true;
                    }
                    // flagBit3 needs both bits; on write it sets or clears the 0x30 mask in b1[10]
                    // as one unit.
                    if (IbusCommandHandler.getBitValue(data[5], 0, 3) == 1 && IbusCommandHandler.getBitValue(data[5], 0, 2) == 1) {
                        flagBit3 = true;
                    }
                    if (IbusCommandHandler.getBitValue(data[5], 1, 0) == 1) {
                        flagQ = true;
                    }

                    settingK = data[7];
                    valueU = data[12];
                    valueV = data[13];

                    if (IbusCommandHandler.getBitValue(data[24], 0, 3) == 1) {
                        flagP = true;
                    }
                    // Rotates three slots so bit4 holds the 16 part, bit16 the 64 part and bit64
                    // the 4 part; WriteThread maps nonzero slots back to 0x10, 0x40 and 0x04.
                    // Example: 0x54 decomposes to 64+16+4, rotates to bit4=16, bit16=64, bit64=4,
                    // and is rebuilt as 0x10+0x40+0x04 = 0x54, so untouched slots reproduce the
                    // byte.
                    BitDecomposer.decompose(valueV);
                    int b4 = BitDecomposer.bit4;
                    BitDecomposer.bit4 = BitDecomposer.bit16;
                    BitDecomposer.bit16 = BitDecomposer.bit64;
                    BitDecomposer.bit64 = b4;
                }
            }else if(moduleId.contains("LM_2")) {
                if (codingIndex >= 2 && codingIndex <= 5 && responseType == 2) {

                    if (IbusCommandHandler.getBitValue(data[3], 0, 3) == 1) {
                        flagBit2 = true;
                    }
                    if (IbusCommandHandler.getBitValue(data[4], 1, 3) == 1 && IbusCommandHandler.getBitValue(data[24], 1, 0) == 1) {
                        flagO = true;
                    }
                    if (IbusCommandHandler.getBitValue(data[5], 0, 3) == 1 && IbusCommandHandler.getBitValue(data[5], 0, 2) == 1) {
                        flagBit3 = true;
                    }
                    if (IbusCommandHandler.getBitValue(data[5], 1, 0) == 1) {
                        flagQ = true;
                    }

                    settingK = data[7];
                    valueU = data[12];
                    valueV = data[13];

                    if (IbusCommandHandler.getBitValue(data[24], 0, 3) == 1) {
                        flagP = true;
                    }
                    BitDecomposer.decompose(valueV);
                    int b4 = BitDecomposer.bit4;
                    BitDecomposer.bit4 = BitDecomposer.bit16;
                    BitDecomposer.bit16 = BitDecomposer.bit64;
                    BitDecomposer.bit64 = b4;
                }
            }

            // Saves and clears the buffer after each live frame in this index range; resetting
            // lastResponseType lets the next frame be buffered again.
            if(codingIndex >= 2 && codingIndex <= 55 && !lastData) {
                // The buffer holds no '/', so writeFile treats it as one record and cuts 8
                // characters (four bytes) from the front and 2 from the end.
                writeFile(responseBuffer.toString(), context, lastFileName);
                responseBuffer.delete(0, responseBuffer.length());
                lastResponseType = -1;

                String backupData = readFile(context, backupFileName);

                // Only a missing or empty backup file triggers the offer.
                if (Objects.equals(backupData, "")) {
                    showBackupDialog();
                }
            }

        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                // A short or malformed frame ends parsing here; fields assigned before the failing
                // index keep their new values.
                e.printStackTrace();
        }
    }

    /**
     * getFilesDir is the directory openFileInput and openFileOutput use, so this removes the file
     * readFile would open.
     */
    public void deleteBackup() {
        File file = new File(context.getFilesDir(), backupFileName);
        if(file.exists()) {
            file.delete();
            showMessage(context.getString(R.string.coding_backup_deleted_success));
        }else{
            showMessage(context.getString(R.string.coding_no_backup_available));
        }
    }

    /**
     * Only response types 0 and 2 are parsed, both as live reads; a frame of fewer than five
     * elements throws here, outside any catch.
     */
    public void onFrameReceived(int[] frame){

        int responseType = frame[4];

        if (responseType == 0 || responseType == 2) {
            parseResponse(frame, false);
        }

        // Replaced by a new empty list on every call, whatever the type.
        frames = new ArrayList();
    }

    /**
     * Rebuilds the first saved record into a frame and parses it with lastData true, so the fields
     * reflect the stored bytes without rewriting the file, then sets fixed values for some fields
     * and starts WriteThread. With no saved file the record is empty, the frame has fewer than six
     * elements, and parseResponse stops in its catch.
     */
    public void prepareWrite() {

        String[] fileArray = readFile(context, lastFileName).split("/");

        int[] frame = IbusCommandHandler.parseHexBytes("3F00D009" + fileArray[0] + "00");

        // Forces the type byte to the one the index range uses, 0 for 6–48 and 2 otherwise as in
        // PingThread, so parseResponse takes the matching branch.
        if (codingIndex < 49 && codingIndex > 5) {
            frame[4] = 0;
        } else {
            frame[4] = 2;
        }

        parseResponse(frame, true);

        // These run after parsing and replace the parsed values; settingK, settingM and settingN
        // go to b1[19], b1[21] and b1[22] for LCM, and settingK to b1[12] in the type-2 layout.
        flagBit3 = false;
        flagO = false;
        flagQ = false;
        flagR = false;
        flagP = false;

        settingN = 0x40;
        settingM = 0x4E;
        settingK = 0;

        startWriting();
    }

    /**
     * Shared by PingThread and WriteThread; PingThread resets it at start, WriteThread only on
     * reaching 10.
     */
    int retryCount = 0;

    /**
     * Sends one request at once, then polls the clock without sleeping and resends once more than
     * 150 ms have passed, for as long as ViewUtils.lcmRequested stays true. After the tenth
     * resend, about 1.5 s in, it shows the unsupported message and stops; on leaving the loop it
     * clears lcmRequested.
     */
    public class PingThread extends Thread {

        @Override
        public void run() {
            super.run();
            retryCount = 0;

            if(codingIndex < 49 && codingIndex > 5)
                frameType = 0;
            else
                frameType = 2;

            int wantedType = frameType;

            long currentTime = System.currentTimeMillis();

            UsbService.sendFrame(buildRequest(wantedType), false);

            while(ViewUtils.lcmRequested) {

                if(currentTime + 150 < System.currentTimeMillis()) {
                    UsbService.sendFrame(buildRequest(wantedType), false);
                    currentTime = System.currentTimeMillis();
                    retryCount++;
                }

                if(!ViewUtils.lcmRequested) {
                    break;
                }

                if(retryCount == 10) {
                    showMessage(context.getString(R.string.coding_failed_unsupported));
                    retryCount = 0;
                    break;
                }
            }
            ViewUtils.lcmRequested = false;
        }
    }

    /**
     * Six bytes with 0x04 in the length slot, which is the array length minus two as WriteThread
     * computes it; wantedType sits in byte 4, where responses carry their type, and appendChecksum
     * completes the frame.
     */
    int[] buildRequest(int wantedType) {
        int[] b1 = {0x3F, 0x04, 0xD0, 0x08, wantedType, 0x00};
        return IbusCommandHandler.appendChecksum(b1);
    }

    /**
     * Joins the file's lines with a '/' after each, so lines A and B give "A/B/"; a missing file
     * makes openFileInput throw, which is caught, and an empty string is returned. Callers'
     * split("/") drops the trailing empty piece.
     */
    public String readFile(Context context, String filename) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        if (fis != null) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("/");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Keeps, for each '/'-separated chunk longer than 8 characters, the text from index 8 up to
     * two before the end, one per line, and replaces the file. Example: "3F06D00900AABBCC" is
     * stored as "00AABB". A 9-character chunk makes substring throw before the file is opened, so
     * the old contents stay and the corrupted message shows; empty data writes an empty file.
     */
    public void writeFile(String data, Context context, String filename) {
        try {
            String[] codingDataArray = data.split("/");

            StringBuilder concatenated = new StringBuilder();

            for (int i = 0; i < codingDataArray.length; i++) {

                if(codingDataArray[i].length() > 8) {

                    String substr = codingDataArray[i]
                            .substring(8, codingDataArray[i].length() - 2);
                    concatenated.append(substr);
                    concatenated.append("\n");
                }
            }

            // MODE_PRIVATE replaces any existing file instead of appending.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(concatenated.toString());
            outputStreamWriter.close();

        }
        catch (IOException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            showMessage(this.context.getString(R.string.coding_last_corrupted));
        }
    }

    /**
     * Clears the fields because parseResponse only sets flags true and only assigns the bytes its
     * branch covers; valueW is left as it was.
     */
    public void startReading() {

        flagBit3 = false;
        flagBit2 = false;
        settingK = 0;
        settingL = 0;
        settingM = 0;
        settingN = 0;
        flagO = false;
        flagP = false;
        flagQ = false;
        flagR = false;
        flagS = false;
        flagT = false;
        valueU = 0;
        valueV = 0;
        // Lets the first frame of this read be buffered whatever its type.
        lastResponseType = -1;

        pingThread = new PingThread();
        // Set before start so the new thread's loop runs instead of ending after the first
        // request.
        ViewUtils.lcmRequested = true;
        pingThread.start();
    }

    /**
     * Starts a new WriteThread on each call; that thread reads backupMode and the fields while it
     * runs.
     */
    public void startWriting(){

        System.out.println("writeLCM");

        writeThread = new WriteThread();
        writeThread.start();
    }

    /**
     * For each stored record, rebuilds the frame with the same 8- and 2-character wrap, patches
     * the bytes parseResponse read (data[i] becomes b1[i+5]), sets the length byte, appends the
     * checksum and sends it. A record is resent every 150 ms until writeFailed turns true or
     * retryCount reaches 10; then the next record starts.
     */
    public class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();

            String concatenated = readFile(context, lastFileName);
            String[] codingDataArray = concatenated.split("/");

            for (String codingData : codingDataArray) {

                // Reset per record, so a failure on one record does not end the next.
                writeFailed = false;

                while (true) {

                    try {

                        // Rebuilt on every pass, so patching always starts from the stored bytes.
                        int[] b1 = IbusCommandHandler.parseHexBytes("3F00D009" + codingData + "00");

                        Log.i("Write Coding", moduleId + ", CI: " + Integer.toHexString(codingIndex) + ", backup: " + backupMode);

                        if (!backupMode) {

                            if (moduleId.contains("LCM")) {

                                // LCM patching applies only to records whose type byte is 0.
                                if (b1[4] == 0) {

                                    switch (codingIndex) {
                                        case 20:
                                        case 21:
                                            if (flagBit3) {
                                                // Each flag sets or clears its bit, so the frame
                                                // follows the current value whatever the stored bit
                                                // was.
                                                b1[10] |= 0x01;
                                            } else {
                                                b1[10] &= ~0x01;
                                            }
                                            break;

                                        case 22:
                                            if (flagBit3) {
                                                b1[10] |= 0x01;
                                            } else {
                                                b1[10] &= ~0x01;
                                            }
                                            if (flagBit2) {
                                                b1[10] |= 0x02;
                                            } else {
                                                b1[10] &= ~0x02;
                                            }
                                            break;
                                        case 23:

                                            if (flagP) b1[5] |= 0x10;
                                            else b1[5] &= ~0x10;

                                            if (flagBit3) b1[10] |= 0x01;
                                            else b1[10] &= ~0x01;

                                            b1[19] = settingK;

                                            if (flagBit2) b1[24] |= 0x04;
                                            else b1[24] &= ~0x04;

                                            if (flagQ) b1[24] |= 0x08;
                                            else b1[24] &= ~0x08;

                                            if (flagO) b1[24] |= 0x20;
                                            else b1[24] &= ~0x20;

                                            b1[21] = settingM;
                                            b1[22] = settingN;

                                            // Recomputed from BitDecomposer so changes to its bit
                                            // fields reach b1[32].
                                            valueV = BitDecomposer.sumBits();

                                            b1[31] = valueU;
                                            b1[32] = valueV;

                                            valueW = BitDecomposer.getStoredValue();
                                            b1[33] = valueW;
                                            break;

                                        case 24:
                                        case 25:
                                        case 32:
                                        case 33:
                                        case 34:
                                        case 35:
                                        case 36:

                                            if (flagP) b1[5] |= 0x10;
                                            else b1[5] &= ~0x10;

                                            if (flagBit3) b1[10] |= 0x01;
                                            else b1[10] &= ~0x01;

                                            b1[19] = settingK;

                                            if (flagBit2) b1[24] |= 0x04;
                                            else b1[24] &= ~0x04;

                                            if (flagQ) b1[24] |= 0x08;
                                            else b1[24] &= ~0x08;

                                            if (flagO) b1[24] |= 0x20;
                                            else b1[24] &= ~0x20;

                                            b1[21] = settingM;
                                            b1[22] = settingN;

                                            valueV = BitDecomposer.sumBits();

                                            b1[31] = valueU;
                                            b1[32] = valueV;
                                            valueW = BitDecomposer.getStoredValue();
                                            b1[33] = valueW;

                                            if (flagR) b1[25] |= 0x04;
                                            else b1[25] &= ~0x04;

                                            if (flagS) b1[27] |= 0x80;
                                            else b1[27] &= ~0x80;

                                            if (flagT) b1[29] |= 0x02;
                                            else b1[29] &= ~0x02;

                                            break;
                                    }
                                }

                            } else {
                                // Non-LCM modules: type-0 LSZ layout for indexes 37–48, type-2
                                // layout for 49 and above or 5 and below; indexes 6–36 go out
                                // unpatched.
                                if (codingIndex > 36 && codingIndex < 49) {

                                    if (b1[4] == 0) {

                                        switch (codingIndex) {
                                            case 37:
                                            case 38:

                                                if (flagP) b1[6] &= ~0x10;
                                                else b1[6] |= 0x10;

                                                if (flagO) b1[7] &= ~0x80;
                                                else b1[7] |= 0x80;

                                                if (flagBit3) b1[10] |= 0x01;
                                                else b1[10] &= ~0x01;

                                                if (flagBit2) b1[10] |= 0x02;
                                                else b1[10] &= ~0x02;

                                                valueV = BitDecomposer.sumBits();

                                                b1[20] = valueU;
                                                b1[16] = valueV;
                                                break;
                                            case 39:
                                            case 40:
                                            case 41:
                                            case 48:

                                                if (flagP) b1[6] &= ~0x10;
                                                else b1[6] |= 0x10;

                                                if (flagO) b1[7] &= ~0x80;
                                                else b1[7] |= 0x80;

                                                if (flagBit3) b1[10] |= 0x01;
                                                else b1[10] &= ~0x01;

                                                if (flagBit2) b1[10] |= 0x02;
                                                else b1[10] &= ~0x02;

                                                valueV = BitDecomposer.sumBits();

                                                b1[20] = valueU;
                                                b1[16] = valueV;

                                                if (flagQ) b1[10] |= 0x80;
                                                else b1[10] &= ~0x80;
                                                break;
                                        }
                                    }

                                } else if (codingIndex >= 49 || codingIndex <= 5) {
                                    if (b1[4] == 2) {

                                        if (flagBit2) b1[8] |= 0x10;
                                        else b1[8] &= ~0x10;

                                        if (flagO) {
                                            b1[9] |= 0x01;
                                            b1[29] |= 0x08;
                                        } else {
                                            b1[9] &= ~0x01;
                                            b1[29] &= ~0x08;
                                        }

                                        if (flagP) b1[29] |= 0x10;
                                        else b1[29] &= ~0x10;

                                        // Setting 0x10 then 0x30 leaves both 0x10 and 0x20 set;
                                        // clearing ~0x30 clears both.
                                        if (flagBit3) {
                                            b1[10] |= 0x10;
                                            b1[10] |= 0x30;
                                        } else {
                                            b1[10] &= ~0x10;
                                            b1[10] &= ~0x30;
                                        }

                                        if (flagQ) b1[10] |= 0x08;
                                        else b1[10] &= ~0x08;

                                        b1[12] = settingK;

                                        // Reverses the read-side rotation: each nonzero slot takes
                                        // the weight of the bit it came from, so an unchanged byte
                                        // is rebuilt exactly.
                                        if (BitDecomposer.bit4 != 0) {
                                            BitDecomposer.bit4 = 0x10;
                                        }

                                        if (BitDecomposer.bit16 != 0) {
                                            BitDecomposer.bit16 = 0x40;
                                        }

                                        if (BitDecomposer.bit64 != 0) {
                                            BitDecomposer.bit64 = 0x04;
                                        }

                                        valueV = BitDecomposer.sumBits();

                                        b1[17] = valueU;
                                        b1[18] = valueV;

                                    }
                                }
                            }
                        }

                        // Counts every element after the source and length bytes, before the
                        // checksum is appended; a 36-element array gets 34.
                        b1[1] = b1.length - 2;
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(b1), false);

                        try {
                            // Spaces resends 150 ms apart, the same interval PingThread uses.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Not reset per record, so the count continues from PingThread or the
                        // previous record; at 10 the timeout shows, backupMode is cleared and the
                        // loop moves on.
                        retryCount++;
                        if (retryCount == 10) {
                            showMessage(context.getString(R.string.coding_write_timeouted));
                            retryCount = 0;
                            backupMode = false;
                        } else {

                            // While writeFailed stays false the same record is sent again.
                            if (!writeFailed) {
                                continue;
                            }
                        }

                        // Reached only at the retry limit or when writeFailed is true; the failure
                        // message also clears backupMode.
                        if (writeFailed) {
                            showMessage(context.getString(R.string.coding_write_failed));
                            backupMode = false;
                        }
                        break;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // A record too short for the patched indexes ends its attempts before
                        // anything is sent; the next record follows.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }
}
