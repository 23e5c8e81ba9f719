/*
 * Reads and writes the coding blocks of a bus-connected unit over the USB serial service. Requests
 * come from SendTask, which sends a block query and resends it until
 * IbusCommandHandler.queryActive is cleared. Each answer passes through handleFrame, which
 * hex-encodes it into a buffer, saves the buffer to a private file when the wanted block arrives,
 * and reads an on/off option and a selection from it. WriteThread later replays the saved lines,
 * applying optionOn and selectedValue unless ignoreUpdates is set. sendCoding streams a bundled
 * raw resource block by block instead. The static mode (1 or 2) must be set before any of these
 * run, because it picks the block code, the byte offsets and the trimming used in writeFile.
 */
package coding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import strings.StringDecoder;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import toast.CustomToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Objects;

/**
 * Static fields (mode, currentCode, lastByte, stopRequested) are shared by every instance and both
 * worker threads; the instance fields hold one session's parsed settings and buffers.
 */
public class DspCoding {
    /**
     * Block code of the last handled frame, or -1 once a block has been saved.
     */
    static int lastByte = -1;
    public static final String TEXT_1;

    static {
        TEXT_1 = StringDecoder.decode(-91315458444371L);
        TEXT_2 = StringDecoder.decode(-91513026939987L);
        TEXT_3 = StringDecoder.decode(-91448602430547L);
        TEXT_4 = StringDecoder.decode(-92187336805459L);
        TEXT_5 = StringDecoder.decode(-92303300922451L);
        TEXT_6 = StringDecoder.decode(-92329070726227L);
    }

    /**
     * Operation mode, 1 or 2; selects the block code that is requested and written.
     */
    public static int mode = -1;

    /**
     * Set by startSend and startWriteThread; each call replaces the previous reference without
     * stopping the older worker.
     */
    SendTask sendTask;
    WriteThread writeThread;
    /**
     * Used only in direct mode; it must be assigned before direct-mode frames reach handleFrame,
     * because checkFrame dereferences it.
     */
    public CodingLoader loader;

    /**
     * Code of the block currently requested (83 in mode 1, 69 in mode 2).
     */
    static int currentCode = -1;

    public static final String TEXT_2;
    public static final String TEXT_3;
    public static final String TEXT_4;
    public static final String TEXT_5;
    public static final String TEXT_6;
    final String labelA = StringDecoder.decode(-89953953811539L);
    final String labelB = StringDecoder.decode(-89932478975059L);
    /**
     * Retry counter shared by SendTask, sendCoding and WriteThread, so these should not run at the
     * same time.
     */
    int attempts = 0;
    boolean saved = false;
    /**
     * Collects one hex line per received frame until the final block of the current mode arrives;
     * it is then written out and emptied.
     */
    StringBuilder buffer = new StringBuilder();
    /**
     * Parsed from frame byte 17 (mode 1) or 18 (mode 2) in handleFrame, and written back to the
     * same byte by WriteThread.
     */
    public boolean optionOn = false;
    /**
     * Set from bits of frame byte 9 in handleFrame and mapped back to a nibble of byte 9 in
     * WriteThread; the two sets of decoded strings must match for a round trip.
     */
    public String selectedValue = StringDecoder.decode(-90142932372563L);
    /**
     * When true, WriteThread sends the saved lines unchanged; it is set by showSendDialog and
     * cleared when WriteThread gives up or is stopped.
     */
    boolean ignoreUpdates = false;
    /**
     * When true, handleFrame only forwards frames to the loader and skips saving and parsing.
     */
    boolean directMode = false;
    /**
     * Set by sendSequence when it reaches the last code of its table.
     */
    public boolean done = false;
    boolean queued = false;

    /**
     * Sent as stored, with no appendChecksum call, after a successful sendCoding or a stopped
     * WriteThread; resetFrameA is always sent before resetFrameB.
     */
    private int[] resetFrameA = new int[]{0x3f, 0x05, 0x6a, 0x1c, 0x02, 0x02, 0x4c};
    private int[] resetFrameB = new int[]{0x3f, 0x04, 0x6a, 0x1c, 0x00, 0x4d};

    Context context;
    CustomToast toaster;

    /**
     * Keeps the context for dialogs, resources and private files; all file paths in this class are
     * relative to this context's files directory.
     */
    public DspCoding(Context context) {
        this.context = context;
        this.toaster = new CustomToast(context);
        pending = new StringBuilder();
    }

    public void showToast(String message) {
        toaster.showText(message);
    }

    /**
     * Offers to rebuild one saved file: on OK it reads it, keeps pieces longer than 10 characters,
     * wraps each with decoded text and passes the result to writeFile.
     */
    void showPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.msg_hint));
        builder.setMessage(context.getResources().getString(R.string.msg_write_dsp_messages));
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = readFile(context, StringDecoder.decode(-103706439093331L));
                // Content of 10 characters or fewer, including the empty string readFile returns
                // when the file cannot be opened, counts as an invalid file.
                if (content.length() > 10) {
                    String[] frames = content.split(StringDecoder.decode(-103659194453075L));
                    String formatted = StringDecoder.decode(-103650604518483L);
                    for (String frame : frames) {
                        if (frame.length() > 10) {
                            formatted += StringDecoder.decode(-103672079354963L) + frame + StringDecoder.decode(-103848173014099L);
                        }
                    }
                    // writeFile strips 8 leading characters (and 2 trailing in mode 1) from each
                    // line, so the wrapping added above has to supply those characters.
                    writeFile(formatted, context, StringDecoder.decode(-103865352883283L));
                } else {
                    showToast(context.getResources().getString(R.string.msg_file_incorrect));
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Confirms before writing the saved coding back to the unit; on OK the file is reformatted as
     * in showPrompt and then replayed by WriteThread.
     */
    public void showSendDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.write_confirm_title));
        builder.setMessage(context.getResources().getString(R.string.write_confirm_message));
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = readFile(context, StringDecoder.decode(-103826698177619L));
                if (!Objects.equals(content, StringDecoder.decode(-103358546742355L))) {
                    try {
                        if (content.length() > 10) {
                            String[] frames = content.split(StringDecoder.decode(-103380021578835L));
                            String formatted = StringDecoder.decode(-103371431644243L);
                            for (String frame : frames) {
                                if (frame.length() > 10) {
                                    formatted += StringDecoder.decode(-103375726611539L) + frame + StringDecoder.decode(-103569000139859L);
                                }
                            }
                            writeFile(formatted, context, StringDecoder.decode(-103586180009043L));
                            // Must be set before the thread starts so the replay sends the file
                            // content as saved, without the option or selection edits.
                            ignoreUpdates = true;
                            startWriteThread();
                        } else {
                            showToast(context.getResources().getString(R.string.msg_file_incorrect));
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        showToast(context.getResources().getString(R.string.msg_error_in_process));
                    }
                } else {
                    showToast(context.getResources().getString(R.string.msg_file_incorrect));
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Handles one received frame and returns byte 4, the block code; in mode 2 the frame is
     * changed in place before it is logged.
     */
    public int handleFrame(final int[] frame) {
        if (mode == 2) {
            // Shifts bytes 4 onward right by one and puts currentCode at index 4, dropping the
            // last byte. Example: [a,b,c,d,e,f] becomes [a,b,c,d,code,e].
            for (int i = frame.length - 1; i > 4; i--) {
                frame[i] = frame[i - 1];
            }
            frame[4] = currentCode;
            lastByte = frame[4];
        }

        // Builds an upper-case hex string of the whole frame; single-digit values get a decoded
        // prefix before being appended.
        String fresp = StringDecoder.decode(-90048443092051L);
        for (int b : frame) {
            String bh = Integer.toHexString(b);
            if (bh.length() == 1) {
                bh = StringDecoder.decode(-90052738059347L) + bh;
            }
            fresp += bh.toUpperCase();
        }

        buffer.append(fresp);
        buffer.append(StringDecoder.decode(-90044148124755L));

        // Outside direct mode, frames accumulate until the block the mode requested arrives: 83
        // (0x53) in mode 1, 69 (0x45) in mode 2.
        if (!directMode) {
            if (mode == 1) {
                lastByte = frame[4];
                // In mode 1 the block code comes from the frame itself, so any frame with 83 at
                // index 4 ends the collection.
                if (lastByte == 83) {
                    saved = true;
                    writeFile(buffer.toString(), context, StringDecoder.decode(-90069917928531L));
                    // The buffer is cleared right after saving, so the next request starts a fresh
                    // file image.
                    buffer.delete(0, buffer.length());
                    String setting = readFile(context, StringDecoder.decode(-89730615512147L));
                    lastByte = -1;

                    if (Objects.equals(setting, StringDecoder.decode(-89846579629139L))) {
                        showPrompt();
                    }

                    // Any non-zero byte 17 turns the option on; only 0 turns it off.
                    if (frame[17] != 0) {
                        optionOn = true;
                    } else {
                        optionOn = false;
                    }

                    if (Integer.toHexString(frame[8]).length() == 1) {
                        StringDecoder.decode(-89833694727251L);
                    }

                    // Only the first matching branch applies; if none of the tested bits match,
                    // selectedValue keeps its previous value, which startSend resets.
                    if (IbusCommandHandler.getBitValue(frame[9], 1, 3) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) != 1) {
                        selectedValue = StringDecoder.decode(-89859464531027L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 1, 3) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) == 1) {
                        selectedValue = StringDecoder.decode(-89747795381331L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 1, 1) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) != 1) {
                        selectedValue = StringDecoder.decode(-88326161206355L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 1, 1) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) == 1) {
                        selectedValue = StringDecoder.decode(-88240261860435L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 1, 0) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) != 1) {
                        selectedValue = StringDecoder.decode(-88476485061715L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 1, 0) == 1 && IbusCommandHandler.getBitValue(frame[9], 1, 2) == 1) {
                        selectedValue = StringDecoder.decode(-88399175650387L);
                    }
                }
            } else if (mode == 2) {
                // In mode 2 byte 4 was already overwritten with currentCode, so the check depends
                // on the code SendTask asked for, not on the received byte.
                lastByte = currentCode;
                if (lastByte == 69) {
                    saved = true;
                    writeFile(buffer.toString(), context, StringDecoder.decode(-88077053103187L));
                    buffer.delete(0, buffer.length());
                    String setting = readFile(context, StringDecoder.decode(-88012628593747L));
                    if (Objects.equals(setting, StringDecoder.decode(-88128592710739L))) {
                        showPrompt();
                    }
                    lastByte = -1;
                    // Mode 2 keeps the option flag in byte 18, one place further than mode 1,
                    // because of the inserted code byte.
                    if (frame[18] != 0) {
                        optionOn = true;
                    } else {
                        optionOn = false;
                    }

                    // Same selection rules as mode 1 but with 0 as the second argument to
                    // getBitValue; WriteThread writes mode 2 selections into the high nibble of
                    // byte 9.
                    if (IbusCommandHandler.getBitValue(frame[9], 0, 3) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) != 1) {
                        selectedValue = StringDecoder.decode(-88115707808851L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 0, 3) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) == 1) {
                        selectedValue = StringDecoder.decode(-88863032118355L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 0, 1) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) != 1) {
                        selectedValue = StringDecoder.decode(-88815787478099L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 0, 1) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) == 1) {
                        selectedValue = StringDecoder.decode(-89004766039123L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 0, 0) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) != 1) {
                        selectedValue = StringDecoder.decode(-88966111333459L);
                    } else if (IbusCommandHandler.getBitValue(frame[9], 0, 0) == 1 && IbusCommandHandler.getBitValue(frame[9], 0, 2) == 1) {
                        selectedValue = StringDecoder.decode(-88579564276819L);
                    }
                }
            }
        } else {
            // The loader's result is not used here; checkFrameNow returns it to callers that need
            // it.
            checkFrame(frame);
        }
        // In mode 2 this is currentCode, because of the shift above.
        return frame[4];
    }

    /**
     * Compares the frame against the block the last request asked for.
     */
    CodingLoader checkFrame(int[] frame) {
        return loader.checkBlock(frame, currentCode);
    }

    /**
     * Deletes one saved coding file from the app files directory and reports whether it existed.
     */
    public void clearSavedFile() {
        File file = new File(context.getFilesDir(), StringDecoder.decode(-88549499505747L));
        if (file.exists()) {
            file.delete();
            showToast(context.getString(R.string.msg_file_deleted));
        } else {
            showToast(context.getString(R.string.msg_file_incorrect));
        }
    }

    public CodingLoader checkFrameNow(int[] frame) {
        return checkFrame(frame);
    }

    /**
     * Returns the file as lines, each followed by a decoded separator; returns an empty string
     * when the file cannot be opened or read.
     */
    public String readFile(Context context, String file) {
        FileInputStream fis = null;
        try {
            // A missing file raises FileNotFoundException, an IOException, so it ends up here and
            // fis stays null.
            fis = context.openFileInput(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        StringDecoder.decode(-88648283753555L);
        // Lines read before a read error are kept in the result.
        if (fis != null) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readed;
            try {
                while ((readed = bufferedReader.readLine()) != null) {
                    sb.append(readed).append(StringDecoder.decode(-88652578720851L));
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
     * Keeps each line longer than 8 characters and drops its first 8; mode 1 also drops the last
     * 2. Example: a 20-character line keeps characters 8 to 17 in mode 1 and 8 to 19 in mode 2.
     */
    public void writeFile(String frames, Context context, String file) {
        try {
            String[] lines = frames.split(StringDecoder.decode(-88532319636563L));

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                // A 9-character line in mode 1 gives substring(8, 7), which throws; the catch
                // below then shows a toast and nothing is written.
                if (lines[i].length() > 8) {
                    if (mode == 2) {
                        String lined = lines[i].substring(8);
                        builder.append(lined);
                    } else {
                        String lined = lines[i].substring(8, lines[i].length() - 2);
                        builder.append(lined);
                    }
                    builder.append(StringDecoder.decode(-88558089440339L));
                }
            }
            // MODE_PRIVATE replaces any existing file with the same name.
            OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE));
            osw.write(builder.toString());
            osw.close();
        } catch (IOException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            showToast(context.getString(R.string.msg_cant_save_to_file));
        }
    }

    /**
     * Switches handleFrame between saving and parsing blocks and forwarding them to the loader.
     */
    public void setDirectMode(boolean directMode) {
        this.directMode = directMode;
    }

    StringBuilder pending;

    /**
     * Requests the coding block of the current mode from the unit.
     * Each request is repeated up to 10 times while no answer has arrived.
     */
    public void startSend() {
        optionOn = false;
        selectedValue = StringDecoder.decode(-90147227339859L);
        // A new task is created each time, since an AsyncTask can only be executed once; the
        // String[] argument keeps the cast in doInBackground valid.
        sendTask = new SendTask(context);
        sendTask.execute(new String[0]);
    }

    /**
     * Replays the saved file on a plain background thread; it ends when stopRequested is set or
     * after 10 sends.
     */
    public void startWriteThread() {
        writeThread = new WriteThread();
        writeThread.start();
    }

    /**
     * Ends the send loops of {@link #sendCoding(int)} and {@link WriteThread} once set.
     */
    public static boolean stopRequested = false;

    /**
     * Sends the bundled coding resource block by block; each block is repeated
     * until {@link #stopRequested} is set or 15 tries are used.
     */
    public void sendCoding(int mode) {
        // Mode 1 streams codes_dsp and any other mode streams codes_notice.
        InputStream ins;
        if (mode == 1) {
            ins = context.getResources().openRawResource(R.raw.codes_dsp);
        } else {
            ins = context.getResources().openRawResource(R.raw.codes_notice);
        }
        InputStreamReader reader = new InputStreamReader(ins);
        BufferedReader bufReader = new BufferedReader(reader);
        String line;
        int frameNumber = 0;
        StringBuilder block = new StringBuilder();
        try {
            while ((line = bufReader.readLine()) != null) {
                // Keeps each line from index 16 onward with a decoded substring replaced; lines
                // shorter than 17 characters throw an unchecked exception that is not caught here.
                String substr = line.substring(16).replace(StringDecoder.decode(-88704118328403L), StringDecoder.decode(-91616106155091L));
                // a '0' at position 8 starts a new block
                if (line.charAt(8) == '0' && frameNumber != 0) {
                    block.append('/');
                }
                block.append(substr);
                frameNumber++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Splits the joined text back into the blocks marked above, so each block can combine
        // several resource lines.
        String[] delimiters = block.toString().split(StringDecoder.decode(-91603221253203L));

        boolean completed = false;
        // In mode 2 the counter rises once per pass, giving up to 15 frames per block; in mode 1
        // it rises twice per pass (at each check), so 15 is reached after the eighth frame.
        int max = 15;
        for (int i = 0; i < delimiters.length; i++) {
            // Cleared for every block, so something outside this loop has to set stopRequested to
            // move on before the tries run out.
            stopRequested = false;
            attempts = 0;
            while (!stopRequested) {
                String msg = StringDecoder.decode(-91628991056979L) + delimiters[i] + StringDecoder.decode(-91659055828051L);
                if (mode == 1) {
                    int[] frame = IbusCommandHandler.parseHexBytes(msg);
                    // Byte 1 is set to the frame length minus 2 before the checksum is added.
                    frame[1] = frame.length - 2;
                    // The block code follows the block index: index 0 to 12 gives 21 to 33; index
                    // 13 and above adds 53, so index 13 gives 66 (0x42) and index 31 gives 84
                    // (0x54).
                    int num_bytes = i + 21;
                    if (num_bytes <= 33)
                        frame[4] = num_bytes;
                    if (i > 12)
                        frame[4] = num_bytes + 32;
                    // For block 0x54, bytes from index 5 are replaced with the current display
                    // label when it differs from a decoded default; a label too long for the frame
                    // raises an exception that is caught, and the frame is sent with the bytes
                    // already copied.
                    if (frame[4] == 0x54 && !Objects.equals(IbusCommandHandler.getDisplayLabel(), StringDecoder.decode(-91534501776467L))) {
                        try {
                            String label_info = IbusCommandHandler.getDisplayLabel();

                            int[] labels = IbusCommandHandler.toFrameBytes(label_info);
                            for (int j = 0; j < labels.length; j++) {
                                frame[j + 5] = labels[j];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    StringBuilder sfr = new StringBuilder();
                    for (int aFrame : frame) {
                        String f = Integer.toHexString(aFrame).toUpperCase();
                        if (f.length() == 1) {
                            sfr.append(StringDecoder.decode(-91538796743763L)).append(f);
                        }
                    }

                    StringDecoder.decode(-91564566547539L);
                    // Sent without waiting for an answer; the checksum is added to a copy-ready
                    // array each pass.
                    UsbService.sendFrame(IbusCommandHandler.appendChecksum(frame), false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    attempts++;
                    if (attempts == max) {
                        attempts = 0;
                        break;
                    }
                } else {
                    // Mode 2 numbers blocks 0 and 1 as codes 2 and 3, and block 2 onward as index
                    // plus 67, so block 2 is 69 (0x45).
                    int[] frame = IbusCommandHandler.parseHexBytes(msg);
                    frame[1] = frame.length - 2;
                    if (i == 0 || i == 1) frame[4] = i + 2;
                    if (i > 1) frame[4] = i + 67;
                    UsbService.sendFrame(IbusCommandHandler.appendChecksum(frame), false);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Counter check shared by both modes; reaching 15 resets it to 0, which the
                // completed flag below relies on.
                attempts++;
                if (attempts == max) {
                    attempts = 0;
                    break;
                }
            }
            // attempts is reset to 0 only when the block ran out of tries
            completed = attempts != 0;
        }

        // completed is reassigned for every block, so only the outcome of the last block decides
        // which message is shown and whether the reset frames are sent.
        if (!completed) {
            showToast(context.getString(R.string.msg_error_in_process));
        } else {
            showToast(context.getString(R.string.msg_dsp_codes_updated));
            UsbService.sendFrame(resetFrameA, false);
            UsbService.sendFrame(resetFrameB, false);
        }
    }

    /**
     * Runs the block query of the current mode in the background while a progress dialog is shown.
     */
    public class SendTask extends AsyncTask {
        private Context context;
        private ProgressDialog dialog;

        public SendTask(Context context) {
            this.context = context;
            this.dialog = new ProgressDialog(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finish((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built here on the UI thread before doInBackground starts; its
            // maximum is changed later to the table length.
            dialog.setMessage(MainActivity.instance.getString(R.string.msg_creating_message) + StringDecoder.decode(-103538935368787L));
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(true);
            // Cancel calls cancel(true), which interrupts the worker thread; an interrupt during
            // the sleep in sendSequence is caught there.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            SendTask.this.cancel(true);
                            arg0.dismiss();
                        }
                    });
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            update((String[]) values);
        }

        /**
         * Picks one block code per mode, 0x45 for mode 2 and 0x53 for mode 1; any other mode
         * yields an empty table, so nothing is requested.
         */
        protected String work(String... values) {
            int[] wtable;
            if (mode == 2) {
                wtable = new int[]{0x45};
            } else if (mode == 1) {
                wtable = new int[]{0x53};
            } else {
                wtable = new int[0];
            }
            // Blocks until every code is answered or has used 10 tries.
            sendSequence(wtable);
            return StringDecoder.decode(-103556115237971L);
        }

        protected void finish(String result) {
            int prog = dialog.getProgress();
            dialog.dismiss();
        }

        protected void update(String... values) {
            int prog = Integer.parseInt(values[0]);
            dialog.setProgress(prog);
        }

        /**
         * Sends one query per code and waits for each answer in turn; currentCode is set before
         * sending so handleFrame can match the reply.
         */
        public void sendSequence(final int[] table) {
            dialog.setMax(table.length);
            int count = 0;
            for (int code : table) {
                // update parses this string with Integer.parseInt, so the decoded prefix joined
                // with the count has to form a valid number.
                publishProgress(new String[]{StringDecoder.decode(-103543230336083L) + (++count)});
                // done is set before the last request is sent, not after its answer.
                if (count == table.length) done = true;

                currentCode = code;
                System.out.println(StringDecoder.decode(-103547525303379L) + currentCode);
                // Query frame with the block code at index 4; appendChecksum below completes it.
                int[] msg = new int[]{0x3f, 0x04, 0x6a, 0x08, code, 0x00};
                IbusCommandHandler.queryActive = true;
                msg = IbusCommandHandler.appendChecksum(msg);
                attempts = 0;
                long lastSent = 0;
                // resend the request once a second until the answer clears queryActive
                while (IbusCommandHandler.queryActive) {
                    // Sends at most once per 1000 ms; between sends the loop re-checks the clock
                    // without sleeping.
                    if (lastSent + 1000 <= System.currentTimeMillis()) {
                        System.out.println(lastSent + StringDecoder.decode(-104187475430483L) + System.currentTimeMillis() + StringDecoder.decode(-104208950266963L) + attempts);
                        UsbService.sendFrame(msg, true);
                        lastSent = System.currentTimeMillis();
                        attempts++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // After 10 sends without an answer the code is given up with a toast and the
                    // loop moves to the next code.
                    if (attempts == 10) {
                        showToast(context.getString(R.string.msg_update_dsp_incomplete));
                        attempts = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replays the saved file one line at a time, each line sent repeatedly until stopRequested is
     * set or 10 sends are used.
     */
    public class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            // attempts is reset only here and when the limit is hit, so the limit of 10 counts
            // sends across all lines.
            attempts = 0;
            String content = readFile(context, StringDecoder.decode(-104243310005331L));
            // Each piece between separators becomes one frame; readFile adds a separator after
            // every line.
            String[] codes = content.split(StringDecoder.decode(-104316324449363L));
            for (String code : codes) {
                do {
                    int[] msg = IbusCommandHandler.parseHexBytes(StringDecoder.decode(-104342094253139L) + code + StringDecoder.decode(-104380748958803L));
                    // Edits apply only to the block of the current mode (0x53 in mode 1, 0x45 in
                    // mode 2); all other lines are sent as saved.
                    if (!ignoreUpdates) {
                        if (mode == 1 && msg[4] == 0x53) {
                            if (optionOn) {
                                msg[17] = 1;
                            } else {
                                msg[17] = 0;
                            }
                            // Clears the low nibble of byte 9 and sets one of six values. Example:
                            // 0x5C becomes 0x50, then 0x53 for the second selection.
                            int value = (msg[9] & ~0xf);
                            if (Objects.equals(selectedValue, StringDecoder.decode(-103981317000275L))) {
                                msg[9] = value | 0x01;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-104007086804051L))) {
                                msg[9] = value | 0x03;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-103959842163795L))) {
                                msg[9] = value | 0x04;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-104148820724819L))) {
                                msg[9] = value | 0x06;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89404197997651L))) {
                                msg[9] = value | 0x08;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89464327539795L))) {
                                msg[9] = value | 0x0a;
                            }
                        } else if (mode == 2 && msg[4] == 0x45) {
                            if (optionOn) {
                                msg[18] = 1;
                            } else {
                                msg[18] = 0;
                            }
                            // Clears the high nibble of byte 9 and keeps the low one. Example:
                            // 0x5C becomes 0x0C, then 0x3C for the second selection.
                            int value = (msg[9] & ~0xf0);
                            if (Objects.equals(selectedValue, StringDecoder.decode(-89554521853011L))) {
                                msg[9] = value | 0x10;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89580291656787L))) {
                                msg[9] = value | 0x30;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89137910025299L))) {
                                msg[9] = value | 0x40;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89189449632851L))) {
                                msg[9] = value | 0x60;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89271054011475L))) {
                                msg[9] = value | 0x80;
                            } else if (Objects.equals(selectedValue, StringDecoder.decode(-89331183553619L))) {
                                msg[9] = value | 0xa0;
                            }
                        }
                    }
                    // The length byte is recalculated after the edits, then the checksum is
                    // appended.
                    msg[1] = msg.length - 2;
                    UsbService.sendFrame(IbusCommandHandler.appendChecksum(msg), false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Hitting 10 ends only the current line; the for loop goes on to the next
                    // line.
                    attempts++;
                    if (attempts == 10) {
                        showToast(context.getString(R.string.msg_error_in_process));
                        attempts = 0;
                        ignoreUpdates = false;
                        break;
                    }
                } while (!stopRequested);
                // stopRequested is not cleared in this thread, so once it is set each remaining
                // line is sent once and followed by the reset frames and this toast.
                if (stopRequested) {
                    ignoreUpdates = false;
                    UsbService.sendFrame(resetFrameA, false);
                    UsbService.sendFrame(resetFrameB, false);
                    showToast(context.getString(R.string.msg_dsp_codes_updated));
                }
            }
        }
    }
}
