package app.keystore;

import android.content.Context;

import java.security.KeyStore;

public final class KeyStoreLoader {
    public static final KeyStoreLoader INSTANCE = new KeyStoreLoader();

    private KeyStoreLoader() {
    }

    /**
     * Its creator always returns null, which sends load into the resource or file lookup.
     */
    private static KeyStoreCreator createCreator() {
        final EmptyKeyStoreCreator emptyKeyStoreCreator = new EmptyKeyStoreCreator();
        return emptyKeyStoreCreator;
    }

    /**
     * Order: configured creator, then raw resource id, then file path; the result is null if none
     * yields a store.
     */
    public final KeyStore load(final Context context, final v4.e_2 sourceConfiguration) {
        final Object o = v4.a_2.b(sourceConfiguration, v4.h_2.class);
        final v4.h_2 keyStoreConfig = (v4.h_2) o;
        final KeyStoreCreator keyStoreCreator = (KeyStoreCreator) I4.f_2.b(
                keyStoreConfig.k(),
                KeyStoreLoader::createCreator
        );

        KeyStore store = keyStoreCreator.create(context);

        if (store == null) {
            final Integer rawResourceId = keyStoreConfig.l();
            final String filePath = keyStoreConfig.c();
            final String certType = keyStoreConfig.d();

            // A raw resource id takes priority when both it and a file path are set.
            if (rawResourceId != null) {
                store = new RawResourceKeyStoreFactory(certType, rawResourceId).create(context);
            } else if (filePath != null) {
                if (S3.g_2.v(filePath, "asset://", false, 2, null)) {
                    String filePath2 = filePath.substring(8);
                    store = new AssetKeyStoreFactory(certType, filePath2).create(context);
                } else {
                    // Any other path is opened as a plain file.
                    store = new FileKeyStoreFactory(certType, filePath).create(context);
                }
            }
        }
        return store;
    }
}
