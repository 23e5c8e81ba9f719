package app.sysalia;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import app.update.AesCipher;
import strings.StringDecoder;

/**
 * Each encrypt call overwrites the last ciphertext and IV held here, so one instance should not
 * serve overlapping calls.
 */
public class SecureKeyCipher {
    private static final String transformName = StringDecoder.decode(-46673568369747L);
    private static final String providerName = StringDecoder.decode(-46596258958419L);

    String secretSeed = StringDecoder.decode(-47498202090579L);

    private byte[] encryptedBytes;

    private byte[] initVector;

    public SecureKeyCipher() {
    }

    private SecretKey generateKeystoreKey(String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                StringDecoder.decode(-48005008231507L), StringDecoder.decode(-48022188100691L));

        // The 100 passed below is a count of seconds.
        keyGenerator.init(KeySpecs
                .newBuilder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode(-46579079089235L))
                .setEncryptionPaddings(StringDecoder.decode(-46458820004947L))
                .setUserAuthenticationValidityDurationSeconds(100)
                .build());
        return keyGenerator.generateKey();
    }

    /**
     * On M and later a new keystore key is generated under the alias on every call. Read
     * getInitVector right after this call, before encrypting again.
     */
    public byte[] encrypt(String alias, String valueToEncrypt, Context context) throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, KeyStoreException, IOException, CertificateException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance(StringDecoder.decode(-47438072548435L));
            try {
                cipher.init(Cipher.ENCRYPT_MODE, generateKeystoreKey(alias));
            }catch (ProviderException pe){
                pe.printStackTrace();
                // Keystore could not create the key: fall back to a key derived from the alias
                try {
                    // If this also fails, the cipher stays uninitialised and doFinal throws
                    // IllegalStateException.
                    cipher.init(Cipher.ENCRYPT_MODE, deriveSecretKey(alias));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The IV is fixed only once init has run, so this must come after it.
            initVector = cipher.getIV();

        } else {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decode(-48219756596307L));
            keyStore.load(null);
            // The key pair is created only once per alias and is valid for one year from creation.
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal(StringDecoder.decode(-48151037119571L)))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(StringDecoder.decode(-48305655942227L), StringDecoder.decode(-47910518950995L));
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
            // The cast assumes the alias holds a private key entry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            cipher = Cipher.getInstance(StringDecoder.decode(-47841799474259L), StringDecoder.decode(-48052252871763L));
            // This branch leaves initVector unchanged, so it still holds the previous call's
            // value, or null.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        }
        encryptedBytes = cipher.doFinal(valueToEncrypt.getBytes(StringDecoder.decode(-47996418296915L)));
        return encryptedBytes;
    }

    public byte[] getInitVector(){
        return initVector;
    }

    SecretKeySpec deriveSecretKey(String alias) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AesCipher aesCipher = new AesCipher(secretSeed);
        String encAlias = aesCipher.encrypt(alias);
        // Throws StringIndexOutOfBoundsException if the encrypted alias has fewer than 16
        // characters.
        String keyString = encAlias.substring(0, 16);
        // getBytes() uses the platform default charset, so the key length follows the byte count
        // of those 16 characters.
        return new SecretKeySpec(keyString.getBytes(), StringDecoder.decode(-46518949547091L));
    }

}
