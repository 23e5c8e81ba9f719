/*
 * Default creator that yields no key store, so KeyStoreLoader falls back to the configured
 * certificate.
 */
package app.keystore;

import android.content.Context;

import java.security.KeyStore;

public final class EmptyKeyStoreCreator implements KeyStoreCreator {
    @Override
    public KeyStore create(final Context context) {
        return null;
    }
}
