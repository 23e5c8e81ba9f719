/*
 * Checks the app's license and caches the outcome in encrypted form. The constructor derives
 * shared keys into Constants, builds a device string from the manufacturer, model and serial,
 * re-keys an AesCipher with that string and calls startValidation. startValidation reads car
 * identifiers while USB is connected and starts a ValidationTask only when the display label has
 * exactly seven characters. On a successful server result, the task stores values derived by
 * ActivationManager in SharedPreferences, each saved IV under a companion key, and updates
 * IbusCommandHandler statics. It then starts an IntegrityChecker status check on the UI thread.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.IntegrityChecker;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.crypto.ActivationManager;
import app.ibus.IbusSettings;

import app.sysalia.KeyStoreCipher;
import app.sysalia.SecureKeyCipher;

import strings.StringDecoder;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class LicenseManager {
    /**
     * The only KeyDecoder instance, since its constructor is private; the constructor uses it to
     * build Constants.keyC.
     */
    public static final KeyDecoder decoder;
    private static final String tag;
    private Activity activity;
    private boolean active;
    /**
     * Starts with a key from a decoded constant and is replaced by one keyed on deviceInfo once
     * package info loads; if that lookup fails, the first cipher stays in use.
     */
    private AesCipher cipher;
    /**
     * Used by encryptBase64. Its getInitVector is read right after each encryption, so the IV
     * stored is always the one from the most recent call.
     */
    private final SecureKeyCipher crypto;
    /**
     * Manufacturer, separator, model, separator, serial; it is both the AesCipher key and part of
     * the server request.
     */
    private String deviceInfo;
    private String fallbackId;
    /**
     * Stays null if the KeyStoreCipher constructor throws, because those exceptions are only
     * printed.
     */
    private KeyStoreCipher keyStoreHelper;
    private Context mContext;
    private String osVersion;
    /**
     * primaryId and secondaryId are refreshed only while USB is connected; otherwise they keep
     * earlier values or stay null.
     */
    private String primaryId;
    private SharedPreferences prefs;
    private String secondaryId;
    private String shortId;
    private String versionName;
    private int versionCode;

    static {
        // Runs once when the class is first loaded. A missing native library leaves the app
        // unlicensed: ActivationManager's stand-in answers, and nothing it yields passes.
        try {
            System.loadLibrary(StringDecoder.decode(-120937847884883L));
        } catch (UnsatisfiedLinkError e) {
            // Uses getSimpleName directly because tag is not assigned until after this block.
            Log.w(LicenseManager.class.getSimpleName(), e.toString());
        }
        decoder = new KeyDecoder();
        tag = LicenseManager.class.getSimpleName();
    }


    public static final class KeyDecoder {
        private KeyDecoder() {
        }

        // Each code is shifted by 48 and XORed with the key, cycling over all but the key's last character.
        public final String decode(int[] encode, String key) {
            String dec = StringDecoder.decode(-114546936548435L);
            int length = encode.length;
            for (int i = 0; i < length; i++) {
                // Subtraction binds tighter than XOR, so this is (code - 48) ^ keyChar, added to a
                // decoded prefix. Example: code 120 with key char 'A' (65) gives 72 ^ 65 = 9. With
                // a 3-character key the indices cycle 0,1,0,1. A 1-character key makes the modulus
                // zero and throws ArithmeticException.
                dec = dec + ((char) (encode[i] - 48 ^ key.charAt(i % (key.length() - 1))));
            }
            return dec;
        }
    }

    public LicenseManager(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        this.cipher = new AesCipher(StringDecoder.decode(-120366617234515L));
        this.active = true;
        // Mode 0 is MODE_PRIVATE; every entry written by ValidationTask goes to this file.
        this.prefs = mContext.getSharedPreferences(Constants.prefsName, 0);
        KeyDecoder decoder2 = decoder;
        int[] keyPart = ActivationManager.ez8ak29V(2);
        // Base key that all five Constants keys below depend on; it is recomputed for each one
        // rather than reused.
        String decodeString = ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR());
        // keyC is built with KeyDecoder, while keyD through keyG use
        // ActivationManager.decodeString with different parts from ez8ak29V.
        Constants.keyC = decoder2.decode(keyPart, decodeString);
        Constants.keyD = ActivationManager.decodeString(ActivationManager.ez8ak29V(1), ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.keyE = ActivationManager.decodeString(ActivationManager.ez8ak29V(4), ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.keyF = ActivationManager.decodeString(ActivationManager.ez8ak29V(3), ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        Constants.keyG = ActivationManager.decodeString(ActivationManager.ez8ak29V(5), ActivationManager.decodeString(ActivationManager.ez8ak29V(0), ActivationManager.do84BxL1nR()));
        this.crypto = new SecureKeyCipher();
        try {
            this.keyStoreHelper = new KeyStoreCipher();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (KeyStoreException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        this.fallbackId = StringDecoder.decode(-119958595341395L);
        try {
            // If NameNotFoundException is thrown, the version fields, deviceInfo and osVersion
            // stay unset and this constructor never calls startValidation.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
            StringBuilder append = new StringBuilder().append(Build.MANUFACTURER).append(StringDecoder.decode(-119962890308691L)).append(Build.MODEL).append(StringDecoder.decode(-119954300374099L));
            String str = ActivationManager.readSerial();
            // Case-insensitive match of readSerial against a decoded value; only then, and only on
            // API 26+, is Build.getSerial tried.
            if (StringsKt.equals(str, StringDecoder.decode(-119980070177875L), true)) {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        str = Build.getSerial();
                    }
                } catch (SecurityException e5) {
                    // getSerial throws SecurityException without the needed permission; the
                    // readSerial value is kept in that case.
                    Log.d(StringDecoder.decode(-119876990962771L), String.valueOf(e5.getMessage()));
                }
            }
            String sb = append.append(str).toString();
            this.deviceInfo = sb;
            // Release and SDK level joined by a space, e.g. "11 30".
            this.osVersion = Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
            this.cipher = new AesCipher(this.deviceInfo);
            // Each new LicenseManager that loads package info can launch its own background task.
            startValidation();
        } catch (PackageManager.NameNotFoundException e6) {
            e6.printStackTrace();
        }
    }

    public final Activity getActivity() {
        return activity;
    }

    public final AesCipher getCipher() {
        return cipher;
    }

    public final Context getMContext() {
        return mContext;
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }

    public final void startValidation() {
        String displayLabel = IbusCommandHandler.getDisplayLabel();
        if (UsbService.connected) {
            this.primaryId = IbusSettings.partNumber;
            this.secondaryId = IbusSettings.vin;
            // A null or empty VIN falls back to vinAlt.
            if (this.secondaryId == null || this.secondaryId.length() == 0) {
                this.secondaryId = IbusSettings.vinAlt;
            }
        }
        // Exactly seven characters are required: "ABC1234" starts a task, "ABC123" does nothing
        // and leaves shortId unchanged.
        if (displayLabel.length() == 7) {
            this.shortId = displayLabel;
            // A new task is created for each qualifying call, because an AsyncTask instance can
            // run only once.
            new ValidationTask().execute(new Void[0]);
        }
    }

    /**
     * Reads the outer LicenseManager fields on a background thread. Everything it stores depends
     * on the server result being resultOk.
     */
    private final class ValidationTask extends AsyncTask<Void, Void, Void> {
        private ActivationResult result;

        public ValidationTask() {
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            // The final false is passed through to ServerClient; the snapshot of ids and versions
            // is taken when the background work starts.
            this.result = new ServerClient(LicenseManager.this.shortId, LicenseManager.this.versionName, LicenseManager.this.versionCode, LicenseManager.this.deviceInfo, LicenseManager.this.osVersion, LicenseManager.this.primaryId, LicenseManager.this.secondaryId, false).checkLicense(getActivity());
            ActivationResult activationResult = this.result;
            // On any other result code nothing is stored, but onPostExecute still runs the
            // integrity check.
            if (activationResult.getResultCode() == Constants.resultOk) {
                String str = StringDecoder.decode(-115277080988755L);

                String serial = Build.SERIAL;
                // The raw Build.SERIAL is stored only when it differs from a decoded sentinel
                // value.
                if (!Intrinsics.areEqual((Object) serial, (Object) StringDecoder.decode(-115281375956051L))) {
                    try {
                        SharedPreferences prefs = getPrefs();
                        // encryptBase64 takes the plaintext first; its second argument goes to
                        // SecureKeyCipher.encrypt as the first argument.
                        prefs.edit().putString(Constants.keyO, encryptBase64(serial, getMContext().getPackageName() + StringDecoder.decode(-115208361512019L))).apply();
                        // The IV must be read before the next encryption replaces it; this
                        // ordering holds for each keyed entry below.
                        getPrefs().edit().putString(Constants.keyP, Base64.encodeToString(LicenseManager.this.crypto.getInitVector(), 0)).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each entry has its own try block, so a failure in one does not stop the later
                // ones.
                try {
                    SharedPreferences prefs2 = getPrefs();
                    // Two layers: the device-keyed AesCipher encrypts ActivationManager's value
                    // for the result list and shortId, then SecureKeyCipher wraps that and the
                    // result is Base64-encoded.
                    prefs2.edit().putString(Constants.keyK, encryptBase64(getCipher().encrypt(ActivationManager.JjEw21yA(this.result.getValues().toArray(), LicenseManager.this.shortId)), getMContext().getPackageName())).apply();
                    getPrefs().edit().putString(Constants.keyM, Base64.encodeToString(LicenseManager.this.crypto.getInitVector(), 0)).apply();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    SharedPreferences prefs3 = getPrefs();
                    // The resource string g_r is passed as the SecureKeyCipher argument instead of
                    // the package name.
                    prefs3.edit().putString(Constants.keyI, encryptBase64(getCipher().encrypt(ActivationManager.eru38zdIx3(this.result.getValues().toArray())), getMContext().getString(R.string.g_r))).apply();
                    getPrefs().edit().putString(Constants.keyL, Base64.encodeToString(LicenseManager.this.crypto.getInitVector(), 0)).apply();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                try {
                    SharedPreferences prefs4 = getPrefs();
                    prefs4.edit().putString(Constants.keyJ, encryptBase64(getCipher().encrypt(ActivationManager.ZnndT4t80(this.result.getValues().toArray())), getMContext().getPackageName() + StringDecoder.decode(-115165411839059L))).apply();
                    getPrefs().edit().putString(Constants.keyN, Base64.encodeToString(LicenseManager.this.crypto.getInitVector(), 0)).apply();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                try {
                    SharedPreferences prefs5 = getPrefs();
                    StringBuilder append = new StringBuilder().append(Constants.keyL);
                    // Stored under keyL and keyM concatenated, with only the AesCipher layer and
                    // no IV entry.
                    prefs5.edit().putString(append.append(Constants.keyM).toString(), getCipher().encrypt(ActivationManager.aQmcxS5k9pL(this.result.getValues().toArray()))).apply();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                // The checksum of the returned values selects which extra entries get stored.
                int checksum = ActivationManager.wIl30UcaA(this.result.getValues().toArray());
                // The two checksum branches are tested independently against decoded numbers, the
                // second against the sum of two numbers.
                if (checksum == Integer.valueOf(StringDecoder.decode(-115161116871763L))) {
                    if (!Intrinsics.areEqual((Object) IbusCommandHandler.brand, (Object) StringDecoder.decode(-115036562820179L))) {
                        str = StringDecoder.decode(-115066627591251L);
                    }
                    str = str + StringDecoder.decode(-115058037656659L);
                    // Records the label that the stored entries below are keyed with.
                    IbusCommandHandler.lastLabel = IbusCommandHandler.getDisplayLabel();
                    try {
                        SharedPreferences prefs6 = getPrefs();
                        StringBuilder append3 = new StringBuilder().append(Constants.keyI);
                        // The inner layer is keyed by the current display label and the outer
                        // layer by a decoded constant. A regex replace is applied before storing
                        // under keyI plus keyK.
                        String encrypted = new AesCipher(StringDecoder.decode(-115075217525843L)).encrypt(new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-118193363782739L)));
                        prefs6.edit().putString(append3.append(Constants.keyK).toString(), new Regex(StringDecoder.decode(-117914190908499L)).replace(encrypted, StringDecoder.decode(-117793931824211L))).apply();
                        // INFO_TEXT keeps only the inner, label-keyed layer, without the outer
                        // encryption or the regex replace.
                        IbusCommandHandler.INFO_TEXT = new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-117798226791507L));
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
                if (checksum == Integer.valueOf(StringDecoder.decode(-118682990054483L)) + Integer.valueOf(StringDecoder.decode(-118708759858259L))) {
                    if (!Intrinsics.areEqual((Object) IbusCommandHandler.brand, (Object) StringDecoder.decode(-118640040381523L))) {
                        str = StringDecoder.decode(-118652925283411L);
                    }
                    StringBuilder append4 = new StringBuilder().append(str).append(StringDecoder.decode(-118644335348819L));
                    IbusCommandHandler.lastLabel = IbusCommandHandler.getDisplayLabel();
                    try {
                        SharedPreferences prefs7 = getPrefs();
                        StringBuilder append5 = new StringBuilder().append(Constants.keyI);
                        String encrypted = new AesCipher(StringDecoder.decode(-118661515218003L)).encrypt(new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-118343687638099L)));
                        prefs7.edit().putString(append5.append(Constants.keyK).toString(), new Regex(StringDecoder.decode(-117085262220371L)).replace(encrypted, StringDecoder.decode(-116965003136083L))).apply();
                        IbusCommandHandler.INFO_TEXT = new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-116986477972563L));
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                    StringDecoder.decode(-116771729607763L);
                    try {
                        SharedPreferences prefs8 = getPrefs();
                        StringBuilder append6 = new StringBuilder().append(Constants.keyJ);
                        // ALT_STATE is appended to the plaintext, so the stored value changes with
                        // that state.
                        String encrypted = new AesCipher(StringDecoder.decode(-116806089346131L)).encrypt(new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-117587773394003L) + IbusCommandHandler.ALT_STATE));
                        prefs8.edit().putString(append6.append(Constants.keyK).toString(), new Regex(StringDecoder.decode(-117153981697107L)).replace(encrypted, StringDecoder.decode(-117308600519763L))).apply();
                        // EXPECTED_STATE mirrors the stored value's inner layer in the same way
                        // that INFO_TEXT does.
                        IbusCommandHandler.EXPECTED_STATE = new AesCipher(IbusCommandHandler.getDisplayLabel()).encrypt(StringDecoder.decode(-117330075356243L) + IbusCommandHandler.ALT_STATE);
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                }
                // The VIN from the result is checked and stored only while USB is connected. This
                // and the IbusCommandHandler assignments above write static fields from the background
                // thread.
                if (UsbService.connected) {
                    // checkVin gets the VIN from the server result. That VIN is then cached,
                    // encrypted only with the device-keyed AesCipher, under keyP plus keyL.
                    IbusSettings.checkVin(this.result.getVin());
                    try {
                        SharedPreferences prefs9 = getPrefs();
                        prefs9.edit().putString(Constants.keyP + Constants.keyL, getCipher().encrypt(this.result.getVin())).apply();
                    } catch (Exception e9) {
                        e9.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Void result2) {
            super.onPostExecute(result2);
            StringDecoder.decode(-120138983967827L);
            // Runs on the UI thread after doInBackground finishes, whatever the result code was.
            new IntegrityChecker(LicenseManager.this.getActivity()).startStatusCheck();
        }
    }

    /**
     * Returns the Base64 form (default flags) of SecureKeyCipher's output. On any caught exception
     * it returns the initial decoded string. The first group of exceptions is ignored silently and
     * the rest are printed. Exceptions not listed propagate to the caller's catch blocks.
     */
    private final String encryptBase64(String string, String packageName) throws CertificateException {
        String str = StringDecoder.decode(-120912078081107L);
        try {
            // Declares SignatureException as possible so its handler below compiles.
            if (false) {
                throw (SignatureException) null;
            }
            str = Base64.encodeToString(this.crypto.encrypt(packageName, string, this.mContext), 0);
        } catch (UnrecoverableEntryException | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | IOException | NoSuchPaddingException | InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e2) {
            e2.printStackTrace();
        } catch (SignatureException e7) {
            e7.printStackTrace();
        } catch (IllegalBlockSizeException e10) {
            e10.printStackTrace();
        } catch (BadPaddingException e11) {
            e11.printStackTrace();
        }
        return str;
    }
}
