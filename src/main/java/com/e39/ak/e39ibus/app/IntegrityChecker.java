/*
 * Builds device-derived keys, tries them in turn to decrypt preference values into static fields
 * of IbusCommandHandler, and then checks those fields. checkStatus makes three AesCipher keys from
 * manufacturer, model and a third part (the serial, fixed text, or a value decrypted from prefs)
 * and calls restoreSettings with each until one returns 0. Most values pass two layers: decrypt
 * unwraps them under a key-store alias, then the given AesCipher decrypts the result.
 * StatusCheckTask runs checkStatus off the UI thread and broadcasts when it ends, while
 * CrcCheckTask reads the CRC of one APK entry and times a native call.
 */
package com.e39.ak.e39ibus.app;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.e39.ak.e39ibus.app.crypto.ActivationManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.sysalia.KeyStoreCipher;
import app.update.AesCipher;
import app.update.Constants;
import strings.StringDecoder;

/**
 * Restores encrypted settings from shared preferences into IbusCommandHandler and runs its checks as
 * AsyncTasks. The Activity supplies the package name, the APK path, strings and the prefs.
 */
public final class IntegrityChecker {

    public static final Marker marker = new Marker(null);

    static {
        // Runs once when the class loads. A missing native library leaves the app unlicensed: the
        // native helper's stand-in (ActivationManager) answers the three calls below.
        try {
            System.loadLibrary(StringDecoder.decode(-114577001319507L));
        } catch (UnsatisfiedLinkError e) {
            Log.w(IntegrityChecker.class.getSimpleName(), e.toString());
        }
    }

    private final Activity activity;

    /**
     * Stays null if the KeyStoreCipher constructor throws; decrypt then fails at checkNotNull with
     * an exception that its catch clauses do not list, so it reaches the caller.
     */
    private KeyStoreCipher cipher;

    public IntegrityChecker(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, StringDecoder.decode(-115453174647891L));
        this.activity = activity;
        try {
            this.cipher = new KeyStoreCipher();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are Base64-decoded with default flags before key-store decryption under
     * alias. Listed checked failures return the preset default, some without printing; unlisted
     * runtime exceptions, such as bad Base64 input, reach the caller.
     */
    private final String decrypt(String encodedData, String encodedParams, String alias) {
        String result = StringDecoder.decode(-115509009222739L);
        try {
            KeyStoreCipher keyStoreCipher = this.cipher;
            Intrinsics.checkNotNull(keyStoreCipher);
            result = keyStoreCipher.decrypt(alias, Base64.decode(encodedData, 0), Base64.decode(encodedParams, 0));
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | KeyStoreException | UnrecoverableEntryException | NoSuchProviderException | IOException e) {
        } catch (IllegalBlockSizeException e2) {
            e2.printStackTrace();
        } catch (BadPaddingException e3) {
            e3.printStackTrace();
        } catch (InvalidAlgorithmParameterException e4) {
            e4.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 only when every step succeeds and 1 on the first exception. Values assigned before
     * the failing step stay in IbusCommandHandler, so a failed attempt can leave partial state. Each prefs
     * pair is bound to its alias: package name, app name, or package name plus suffix.
     */
    public final int restoreSettings(SharedPreferences prefs, final AesCipher cipher1) {
        Intrinsics.checkNotNullParameter(prefs, StringDecoder.decode(-115513304190035L));
        Intrinsics.checkNotNullParameter(cipher1, StringDecoder.decode(-115672217979987L));
        try {
            // Each of the first three values is unwrapped under a different alias, then decrypted
            // with cipher1; an exception from either layer sends control to the catch that returns
            // 1.
            IbusCommandHandler.packageSignature = cipher1.decrypt(decrypt(prefs.getString(Constants.keyK, StringDecoder.decode(-115710872685651L)), prefs.getString(Constants.keyM, StringDecoder.decode(-115594908568659L)), this.activity.getPackageName()));
            IbusCommandHandler.uploadReport(cipher1.decrypt(decrypt(prefs.getString(Constants.keyI, StringDecoder.decode(-116372297649235L)), prefs.getString(Constants.keyL, StringDecoder.decode(-116359412747347L)), this.activity.getString(R.string.app_name))));
            IbusCommandHandler.requestRemoteInfo(cipher1.decrypt(decrypt(prefs.getString(Constants.keyJ, StringDecoder.decode(-116290693270611L)), prefs.getString(Constants.keyN, StringDecoder.decode(-116294988237907L)), this.activity.getPackageName() + StringDecoder.decode(-116316463074387L))));
            // These two values skip the key-store layer and use AesCipher instances with fixed
            // keys, not cipher1, so they do not depend on which device key is tried; their pref
            // keys join two Constants keys.
            AesCipher aesCipher = new AesCipher(StringDecoder.decode(-116312168107091L));
            String string = prefs.getString(Constants.keyI + Constants.keyK, StringDecoder.decode(-116131779480659L));
            IbusCommandHandler.INFO_TEXT = aesCipher.decrypt(string);
            IbusCommandHandler.EXPECTED_STATE = new AesCipher(StringDecoder.decode(-116118894578771L)).decrypt(prefs.getString(Constants.keyJ + Constants.keyK, StringDecoder.decode(-114701555371091L)));
            // The vehicle values use cipher1 alone, without the key-store layer.
            IbusCommandHandler.checkVehicleId(cipher1.decrypt(prefs.getString(Constants.keyL + Constants.keyM, StringDecoder.decode(-114705850338387L))));
            // The VIN step depends on UsbService.ibusOn at the moment of the call, so the same
            // prefs can restore more or less state.
            if (UsbService.ibusOn) {
                IbusCommandHandler.setVehicleVin(cipher1.decrypt(prefs.getString(Constants.keyP + Constants.keyL, StringDecoder.decode(-114692965436499L))));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public final void startCrcCheck() {
        // An AsyncTask can be executed only once, so each call creates a new task.
        new CrcCheckTask().execute(new Void[0]);
    }

    public final void startStatusCheck() {
        new StatusCheckTask().execute(new Void[0]);
    }

    /**
     * Delegates straight to ActivationManager; the two instance methods below do the same and use
     * no instance state.
     */
    public static final String i0H73mKs94rT(String[] strArr) {
        return ActivationManager.i0H73mKs94rT(strArr);
    }

    public final String ieIo0sLapQ21(long j) {
        return ActivationManager.ieIo0sLapQ21(j);
    }

    public final String rt479bDs2nAi() {
        return ActivationManager.rt479bDs2nAi();
    }

    /**
     * Blocking work; StatusCheckTask calls it on a background thread.
     */
    public final boolean checkStatus() {
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences(Constants.prefsName, 0);
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER);
        sb.append(StringDecoder.decode(-114697260403795L));
        sb.append(Build.MODEL);
        sb.append(StringDecoder.decode(-114723030207571L));
        String serialNumber = ActivationManager.readSerial();
        boolean restored = false;
        // When the serial matches a fixed string, ignoring case, and the SDK is at least 26,
        // Build.getSerial() is used instead; a SecurityException from it is logged and leaves the
        // value as read.
        if (StringsKt.equals(serialNumber, StringDecoder.decode(-114714440272979L), true)) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    serialNumber = Build.getSerial();
                }
            } catch (SecurityException e) {
                Log.d(StringDecoder.decode(-114748800011347L), String.valueOf(e.getMessage()));
            }
        }
        sb.append(serialNumber);
        new CrcCheckTask().execute(new Void[0]);
        AesCipher aesCipher = new AesCipher(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(Build.MANUFACTURER);
        sb2.append(StringDecoder.decode(-114864764128339L));
        sb2.append(Build.MODEL);
        sb2.append(StringDecoder.decode(-114890533932115L));
        sb2.append(StringDecoder.decode(-114881943997523L));
        AesCipher aesCipher2 = new AesCipher(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append(Build.MANUFACTURER);
        sb3.append(StringDecoder.decode(-114443857333331L));
        sb3.append(Build.MODEL);
        sb3.append(StringDecoder.decode(-114435267398739L));
        // If the key-store step throws, sb3 keeps only the manufacturer and model parts, and the
        // third key is still built from them.
        try {
            sb3.append(decrypt(sharedPreferences.getString(Constants.keyO, StringDecoder.decode(-114461037202515L)), sharedPreferences.getString(Constants.keyP, StringDecoder.decode(-114465332169811L)), this.activity.getPackageName() + StringDecoder.decode(-114452447267923L)));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        AesCipher aesCipher3 = new AesCipher(sb3.toString());
        // The || operators short-circuit: with the first key failing and the second succeeding,
        // the third is never tried and restored becomes true. No attempt runs when the keyK pref
        // equals the fixed value.
        if (!Intrinsics.areEqual(sharedPreferences.getString(Constants.keyK, StringDecoder.decode(-114564116417619L)), StringDecoder.decode(-114568411384915L)) && (restoreSettings(sharedPreferences, aesCipher) == 0 || restoreSettings(sharedPreferences, aesCipher2) == 0 || restoreSettings(sharedPreferences, aesCipher3) == 0)) {
            restored = true;
        }
        // The return value is restored in every case; the checks only decide whether uploadReport
        // is sent a fixed string, which happens when the signature equals a fixed value, its
        // length differs from the decoded number, or INFO_TEXT equals a fixed value.
        if (!Intrinsics.areEqual(IbusCommandHandler.packageSignature, StringDecoder.decode(-114555526483027L))) {
            int length = IbusCommandHandler.packageSignature.length();
            // A hidden length that reads as no number gives null, which fails the check below.
            Integer expectedLength = StringsKt.toIntOrNull(StringDecoder.decode(-114559821450323L));
            if ((expectedLength instanceof Integer) && length == expectedLength.intValue() && !Intrinsics.areEqual(IbusCommandHandler.INFO_TEXT, StringDecoder.decode(-114585591254099L))) {
                return restored;
            }
        }
        IbusCommandHandler.uploadReport(StringDecoder.decode(-114572706352211L));
        return restored;
    }

    private final class CrcCheckTask extends AsyncTask<Void, Void, Long[]> {
        public CrcCheckTask() {
        }

        /**
         * Reads the CRC of one entry of the installed APK and measures in milliseconds how long
         * rt479bDs2nAi takes; any failure, including a missing entry, returns null.
         */
        protected Long[] computeCrc(Void... param) {
            Intrinsics.checkNotNullParameter(param, StringDecoder.decode(-115758117325907L));
            try {
                ZipEntry zipEntry = new ZipFile(IntegrityChecker.this.activity.getPackageCodePath()).getEntry(StringDecoder.decode(-115938505952339L));
                long currentTimeMillis = System.currentTimeMillis();
                IntegrityChecker.this.rt479bDs2nAi();
                long elapsed = System.currentTimeMillis() - currentTimeMillis;
                return new Long[]{zipEntry.getCrc(), elapsed};
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread; a null result from computeCrc is skipped.
         */
        protected void handleCrc(Long[] result) {
            super.onPostExecute((Long[]) result);
            if (result != null) {
                IntegrityChecker.this.ieIo0sLapQ21(result[0]).equals(StringDecoder.decode(-115990045559891L));
            }
        }

        @Override
        public Long[] doInBackground(Void... params) {
            return computeCrc(params);
        }

        @Override
        public void onPostExecute(Long[] result) {
            handleCrc(result);
        }
    }

    private final class StatusCheckTask extends AsyncTask<Void, Void, Boolean> {
        public StatusCheckTask() {
        }

        protected Boolean computeStatus(Void... param) {
            Intrinsics.checkNotNullParameter(param, StringDecoder.decode(-115882671377491L));
            return Boolean.valueOf(IntegrityChecker.this.checkStatus());
        }

        protected void notifyStatus(Boolean status) {
            super.onPostExecute((Boolean) status);
            Log.i(StringDecoder.decode(-115895556279379L), String.valueOf(status));
            // The intent carries only an action and is sent whatever the status was, so receivers
            // learn only that the check finished.
            LocalBroadcastManager.getInstance(IntegrityChecker.this.activity).sendBroadcast(new Intent(StringDecoder.decode(-115539073993811L)));
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return computeStatus(params);
        }

        @Override
        public void onPostExecute(Boolean result) {
            notifyStatus(result);
        }
    }

    /**
     * The public constructor ignores its argument and delegates to the private one; marker above
     * is the only instance created here.
     */
    public static final class Marker {
        public Marker(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Marker() {
        }
    }
}
