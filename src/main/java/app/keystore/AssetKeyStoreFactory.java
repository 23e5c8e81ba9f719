/*
 * Key store factory for ACRA that reads a certificate of the given type from an app asset;
 * BaseKeyStoreFactory turns the stream into a key store.
 */
package app.keystore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.acra.ACRA;
import org.acra.security.BaseKeyStoreFactory;

public final class AssetKeyStoreFactory extends BaseKeyStoreFactory {
    private final String assetName;

    public AssetKeyStoreFactory(final String certificateType, final String assetName) {
        super(certificateType);
        this.assetName = assetName;
    }

    @Override
    public InputStream getInputStream(final Context context) {
        try {
            return context.getAssets().open(assetName);
        } catch (final IOException e) {
            ACRA.log.e(
                    ACRA.LOG_TAG,
                    "Could not open certificate in asset://" + assetName, e);
            return null;
        }
    }
}
