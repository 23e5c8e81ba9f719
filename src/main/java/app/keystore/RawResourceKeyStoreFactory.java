/*
 * Key store factory for ACRA that reads a certificate of the given type from a raw resource id.
 */
package app.keystore;

import android.content.Context;

import java.io.InputStream;

import org.acra.security.BaseKeyStoreFactory;

public final class RawResourceKeyStoreFactory extends BaseKeyStoreFactory {
    private final int resourceId;

    public RawResourceKeyStoreFactory(final String certificateType, final int resourceId) {
        super(certificateType);
        this.resourceId = resourceId;
    }

    @Override
    public InputStream getInputStream(final Context context) {
        final InputStream openRawResource = context.getResources().openRawResource(resourceId);
        return openRawResource;
    }
}
