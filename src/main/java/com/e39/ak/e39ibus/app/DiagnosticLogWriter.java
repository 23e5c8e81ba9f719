/*
 * Writes a diagnostic log file to the app's external storage and starts a process that writes into
 * it. dumpDebugLog first checks isStorageWritable, then picks or creates a base directory and
 * prunes old entries. It next writes a header with the package version and, while
 * UsbService.debugEnabled is set, hex dumps of settings packets built by IbusSettings. Last, it
 * launches a command with the file path appended. The launched Process is kept in logProcess, with
 * processStarted set, and every literal string comes from StringDecoder.decode.
 */
package com.e39.ak.e39ibus.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import strings.StringDecoder;
import app.ibus.IbusSettings;
import app.util.HexFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DiagnosticLogWriter {

    Context context;

    Process logProcess;
    boolean processStarted = false;

    public DiagnosticLogWriter(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the storage state equals either of two decoded constants. The first of
     * them also marks the storage as writable.
     */
    public boolean isStorageAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (StringDecoder.decode(-101112278846547L).equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (StringDecoder.decode(-101146638584915L).equals(state)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable;
    }

    /**
     * Returns true only when the state equals one decoded constant. dumpDebugLog checks this
     * before isStorageAvailable, so the writable case takes priority.
     */
    public boolean isStorageWritable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (StringDecoder.decode(-100940480154707L).equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageWriteable;
    }

    /**
     * Only writable storage gets the full dump. Storage that is available but not writable, or
     * unavailable, only produces a log message.
     */
    public void dumpDebugLog() {
        if (isStorageWritable()) {
            File path = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not currently available. In
            // that case a path is built from the public storage root, a decoded piece, the package
            // name and another decoded piece.
            if (path == null) {
                path = new File(Environment.getExternalStorageDirectory().toString()
                        + StringDecoder.decode(-98406449450067L) + context.getPackageName()
                        + StringDecoder.decode(-98625492782163L));
            }
            if (path.exists()) {
                Log.d(StringDecoder.decode(-98659852520531L), StringDecoder.decode(-98573953174611L)
                        + path.toString());
            } else {
                // mkdir creates only the last path component. Failure is logged rather than
                // raised, and the method goes on to the file write regardless.
                try {
                    if (path.mkdir()) {
                        Log.d(StringDecoder.decode(-97105074359379L),
                                StringDecoder.decode(-97156613966931L) + path.toString());
                    } else {
                        Log.d(StringDecoder.decode(-97087894490195L),
                                StringDecoder.decode(-97276873051219L) + path.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File folderPath = new File(path + StringDecoder.decode(-96834491419731L));
            final Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(-96843081354323L));
            Date todayTime = Calendar.getInstance().getTime();
            // The file name is the current time formatted with a decoded pattern plus a decoded
            // suffix, placed inside a subfolder of path.
            File f = new File(folderPath, dateFormat.format(todayTime) + StringDecoder.decode(-96791541746771L));

            if (!folderPath.exists()) {
                Log.i(StringDecoder.decode(-96813016583251L), StringDecoder.decode(-97001995144275L));
                folderPath.mkdir();

            }
            // list() returns null when folderPath is not a readable directory. Substituting an
            // empty array lets the pruning loop run without throwing.
            String[] children = folderPath.list();
            if (children == null) {
                children = new String[0];
            }
            // Delete files older than seven days
            for (String file : children) {
                // Each entry name is joined to path with a decoded separator, and directories are
                // skipped. The cutoff is now minus seven days: a file modified eight days ago is
                // deleted, and one modified six days ago is kept.
                File fi = new File(path + StringDecoder.decode(-96933275667539L) + file);
                if (!fi.isDirectory()) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    Date lasttime = new Date(fi.lastModified());
                    if (lasttime.before(calendar.getTime())) {
                        Log.i(StringDecoder.decode(-97650535205971L), StringDecoder.decode(-97697779846227L)
                                + file + StringDecoder.decode(-97586110696531L));
                        fi.delete();
                    }

                }
            }

            try {
                // A decoded command runs first and its Process is not kept. The log file is opened
                // only after this.
                Runtime.getRuntime().exec(StringDecoder.decode(-97796564094035L));
                // FileOutputStream creates or truncates f. If folderPath could not be created,
                // this throws and control lands in the outer catch.
                FileOutputStream fos = new FileOutputStream(f);
                try {
                String l1 = StringDecoder.decode(-97822333897811L);
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;

                // The header is a decoded prefix, versionName, a decoded separator, versionCode
                // and a decoded terminator, written with the platform default charset.
                l1 += version + StringDecoder.decode(-97762204355667L) + verCode
                        + StringDecoder.decode(-97753614421075L);
                fos.write(l1.getBytes());
                // In debug mode, the hex of the clock settings, climate settings and packet
                // defaults, plus timer packets 1 through 8, is collected into one StringBuilder
                // and written in a single call. An exception while building it is printed instead
                // of propagated.
                if (UsbService.debugEnabled) {
                    try {
                        String f_settings = HexFormat.toHex(IbusSettings.buildClockSettings(null, null, context));
                        String f_climate = HexFormat.toHex(IbusSettings.buildClimateSettings(null, null));
                        String f_defaults = HexFormat.toHex(IbusSettings.loadPacketDefaults(context));
                        StringBuilder logMsg = new StringBuilder();
                        logMsg.append(StringDecoder.decode(-97779384224851L));
                        logMsg.append(StringDecoder.decode(-97431491873875L));
                        logMsg.append(StringDecoder.decode(-97319822724179L));
                        logMsg.append(f_settings);
                        logMsg.append(StringDecoder.decode(-97358477429843L));
                        logMsg.append(StringDecoder.decode(-97521686187091L));
                        logMsg.append(f_climate);
                        logMsg.append(StringDecoder.decode(-97577520761939L));
                        logMsg.append(StringDecoder.decode(-97568930827347L));
                        logMsg.append(f_defaults);
                        logMsg.append(StringDecoder.decode(-97495916383315L));
                        String[] f_timers = new String[8];
                        logMsg.append(StringDecoder.decode(-100407904210003L));
                        logMsg.append(StringDecoder.decode(-100463738784851L));
                        for (int i = 1; i < 9; i++) {
                            logMsg.append(StringDecoder.decode(-100455148850259L) + i
                                    + StringDecoder.decode(-100347774667859L));
                            String timerHex = HexFormat.toHex(IbusSettings.buildTimerPacket(i, context, null, null));
                            f_timers[i - 1] = timerHex;
                            logMsg.append(timerHex);
                            logMsg.append(StringDecoder.decode(-100377839438931L));
                        }
                        logMsg.append(StringDecoder.decode(-100369249504339L));
                        fos.write(logMsg.toString().getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Close the stream
                        fos.close();
                    }
                }
                } finally {
                    fos.close();
                }
                // After the file has been written, a second decoded command runs with the file
                // path appended. Its Process is stored, so it keeps running after this method
                // returns.
                logProcess = Runtime.getRuntime().exec(StringDecoder.decode(-100395019308115L) + f);
                processStarted = true;
                Log.i(StringDecoder.decode(-100579702901843L),
                        StringDecoder.decode(-100493803555923L));

            } catch (Exception e) {
                // A failure while opening, writing or launching lands here. processStarted becomes
                // true only after the second exec returns.
                Log.e(StringDecoder.decode(-100171681008723L), StringDecoder.decode(-100085781662803L));
                e.printStackTrace();
            }

        } else if (isStorageAvailable()) {
            Log.i(StringDecoder.decode(-100283350158419L), StringDecoder.decode(-100197450812499L));

        } else {
            Log.i(StringDecoder.decode(-100961954991187L), StringDecoder.decode(-101013494598739L));
        }
    }
}
