/*
 * Creates a KeyGenParameterSpec.Builder for the given alias and key purpose flags.
 */
package app.sysalia;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeySpecs {
    public static KeyGenParameterSpec.Builder newBuilder(String alias, int flags) {
        return new KeyGenParameterSpec.Builder(alias, flags);
    }
}
