/*
 * Uploads log files to a server as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground runs upload on the worker thread, onProgressUpdate moves the bar, and
 * onPostExecute turns the HTTP status into a toast. upload builds a multipart body from the files,
 * an added dump of the app's settings from createSettingsFile when finishOnSuccess is false, and
 * the two form fields. It sends this with credentials from a default Authenticator, over a trust
 * store that joins an embedded certificate with the platform's issuers. A TLS handshake failure
 * while the body stream is opening is retried once with another socket factory. The fields and the
 * flag set in the constructor are shared by every stage.
 */
package app.diagnostics2;

import com.e39.ak.e39ibus.app.R;

import app.update.Constants;
import app.update.TlsSocketFactory;

import strings.StringDecoder;
import toast.CustomToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The raw AsyncTask leaves parameters, progress and result untyped. The overrides below cast them
 * to String[] for paths and progress and to String for the result.
 */
public class LogUploadTask extends AsyncTask {
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * fields[0] is the sender line and fields[1] is the message. upload writes them in that order
     * as the last two form parts.
     */
    private String[] fields;
    /**
     * When this is false, upload appends a settings file and a successful upload finishes the
     * activity. When it is true, neither happens.
     */
    private boolean finishOnSuccess;

    public LogUploadTask(Activity activity, String[] fields, boolean finishOnSuccess) {
        this.context = activity;
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
        this.fields = fields;
        this.progressDialog = new ProgressDialog(this.context);
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is cancelable, and its cancel button only dismisses it, so the upload keeps
        // running in the background.
        progressDialog.setMessage(context.getString(R.string.upload_progress_message) + StringDecoder.decode(-50852571548755L));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    /**
     * Builds a factory over a new key store that holds the embedded certificate together with
     * every issuer accepted by the platform's default trust manager. The combined store is used to
     * build the SSL context in upload.
     */
    public TrustManagerFactory createTrustManagerFactory() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String certificateString = StringDecoder.decode(-35858840718419L);

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, and a store must be loaded before entries can
        // be set.
        keyStore.load(null, null);
        // The embedded certificate and its type are hidden strings; unreadable, the platform's
        // issuers alone.
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(-61778968349779L));
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(certificateString.getBytes(StandardCharsets.UTF_8)));
            keyStore.setCertificateEntry(StringDecoder.decode(-61821918022739L), certificate);
        } catch (CertificateException e) {
        }

        // Initialising with a null KeyStore makes the factory use the system's default trust
        // store. Its first trust manager is cast to X509TrustManager.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
        X509Certificate[] certificates = x509TrustManager.getAcceptedIssuers();
        int index = 0;

        // Platform issuers are stored under the aliases "0", "1", "2" and so on, in the order they
        // are returned.
        for (X509Certificate x509Certificate : certificates)
            keyStore.setCertificateEntry(Integer.toString(index++), x509Certificate);

        // Create a TrustManager that trusts the CAs in our KeyStore
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustFactory.init(keyStore);

        return trustFactory;
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     * **/
    protected void showResult(String result){
        super.onPostExecute(result);
        progressDialog.getProgress();
        progressDialog.dismiss();

        // result always comes from String.valueOf of an int in sendInBackground, so parseInt does
        // not throw here. Either of the two status constants counts as success, and anything else
        // shows the error toast.
        if (!(Integer.parseInt(result) == Constants.fileDownloadOK || Integer.parseInt(result) == Constants.httpOk))
            new CustomToast(context).showText(context.getString(R.string.upload_error));
        else{
            new CustomToast(context).showText(context.getString(R.string.upload_success));
            if(!finishOnSuccess)
                activity.finish();
        }
    }

    @Override
    protected void onPostExecute(Object result){ showResult((String) result); }

    /**
     * The execute arguments are the file paths passed on from the feedback dialog.
     */
    @Override
    protected Object doInBackground(Object[] objects) {return sendInBackground((String[]) objects); }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        updateProgress((String[]) objects);
    }

    protected void updateProgress(String... progress) {
        // progress[0] is a whole percent in 0..100, matching setMax(100).
        // It follows a hidden prefix: a text that reads as no number leaves the bar.
        try {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Any exception from upload, including a failed status read, becomes code 400. That code is
     * not one of the success constants, so showResult reports an error.
     */
    protected String sendInBackground(String... fileNames) {
        int responseCode = 0;
        try{
            responseCode = upload(fields, false, fileNames);
        } catch (Exception ex) {
            // The worker thread has no Looper, so the toast is shown on the main thread and this
            // thread goes on to deliver the result.
            new Handler(Looper.getMainLooper()).post(() -> new CustomToast(context).showStyled(StringDecoder.decode(-50869751417939L)));
            ex.printStackTrace();
            responseCode = 400;
        }

        return String.valueOf(responseCode);
    }

    /**
     * Writes every entry of the default SharedPreferences, one per line, into a file inside a docs
     * directory, and returns the file's path. When getExternalFilesDir returns null, the root
     * falls back to a path under external storage built around the package name. mkdir creates
     * only the last directory level.
     */
    public String createSettingsFile() throws IOException {
        final File extFilesDir = context.getExternalFilesDir(null);

        File rootDir = extFilesDir == null
                ? new File(Environment.getExternalStorageDirectory().toString()
                + StringDecoder.decode(-35661272222803L)
                + context.getPackageName()
                + StringDecoder.decode(-35313379871827L))
                : extFilesDir;

        if(!(rootDir.exists())) {
            try {
                if (rootDir.mkdir())
                    Log.d(StringDecoder.decode(-35210300656723L), StringDecoder.decode(-35399279217747L) + rootDir.toString());
                else
                    Log.d(StringDecoder.decode(-35330559741011L), StringDecoder.decode(-35382099348563L) + rootDir.toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        File docsDir = new File(rootDir + StringDecoder.decode(-36022049475667L));
        File docsFile = new File(docsDir, StringDecoder.decode(-36030639410259L));

        if(!(docsDir.exists())) {
            Log.i(StringDecoder.decode(-36241092807763L), StringDecoder.decode(-36155193461843L));
            docsDir.mkdir();
        }

        // The file is opened without append, so each call overwrites the previous dump.
        FileOutputStream fos = new FileOutputStream(docsFile);
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(-35811596078163L));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for(Map.Entry<String, ?> prefEntry : prefs.getAll().entrySet()){
            sb.append(prefEntry.getKey() + StringDecoder.decode(-35837365881939L) + prefEntry.getValue().toString());
            sb.append(StringDecoder.decode(-35867430653011L));
        }

        fos.write(sb.toString().getBytes());
        return docsFile.getPath();
    }

    /**
     * Upload the files together with the form fields to the server
     * @throws IOException
     * @param fields sender and message form fields
     * @param repeat whether this is already the retry after a failed handshake
     * @param fileNames paths of the files to upload
     */
    public int upload(String[] fields, boolean repeat, String[] fileNames) throws IOException{
        // The upload address is a setting; without it, the app's own (hidden) address.
        String requestURL = System.getProperty("log.upload.url", StringDecoder.decode(-51084499782739L));
        // serverResponse keeps this initial value when the response body is never read.
        String serverResponse = StringDecoder.decode(-50590578543699L);

        final String authUser = StringDecoder.decode(-50577693641811L);
        final String authPass = StringDecoder.decode(-50612053380179L);

        // setDefault is process-wide, so these credentials answer every later authentication
        // request in the app, not only this upload.
        Authenticator.setDefault (new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(authUser, authPass.toCharArray());
            }
        });

        HttpURLConnection httpUrlConnection = null;
        OutputStream os = null;
        BufferedReader bufferedReader = null;
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;


        try {
            URL url = new URL(requestURL);
            String lineEnd = StringDecoder.decode(-50822506777683L);
            StringDecoder.decode(-50835391679571L);
            String twoHyphens = StringDecoder.decode(-50728017497171L);
            String boundary = StringDecoder.decode(-50740902399059L);

            // A settings file is added as the last part here, so two log paths become three files.
            if(!finishOnSuccess){
                String[]ar = new String[fileNames.length +1];
                for(int i = 0; i < fileNames.length; i++)
                    ar[i] = fileNames[i];

                ar[ar.length -1] = createSettingsFile();
                fileNames = ar;
            }

            // All files are opened before anything is written. builder repeats the file part
            // headers but is used only to log the expected body size.
            File [] fs = new File[fileNames.length];
            FileInputStream [] fis = new FileInputStream[fileNames.length];
            // Open a HTTP connection to the URL
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            // load files
            long length = 0;
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < fileNames.length; i++) {
                fs[i] = new File(fileNames[i]);
                length += fs[i].length();
                Log.i(StringDecoder.decode(-50749492333651L), fs[i].length() + StringDecoder.decode(-51501111610451L) + length);
                fis[i] = new FileInputStream(fs[i]);

                builder.append(twoHyphens);
                builder.append(boundary);
                builder.append(lineEnd);
                builder.append(StringDecoder.decode(-51492521675859L) + fileNames[i] + StringDecoder.decode(-51213348801619L) + lineEnd);
                builder.append(StringDecoder.decode(-51217643768915L) + lineEnd);
                builder.append(lineEnd);
                builder.append(lineEnd);
            }

            // builder2 holds the parts written after every file: the sender field, the message
            // field, and the closing boundary with its trailing hyphens.
            StringBuilder builder2 = new StringBuilder();

            builder2.append(twoHyphens + boundary + lineEnd);
            builder2.append(StringDecoder.decode(-51342197820499L));
            builder2.append(lineEnd);
            builder2.append(lineEnd);
            Log.i(StringDecoder.decode(-36661999602771L), fields[0] + StringDecoder.decode(-36588985158739L) + fields[1]);
            builder2.append(fields[0]);
            builder2.append(lineEnd);
            builder2.append(twoHyphens + boundary + lineEnd);
            builder2.append(StringDecoder.decode(-36580395224147L));
            builder2.append(lineEnd);
            builder2.append(lineEnd);
            builder2.append(fields[1]);
            builder2.append(lineEnd);
            builder2.append(twoHyphens + boundary + twoHyphens);

            // On API level 25 and below, the combined trust managers become the default socket
            // factory for all HttpsURLConnections. On newer levels the default stays unless the
            // handshake retry below replaces it.
            TrustManagerFactory tmf = createTrustManagerFactory();
            // older Android versions: install the trust managers as default socket factory
            if (android.os.Build.VERSION.SDK_INT <= 25) {
                SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode(-36378531761235L));
                sslContext.init( null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            }

            Log.i(StringDecoder.decode(-36395711630419L), builder.toString().getBytes(StandardCharsets.UTF_8).length + length + builder2.toString().getBytes(StandardCharsets.UTF_8).length + StringDecoder.decode(-36284042480723L));
            httpUrlConnection.setRequestProperty(StringDecoder.decode(-36288337448019L), StringDecoder.decode(-36335582088275L));
            httpUrlConnection.setRequestProperty(StringDecoder.decode(-36528855616595L), StringDecoder.decode(-36421481434195L));
            httpUrlConnection.setRequestProperty(StringDecoder.decode(-36438661303379L), StringDecoder.decode(-37190280580179L));
            httpUrlConnection.setRequestProperty(StringDecoder.decode(-37237525220435L), StringDecoder.decode(-37155920841811L) + boundary);
            // The method's name is hidden; refused as no method, the output set below makes it a POST.
            try {
                httpUrlConnection.setRequestMethod(StringDecoder.decode(-37267589991507L));
            } catch (java.net.ProtocolException e) {
            }

            // Output must be enabled before getOutputStream is called, or the request has no body.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);

            DataOutputStream httpUrlConnectionOutputStream = null;

            // A handshake failure on the first try installs a TlsSocketFactory and runs upload
            // again with repeat set to true, so there are at most two attempts. If the second
            // attempt fails, the stream stays null, the first write throws, and the outer catch
            // rethrows it as an IOException because os is null.
            try {
                os = httpUrlConnection.getOutputStream();
                httpUrlConnectionOutputStream = new DataOutputStream(os);
            }catch (SSLHandshakeException ex){
                // only retry once!
                if (!repeat) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(tmf));
                    return upload(fields, true, fileNames);
                }
            }

            int totalBytesWritten = 0;

            for (int i = 0; i < fileNames.length; ++i) {
                httpUrlConnectionOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                httpUrlConnectionOutputStream.writeBytes( StringDecoder.decode(-37306244697171L)+ fileNames[i] + StringDecoder.decode(-37009891953747L) + lineEnd);
                httpUrlConnectionOutputStream.writeBytes(StringDecoder.decode(-37031366790227L) + lineEnd);
                httpUrlConnectionOutputStream.writeBytes(lineEnd);

                bytesAvailable = fis[i].available();
                // Each buffer is 1/200 of the total size plus one byte, so the bar moves in about 200
                // steps and files under 200 bytes are still read. For example, 1,000,000 bytes gives
                // 5,001-byte reads.
                bufferSize = (int)length / 200 + 1;
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fis[i].read(buffer, 0, bufferSize);

                // The loop ends when read returns -1 at end of file, and each part then gets a
                // closing line end.
                while (bytesRead > 0) {
                    httpUrlConnectionOutputStream.write(buffer, 0, bytesRead);
                    totalBytesWritten += bytesRead;
                    // Progress is the percentage of all files' bytes written so far, so 2,500 of
                    // 10,000 bytes gives 25 after the prefix. When every file is empty, no read
                    // returns bytes and the division by a zero length is never reached.
                    publishProgress(new String[]{StringDecoder.decode(-35489473530963L) + totalBytesWritten * 100 / length});
                    bytesAvailable = fis[i].available();
                    bytesRead = fis[i].read(buffer, 0, bufferSize);
                }

                Log.i(StringDecoder.decode(-35476588629075L), StringDecoder.decode(-35674157124691L) + totalBytesWritten);

                // send multipart form data necesssary after file data...
                httpUrlConnectionOutputStream.writeBytes(lineEnd);
            }

            // The form fields and the closing boundary follow the last file part, and the stream
            // is closed before the response is read.
            httpUrlConnectionOutputStream.writeBytes(builder2.toString());
            httpUrlConnectionOutputStream.flush();
            httpUrlConnectionOutputStream.close();

            StringDecoder.decode(-35678452091987L);
            // Response from server after post
            InputStreamReader inputStreamReader = new InputStreamReader(httpUrlConnection.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder responseBuilder = new StringBuilder();
            String line;

            // Each response line is joined to the next with a separator, and the whole text is
            // only logged.
            while ((line = bufferedReader.readLine()) != null)
                responseBuilder.append(line + StringDecoder.decode(-35665567190099L));

            serverResponse = responseBuilder.toString();//save server response
            inputStreamReader.close();
            bufferedReader.close();
        }
        catch (Exception ex) {
            // A failure after the body stream has opened is only logged, and the status code is
            // still read below.
            ex.printStackTrace();
            // Before the body's stream is open nothing is sent, so the failure itself is the result.
            if (os == null) throw new IOException(ex);
        }

        // getResponseCode can throw an IOException here, which reaches sendInBackground and
        // becomes code 400.
        int responseCode = httpUrlConnection.getResponseCode();// response from server.
        Log.i(StringDecoder.decode(-35691336993875L), StringDecoder.decode(-35605437647955L) + responseCode + StringDecoder.decode(-35635502419027L) + serverResponse);
        return responseCode;
    }
}
