/*
 * Strategy for building a KeyStore from a Context, where null means none is available.
 */
package app.keystore;

import android.content.Context;

import java.security.KeyStore;

public interface KeyStoreCreator {
    KeyStore create(Context context);
}
