/*
 * Reads, saves, backs up, restores and writes coding records exchanged as frames over the bus.
 * startRead clears the captured option flags and sends a read request from a background thread,
 * resending until IbusCommandHandler.awaitingResponse clears. Each response passed to handleStatus
 * is hex-encoded into recordBuffer, and when sequence byte 0 arrives in modes 1–3 the buffer is
 * saved to a private file and option bits of bytes 6 and 22 are captured. Files hold one record
 * per line without its 8-character header and last byte; readers rebuild the frame by adding
 * "3F006009" in front and "00" at the end. The write thread resends each stored record, patching
 * in the captured bits unless a backup restore is running, until the static cancelled flag is set
 * or ten sends have been made.
 */
package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Objects;

import toast.CustomToast;

public class PdcCoding {

    /**
     * App-private files: the backup copy and the coding data from the last read.
     */
    final String backupFileName = "PDC_CODING_DATA_BACKUP";
    final String lastCodingFileName = "PDC_LAST_CODING_DATA";
    /**
     * Sequence byte (data[4]) of the last handled frame; -1 means nothing since the last save, so
     * any first frame is recorded.
     */
    static int lastSeq = -1;
    /**
     * retryCount is shared by the read and write loops; valueBits holds a 0–7 value gathered from
     * byte 22.
     */
    int retryCount = 0, valueBits;
    /**
     * Set outside this class; only values 1–3 trigger saving and bit capture, and 3 also uses byte
     * 22.
     */
    static int pdcMode = -1;
    Context context;
    CustomToast messenger;
    /**
     * writing is true while a backup is restored, so the write thread sends records unchanged; the
     * bitNSet flags hold option bits captured from byte 6.
     */
    boolean writing, saving = false, bit2Set = false, bit3Set = false,
            bit4Set = false, bit5Set = false, bit1Set = false;
    /**
     * recordBuffer collects hex records separated by "/" until they are saved.
     */
    StringBuilder tempBuffer,  recordBuffer = new StringBuilder();
    static boolean cancelled;
    CodingReadThread readThread;
    CodingWriteThread writeThread;

    public PdcCoding(Context context) {
        this.context = context;
        messenger = new CustomToast(this.context);
        tempBuffer = new StringBuilder();
    }

    public void showMessage(String message) {
        messenger.showText(message);
    }

    void confirmBackup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((context));
        dialogBuilder.setTitle(context.getResources().getString(R.string.backup_coding));
        dialogBuilder.setMessage(context.getResources().getString(R.string.coding_backup_confirm));
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //backup previous coding data if it exists
                String prevCodings = readFile(context, lastCodingFileName);
                // Content with no record longer than 10 characters is treated as empty.
                if (prevCodings.length() > 10) {
                    String[] split = prevCodings.split("/");
                    String backupWrite = "";
                    for (String s : split) {
                        if (s.length() > 10) {
                            // The header and tail are added back because writeCodingFile strips 8
                            // leading and 2 trailing characters; e.g. s becomes "3F006009" + s +
                            // "00", which is cut back to exactly s.
                            backupWrite = backupWrite + "3F006009" + s + "00/";
                        }
                    }
                    // writing backup file
                    writeCodingFile(backupWrite, context, backupFileName);
                } else
                    showMessage(context.getResources().getString(R.string.empty_backup));
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    void confirmRestore() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((context));
        dialogBuilder.setTitle(context.getResources().getString(R.string.restore_coding));
        dialogBuilder.setMessage(context.getResources().getString(R.string.coding_restore_confirm));
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //read pdc coding backup file
                String pdcCodings = readFile(context, backupFileName);
                // readFile returns "" for a missing or unreadable file, which is reported as an
                // empty backup.
                if (!Objects.equals(pdcCodings, "")) {
                    try {
                        if (pdcCodings.length() > 10) {
                            String[] split = pdcCodings.split("/");
                            String restoreWrite = "";
                            for (String s : split) {
                                if (s.length() > 10) {
                                    restoreWrite = restoreWrite + "3F006009" + s + "00/";
                                }
                            }
                            writeCodingFile(restoreWrite, context, lastCodingFileName);
                            // Set before the thread starts so it sends the restored records
                            // without patching the option bits.
                            writing = true;
                            startWrite();
                        } else
                            showMessage(context.getResources().getString(R.string.empty_backup));
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        showMessage(context.getResources().getString(R.string.something_went_wrong));
                    }
                } else
                    showMessage(context.getResources().getString(R.string.empty_backup));
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }


    /**
     * Appends a frame as a hex record only when its sequence byte exceeds the last one, so
     * repeated frames with the same sequence are skipped; each value becomes two uppercase hex
     * digits, e.g. {0x3F, 0x1A, 0x60} gives "3F1A60". Returns the sequence byte.
     */
    public int handleStatus(int[] data) {
        if(lastSeq < data[4]) {
            String currentLine = "";
            for (int i = 0; i < data.length; i++) {
                String sHex = Integer.toHexString(data[i]);
                if (sHex.length() == 1) {
                    sHex = "0" + sHex;
                }
                sHex = sHex.toUpperCase();
                currentLine = currentLine + sHex;
            }
            recordBuffer.append(currentLine);
            recordBuffer.append("/");
        }
        lastSeq = data[4];
        // A frame with sequence 0 in modes 1–3 ends the record: with lastSeq at -1 it has just
        // been appended, the buffer is saved and cleared, and lastSeq returns to -1 for the next
        // read.
        if(pdcMode >= 1 && pdcMode <= 3 && lastSeq ==0) {
            saving = true;
            writeCodingFile(recordBuffer.toString(), context, lastCodingFileName);
            recordBuffer.delete(0, recordBuffer.length());
            String lastCodingData = readFile(context, backupFileName);
            lastSeq = -1;
            // Offers a backup only when no backup file exists yet.
            if(Objects.equals(lastCodingData, ""))
                confirmBackup();
            // remember the option bits of byte 6
            if (IbusCommandHandler.getBitValue(data[6], 1, 2) == 1) {
                bit1Set = true;
            } else {
                bit1Set = false;
            }
            if (IbusCommandHandler.getBitValue(data[6], 1, 1) == 1) {
                bit2Set = true;
            } else {
                bit2Set = false;
            }
            if (IbusCommandHandler.getBitValue(data[6], 1, 0) == 1) {
                bit3Set = true;
            } else {
                bit3Set = false;
            }
            if (IbusCommandHandler.getBitValue(data[6], 0, 3) == 1) {
                bit4Set = true;
            } else {
                bit4Set = false;
            }
            if (IbusCommandHandler.getBitValue(data[6], 0, 2) == 1) {
                bit5Set = true;
            } else {
                bit5Set = false;
            }
            // valueBits is zeroed by startRead, and each set bit adds its weight 1, 2 or 4, giving
            // 0–7.
            if(pdcMode == 3) {
                // collect the three low bits of byte 22 into valueBits
                if (IbusCommandHandler.getBitValue(data[22], 1, 3) == 1) {
                    valueBits = valueBits + 1;
                }
                if (IbusCommandHandler.getBitValue(data[22], 1, 2) == 1) {
                    valueBits = valueBits + 2;
                }
                if (IbusCommandHandler.getBitValue(data[22], 1, 1) == 1) {
                    valueBits = valueBits + 4;
                }
            }
        }
        return data[4];
    }

    public void deleteBackup() {
        // Uses the same name as backupFileName.
        File dataFile = new File(context.getFilesDir(), "PDC_CODING_DATA_BACKUP");
        if (dataFile.exists()) {
            dataFile.delete();
            showMessage(context.getString(R.string.delete_success));
        } else
            showMessage(context.getString(R.string.empty_backup));
    }

    /**
     * Blocks the caller, so it runs on CodingReadThread; each frame is {0x3F, 0x04, 0x60, 0x08,
     * address, 0x00} plus a checksum, and the response handler is expected to clear
     * awaitingResponse.
     */
    public void sendReadRequests(int[] addresses) {
        for (int address : addresses) {
            int[] data = new int[]{0x3F, 0x04, 0x60, 0x08, address, 0x00};
            IbusCommandHandler.awaitingResponse = true;
            data = IbusCommandHandler.appendChecksum(data);
            // Resends every 100 ms; after 10 unanswered tries it reports that the other side is
            // not responding and moves to the next address.
            while (IbusCommandHandler.awaitingResponse) {
                UsbService.sendFrame(data, true);
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retryCount++;
                if (retryCount == 10) {
                    showMessage(context.getString(R.string.server_not_responding));
                    retryCount = 0;
                    break;
                }
            }
        }
    }

    /**
     * Returns "" when the file cannot be opened; otherwise every line is followed by "/", e.g.
     * lines A and B give "A/B/", and split("/") then drops the trailing empty part.
     */
    public String readFile(Context context, String file) {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder buffer = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String receiveString = "";
            try {
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    buffer.append(receiveString);
                    buffer.append("/");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Keeps only parts longer than 8 characters and stores each without its first 8 and last 2
     * characters, one per line; a 9-character part throws StringIndexOutOfBoundsException, which
     * is caught and reported like an I/O error.
     */
    public void writeCodingFile(String data, Context context, String file) {
        try {
            String[] lines = data.split("/");
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 8) {
                    // strip the 8-character header and the last 2 characters of each line
                    String line = lines[i];
                    output.append(line.substring(8, line.length() - 2));
                    output.append("\n");
                }
            }
            // MODE_PRIVATE replaces the whole file on each write.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE));
            outputStreamWriter.write(output.toString());
            outputStreamWriter.close();
        } catch (IOException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            showMessage(this.context.getString(R.string.error_occurred));
        }
    }

    public void startRead() {
        // Clears bit2Set to bit5Set and valueBits before a new read captures them again.
        bit2Set = false;
        bit3Set = false;
        bit4Set = false;
        bit5Set = false;
        valueBits = 0;
        readThread = new CodingReadThread();
        readThread.start();
    }

    void startWrite(){
        writeThread = new CodingWriteThread();
        writeThread.start();
    }


    public class CodingReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Requests only address 0x00.
            int[] addresses = new int[]{
                    0x00};
            sendReadRequests(addresses);
        }
    }

    public class CodingWriteThread extends Thread {
        @Override
        public void run() {
            super.run();
            // retryCount is not reset between records, so the ten-send limit covers the whole run.
            retryCount = 0;
            String codingData = readFile(context, lastCodingFileName);
            String[] split = codingData.split("/");
            for (String s : split) {
                // Cleared for each record, so each stored record is resent until the flag is set
                // from outside or the send limit is reached.
                cancelled = false;
                do {
                    String string = "3F006009" + s + "00";
                    int[] data = IbusCommandHandler.parseHexBytes(string);
                    // apply the stored option bits unless a backup is being restored
                    if(!writing) {
                        // Only the record with sequence byte 0 in modes 1–3 is patched, and only
                        // when the frame has more than 22 entries, so data[22] exists.
                        if (pdcMode >= 1 && pdcMode <= 3 && data[4] == 0) {
                            if (data.length > 22) {
                                if (bit1Set) {
                                    data[6] = data[6] | (1 << 1);
                                } else {
                                    data[6] = data[6] & ~(1 << 1);
                                }

                                if (bit2Set) {
                                    data[6] = data[6] | (1 << 2);
                                } else {
                                    data[6] = data[6] & ~(1 << 2);
                                }
                                if (bit3Set) {
                                    data[6] = data[6] | (1 << 3);
                                } else {
                                    data[6] = data[6] & ~(1 << 3);
                                }
                                if (bit4Set) {
                                    data[6] = data[6] | (1 << 4);
                                } else {
                                    data[6] = data[6] & ~(1 << 4);
                                }
                                if (bit5Set) {
                                    data[6] = data[6] | (1 << 5);
                                } else {
                                    data[6] = data[6] & ~(1 << 5);
                                }
                                if (pdcMode == 3) {
                                    // Bits of valueBits, read through getBitValue, are written
                                    // into bits 0–2 of byte 22.
                                    if (IbusCommandHandler.getBitValue(valueBits, 1, 3) == 1) {
                                        data[22] = data[22] | (1 << 0);
                                    } else {
                                        data[22] = data[22] & ~(1 << 0);
                                    }
                                    if (IbusCommandHandler.getBitValue(valueBits, 1, 2) == 1) {
                                        data[22] = data[22] | (1 << 1);
                                    } else {
                                        data[22] = data[22] & ~(1 << 1);
                                    }
                                    if (IbusCommandHandler.getBitValue(valueBits, 1, 1) == 1) {
                                        data[22] = data[22] | (1 << 2);
                                    } else {
                                        data[22] = data[22] & ~(1 << 2);
                                    }
                                }
                            }
                        }
                    }
                    // The length byte is set to the entry count minus 2 before the checksum is
                    // appended; e.g. 30 entries give 28.
                    data[1] = data.length - 2;
                    data = IbusCommandHandler.appendChecksum(data);
                    UsbService.sendFrame(data, false);
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retryCount++;
                    if (retryCount == 10) {
                        showMessage(context.getString(R.string.something_went_wrong));
                        retryCount = 0;
                        writing = false;
                        return;
                    }
                } while (!cancelled);
                // A cancel is reported for this record; the loop then continues with the next
                // record.
                if(cancelled) {
                    writing = false;
                    showMessage(context.getString(R.string.process_cancelled));
                }
            }
        }
    }
}
