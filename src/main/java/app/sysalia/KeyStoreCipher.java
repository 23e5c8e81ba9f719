/*
 * Decrypts bytes with a key found in the Android KeyStore under an alias and returns them as a
 * UTF-8 string. The constructor loads the AndroidKeyStore, and decrypt uses it. On API 23 and up
 * it uses AES-GCM with a 128-bit tag. If the alias has no stored secret key, it uses a key derived
 * by createAesKey from the alias through AesCipher and cipherKey. Below API 23 it uses the RSA
 * private key stored under the alias. Key-setup failures in the AES path return an empty string;
 * errors from the final decryption propagate to the caller.
 */
package app.sysalia;

import android.os.Build;
import android.security.keystore.KeyProperties;

import app.update.AesCipher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyStoreCipher {

    private KeyStore keyStore;
    /**
     * Passed to AesCipher in createAesKey, so every derived key depends on it. Changing it changes
     * the derived keys and stops earlier data from decrypting.
     */
    String cipherKey = "CIPHER_KEY_PLACEHOLDER";

    public KeyStoreCipher() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        initKeyStore();
    }

    /**
     * getEntry returns null for an unknown alias, so this throws NullPointerException. decrypt
     * catches that as its signal to fall back to a derived key.
     */
    private SecretKey getSecretKey2(String randomUUID) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return ((KeyStore.SecretKeyEntry) keyStore.getEntry(randomUUID, null)).getSecretKey();
    }

    private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded with a null parameter before any entry lookup.
        keyStore.load(null);
    }

    public String decrypt(String randomUUID, byte[] encryptedBytes, byte[] iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher output = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            output = Cipher.getInstance("AES/GCM/NoPadding");

            // The iv must be the one used at encryption, and the 128-bit tag length must match
            // too, or doFinal fails tag verification.
            final GCMParameterSpec spec = new GCMParameterSpec(128, iv);

            keyStore.aliases();

            // For a missing alias, an empty iv returns an empty string at once. Otherwise the
            // cipher is set up with a derived key, then set up again with the same derivation
            // after getSecretKey2 throws below.
            if (!keyStore.containsAlias(randomUUID)) {
                try {
                    if (iv.length == 0) {
                        return "";
                    } else {
                        output.init(Cipher.DECRYPT_MODE, createAesKey(randomUUID), spec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            try {
                output.init(Cipher.DECRYPT_MODE, getSecretKey2(randomUUID), spec);
            } catch (NullPointerException e) {
                try {
                    output.init(Cipher.DECRYPT_MODE, createAesKey(randomUUID), spec);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return "";
                }
            }

        } else {
            RSAPrivateKey privateKey = (RSAPrivateKey) ((KeyStore.PrivateKeyEntry) keyStore.getEntry(randomUUID, null)).getPrivateKey();
            // Below API 23 the RSA key comes from the entry stored under the alias and is used
            // with PKCS#1 padding through the AndroidOpenSSL provider.
            output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            if (!keyStore.containsAlias(randomUUID)) {
                return "";
            }
            output.init(Cipher.DECRYPT_MODE, privateKey);
        }

        // Errors from doFinal, such as a failed GCM tag check, are not caught here and reach the
        // caller.
        return new String(output.doFinal(encryptedBytes), "UTF-8");
    }

    /**
     * The key is the first 16 characters of AesCipher's encryption of the alias, turned into bytes
     * with the platform default charset. Sixteen single-byte characters give a 16-byte AES-128
     * key. An output shorter than 16 characters throws StringIndexOutOfBoundsException.
     */
    SecretKeySpec createAesKey(String strKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AesCipher aesCipher = new AesCipher(cipherKey);
        return new SecretKeySpec(aesCipher.encrypt(strKey).substring(0, 16).getBytes(), "AES");
    }
}
