/*
 * Downloads a file from the URL given as the first task parameter into the public Downloads
 * directory while a horizontal progress dialog shows the bytes received, then hands the saved file
 * to an installer. onPreExecute builds and shows the dialog. doInBackground runs downloadFile on a
 * worker thread, whose running byte totals reach updateProgress through onProgressUpdate.
 * onPostExecute passes the returned path to installApk. The shared progressDialog carries state
 * between these steps: installApk reads its last progress value to decide whether anything was
 * downloaded before it dismisses it.
 */
package app.sysalia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.ibus.ApkInstallTask;
import app.update.ServerClient;
import app.update.TlsSocketFactory;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import strings.StringDecoder;
import toast.CustomToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;

/**
 * Raw AsyncTask type, so every override takes Object values and casts them; callers must pass a
 * String array to execute or the casts in doInBackground and onProgressUpdate throw
 * ClassCastException.
 */
public class ApkDownloadTask extends AsyncTask {
    private Context context;
    /**
     * Created in the constructor with the same context; besides showing progress, its progress
     * value is the completion signal read by installApk.
     */
    private ProgressDialog progressDialog;

    public ApkDownloadTask(Context context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
    }

    protected String downloadFile(String... params) {
        // The URL is split on a separator and its last piece becomes the file name. The path is
        // built before the try block, so it is returned even when the download fails.
        String[] tmp = params[0].split(StringDecoder.decode(-77816376233043L));
        String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + StringDecoder.decode(-77807786298451L) + tmp[tmp.length - 1];

        try {
            StringDecoder.decode(-77833556102227L);
            StringDecoder.decode(-77855030938707L);

            URL url = new URL(params[0]);
            TrustManagerFactory trustManagerFactory = ServerClient.createTrustManagerFactory();
            // On API 25 and below this replaces the default SSL socket factory for every
            // HttpsURLConnection in the process, not just this connection, with one built on
            // ServerClient's trust manager factory.
            if (Build.VERSION.SDK_INT <= 25) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(trustManagerFactory));
            }
            HttpURLConnection c = (HttpURLConnection) url.openConnection();

            // Authenticator.setDefault is process-wide and stays installed after this task ends.
            if (IbusCommandHandler.authRequired) {
                Authenticator.setDefault(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(StringDecoder.decode(-77859325906003L), StringDecoder.decode(-77880800742483L).toCharArray());
                    }
                });
            }

            c.connect();

            // getContentLength returns -1 when the server sends no length; the connection c is
            // used only to read this value.
            int fileLength = c.getContentLength();

            // url.openStream opens a second connection for the body; c itself is never read.
            InputStream is = new BufferedInputStream(url.openStream());
            OutputStream os = new FileOutputStream(fileName);

            byte data[] = new byte[1024];
            progressDialog.setMax(fileLength);
            long total = 0;
            int count;
            // Reads in chunks of up to 1024 bytes and checks for cancellation after each read. A
            // cancel throws into the catch below, which dismisses the dialog and shows the error
            // toast.
            while ((count = is.read(data)) != -1) {
                if (isCancelled()) {
                    throw new Exception();
                }

                total += count;
                // Publishes the running total: after reads of 1024 and 700 bytes the value is
                // 1724. The cast to int wraps for files over 2 GB. updateProgress parses the whole
                // string with Integer.parseInt.
                publishProgress(new String[]{StringDecoder.decode(-78013944728659L) + (int) total});
                os.write(data, 0, count);
            }

            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new Handler(Looper.getMainLooper()).post(() -> new CustomToast(context).showStyled(StringDecoder.decode(-78018239695955L)));
        }

        return fileName;
    }

    protected void installApk(String fileName) {
        int val = progressDialog.getProgress();
        progressDialog.dismiss();
        // The dialog's max was set to the content length, so progress counts bytes, not percent.
        // The test passes once more than 80 bytes were counted. For example, a 2,000,000-byte
        // download leaves a progress of 2,000,000.
        if (val > 80) {
            File file = new File(fileName);
            // If the extension equals one decoded value, installation is handed to ApkInstallTask.
            // Otherwise the system installer is launched through an intent.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
                if (extension.equals(StringDecoder.decode(-77949520219219L))) {
                    ApkInstallTask apkInstallTask = new ApkInstallTask(context, false);
                    apkInstallTask.execute(new String[]{fileName});
                } else {
                    // On API 24 and above, a no-argument static StrictMode method named by a
                    // decoded string is invoked by reflection. Any failure is only logged.
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method m = StrictMode.class.getMethod(StringDecoder.decode(-77966700088403L));
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                try {
                    final int Ver = Build.VERSION.SDK_INT;

                    if (Ver >= Build.VERSION_CODES.N) {
                        // From API 24 the file is shared as a FileProvider content URI. setFlags
                        // grants the receiving installer read access and replaces any earlier
                        // flags.
                        Uri apkUri = FileProvider.getUriForFile(context, StringDecoder.decode(-77562973162579L), new File(fileName));
                        final Intent intent = new Intent(StringDecoder.decode(-77700412116051L));
                        intent.setData(apkUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // From API 26 the app also needs permission to request installs. Without
                        // it, the settings screen for this package is opened. If that fails, a
                        // second decoded settings action is tried. A dialog is then shown whose
                        // button starts the install only if the permission has been granted by
                        // then.
                        if (Ver >= Build.VERSION_CODES.O) {
                            boolean b = context.getPackageManager().canRequestPackageInstalls();
                            if (b) {
                                context.startActivity(intent);
                            } else {
                                Intent intentManage = new Intent(StringDecoder.decode(-98187406117971L));
                                try {
                                    intentManage.setData(Uri.parse(StringDecoder.decode(-97964067818579L) + context.getPackageName()));
                                    context.startActivity(intentManage);
                                } catch (Exception | Error e) {
                                    Intent intentSec = new Intent(StringDecoder.decode(-97882463439955L));
                                    context.startActivity(intentSec);
                                }
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setMessage(context.getString(R.string.msgUnknownInstallation));
                                builder2.setTitle(context.getString(R.string.lFileNotSupported));
                                builder2.setPositiveButton(context.getString(R.string.aClose), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (context.getPackageManager().canRequestPackageInstalls()) {
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                builder2.show();
                            }
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        // Below API 24 a plain file URI with an explicit MIME type is passed
                        // instead.
                        Intent intent = new Intent(StringDecoder.decode(-98758636768339L));
                        intent.setDataAndType(Uri.fromFile(new File(fileName)), StringDecoder.decode(-98719982062675L));
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(StringDecoder.decode(-98479463894099L) + e);
                }
            }
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate and parses the published string as the new
     * byte count.
     */
    protected void updateProgress(String... progress) {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        installApk((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Uses MainActivity.instance, not the constructor context, to load the message, so that
        // static must be set before execute.
        progressDialog.setMessage(MainActivity.instance.getString(R.string.lDownloadingAndInstallApk) + StringDecoder.decode(-77799196363859L));
        progressDialog.setIndeterminate(false);
        // 100 is only a starting value; downloadFile replaces it with the content length.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back-press or outside-touch cancelling and the negative button both call cancel(true),
        // which interrupts the worker and makes the read loop throw on its next check.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                ApkDownloadTask.this.cancel(true);
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ApkDownloadTask.this.cancel(true);
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }
}
