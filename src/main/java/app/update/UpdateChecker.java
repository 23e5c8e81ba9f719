/*
 * Asks a licence/update server whether a newer build exists and reports the answer to the user.
 * checkForUpdates starts a thread that may poll IbusSettings for a part number and then launches
 * CheckTask. CheckTask builds a ServerClient from the device, app and vehicle details gathered in
 * the constructor and doInBackground. Back on the UI thread it branches on the result code to the
 * update dialog, the error dialog or a toast. When notified is true, the next round skips the
 * error dialog and the toasts, and every outcome sets it back to false. downloadUrl carries the
 * server's URL from handleResult to the download buttons.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;

import app.sysalia.ApkDownloadTask;
import app.ibus.ApkInstallTask;
import app.ibus.IbusSettings;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.crypto.ActivationManager;
import permission.PermissionRequester;
import strings.StringDecoder;
import toast.CustomToast;

import java.io.File;

public class UpdateChecker {

    /**
     * Replaced by the server's URL in handleResult. The update dialog is shown before that
     * assignment, but a button press can only run later, so the download buttons read the new
     * value.
     */
    public String downloadUrl = StringDecoder.decode(-148541602696275L);
    public boolean notified = false;
    public boolean dialogShowing = false;
    CustomToast messenger;
    SharedPreferences prefs;
    Context context;
    Activity activity;
    private String appName;
    private String deviceInfo;
    private String vehicleId;
    private String vehicleVariant;
    private String productCode;
    private String osVersion;
    private int versionCode;

    // Loads the app's native library
    static {
        System.loadLibrary(StringDecoder.decode(-149288927005779L));
    }

    /**
     * Five Constants fields are filled with the same pattern. decodeString is applied to
     * ez8ak29V(0) and do84BxL1nR(), and that result becomes the second argument of decodeString
     * with ez8ak29V(n), for n from 1 to 5. Each result goes to the field whose name carries the
     * same slot number.
     */
    public UpdateChecker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.prefs = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        this.messenger = new CustomToast(context);

        // Derive the key values through the native helpers
        Constants.secretFromSlotTwo = ActivationManager.decodeString(ActivationManager.ez8ak29V(2),
                ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.secretFromSlotOne = ActivationManager.decodeString(ActivationManager.ez8ak29V(1),
                ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.secretFromSlotFour = ActivationManager.decodeString(ActivationManager.ez8ak29V(4),
                ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.secretFromSlotThree = ActivationManager.decodeString(ActivationManager.ez8ak29V(3),
                ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.secretFromSlotFive = ActivationManager.decodeString(ActivationManager.ez8ak29V(5),
                ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));

        // If the package lookup fails, the trace is printed and appName, productCode, deviceInfo
        // and osVersion stay null and versionCode stays 0. ServerClient then receives those
        // values.
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            this.appName = StringDecoder.decode(-148563077532755L);
            this.versionCode = packageInfo.versionCode;
            // Manufacturer, model and serial are joined by decoded separator strings into one
            // device description for the server.
            this.deviceInfo = Build.MANUFACTURER + StringDecoder.decode(-148567372500051L) + Build.MODEL + StringDecoder.decode(-148558782565459L) + Build.SERIAL;
            this.osVersion = Build.VERSION.RELEASE + StringDecoder.decode(-148447113415763L) + String.valueOf(Build.VERSION.SDK_INT);
            this.productCode = StringDecoder.decode(-148438523481171L);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the activity is not finishing. A URL that is non-empty and differs from one
     * decoded marker string leads to the update dialog. Any other URL leads to the error dialog,
     * unless notified is set. Each dialog is skipped if IbusCommandHandler.isButtonHeld is true
     * when its runnable runs. notified ends false on every path, even when the activity is
     * finishing.
     */
    private void handleResult(final ActivationResult activationResult) {
        final String url = activationResult.getDownloadUrl();
        if (!this.activity.isFinishing()) {
            if (!url.isEmpty() && !url.equals(StringDecoder.decode(-148618912107603L))) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!IbusCommandHandler.isButtonHeld)
                            UpdateChecker.this.showUpdateDialog(activationResult);
                    }
                });
                this.downloadUrl = url;
            } else {
                if (!this.notified) {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!IbusCommandHandler.isButtonHeld)
                                UpdateChecker.this.showErrorDialog(activationResult);
                        }
                    });
                }
                this.notified = false;
            }
        }
        this.notified = false;
    }

    /**
     * doInBackground fills the shared vehicleId and vehicleVariant fields and stores the server's
     * answer in activationResult. onPostExecute then reads that answer on the UI thread.
     */
    private final class CheckTask extends AsyncTask<Void, Void, Void> {

        private ActivationResult activationResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A non-empty partNumber from IbusSettings is used first. Only an empty one falls back
            // to the stored preference, which yields a decoded default when the preference is
            // absent.
            vehicleId = IbusSettings.partNumber;
            if (vehicleId.isEmpty()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdateChecker.this.context);
                vehicleId = prefs.getString(UpdateChecker.this.context.getString(R.string.pref_part_number), StringDecoder.decode(-148550192630867L));
            }
            vehicleVariant = IbusSettings.vin;
            ServerClient serverClient = new ServerClient(productCode, appName, versionCode, deviceInfo, osVersion, vehicleId, vehicleVariant, false);
            activationResult = serverClient.checkLicense(UpdateChecker.this.activity);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // resultOk goes on to handleResult, which still checks the URL. resultNotFound gives
            // the not-found toast, and every other code, resultError included, gives the error
            // toast.
            if (activationResult.getResultCode() == Constants.resultOk)
                handleResult(activationResult);
            else if (activationResult.getResultCode() == Constants.resultNotFound) {
                if (!UpdateChecker.this.notified)
                    UpdateChecker.this.showMessage(UpdateChecker.this.context.getString(R.string.update_not_found));
                UpdateChecker.this.notified = false;
            } else {
                if (!UpdateChecker.this.notified)
                    UpdateChecker.this.showMessage(UpdateChecker.this.context.getString(R.string.update_error));
                UpdateChecker.this.notified = false;
            }
        }

    }

    /**
     * The positive button uses the last piece of downloadUrl, split by a decoded separator treated
     * as a regex, as a file name in the public Downloads directory. For example, a URL with no
     * separator splits into one piece, and the whole URL becomes the name. If that file exists, a
     * second dialog offers to install it or to download again. Otherwise the download starts
     * directly, but only when checkStoragePermission returns true.
     */
    public void showUpdateDialog(final ActivationResult activationResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        LayoutInflater.from(this.context);
        this.dialogShowing = true;
        builder.setTitle(StringDecoder.decode(-148623207074899L) + context.getResources().getString(R.string.app_name));
        builder.setMessage(context.getResources().getString(R.string.update_available) + StringDecoder.decode(-149370531384403L) + context.getResources().getString(R.string.settings_modelid_title) + StringDecoder.decode(-149361941449811L) + vehicleId + StringDecoder.decode(-149392006220883L) + context.getResources().getString(R.string.update_version) + StringDecoder.decode(-149258862234707L) + activationResult.getVersionName());
        builder.setIcon(R.drawable.ic_dialog_update);
        builder.setPositiveButton(context.getResources().getString(R.string.download_update), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String[] split = UpdateChecker.this.downloadUrl.split(StringDecoder.decode(-148533012761683L));
                final File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // baseDir is converted with File.toString, so the path is the directory, then a
                // decoded separator, then the file name.
                final String path = baseDir + StringDecoder.decode(-148524422827091L) + split[split.length - 1];
                File file = new File(path);
                if (file.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateChecker.this.context);
                    builder.setTitle(UpdateChecker.this.context.getString(R.string.app_name));
                    builder.setMessage(UpdateChecker.this.context.getString(R.string.installexisting));
                    builder.setNegativeButton(UpdateChecker.this.context.getString(R.string.install_update), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ApkInstallTask apkInstallTask = new ApkInstallTask(UpdateChecker.this.context, false);
                            apkInstallTask.execute(new String[]{path});

                        }
                    });
                    builder.setPositiveButton(UpdateChecker.this.context.getString(R.string.download_update), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PermissionRequester requester = new PermissionRequester(activity);
                                if (requester.checkStoragePermission()) {
                                    new ApkDownloadTask(UpdateChecker.this.context).execute(new String[]{UpdateChecker.this.downloadUrl});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.show();
                } else {
                    PermissionRequester requester = new PermissionRequester(activity);
                    if (requester.checkStoragePermission()) {
                        new ApkDownloadTask(UpdateChecker.this.context).execute(new String[]{UpdateChecker.this.downloadUrl});
                    }
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.update_later), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Any exception from show is discarded, so a dialog that cannot be displayed fails
        // silently.
        try {
            builder.show();
        } catch (Exception e) {

        }
    }


    /**
     * Tells the user that no connection was made, naming the model-id setting and vehicleId. The
     * neutral button only closes the dialog.
     */
    public void showErrorDialog(final ActivationResult activationResult) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(StringDecoder.decode(-148661861780563L) + context.getResources().getString(R.string.app_name));
        builder.setMessage(context.getResources().getString(R.string.update_not_connected) + StringDecoder.decode(-148584552369235L) + context.getResources().getString(R.string.settings_modelid_title) + StringDecoder.decode(-148575962434643L) + vehicleId);
        builder.setNeutralButton(StringDecoder.decode(-148588847336531L), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        try {
            builder.show();
        } catch (Exception e) {

        }
    }


    /**
     * Does nothing unless UsbService.p0 is true. If partNumber is empty, the thread calls
     * requestClock up to three times, 50 ms apart, and stops early once partNumber is filled.
     * After that the check runs whatever the outcome. An interrupted sleep is printed, and the
     * loop goes on.
     */
    public void checkForUpdates() {

        if (UsbService.p0) {
            Log.i(StringDecoder.decode(-148459998317651L), StringDecoder.decode(-148648976878675L));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (IbusSettings.partNumber.isEmpty()) {
                        for (int n = 0; n < 3; n++) {
                            IbusSettings.requestClock();
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!IbusSettings.partNumber.isEmpty())
                                break;
                        }
                    }
                    new CheckTask().execute();
                }
            }).start();
        }
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from any thread. With no activity
     * the message is dropped.
     */
    public void showMessage(final String message) {
        if (this.activity != null)
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateChecker.this.messenger.showText(message);
                }
            });
    }
}
