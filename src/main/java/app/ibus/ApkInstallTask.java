package app.ibus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.e39.ak.e39ibus.app.UsbService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Writes a firmware file (.bin) to the IBUS adapter: its bytes go out block by block, each block
 * after the adapter's status answer to the one before (BusDataHandler stores it in lastStatusByte
 * while debugLog is set). The adapter's version answer lands in versionText.
 */
public class ApkInstallTask extends AsyncTask<String, Integer, Boolean> {
    public static String versionText = "";
    public static boolean debugLog = false;
    public static volatile byte lastStatusByte = 0;

    private static final int BLOCK_SIZE = 64;
    private static final long ANSWER_TIMEOUT_MS = 2000;

    private final Context context;
    // true when the user picked the file, false for a downloaded update
    private final boolean selectedFile;

    public ApkInstallTask(Context context, boolean selectedFile) {
        this.context = context;
        this.selectedFile = selectedFile;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Log.e("ApkInstallTask", e.toString());
            return false;
        }
        debugLog = true;
        try {
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                int length = Math.min(BLOCK_SIZE, data.length - offset);
                int[] block = new int[length];
                for (int i = 0; i < length; i++) {
                    block[i] = data[offset + i] & 0xff;
                }
                lastStatusByte = 0;
                UsbService.sendFrame(block, false);
                long start = System.currentTimeMillis();
                while (lastStatusByte == 0) {
                    if (System.currentTimeMillis() - start > ANSWER_TIMEOUT_MS) {
                        return false;
                    }
                    Thread.sleep(10);
                }
                publishProgress(100 * (offset + length) / data.length);
            }
        } catch (InterruptedException e) {
            return false;
        } finally {
            debugLog = false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Log.i("ApkInstallTask", (selectedFile ? "selected " : "downloaded ") + "firmware written: " + done);
    }
}
