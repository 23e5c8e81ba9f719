package app.keystore;

import android.content.Context;

import java.security.KeyStore;

import kotlin.text.StringsKt;

import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.util.InstanceCreator;

public final class KeyStoreLoader {
    public static final KeyStoreLoader INSTANCE = new KeyStoreLoader();

    private KeyStoreLoader() {
    }

    private static KeyStoreCreator createCreator() {
        final EmptyKeyStoreCreator emptyKeyStoreCreator = new EmptyKeyStoreCreator();
        return emptyKeyStoreCreator;
    }

    public final KeyStore load(final Context context, final CoreConfiguration sourceConfiguration) {
        final Object o = ConfigUtils.getPluginConfiguration(sourceConfiguration, HttpSenderConfiguration.class);
        final HttpSenderConfiguration keyStoreConfig = (HttpSenderConfiguration) o;
        // The supplier gives the fallback creator for when the configured class cannot be
        // instantiated.
        final KeyStoreCreator keyStoreCreator = (KeyStoreCreator) InstanceCreator.create(
                keyStoreConfig.getKeyStoreFactoryClass(),
                KeyStoreLoader::createCreator
        );

        KeyStore store = keyStoreCreator.create(context);

        if (store == null) {
            final Integer rawResourceId = keyStoreConfig.getResCertificate();
            final String filePath = keyStoreConfig.getCertificatePath();
            final String certType = keyStoreConfig.getCertificateType();

            // A resource id wins when both it and a path are set.
            if (rawResourceId != null) {
                store = new RawResourceKeyStoreFactory(certType, rawResourceId).create(context);
            } else if (filePath != null) {
                if (StringsKt.startsWith(filePath, "asset://", false)) {
                    String filePath2 = filePath.substring(8);
                    store = new AssetKeyStoreFactory(certType, filePath2).create(context);
                } else {
                    store = new FileKeyStoreFactory(certType, filePath).create(context);
                }
            }
        }
        return store;
    }
}
