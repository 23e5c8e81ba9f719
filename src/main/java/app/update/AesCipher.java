/*
 * Encrypts and decrypts strings with a symmetric cipher whose key deriveKey rebuilds from the
 * passphrase on every call. encrypt turns text into Base64 of the ciphertext and decrypt reverses
 * it. Both therefore need the same passphrase and the same decoded transformation and charset
 * names.
 */
package app.update;

import android.util.Base64;

import strings.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final String marker;
    private String passphrase;

    public AesCipher(String passphrase) {
        marker = StringDecoder.decode(-144422729059411L);
        this.passphrase = passphrase;
    }

    // the key is the first 16 bytes of the passphrase digest
    private Key deriveKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] passBytes = passphrase.getBytes(StringDecoder.decode(-144525808274515L));
        // Arrays.copyOf keeps the first 16 digest bytes, padding with zeros only if the digest is
        // shorter, so the key is always 16 bytes long.
        byte[] derived = Arrays.copyOf(MessageDigest.getInstance(StringDecoder.decode(-144534398209107L)).digest(passBytes), 16);
        return new SecretKeySpec(derived, StringDecoder.decode(-144577347882067L));
    }

    public String decrypt(String input) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey();
        Cipher cipher = Cipher.getInstance(StringDecoder.decode(-144328239778899L));
        // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or altered input can fail in doFinal with
        // BadPaddingException or IllegalBlockSizeException.
        cipher.init(2, key);
        byte[] plain = cipher.doFinal(Base64.decode(input, 0));
        return new String(plain, StringDecoder.decode(-144345419648083L));
    }

    public String encrypt(String plain) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey();
        Cipher cipher = Cipher.getInstance(StringDecoder.decode(-144439908928595L));
        // Mode 1 is Cipher.ENCRYPT_MODE; flag 0 below is Base64.DEFAULT, which decrypt also uses
        // when decoding.
        cipher.init(1, key);
        byte[] encrypted = cipher.doFinal(plain.getBytes(StringDecoder.decode(-144319649844307L)));
        return Base64.encodeToString(encrypted, 0);
    }
}
