/*
 * Compares digests of the app's own signing certificates with values decrypted at runtime and
 * reports the result as one of two integer codes. getSignatureHash digests each signature and
 * Base64-encodes it. getSignatureLabel does the same but maps four particular digests to labels.
 * Each check builds an AesCipher key from decoded pieces, decrypts a stored value and compares it
 * with the hash or label. checkKnownSigners returns validCode only on a match; checkDebugSigners
 * and checkSignatureStatus return invalidCode on a match. An exception inside a check falls
 * through to its default: invalidCode for checkKnownSigners, validCode for the other two.
 */
package app.sysalia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.update.AesCipher;
import strings.StringDecoder;

import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Objects;

public abstract class SignatureChecker {

    private static final String hashOne = StringDecoder.decode(-104565432552531L);
    private static final String hashTwo = StringDecoder.decode(-104621267127379L);
    private static final String hashThree = StringDecoder.decode(-105484555553875L);

    private static final String hashFour = StringDecoder.decode(-105128073268307L);

    private static final int validCode      = code(StringDecoder.decode(-105201087712339L), 0);
    private static final int invalidCode    = code(StringDecoder.decode(-105192497777747L), 1);

    /**
     * The two codes are hidden numbers. A text that is no number (the hidden strings stay
     * undecoded) gives the fallback, so the class still loads and the checks still report
     * invalidCode for a build without the known signature.
     */
    private static int code(String text, int fallback) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int checkKnownSigners(Context context) {
        try {
            // The key is built from nine decoded pieces joined in a fixed order, some lowercased.
            // Changing any piece, its order or its case changes the key, and the decrypt below
            // then fails or yields a different value.
            String apiKey = StringDecoder.decode(-103006359424083L).toLowerCase() + StringDecoder.decode(-102997769489491L) + StringDecoder.decode(-101511710805075L).toLowerCase() + StringDecoder.decode(-101503120870483L).toLowerCase() + StringDecoder.decode(-101528890674259L) + StringDecoder.decode(-101520300739667L) + StringDecoder.decode(-101546070543443L) + StringDecoder.decode(-101537480608851L).toLowerCase() + StringDecoder.decode(-101563250412627L);
            AesCipher aesCipher = new AesCipher(apiKey);
            String hs1 = aesCipher.decrypt(StringDecoder.decode(-101554660478035L));
            String hs2 = getSignatureHash(context);

            // Objects.equals also treats two null values as a match.
            if (Objects.equals(hs1, hs2))
                return validCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return invalidCode;
    }

    public static int checkDebugSigners(Context context) {
        try {
            // MessageFormat substitutes the nine pieces, some lowercased, into a decoded pattern
            // in argument order to form the key.
            String apiKey = MessageFormat.format(StringDecoder.decode(-101627674922067L), StringDecoder.decode(-101198178192467L).toLowerCase(), StringDecoder.decode(-101189588257875L), StringDecoder.decode(-101215358061651L).toLowerCase(), StringDecoder.decode(-101206768127059L).toLowerCase(), StringDecoder.decode(-101369976884307L), StringDecoder.decode(-101361386949715L), StringDecoder.decode(-101387156753491L), StringDecoder.decode(-101378566818899L).toLowerCase(), StringDecoder.decode(-101404336622675L));

            AesCipher aesCipher = new AesCipher(apiKey);
            String hs1 = aesCipher.decrypt(StringDecoder.decode(-101395746688083L));
            String hs2 = getSignatureHash(context);

            // A match on the hash, or on the label through a second decrypted value, gives
            // invalidCode. Because of short-circuiting, the label is computed only when the hashes
            // differ.
            if (Objects.equals(hs1, hs2) || Objects.equals(aesCipher.decrypt(StringDecoder.decode(-102001337076819L)), getSignatureLabel(context)))
                return invalidCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return validCode;
    }

    public static int checkSignatureStatus(Context context) {
        try {
            String apiKey = StringDecoder.decode(-101799473613907L).toLowerCase() + StringDecoder.decode(-101790883679315L) + StringDecoder.decode(-101816653483091L).toLowerCase() + StringDecoder.decode(-101808063548499L).toLowerCase() + StringDecoder.decode(-101833833352275L) + StringDecoder.decode(-101825243417683L) + StringDecoder.decode(-101713574267987L) + StringDecoder.decode(-101704984333395L).toLowerCase() + StringDecoder.decode(-101730754137171L);
            AesCipher aesCipher = new AesCipher(apiKey);
            String hs1 = aesCipher.decrypt(StringDecoder.decode(-101722164202579L));
            // Checks the label first, then the hash; a match on either returns invalidCode, and
            // only two mismatches reach validCode.
            String hs2 = getSignatureLabel(context);

            if (Objects.equals(hs1, hs2))
                return invalidCode;

            String hsh1 = aesCipher.decrypt(StringDecoder.decode(-104801655753811L));
            String hsh2 = getSignatureHash(context);

            if (Objects.equals(hsh1, hsh2))
                return invalidCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return validCode;
    }

    static String getSignatureHash(Context context) {
        // This decoded value is returned unchanged when the package lookup fails or no signatures
        // are listed.
        String currentSignature = StringDecoder.decode(-102971999685715L);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // the digest of the last listed signature is kept
            for (Signature signature : info.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                // A new MessageDigest is created per signature, so earlier digests do not carry
                // over. Base64.DEFAULT output wraps long lines and ends with a line break. The
                // result passes through a replace, so the stored comparison values must match the
                // replaced form.
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(-102959114783827L));
                md.update(signature.toByteArray());

                currentSignature = android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT).replace(StringDecoder.decode(-102976294653011L), StringDecoder.decode(-103002064456787L));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentSignature;
    }

    static String getSignatureLabel(Context context) {
        String currentSignature = StringDecoder.decode(-104874670197843L);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns a label for the first signature whose digest equals one of four decoded
            // values. If none matches, the digest of the last signature is returned, as in
            // getSignatureHash.
            for (Signature signature : info.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(-104878965165139L));
                md.update(signature.toByteArray());

                currentSignature = android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT).replace(StringDecoder.decode(-104896145034323L), StringDecoder.decode(-104887555099731L));
                // known digests map to a label
                if (currentSignature.equals(StringDecoder.decode(-104909029936211L))) {
                    return StringDecoder.decode(-104531072814163L);
                }
                if (currentSignature.equals(StringDecoder.decode(-104900440001619L))) {
                    return StringDecoder.decode(-104522482879571L);
                }
                if (currentSignature.equals(StringDecoder.decode(-104926209805395L))) {
                    return StringDecoder.decode(-104548252683347L);
                }
                if (currentSignature.equals(StringDecoder.decode(-104917619870803L))) {
                    return StringDecoder.decode(-104539662748755L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no digest matched or the lookup failed. The caller then gets either the
        // last computed digest or the decoded default.
        return currentSignature;
    }
}
